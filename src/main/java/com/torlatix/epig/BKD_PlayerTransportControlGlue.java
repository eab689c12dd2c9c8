/*
 * Maps play/pause and skip actions onto the player adapter and keeps mIsPlaying as the state the
 * user asked for. After each user action, a message is posted to a shared static handler. Two
 * seconds later it re-reads the adapter's real state. Messages carry the glue's weak reference as
 * their token, so each glue can cancel only its own messages and a waiting message does not keep a
 * discarded glue alive. When the adapter reports a change, onPlayStateChanged either waits again
 * while the requested and real states differ, or applies the real state.
 */
package com.torlatix.epig;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import androidx.leanback.media.PlaybackBaseControlGlue;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.PlaybackControlsRow;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import java.lang.ref.WeakReference;

public class BKD_PlayerTransportControlGlue<T extends BKD_ExoPlayerAdapter>
        extends BKD_PlayerBaseControlGlue<T>
{
    static final String TAG = "BKD_PlayerTransportGlue";
    static final boolean DEBUG = false;

    /**
     * Delay before a pending check re-reads the adapter's play state.
     */
    static final int UPDATE_PLAYBACK_STATE_DELAY_MS = 2000;
    static final int MSG_UPDATE_PLAYBACK_STATE = 100;

    /**
     * Shared by all instances. The no-argument Handler constructor binds to the looper of the
     * thread that first loads this class, so that thread must have a looper.
     */
    static final Handler sHandler = new UpdatePlaybackStateHandler();
    /**
     * Used both as the message object and as the token for removing messages, which keeps each
     * glue's messages apart on the shared handler.
     */
    final WeakReference<PlaybackBaseControlGlue> mGlueWeakReference;

    public BKD_PlayerTransportControlGlue(Context context, T impl) {
        super(context, impl);
        mGlueWeakReference = new WeakReference(this);
    }

    @Override
    protected void onAttachedToHost(BKD_PlayerGlueHost host) {
        super.onAttachedToHost(host);
    }

    @Override
    protected void onDetachedFromHost() {
        super.onDetachedFromHost();
    }

    @Override
    protected void onUpdateProgress() {
        super.onUpdateProgress();
    }

    @Override //inherited
    public void onActionClicked(Action action) {
        // A null key event lets dispatchAction switch play/pause in either direction.
        dispatchAction(action, /*KeyEvent*/ null);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        Log.i(TAG, "onKey called");
        boolean consumed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                Log.i(TAG, "DPAD_UP");
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                Log.i(TAG, "DPAD_DOWN");
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                break;

            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:

        }
        return consumed;
    }

    void onUpdatePlaybackStatusAfterUserAction() {
        // Applies the requested state at once. Any pending check is removed before a new one is
        // posted 2000 ms ahead, so each glue has at most one waiting.
        updatePlaybackState(mIsPlaying);
        sHandler.removeMessages(MSG_UPDATE_PLAYBACK_STATE, mGlueWeakReference);
        sHandler.sendMessageDelayed(
                sHandler.obtainMessage(MSG_UPDATE_PLAYBACK_STATE, mGlueWeakReference),
                UPDATE_PLAYBACK_STATE_DELAY_MS);
    }

    boolean dispatchAction(Action action, KeyEvent keyEvent) {
        boolean handled = false;

        // The key limits the direction. For example, KEYCODE_MEDIA_PLAY while playing makes
        // pauseKey false and skips the play branch, so the state stays the same but a check is
        // still scheduled.
        if (action instanceof PlaybackControlsRow.PlayPauseAction) {
            // without a key event both play and pause are allowed
            final boolean playKey =
                    keyEvent == null ||
                            keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                            keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY;
            final boolean pauseKey =
                    keyEvent == null ||
                            keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                            keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE;

            //Toggle Play-Pause
            if (pauseKey && mIsPlaying) {//on pauseKey only, toggle here
                mIsPlaying = false;
                pause();
            } else if (playKey && !mIsPlaying){//on playKey only, toggle here
                mIsPlaying = true;
                play();
            }

            onUpdatePlaybackStatusAfterUserAction();
            handled = true;
        } else if (action instanceof PlaybackControlsRow.SkipNextAction) {
            next();
            handled = true;
        } else if (action instanceof PlaybackControlsRow.SkipPreviousAction) {
            previous();
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onPlayStateChanged() {
        // A waiting message means the user acted less than 2 s ago.
        if (sHandler.hasMessages(MSG_UPDATE_PLAYBACK_STATE, mGlueWeakReference)) {
            // previous action is pending
            sHandler.removeMessages(MSG_UPDATE_PLAYBACK_STATE, mGlueWeakReference);
            // The adapter has not yet caught up with the requested state, so the check is pushed
            // back by another 2000 ms.
            if (mPlayerAdapter.isPlaying() != mIsPlaying) {
                // the state is still mismatched, schedule an update again
                sHandler.sendMessageDelayed(
                        sHandler.obtainMessage(MSG_UPDATE_PLAYBACK_STATE, mGlueWeakReference),
                        UPDATE_PLAYBACK_STATE_DELAY_MS);
            } else {
                onUpdatePlaybackState();
            }
        } else {
            onUpdatePlaybackState();
        }
        super.onPlayStateChanged();
    }

    void onUpdatePlaybackState() {
        // Takes the adapter's real state as the truth, replacing the requested one.
        mIsPlaying = mPlayerAdapter.isPlaying();
        updatePlaybackState(mIsPlaying);
    }

    private void updatePlaybackState(final boolean isPlaying) {
        // When paused, progress is refreshed once; when playing, the adapter's ongoing progress
        // updates are switched on.
        if (!isPlaying) {
            onUpdateProgress();
        } else {
            // refresh if playing
            mPlayerAdapter.setProgressUpdatingEnabled(true);
        }

        // Overlay auto-hide is enabled only while playing, and only when fade-when-playing is set
        // and a host is attached.
        if (mFadeWhenPlaying && getHost() != null) {
            getHost().setEPGOverlayAutoHideEnabled(isPlaying);
        }
    }

    static class UpdatePlaybackStateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Ignores any other message kind. The glue is null if it has already been collected,
            // and then nothing runs.
            if (msg.what == MSG_UPDATE_PLAYBACK_STATE) {
                @SuppressWarnings("unchecked")
                BKD_PlayerTransportControlGlue glue =
                        ((WeakReference<BKD_PlayerTransportControlGlue>) msg.obj).get();
                if (glue != null) {
                    glue.onUpdatePlaybackState();
                }
            }
        }
    }

}
