package ru.welsavia.channelone.tv1player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.player.VideoPanel;

/**
 * What both control panels share: the controls bar that hides and shows, the loading indicator,
 * the host toolbar and the touches that report interaction with the panel. The panel itself stays
 * on screen while the bar is hidden, so a tap can bring the bar back. Methods a panel has no view
 * for do nothing.
 */
abstract class ControlsView extends FrameLayout implements VideoPanel {
    protected View controls;
    private View loading;
    /**
     * Starts as the no-op listener, and setActionsListener never stores null, so touches and
     * clicks need no null check before a presenter is set.
     */
    protected Actions actions = emptyActionsListener;
    /**
     * Same rule as for actions: never null, so show() and hide() can always call the toolbar.
     */
    private ValvoroPlayerToolbarListener toolbarListener = emptyVitirnaToolbarListener;

    ControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        controls = findViewById(R.id.controls);
        loading = findViewById(R.id.loading);
    }

    /**
     * A touch on the panel shows the bar; lifting the finger lets the presenter decide when it
     * hides again. A disabled panel lets touches through.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false lets the touch go on to the views beneath the panel.
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            actions.onStartInteractionWithPanel();
            show();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            actions.onStopInteractionWithPanel(true);
        }
        // Taking ACTION_DOWN is what makes ACTION_UP of the same gesture arrive here.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A disabled panel takes every touch from its buttons, so none of them can be clicked. An
        // enabled panel lets touches reach the buttons first.
        return !isEnabled();
    }

    @Override
    public void show() {
        // The panel is made visible as well, because gone() hides the whole panel and show() must
        // undo that.
        setVisibility(VISIBLE);
        controls.setVisibility(VISIBLE);
        toolbarListener.show();
    }

    @Override
    public void hide() {
        // Only the bar hides; the panel stays VISIBLE and keeps getting touches. INVISIBLE keeps
        // the bar's space in the layout.
        controls.setVisibility(INVISIBLE);
        toolbarListener.hide();
    }

    @Override
    public void gone() {
        setVisibility(GONE);
    }

    @Override
    public boolean isVisible() {
        // After hide() the panel is still VISIBLE, yet this returns false.
        return getVisibility() == VISIBLE && controls.getVisibility() == VISIBLE;
    }

    @Override
    public void enable() {
        setEnabled(true);
    }

    @Override
    public void disable() {
        setEnabled(false);
    }

    @Override
    public void showLoading() {
        loading.setVisibility(VISIBLE);
    }

    @Override
    public void hideLoading() {
        loading.setVisibility(GONE);
    }

    /**
     * On TV the buttons take D-pad focus; on touch devices focus stays with the player view.
     */
    @Override
    public void isTvPlayer(boolean isTv) {
        // FOCUS_BLOCK_DESCENDANTS keeps every button from taking focus.
        setDescendantFocusability(isTv ? FOCUS_AFTER_DESCENDANTS : FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    public void setActionsListener(Actions actions) {
        // Passing null puts back the no-op listener.
        this.actions = actions == null ? emptyActionsListener : actions;
    }

    @Override
    public void setToolbarControl(ValvoroPlayerToolbarListener toolbarListener) {
        this.toolbarListener = toolbarListener == null ? emptyVitirnaToolbarListener : toolbarListener;
    }

    /**
     * The state and info methods below are deliberately empty, for panels that have no view for
     * them.
     */
    @Override
    public void showPlayState() {
    }

    @Override
    public void showPauseState() {
    }

    @Override
    public void showMuteState(boolean mute) {
    }

    @Override
    public void showSeekState() {
    }

    @Override
    public void showStopState() {
    }

    @Override
    public void showEmptyState() {
    }

    @Override
    public void setTimeInfo(int from, int to) {
    }

    @Override
    public void setBufferInfo(int percent) {
    }

    @Override
    public void setSkipTimeInfo(int from, int to) {
    }

    @Override
    public void showAdvertLabel(int adsCount, int adIndex) {
    }

    @Override
    public void hideAdvertLabel() {
    }

    @Override
    public void showNextButton() {
    }

    @Override
    public void showPreviousButton() {
    }

    @Override
    public void hideNextButton() {
    }

    @Override
    public void hidePreviousButton() {
    }
}
