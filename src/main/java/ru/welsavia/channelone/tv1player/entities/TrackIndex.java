package ru.welsavia.channelone.tv1player.entities;

/**
 * Contains track properties for quality selection.
 */
public class TrackIndex {

    /**
     * A group or track index of -1 means no match; isTrackFound and isGroupFound test only this
     * value, not other negatives.
     */
    private static final int NOT_FOUND = -1;

    private int groupIndex;
    private int trackIndex;
    private long bitrate;

    public TrackIndex(int groupIndex, int trackIndex, long bitrate) {
        this.groupIndex = groupIndex;
        this.trackIndex = trackIndex;
        this.bitrate = bitrate;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    /**
     * Getter for trackIndex variable.
     * @return return track index.
     */
    public int getTrackIndex() {
        return trackIndex;
    }

    /**
     * Getter for groupIndex variable.
     * @return return group index.
     */
    public int getGroupIndex() {
        return groupIndex;
    }

    /**
     * Getter for bitrate variable.
     * @return return bitrate.
     */
    public long getBitrate() {
        return bitrate;
    }

    /**
     * Return track bitrate for display.
     * @return return bitrate
     */
    public int getBitrateKbs() {
        // Divides by 1024, not 1000, and rounds up, so 1500 becomes 2 and any positive bitrate
        // shows at least 1; 0 stays 0.
        double bitrateKbs = bitrate / 1024.0;
        // Casting to int saturates at Integer.MAX_VALUE for very large bitrates.
        return (int) Math.ceil(bitrateKbs);
    }

    public void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }

    public boolean isTrackFound() {
        return trackIndex != NOT_FOUND;
    }

    public boolean isGroupFound() {
        return groupIndex != NOT_FOUND;
    }
}
