package ru.welsavia.channelone.tv1player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.player.AdVideoPanel;

/**
 * Ad control panel: skip text and button, close, volume, the click-through button and frame and
 * the "ad N of M" label. Only the volume button sits in the bar that hides with the panel.
 */
public class AdVideoControlsView extends ControlsView implements AdVideoPanel {
    private TextView skipText;
    private View skipButton;
    private View closeButton;
    private Button volumeButton;
    private Button linkButton;
    private View linkFrame;
    private TextView advertLabel;
    private AdvertActions advertActions;
    private boolean isMuted;

    public AdVideoControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        skipText = findViewById(R.id.skipText);
        skipButton = findViewById(R.id.skipButton);
        closeButton = findViewById(R.id.closeButton);
        volumeButton = findViewById(R.id.volumeButton);
        linkButton = findViewById(R.id.linkButton);
        linkFrame = findViewById(R.id.linkFrame);
        advertLabel = findViewById(R.id.advertLabel);
        // advertActions is read at click time, so setAdvertActionsListener must come before any
        // click.
        skipButton.setOnClickListener(v -> advertActions.onSkipClick());
        closeButton.setOnClickListener(v -> advertActions.onCloseClick());
        // Asks for the opposite of the shown state; isMuted changes only through showMuteState.
        volumeButton.setOnClickListener(v -> advertActions.onVolumeClick(!isMuted));
        // false marks the button, while the frame below passes true for a tap on the ad area.
        linkButton.setOnClickListener(v -> advertActions.onClickThrough(false));
        linkFrame.setOnClickListener(v -> advertActions.onClickThrough(true));
    }

    /**
     * A new ad starts with none of the previous ad's controls on screen.
     */
    @Override
    public void showEmptyState() {
        // The advert label is left as it is; hideAdvertLabel clears it.
        hideSkipText();
        hideSkipButton();
        hideCloseButton();
        hideVolumeButton();
        hideAdvertLinkButton();
        hideAdvertLinkFrame();
    }

    @Override
    public void showMuteState(boolean mute) {
        isMuted = mute;
        // The activated state lets the button's drawable show the muted look.
        volumeButton.setActivated(mute);
        volumeButton.setText(mute ? R.string.player_sound_off : R.string.player_sound_on);
    }

    /**
     * Called with the skip time and the position, both in milliseconds.
     */
    @Override
    public void setSkipTimeInfo(int from, int to) {
        // For example, from 5000 and to 3200 gives ceil(1.8) = 2 seconds; at or past the skip time
        // it shows 0 or less.
        skipText.setText(getContext().getString(R.string.player_skip_in, (int) Math.ceil((from - to) / 1000.0)));
    }

    /**
     * Called with the number of ads in the slot and the 0-based index of the current one.
     */
    @Override
    public void showAdvertLabel(int adsCount, int adIndex) {
        // adIndex 0 with 3 ads shows as 1 of 3.
        advertLabel.setText(getContext().getString(R.string.player_ad_label, adIndex + 1, adsCount));
        advertLabel.setVisibility(VISIBLE);
    }

    @Override
    public void hideAdvertLabel() {
        advertLabel.setVisibility(GONE);
    }

    @Override
    public void showAdvertLinkFrame() {
        linkFrame.setVisibility(VISIBLE);
    }

    @Override
    public void hideAdvertLinkFrame() {
        linkFrame.setVisibility(GONE);
    }

    @Override
    public void showSkipText() {
        skipText.setVisibility(VISIBLE);
    }

    @Override
    public void hideSkipText() {
        skipText.setVisibility(GONE);
    }

    @Override
    public void showSkipButton() {
        skipButton.setVisibility(VISIBLE);
    }

    @Override
    public void hideSkipButton() {
        skipButton.setVisibility(GONE);
    }

    @Override
    public void showCloseButton() {
        closeButton.setVisibility(VISIBLE);
    }

    @Override
    public void hideCloseButton() {
        closeButton.setVisibility(GONE);
    }

    @Override
    public void showVolumeButton() {
        volumeButton.setVisibility(VISIBLE);
    }

    @Override
    public void hideVolumeButton() {
        volumeButton.setVisibility(GONE);
    }

    @Override
    public void setAdvertActionsListener(AdvertActions listener) {
        advertActions = listener;
    }

    /**
     * The button is enabled only for a clickable ad.
     */
    @Override
    public void showAdvertLinkButton(String link, boolean isReturnButtonOn) {
        linkButton.setText(link);
        // When disabled, the button keeps its text and stays visible.
        linkButton.setEnabled(isReturnButtonOn);
        linkButton.setVisibility(VISIBLE);
    }

    @Override
    public void hideAdvertLinkButton() {
        linkButton.setVisibility(GONE);
    }
}
