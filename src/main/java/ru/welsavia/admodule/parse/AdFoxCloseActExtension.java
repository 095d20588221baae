/*
 * Holds the close action parsed from a "closeAct" extension; the converter maps its text to NO,
 * YES or, for anything else, PAUSE.
 */
package ru.welsavia.admodule.parse;

import ru.welsavia.admodule.AdCloseEnum;

final class AdFoxCloseActExtension implements Vast.Ad.Extension {
    final AdCloseEnum closeAct;

    AdFoxCloseActExtension(AdCloseEnum closeAct) {
        this.closeAct = closeAct;
    }

    @Override
    public String toString() {
        return "AdFoxCloseActExtension {" + '\n'
                + "closeAct='" + closeAct.toString() + '\'' + '\n'
                + '}';
    }
}
