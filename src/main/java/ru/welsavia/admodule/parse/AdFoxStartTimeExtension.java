package ru.welsavia.admodule.parse;

/**
 * Raw start time text, converted to milliseconds by the convert strategy.
 */
final class AdFoxStartTimeExtension implements Vast.Ad.Extension {
    final String startTime;

    AdFoxStartTimeExtension(String startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        return "AdFoxStartTimeExtension {" + '\n'
                + "startTime='" + startTime + '\'' + '\n'
                + '}';
    }
}
