/*
 * Playback and click events an ad's player reports, one method per event, with no handling
 * declared here.
 */
package ru.welsavia.admodule;

public interface AdTrackingInterface {

    void adStarted();
    void adMuted();
    void adUnmuted();
    void adSkipped();
    void adClosed();
    void adPlayError();
    void adClickedThrough(boolean addClick);
    void adPaused();
    void adResumed();
    void adCompleted();
    void adFirstQuartilePlayed();
    void adMidpointPlayed();
    void adThirdQuartilePlayed();

}
