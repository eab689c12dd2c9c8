/*
 * Connects BKD_PlayerSupportFragment to the BKD_PlayerGlueHost contract. The key listener and the
 * host callback are handed to the fragment, and the player's buffering, video-size and error
 * reports reach the fragment's hooks through mPlayerCallback. The overlay, fade and
 * action-listener methods do nothing.
 */
package com.torlatix.epig;

import androidx.leanback.widget.OnActionClickedListener;
import android.view.View;

public class BKD_PlayerSupportFragmentGlueHost extends BKD_PlayerGlueHost {
    private final BKD_PlayerSupportFragment mFragment;
    public BKD_PlayerSupportFragmentGlueHost(BKD_PlayerSupportFragment fragment) {
        mFragment = fragment;
    }
    @Override
    public void showEPGOverlay(boolean runAnimation) {
        // do nothing
    }

    @Override
    public void hideEPGOverlay(boolean runAnimation) {
        // do nothing
    }

    /**
     * Visibility is reported as shown no matter what show or hide calls were made before.
     */
    @Override
    public boolean isEPGOverlayVisible() {
        // overlay is always reported as visible
        return true;
    }

    @Override
    public void setEPGOverlayAutoHideEnabled(boolean enabled) {
        // do nothing

    }

    /**
     * Always reports auto-hide as off, since setEPGOverlayAutoHideEnabled stores nothing.
     */
    @Override
    public boolean isEPGOverlayAutoHideEnabled() {
        return false;
    }

    @Override
    public void fadeOut() {
        // do nothing
    }

    @Override
    public void setOnKeyInterceptListener(final View.OnKeyListener handler) {
        mFragment.setOnKeyInterceptListener(handler);
    }

    @Override
    public void setOnActionClickedListener(final OnActionClickedListener listener) {
        // do nothing
    }

    @Override
    public void setHostCallback(BKD_PlayerGlueHost.HostCallback callback) {
        mFragment.setHostCallback(callback);
    }

    @Override
    public PlayerCallback getPlayerCallback() {
        return mPlayerCallback;
    }

    /**
     * A single instance is kept for the host's lifetime and returned by getPlayerCallback, and
     * each method calls the matching fragment hook; buffering reports therefore drive the
     * fragment's spinner.
     */
    final PlayerCallback mPlayerCallback = new PlayerCallback() {
        @Override
        public void onBufferingStateChanged(boolean start) {
            mFragment.onBufferingStateChanged(start);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            mFragment.onVideoSizeChanged(width, height);
        }

        @Override
        public void onError(int errorCode, CharSequence errorMessage) {
            mFragment.onError(errorCode, errorMessage);
        }
    };
}
