package ru.welsavia.admodule.parse;

/**
 * Tracking URL text from a "skipAd" extension, registered under the "skipAd" event.
 */
final class AdFoxSkipAdEventExtension implements Vast.Ad.Extension {
    final String skipAd;

    AdFoxSkipAdEventExtension(String skipAd) {
        this.skipAd = skipAd;
    }

    @Override
    public String toString() {
        return "AdFoxSkipAdEventExtension {" + '\n'
                + "skipAd='" + skipAd + '\'' + '\n'
                + '}';
    }
}
