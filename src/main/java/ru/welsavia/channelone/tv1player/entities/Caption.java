package ru.welsavia.channelone.tv1player.entities;

/**
 * A text track of the current video: its display label and language.
 */
public class Caption {
    private final String label;
    /**
     * There is no getter for language here; only label is read.
     */
    private final String language;

    public Caption(String label, String language) {
        this.label = label;
        this.language = language;
    }

    public String getLabel() {
        return label;
    }
}
