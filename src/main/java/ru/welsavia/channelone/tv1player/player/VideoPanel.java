/*
 * Implementations receive playback state through the show and hide methods, along with time,
 * buffer and advert info. They report user input through the Actions object passed to
 * setActionsListener, and toolbar visibility goes to the listener passed to setToolbarControl.
 * emptyActionsListener and emptyVitirnaToolbarListener are do-nothing implementations for places
 * where no real listener is wanted.
 */
package ru.welsavia.channelone.tv1player.player;

import ru.welsavia.channelone.tv1player.widget.ValvoroPlayerToolbarListener;

/**
 * Interface for controlling your own video panel.
 */
public interface VideoPanel {

    void showPlayState();

    void showPauseState();

    void showMuteState(boolean mute);

    void showSeekState();

    void showStopState();

    void showEmptyState();

    void setTimeInfo(int from, int to);

    void setBufferInfo(int percent);

    void setSkipTimeInfo(int from, int to);

    void showLoading();

    void hideLoading();

    void isTvPlayer(boolean isTv);

    void disable();

    void enable();

    void gone();

    void show();

    void hide();

    boolean isVisible();

    void setActionsListener(Actions actions);

    void setToolbarControl(ValvoroPlayerToolbarListener toolbarListener);

    void showAdvertLabel(int adsCount, int adIndex);

    void hideAdvertLabel();

    void showNextButton();

    void showPreviousButton();

    void hideNextButton();

    void hidePreviousButton();

    /**
     * Callbacks from the panel back to its owner, covering playback buttons, quality, seeking,
     * next and previous, and the start, continuation and end of user interaction.
     */
    interface Actions {

        void onPlayClick();

        void onPauseClick();

        void onStopClick();

        void onQualityClick();

        void onStartInteractionWithPanel();

        void onStopInteractionWithPanel(boolean isShowTimerComplete);

        void onContinueInteractionWithPanel();

        void onSeek(int progress);

        void onNextClick();

        void onPreviousClick();
    }

    /**
     * Interface fields are implicitly public static final, so this single shared instance cannot
     * be reassigned; every callback ignores its input and returns without effect.
     */
    static Actions emptyActionsListener = new Actions() {

        @Override
        public void onPlayClick() {
            //nothing
        }

        @Override
        public void onPauseClick() {
            //nothing
        }

        @Override
        public void onStopClick() {
            //nothing
        }

        @Override
        public void onQualityClick() {
            //nothing
        }

        @Override
        public void onStartInteractionWithPanel() {
            //nothing
        }

        @Override
        public void onStopInteractionWithPanel(boolean isShowTimerComplete) {
            //nothing
        }

        @Override
        public void onContinueInteractionWithPanel() {
            //nothing
        }

        @Override
        public void onSeek(int progress) {
            //nothing
        }

        @Override
        public void onNextClick() {
            // nothing
        }

        @Override
        public void onPreviousClick() {
            // nothing
        }

    };

    /**
     * Same pattern for the toolbar: show and hide do nothing, so it can stand in wherever a
     * toolbar listener is required.
     */
    static ValvoroPlayerToolbarListener emptyVitirnaToolbarListener = new ValvoroPlayerToolbarListener() {

        @Override
        public void show() {
            //nothing
        }

        @Override
        public void hide() {
            //nothing
        }

    };

}
