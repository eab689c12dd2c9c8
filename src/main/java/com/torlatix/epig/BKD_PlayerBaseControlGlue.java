package com.torlatix.epig;

import android.content.Context;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.OnActionClickedListener;
import android.view.KeyEvent;
import android.view.View;

/**
 * Fork of leanback's PlaybackBaseControlGlue, with the parts of PlaybackGlue it needs folded in.
 * It connects a player adapter to a {@link BKD_PlayerGlueHost}: adapter events go to the glue and
 * to the host's PlayerCallback, and the host's lifecycle comes back through a HostCallback.
 */
public abstract class BKD_PlayerBaseControlGlue<T extends BKD_ExoPlayerAdapter>
        implements OnActionClickedListener, View.OnKeyListener {

    private BKD_PlayerGlueHost mHost;

    final T mPlayerAdapter;
    boolean mIsPlaying = false;
    boolean mFadeWhenPlaying = true;

    /**
     * Set by playWhenPrepared while the adapter is not prepared yet, cleared once play() is called.
     */
    boolean mPlayWhenPrepared = false;

    /**
     * Null while detached, or when the host shows no player events.
     */
    BKD_PlayerGlueHost.PlayerCallback mPlayerCallback;

    // Last player state, replayed to a host that attaches later.
    boolean mBuffering = false;
    int mVideoWidth = 0;
    int mVideoHeight = 0;
    boolean mErrorSet = false;
    int mErrorCode;
    String mErrorMessage;

    final BKD_PlayerAdapter.Callback mAdapterCallback = new BKD_PlayerAdapter.Callback() {
        @Override
        public void onPlayStateChanged(BKD_PlayerAdapter adapter) {
            BKD_PlayerBaseControlGlue.this.onPlayStateChanged();
        }

        @Override
        public void onPreparedStateChanged(BKD_PlayerAdapter adapter) {
            BKD_PlayerBaseControlGlue.this.onPreparedStateChanged();
        }

        @Override
        public void onCurrentPositionChanged(BKD_PlayerAdapter adapter) {
            BKD_PlayerBaseControlGlue.this.onUpdateProgress();
        }

        @Override
        public void onBufferingStateChanged(BKD_PlayerAdapter adapter, boolean start) {
            // The host shows or hides the spinner.
            mBuffering = start;
            if (mPlayerCallback != null) {
                mPlayerCallback.onBufferingStateChanged(start);
            }
        }

        @Override
        public void onVideoSizeChanged(BKD_PlayerAdapter adapter, int width, int height) {
            mVideoWidth = width;
            mVideoHeight = height;
            if (mPlayerCallback != null) {
                mPlayerCallback.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public void onError(BKD_PlayerAdapter adapter, int errorCode, String errorMessage) {
            mErrorSet = true;
            mErrorCode = errorCode;
            mErrorMessage = errorMessage;
            if (mPlayerCallback != null) {
                mPlayerCallback.onError(errorCode, errorMessage);
            }
        }
    };

    /**
     * Replaces any callback already set on the adapter with this glue's.
     */
    public BKD_PlayerBaseControlGlue(Context context, T impl) {
        mPlayerAdapter = impl;
        mPlayerAdapter.setCallback(mAdapterCallback);
    }

    /**
     * Detaches from the current host, if any, and attaches to the new one. null only detaches.
     * Attaching to a host detaches the glue that host had before.
     */
    public final void setHost(BKD_PlayerGlueHost host) {
        if (mHost == host) {
            return;
        }
        if (mHost != null) {
            mHost.attachToGlue(null);
        }
        mHost = host;
        if (mHost != null) {
            mHost.attachToGlue(this);
        }
    }

    public BKD_PlayerGlueHost getHost() {
        return mHost;
    }

    protected void onAttachedToHost(BKD_PlayerGlueHost host) {
        mHost = host;
        mHost.setHostCallback(new BKD_PlayerGlueHost.HostCallback() {
            @Override
            public void onHostStart() {
                mPlayerAdapter.setProgressUpdatingEnabled(true);
            }

            @Override
            public void onHostStop() {
                mPlayerAdapter.setProgressUpdatingEnabled(false);
            }

            @Override
            public void onHostDestroy() {
                // Detaching makes the adapter release its player.
                setHost(null);
            }
        });
        host.setOnKeyInterceptListener(this);
        host.setOnActionClickedListener(this);

        mPlayerCallback = host.getPlayerCallback();
        if (mPlayerCallback != null) {
            if (mVideoWidth != 0 && mVideoHeight != 0) {
                mPlayerCallback.onVideoSizeChanged(mVideoWidth, mVideoHeight);
            }
            if (mErrorSet) {
                mPlayerCallback.onError(mErrorCode, mErrorMessage);
            }
            mPlayerCallback.onBufferingStateChanged(mBuffering);
        }
        mPlayerAdapter.onAttachedToHost(host);
    }

    protected void onDetachedFromHost() {
        mErrorSet = false;
        mErrorCode = 0;
        mErrorMessage = null;
        if (mPlayerCallback != null) {
            // Leaves no spinner behind on the host.
            mPlayerCallback.onBufferingStateChanged(false);
        }
        mPlayerCallback = null;
        mPlayerAdapter.onDetachedFromHost();
        mPlayerAdapter.setProgressUpdatingEnabled(false);
        if (mHost != null) {
            mHost.setHostCallback(null);
            mHost = null;
        }
    }

    /**
     * Plays now if the adapter is prepared, otherwise as soon as it reports being prepared.
     */
    public void playWhenPrepared() {
        if (mPlayerAdapter.isPrepared()) {
            mPlayWhenPrepared = false;
            play();
        } else {
            mPlayWhenPrepared = true;
        }
    }

    public void play() {
        mPlayerAdapter.play();
    }

    public void pause() {
        mPlayerAdapter.pause();
    }

    public void next() {
        mPlayerAdapter.next();
    }

    public void previous() {
        mPlayerAdapter.previous();
    }

    /**
     * Called on each position update from the adapter. There is no controls row to update here.
     */
    protected void onUpdateProgress() {
    }

    protected void onPlayStateChanged() {
    }

    /**
     * Starts a playback requested by playWhenPrepared once the adapter is prepared.
     */
    protected void onPreparedStateChanged() {
        if (mPlayWhenPrepared && mPlayerAdapter.isPrepared()) {
            mPlayWhenPrepared = false;
            play();
        }
    }

    @Override
    public abstract void onActionClicked(Action action);

    @Override
    public abstract boolean onKey(View v, int keyCode, KeyEvent event);
}
