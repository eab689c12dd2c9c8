package com.torlatix.epig;

import androidx.leanback.media.SurfaceHolderGlueHost;
import android.view.SurfaceHolder;

/**
 * {@link androidx.leanback.app.VideoSupportFragmentGlueHost} default glue host for
 * {@link androidx.leanback.app.VideoSupportFragment}. Override and extend if you need
 * additional functionalities.
 *
 * @see androidx.leanback.app.VideoSupportFragment
 * @see androidx.leanback.app.VideoSupportFragmentGlueHost
 */
public class BKD_VideoSupportFragmentGlueHost extends BKD_PlayerSupportFragmentGlueHost
        implements SurfaceHolderGlueHost {
    /**
     * Kept as the video fragment type so surface callbacks can reach its setSurfaceHolderCallback.
     */
    private final BKD_VideoSupportFragment mFragment;

    /**
     * Default constructor.
     *
     * @param fragment for handling callbacks.
     */
    public BKD_VideoSupportFragmentGlueHost(BKD_VideoSupportFragment fragment) {
        super(fragment);
        mFragment = fragment;
    }

    @Override
    public void setSurfaceHolderCallback(SurfaceHolder.Callback callback) {
        // Passes the player glue's surface callback straight on to the fragment.
        mFragment.setSurfaceHolderCallback(callback);
    }
}
