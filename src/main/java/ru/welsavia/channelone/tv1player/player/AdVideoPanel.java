package ru.welsavia.channelone.tv1player.player;

/**
 * Adds ad controls to the base video panel; each show method has a matching hide method that the
 * caller must invoke to undo it.
 */
public interface AdVideoPanel extends VideoPanel {

    /**
     * Show advert link text view.
     */
    void showAdvertLinkFrame();

    /**
     * Hide advert link text view.
     */
    void hideAdvertLinkFrame();

    /**
     * Show skip advert text view.
     */
    void showSkipText();

    /**
     * Hide skip advert text view.
     */
    void hideSkipText();

    /**
     * Show skip advert button.
     */
    void showSkipButton();

    /**
     * Hide skip advert button.
     */
    void hideSkipButton();

    /**
     * Show close advert button.
     */
    void showCloseButton();

    /**
     * Hide close advert button.
     */
    void hideCloseButton();

    /**
     * Show advert volume button.
     */
    void showVolumeButton();

    /**
     * Hide advert volume button.
     */
    void hideVolumeButton();

    /**
     * Set advert actions listener (click through, skip, close, volume)
     *
     * @param listener Advert action listener
     * @see AdvertActions
     */
    void setAdvertActionsListener(AdvertActions listener);

    /**
     * Show advert link return button.
     * @param link link for advert movie.
     * @param isReturnButtonOn return button flag.
     */
    void showAdvertLinkButton(String link, boolean isReturnButtonOn);

    /**
     * Hide advert link return button.
     */
    void hideAdvertLinkButton();

    /**
     * Interface to receive advert actions: skip advert, open link from advert, close advert, change advert volume.
     */
    interface AdvertActions {

        /**
         * Method called after skip advert action.
         */
        void onSkipClick();

        /**
         * Method called after close advert action.
         */
        void onCloseClick();

        /**
         * Method called after click on advert volume button.
         * @param isMuted true - if volume became muted and, false - if sound is now on.
         */
        void onVolumeClick(boolean isMuted);

        /**
         * Method called after click on advert title.
         * @param fromFrame click from frame or from button.
         */
        void onClickThrough(boolean fromFrame);
    }
}
