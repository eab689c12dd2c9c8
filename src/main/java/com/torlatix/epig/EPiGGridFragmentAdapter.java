package com.torlatix.epig;

import androidx.leanback.app.BrowseFragment;
import android.util.Log;

/**
 * Main fragment adapter that connects an EPiGGridFragment to the browse fragment.
 */
public class EPiGGridFragmentAdapter extends BrowseFragment.MainFragmentAdapter{

    private static final String TAG = "EPiGGridFragmentAdapter";

    /**
     * Creates an EPiGGridFragmentAdapter instance attached to provided fragment.
     *
     * @param fragment Target fragment.
     */
    public EPiGGridFragmentAdapter(EPiGGridFragment fragment) {
        // The fragment must be an EPiGGridFragment, because setEntranceTransitionState casts
        // getFragment() back to it.
        super(fragment);

        // Scaling is off by default; enable it for this fragment.
        setScalingEnabled(true);
    }

    @Override
    public void setEntranceTransitionState(boolean state) {
        // Forwards the entrance transition state to the wrapped fragment.
        Log.i(TAG, "setTransitionState: " + state);
        ((EPiGGridFragment) getFragment()).setEntranceTransitionState(state);
    }

    @Override
    public void onTransitionStart() {
        Log.i(TAG, "onTransitionStart");
    }


}
