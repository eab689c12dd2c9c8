/*
 * Wraps a SimpleExoPlayer behind the BKD_PlayerAdapter interface, turning player events into the
 * adapter's callbacks for prepared, buffering, play state, completion, video size and errors.
 * setDataSource builds a DASH, HLS or progressive source from the URI and prepares the player. The
 * first STATE_READY then marks the player initialized, and when a surface host is attached it
 * counts as prepared only while a display surface exists. The surface callback installed in
 * onAttachedToHost drives setDisplay, and a Handler on the constructing thread's looper polls
 * position and buffered position while progress updating is on. onDetachedFromHost resets and
 * releases the player, after which the instance cannot be reused.
 */
package com.torlatix.epig;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.leanback.media.SurfaceHolderGlueHost;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

public class BKD_ExoPlayerAdapter extends BKD_PlayerAdapter implements Player.EventListener {

    private static final String TAG = "BKD_ExoPlayerAdapter";

    final SimpleExoPlayer mPlayer;
    /**
     * Set by the first STATE_READY after a source is prepared and cleared by reset or release.
     * While it is false, duration and position return -1 and play and seekTo do nothing.
     */
    boolean mInitialized = false;
    /**
     * Last URI given to setDataSource; giving the same URI again does not re-prepare.
     */
    Uri mMediaSourceUri = null;
    Context mContext;

    BKD_PlayerAdapter.Callback mCallback;

    /**
     * Constructor needs a Context for PLayer
     * @param context
     */
    public BKD_ExoPlayerAdapter(Context context){
        mContext = context;

        // Create a default TrackSelector
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();

        // Creating the player
        mPlayer = new SimpleExoPlayer.Builder(mContext,
                new DefaultRenderersFactory(mContext, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER))
                .setTrackSelector(trackSelector).build();

        //adding the first listener to the player
        mPlayer.addListener(this);

        mCallback = new BKD_PlayerAdapter.Callback();
        setCallback(mCallback);

        // EventLogger writes player and track-selection events to logcat.
        mPlayer.addAnalyticsListener(new EventLogger(trackSelector));

    }

    @Override
    public void onAttachedToHost(BKD_PlayerGlueHost host) {
        // Only a SurfaceHolderGlueHost gets the surface callback. With any other host,
        // mSurfaceHolderGlueHost stays null and isPrepared depends on mInitialized alone.
        if (host instanceof SurfaceHolderGlueHost) {
            mSurfaceHolderGlueHost = (SurfaceHolderGlueHost) host;
            mSurfaceHolderGlueHost.setSurfaceHolderCallback(new VideoPlayerSurfaceHolderCallback());
        }
    }

    /**
     * Reset to uninitialized state and clear contents.
     */
    public void reset() {
        // The uninitialized callbacks go out before the player is stopped, so listeners see
        // buffering and not prepared as the source is dropped.
        changeToUninitialized();
        mPlayer.stop();
    }

    void changeToUninitialized() {
        // Acts only on a real initialized-to-uninitialized change. Buffering is then reported as
        // true, and a prepared-state change is reported only if a display is present.
        if (mInitialized) {
            mInitialized = false;
            notifyBufferingStartEnd();
            if (mHasDisplay) {
                getCallback().onPreparedStateChanged(this);
            }
        }
    }

    void notifyBufferingStartEnd() {
        // Buffering is reported while the player is buffering and also whenever it is not yet
        // initialized, e.g. just after prepare and before the first STATE_READY.
        getCallback().onBufferingStateChanged(this, (mBufferingStart || !mInitialized));
    }

    /**
     * Releases player and all internal state.  This player object cannot be reused
     * once released.
     */
    public void release() {
        // mHasDisplay is cleared only after changeToUninitialized, so the prepared-state
        // notification there can still fire when a display was present.
        changeToUninitialized();
        mHasDisplay = false;
        mPlayer.release();
    }

    /**
     * Resets the player and releases surface holder, if any.
     */
    @Override
    public void onDetachedFromHost() {
        // The surface callback is detached first, so no setDisplay call reaches a released player.
        // reset has already uninitialized the player, so the changeToUninitialized call inside
        // release does nothing.
        if (mSurfaceHolderGlueHost != null) {
            mSurfaceHolderGlueHost.setSurfaceHolderCallback(null);
            mSurfaceHolderGlueHost = null;
        }
        reset();
        release();
    }

    SurfaceHolderGlueHost mSurfaceHolderGlueHost;

    /**
     * Only acts when the presence of a display changes; a null after a null, or a second non-null
     * holder, is ignored. Either way a prepared-state change is reported only when initialized,
     * because only then does isPrepared flip with mHasDisplay.
     */
    void setDisplay(SurfaceHolder surfaceHolder) {
        boolean hadDisplay = mHasDisplay;
        mHasDisplay = surfaceHolder != null;
        if (hadDisplay == mHasDisplay) {
            return;
        }
        // This will clear old Surface holder before new one is set.
        mPlayer.setVideoSurfaceHolder(surfaceHolder);
        if (mHasDisplay) {
            if (mInitialized) {
                // Surface holder is created, so we can change directly to prepare state.
                getCallback().onPreparedStateChanged(this);
            }
        } else {
            if (mInitialized) {
                // Surface holder is destroyed, we cannot be prepared.
                getCallback().onPreparedStateChanged(this);
            }
        }
    }


    @Override
    public void setProgressUpdatingEnabled(boolean enabled) {
        // Pending runs are removed first, so enabling updates twice still leaves one polling loop.
        mHandler.removeCallbacks(mRunnable);
        if (!enabled) {
            return;
        }
        mHandler.postDelayed(mRunnable, getUpdatePeriod());
    }

    /**
     * Reposts itself every getUpdatePeriod() ms (16, about 60 updates a second) until
     * setProgressUpdatingEnabled(false) removes it.
     */
    final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            getCallback().onCurrentPositionChanged(BKD_ExoPlayerAdapter.this);
            getCallback().onBufferedPositionChanged(BKD_ExoPlayerAdapter.this);
            mHandler.postDelayed(this, getUpdatePeriod());
        }
    };
    final Handler mHandler = new Handler();

    @Override
    public boolean isPlaying() {
        // Counts as playing only when the player is ready and set to play; buffering with
        // playWhenReady set counts as not playing.
        boolean playing = (mPlayer.getPlaybackState() == Player.STATE_READY
                && mPlayer.getPlayWhenReady());
        return mInitialized && playing;
    }

    @Override
    public long getDuration() {
        return mInitialized ? mPlayer.getDuration() : -1;
    }

    @Override
    public long getCurrentPosition() {
        return mInitialized ? mPlayer.getCurrentPosition() : -1;
    }

    @Override
    public void play() {
        // Does nothing before the first STATE_READY or while already playing.
        if (!mInitialized || isPlaying()) {
            return;
        }
        mPlayer.setPlayWhenReady(true);
        getCallback().onPlayStateChanged(this);
        getCallback().onCurrentPositionChanged(this);
    }

    @Override
    public void pause() {
        // Also while buffering with playWhenReady set, where isPlaying() is false.
        if (!mPlayer.getPlayWhenReady()) {
            return;
        }
        mPlayer.setPlayWhenReady(false);
        getCallback().onPlayStateChanged(this);
    }

    @Override
    public void seekTo(long newPosition) {
        if (!mInitialized) {
            return;
        }
        mPlayer.seekTo(newPosition);
    }

    @Override
    public long getBufferedPosition() {
        // Unlike duration and position, this is not gated by mInitialized.
        return mPlayer.getBufferedPosition();
    }

    public Context getContext() {
        return mContext;
    }

    int mAudioStreamType;

    boolean mHasDisplay;
    boolean mBufferingStart;
    EventLogger mEventLogger;


    public boolean setDataSource(Uri uri) {
        // Null-aware equality: the same URI, or null followed by null, returns false without
        // re-preparing. A different URI, including null after a real one, is stored and prepared.
        if (mMediaSourceUri != null ? mMediaSourceUri.equals(uri) : uri == null) {
            return false;
        }
        mMediaSourceUri = uri;
        prepareMediaForPlaying();
        return true;
    }

    int getUpdatePeriod() {
        return 16;
    }

    /**
     * Sets the audio stream type for this player.
     */
    public void setAudioStreamType(int audioStreamType) {
        mAudioStreamType = audioStreamType;
    }

    /**
     * Returns the audio stream type for this player.
     * @see #setAudioStreamType(int)
     */
    public int getAudioStreamType() {
        return mAudioStreamType;
    }

    /**
     * Creates a new media source for the given Uri.
     *
     * @param uri the Uri of the media source.
     * @return the new media source; any type other than DASH and HLS is played progressively.
     */
    public MediaSource onCreateMediaSource(Uri uri) {
        // This user agent is used only for HLS; the DASH and progressive factories get TAG itself
        // as their user-agent string.
        String userAgent = Util.getUserAgent(mContext, TAG);

        BaseMediaSource mediaSource = null;

        // Inferred from the path extension: ".mpd" is DASH, ".m3u8" is HLS. Smooth Streaming
        // (".ism") falls to default, as progressive.
        int type = Util.inferContentType(Uri.parse(uri.toString()));
        switch (type) {
            case C.TYPE_DASH:
                DefaultHttpDataSourceFactory manifestDataSourceFactory = new DefaultHttpDataSourceFactory(TAG);
                // DASH chunk requests share a bandwidth meter; manifest requests do not.
                DefaultDashChunkSource.Factory chunkSourceFactory = new DefaultDashChunkSource.Factory(new DefaultHttpDataSourceFactory(TAG, new DefaultBandwidthMeter()));
                mediaSource = new DashMediaSource.Factory(chunkSourceFactory, manifestDataSourceFactory).createMediaSource(uri);
                break;
            case C.TYPE_HLS:
                mediaSource = new HlsMediaSource.Factory(new DefaultHttpDataSourceFactory(userAgent)).createMediaSource(uri);
                break;
            case C.TYPE_OTHER:
            default:
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                extractorsFactory.setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES);
                mediaSource = new ProgressiveMediaSource.Factory(new DefaultHttpDataSourceFactory(TAG))
                        .setExtractorsFactory(extractorsFactory)
                        .createMediaSource(uri);
                break;
        }

        return mediaSource;
    }

    // One listener for every source: the player keeps its listeners in a set, so adding it again
    // for the next source leaves one.
    private final VideoListener mVideoListener = new VideoListener() {
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            getCallback().onVideoSizeChanged(BKD_ExoPlayerAdapter.this, width, height);
        }

        @Override
        public void onRenderedFirstFrame() {

        }
    };

    private void prepareMediaForPlaying() {
        // reset stops the player and clears the initialized state, so the new source starts
        // unprepared and buffering. With a null URI the player is only stopped.
        reset();

        if (mMediaSourceUri != null) {
            MediaSource mediaSource = onCreateMediaSource(mMediaSourceUri);

            // Prepare the player with the media source. ---
            mPlayer.prepare(mediaSource);

            mPlayer.addVideoListener(mVideoListener);

            // mInitialized is false here, so buffering is reported as true until STATE_READY
            // arrives.
            notifyBufferingStartEnd();
            getCallback().onPlayStateChanged(this);
        }
    }

    @Override
    public boolean isPrepared() {
        // Without a surface host the player is prepared as soon as it is initialized; with one, it
        // also needs a display.
        return mInitialized && (mSurfaceHolderGlueHost == null || mHasDisplay);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Cleared on every event so that only STATE_BUFFERING sets it. Example: buffering followed
        // by ready reports buffering as false.
        mBufferingStart = false;
        // Only the first READY after a reset reports prepared; a READY after a rebuffer only
        // updates the buffering state.
        if (playbackState == Player.STATE_READY && !mInitialized) {
            mInitialized = true;
            // When Surface holder is not set or it is already set, we change to prepared state, otherwise we continue to
            // have buffering state.
            if (mSurfaceHolderGlueHost == null || mHasDisplay) {
                getCallback().onPreparedStateChanged(this);
            }
        } else if (playbackState == Player.STATE_BUFFERING) {
            mBufferingStart = true;
        } else if (playbackState == Player.STATE_ENDED) {
            getCallback().onPlayStateChanged(this);
            getCallback().onPlayCompleted(this);
        }
        notifyBufferingStartEnd();
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {

        // Renderer, source and unexpected errors are logged with their cause; other types skip the
        // log but still reach onError.
        switch (e.type) {
            case ExoPlaybackException.TYPE_RENDERER:
                Log.e(TAG, "**** TYPE_RENDERER: " + e.getRendererException().getMessage());
                break;
            case ExoPlaybackException.TYPE_SOURCE:
                Log.e(TAG, "***** TYPE_SOURCE: " + e.getSourceException().getMessage());
                break;
            case ExoPlaybackException.TYPE_UNEXPECTED:
                Log.e(TAG, "**** TYPE_UNEXPECTED: " + e.getUnexpectedException().getMessage());
                break;
        }

        // The message comes from lb_media_player_error, formatted with the error type and renderer
        // index.
        getCallback().onError(this, e.type, mContext.getString(
                R.string.lb_media_player_error, e.type, e.rendererIndex));
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }


    /**
     * Only the creation and destruction of the surface matter to setDisplay; size and format
     * changes are ignored.
     */
    class VideoPlayerSurfaceHolderCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            setDisplay(surfaceHolder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            setDisplay(null);
        }
    }
}
