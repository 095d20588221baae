package ru.welsavia.admodule.tracking;

/**
 * Tracking event types the module sends; toString gives the event name that VAST and the AdFox
 * extensions use, which is also the type of each stored Tracking.
 */
public enum AdFoxTrackingType {
    ON_VAST_LOAD("onVastLoad"),
    IMPRESSION("impression"),
    CREATIVE_VIEW("creativeView"),
    START("start"),
    FIRST_QUARTILE("firstQuartile"),
    MIDPOINT("midpoint"),
    THIRD_QUARTILE("thirdQuartile"),
    COMPLETE("complete"),
    MUTE("mute"),
    UNMUTE("unmute"),
    PAUSE("pause"),
    RESUME("resume"),
    CLOSE("close"),
    /**
     * The constant name differs from its text "skipAd", and matching uses the text only.
     */
    SKIP_ADD("skipAd"),
    ERROR("error"),
    CLICK_TRACKING("clickTracking"),
    ADD_CLICK("addClick");

    private final String text;

    AdFoxTrackingType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * True when the event name is one of the types above; names are case sensitive.
     */
    public static boolean isAllowed(String event) {
        // This is a linear scan over all values; a null event returns false.
        for (AdFoxTrackingType type : values()) {
            if (type.text.equals(event)) {
                return true;
            }
        }
        return false;
    }
}
