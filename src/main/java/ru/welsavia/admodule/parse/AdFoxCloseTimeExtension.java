/*
 * Holds the raw text of a "skipTime2" extension, which is later converted to milliseconds and
 * stored as the ad's close time.
 */
package ru.welsavia.admodule.parse;

final class AdFoxCloseTimeExtension implements Vast.Ad.Extension {
    final String closeTime;

    AdFoxCloseTimeExtension(String closeTime) {
        this.closeTime = closeTime;
    }

    @Override
    public String toString() {
        return "AdFoxCloseTimeExtension {" + '\n'
                + "closeTime='" + closeTime + '\'' + '\n'
                + '}';
    }
}
