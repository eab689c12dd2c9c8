package com.torlatix.epig;

/**
 * Fork of leanback's PlayerAdapter. A player implementation reports its state changes through
 * the {@link Callback}, which the control glue installs.
 */
public abstract class BKD_PlayerAdapter {

    /**
     * Events fired by the adapter. Every method does nothing by default.
     */
    public static class Callback {

        public void onPlayStateChanged(BKD_PlayerAdapter adapter) {
        }

        /**
         * Fired when {@link BKD_PlayerAdapter#isPrepared()} may have changed.
         */
        public void onPreparedStateChanged(BKD_PlayerAdapter adapter) {
        }

        public void onPlayCompleted(BKD_PlayerAdapter adapter) {
        }

        public void onCurrentPositionChanged(BKD_PlayerAdapter adapter) {
        }

        public void onBufferedPositionChanged(BKD_PlayerAdapter adapter) {
        }

        public void onVideoSizeChanged(BKD_PlayerAdapter adapter, int width, int height) {
        }

        public void onError(BKD_PlayerAdapter adapter, int errorCode, String errorMessage) {
        }

        /**
         * start is true when buffering begins and false when it ends.
         */
        public void onBufferingStateChanged(BKD_PlayerAdapter adapter, boolean start) {
        }
    }

    private Callback mCallback;

    public final void setCallback(Callback callback) {
        mCallback = callback;
    }

    public final Callback getCallback() {
        return mCallback;
    }

    public boolean isPrepared() {
        return true;
    }

    public abstract void play();

    public abstract void pause();

    public void next() {
    }

    public void previous() {
    }

    public void seekTo(long positionInMs) {
    }

    /**
     * While enabled, the adapter keeps reporting current and buffered position.
     */
    public void setProgressUpdatingEnabled(boolean enable) {
    }

    public abstract boolean isPlaying();

    public long getDuration() {
        return 0;
    }

    public long getCurrentPosition() {
        return 0;
    }

    public long getBufferedPosition() {
        return 0;
    }

    /**
     * Called by the glue once it is attached to a host.
     */
    public void onAttachedToHost(BKD_PlayerGlueHost host) {
    }

    /**
     * Called by the glue when it is detached from its host.
     */
    public void onDetachedFromHost() {
    }
}
