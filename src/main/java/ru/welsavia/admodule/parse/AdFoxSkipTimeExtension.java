package ru.welsavia.admodule.parse;

/**
 * Raw skip time text, converted to milliseconds by the convert strategy.
 */
final class AdFoxSkipTimeExtension implements Vast.Ad.Extension {
    final String skipTime;

    AdFoxSkipTimeExtension(String skipTime) {
        this.skipTime = skipTime;
    }

    @Override
    public String toString() {
        return "AdFoxSkipTimeExtension {" + '\n'
                + "skipTime='" + skipTime + '\'' + '\n'
                + '}';
    }
}
