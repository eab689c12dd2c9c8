package com.torlatix.epig;

import androidx.leanback.widget.OnActionClickedListener;
import android.view.View;

/**
 * Fork of leanback's PlaybackGlueHost: the UI side that a {@link BKD_PlayerBaseControlGlue} is
 * attached to. Only one glue is attached at a time.
 */
public abstract class BKD_PlayerGlueHost {

    BKD_PlayerBaseControlGlue<?> mGlue;

    /**
     * Lifecycle events of the host, passed on to the attached glue.
     */
    public abstract static class HostCallback {

        public void onHostStart() {
        }

        public void onHostStop() {
        }

        public void onHostPause() {
        }

        public void onHostResume() {
        }

        public void onHostDestroy() {
        }
    }

    /**
     * Player events the host shows, e.g. the buffering spinner.
     */
    public static class PlayerCallback {

        public void onBufferingStateChanged(boolean start) {
        }

        public void onVideoSizeChanged(int videoWidth, int videoHeight) {
        }

        public void onError(int errorCode, CharSequence errorMessage) {
        }
    }

    public void showEPGOverlay(boolean runAnimation) {
    }

    public void hideEPGOverlay(boolean runAnimation) {
    }

    public boolean isEPGOverlayVisible() {
        return true;
    }

    public void setEPGOverlayAutoHideEnabled(boolean enabled) {
    }

    public boolean isEPGOverlayAutoHideEnabled() {
        return false;
    }

    public void fadeOut() {
    }

    public void setOnKeyInterceptListener(View.OnKeyListener onKeyListener) {
    }

    public void setOnActionClickedListener(OnActionClickedListener listener) {
    }

    public void setHostCallback(HostCallback callback) {
    }

    /**
     * Returns null when the host shows no player events.
     */
    public PlayerCallback getPlayerCallback() {
        return null;
    }

    /**
     * Detaches the current glue, if any, then attaches the new one, if not null. Called from
     * {@link BKD_PlayerBaseControlGlue#setHost(BKD_PlayerGlueHost)}.
     */
    final void attachToGlue(BKD_PlayerBaseControlGlue<?> glue) {
        if (mGlue != null) {
            mGlue.onDetachedFromHost();
        }
        mGlue = glue;
        if (mGlue != null) {
            mGlue.onAttachedToHost(this);
        }
    }
}
