/*
 * Events a video player reports to its listener: preparation, seeking, start, resume, pause,
 * completion, errors, mute changes, and regular progress, timeline and buffering updates.
 */
package ru.welsavia.channelone.tv1player.player;

public interface PlayerCallbacks {

    void onPreparing();

    void onSeekComplete();

    void onStartSeek();

    void onPrepared();

    void onStarted();

    void onResume();

    void onPause();

    void onPlaybackComplete();

    void onError(Exception e);

    void onMute(boolean isMute);

    void updateTimeInfo(int duration, int progress);

    void onTimeLineChanged(long position);

    void updateBufferingInfo(int percentsBuffered);
}
