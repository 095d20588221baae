/*
 * Setters write options into one shared Bundle keyed by PlayerFragmentArguments constants. A later
 * call with the same key replaces the earlier value.
 */
package ru.welsavia.channelone.tv1player.player;

import android.os.Bundle;

/**
 * Collects fragment arguments in a Bundle and passes it to
 * ValvoroTVPlayerFragment.createNewInstance.
 */
class PlayerFragmentBuilder {
    protected Bundle bundle = new Bundle();

    /**
     * Starts a fresh Bundle, so options set before this call are dropped from later getResult
     * calls.
     */
    public void newBuilder() {
        bundle = new Bundle();
    }

    public void setCloseFragmentWhenExitPressed(boolean closeFragmentWhenExitPressed) {
        bundle.putBoolean(PlayerFragmentArguments.ARG_CLOSE_ACTIVITY_WHEN_NEGATIVE, closeFragmentWhenExitPressed);
    }

    /**
     * putInt unboxes resourceId, so passing null throws NullPointerException.
     */
    public void addCustomAdControlsResource(Integer resourceId) {
        bundle.putInt(PlayerFragmentArguments.ARG_RES_AD_CONTROLS, resourceId);
    }

    public void setIsTvPlayer(boolean isTvPlayer) {
        bundle.putBoolean(PlayerFragmentArguments.ARG_IS_TV, isTvPlayer);
    }

    public void setBackgroundColor(int color) {
        bundle.putInt(PlayerFragmentArguments.ARG_BACKGROUND_COLOR, color);
    }

    public void setCdnDomain(String cdnDomain) {
        bundle.putString(PlayerFragmentArguments.ARG_CDN_DOMAIN, cdnDomain);
    }

    public void isValvoroLogoVisible(boolean isVisible) {
        bundle.putBoolean(PlayerFragmentArguments.ARG_IS_LOGO_VISIBLE, isVisible);
    }

    /**
     * Can be called more than once; each call passes the same Bundle unless newBuilder ran in
     * between.
     */
    public ValvoroTVPlayerFragment getResult() {
        return ValvoroTVPlayerFragment.createNewInstance(bundle);
    }

}
