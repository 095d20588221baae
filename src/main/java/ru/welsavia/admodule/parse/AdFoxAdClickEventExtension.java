/*
 * Holds the text of an AdFox "addClick" extension, which the VAST conversion strategy turns into a
 * click tracking entry.
 */
package ru.welsavia.admodule.parse;

final class AdFoxAdClickEventExtension implements Vast.Ad.Extension {
    final String addClick;

    AdFoxAdClickEventExtension(String addClick) {
        this.addClick = addClick;
    }

    @Override
    public String toString() {
        return "AdFoxAdClickEventExtension {" + '\n'
                + "addClick='" + addClick + '\'' + '\n'
                + '}';
    }
}
