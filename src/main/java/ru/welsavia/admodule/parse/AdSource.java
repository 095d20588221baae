/*
 * Pairs a media URL with its bitrate; a bitrate string that is null or not a whole number, such as
 * "1500.5", becomes 0.
 */
package ru.welsavia.admodule.parse;

public class AdSource {
    String url;
    long bitrate;

    public AdSource(String url, String bitrate) {
        this.url = url;
        try {
            this.bitrate = Long.parseLong(bitrate);
        } catch (NumberFormatException e) {
            this.bitrate = 0;
        }
    }

    public String getUrl() {
        return url;
    }

    public long getBitrate() {
        return bitrate;
    }
}
