/*
 * Live panel built on the shared controls base. After inflation it wires its four buttons to the
 * current actions listener, swaps the play and pause buttons for each player state, and writes the
 * time line into one text view. Every state method uses the views found in onFinishInflate, so
 * none may run before inflation finishes.
 */
package ru.welsavia.channelone.tv1player.widget;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import ru.welsavia.channelone.tv1player.R;

/**
 * Live stream control panel: play, pause, stop, quality and the time info.
 */
public class LiveStreamControlsView extends ControlsView {
    private View playButton;
    private View pauseButton;
    private TextView timeInfo;

    public LiveStreamControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        playButton = findViewById(R.id.playButton);
        pauseButton = findViewById(R.id.pauseButton);
        timeInfo = findViewById(R.id.timeInfo);
        // Each lambda reads the actions field when clicked, so a listener set later through
        // setActionsListener still gets the clicks.
        playButton.setOnClickListener(v -> actions.onPlayClick());
        pauseButton.setOnClickListener(v -> actions.onPauseClick());
        findViewById(R.id.stopButton).setOnClickListener(v -> actions.onStopClick());
        findViewById(R.id.qualityButton).setOnClickListener(v -> actions.onQualityClick());
    }

    /**
     * Shows the one button that changes the state: pause while playing, play otherwise.
     */
    private void showPlayPause(boolean isPlayVisible, boolean isPauseVisible) {
        playButton.setVisibility(isPlayVisible ? VISIBLE : GONE);
        pauseButton.setVisibility(isPauseVisible ? VISIBLE : GONE);
    }

    @Override
    public void showPlayState() {
        showPlayPause(false, true);
    }

    @Override
    public void showPauseState() {
        showPlayPause(true, false);
    }

    @Override
    public void showStopState() {
        showPlayPause(true, false);
    }

    @Override
    public void showSeekState() {
        // While seeking, both buttons are gone.
        showPlayPause(false, false);
    }

    @Override
    public void showEmptyState() {
        showPlayPause(false, false);
        timeInfo.setText("");
    }

    /**
     * Called with the duration first and the position second, both in milliseconds.
     */
    @Override
    public void setTimeInfo(int from, int to) {
        // The arguments go in swapped, to before from. With from = 90000 and to = 3725000 the two
        // parts are 1:02:05 and 01:30. Integer division drops leftover milliseconds, so 1999
        // counts as one second.
        timeInfo.setText(getContext().getString(R.string.player_time_info,
                DateUtils.formatElapsedTime(to / 1000), DateUtils.formatElapsedTime(from / 1000)));
    }
}
