/*
 * Leanback error screen showing the app name, a sad-cloud image, a message and one button that
 * finishes the hosting activity.
 */
package com.torlatix.epig;

import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.View;

/**
 * Shows an error message with a button that closes the activity.
 */
public class ErrorFragment extends androidx.leanback.app.ErrorFragment {
    private static final boolean TRANSLUCENT = true;
    private static final String TAG = "ErrorFragment";
    private String mErrorMessage;

    /**
     * Storing the message in the arguments bundle lets it survive when the framework recreates the
     * fragment; onCreate reads it back under the same key.
     */
    public static ErrorFragment newInstance(String errorMessage) {
        ErrorFragment errorFragment = new ErrorFragment();
        Bundle bundle = new Bundle();
        bundle.putString("errorMessage", errorMessage);
        errorFragment.setArguments(bundle);
        return errorFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.app_name));
        // getArguments() is null for an instance made with the bare constructor, so build this
        // fragment through newInstance.
        mErrorMessage = getArguments().getString("errorMessage");
        setErrorContent();
    }

    void setErrorContent() {
        setImageDrawable(ContextCompat.getDrawable(getContext(),
                R.drawable.lb_ic_sad_cloud));
        setMessage(mErrorMessage);
        setDefaultBackground(false);

        setButtonText(getResources().getString(R.string.dismiss_error));
        setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the whole activity, not just this fragment.
                getActivity().finish();
            }
        });
    }
}
