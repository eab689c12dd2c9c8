/*
 * Runs the player screen. It inflates the leanback playback layout and puts a channel EPG child
 * fragment in the controls dock as a tinted bar that starts hidden. It passes its lifecycle events
 * on to an optional host callback, and buffering reports turn a delayed progress spinner on or
 * off. While the fragment is resumed, a local "update" broadcast refreshes the EPG bar if it is
 * showing. The same broadcast checks for a marked show whose start time has passed, saves the
 * current channel and relaunches PlaybackActivity on the marked channel.
 */
package com.torlatix.epig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.app.ProgressBarManager;
import androidx.leanback.widget.BaseGridView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BKD_PlayerSupportFragment extends Fragment
{
    private static final String TAG = "BKD_PlayerSupportFragment";
    private ChannelsLab channelsLab;
    private UserData mUserData;
    /**
     * Set through setHostCallback and may be null, so each lifecycle forward checks it first.
     */
    BKD_PlayerGlueHost.HostCallback mHostCallback;
    /**
     * Gets key events from onInterceptInputEvent; while it is null, no key event is consumed.
     */
    View.OnKeyListener mInputEventHandler;
    View mRootView;
    View mBackgroundView;
    View mEPGBarView;
    /**
     * Along with the next two fields, read from the arguments in onCreate and passed to the EPG
     * child fragment only when that fragment has to be created.
     */
    int mIndexOfM3U;
    String mGroupTitle;
    int mChannelIndexInGroup;
    /**
     * Follows the visibility of mEPGBarView; the broadcast receiver refreshes the EPG fragment
     * only while this is true.
     */
    boolean isEPGBarVisible;
    ProgressBarManager mProgressBarManager = new ProgressBarManager();
    BKD_ChannelEPGFragment mBKD_ChannelEPGFragment;

    public BKD_PlayerSupportFragment() {
        // show() waits 500 ms before the spinner appears, so a hide() within that time keeps short
        // buffering from flashing the spinner.
        mProgressBarManager.setInitialDelay(500);
    }

    public void showEPGBar() {
        mEPGBarView.setVisibility(View.VISIBLE);
        // preselect current playing channel
        getBKD_ChannelEPGFragment().mHGV.setSelectedPosition(getBKD_ChannelEPGFragment().mChannelIndexInGroup);
        isEPGBarVisible = true;
    }

    public void hideEPGBar() {
        mEPGBarView.setVisibility(View.GONE);
        isEPGBarVisible = false;
    }

    /**
     * Returns the field as it is, which is null until onCreateView has run.
     */
    BKD_ChannelEPGFragment getBKD_ChannelEPGFragment() {
        if (mBKD_ChannelEPGFragment == null) {
            return null;
        } else {
            return mBKD_ChannelEPGFragment;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs a non-null arguments bundle. A missing index reads as 0 here and also for
        // channelIndexInGroup, while a missing groupTitle reads as null.
        mIndexOfM3U = getArguments().getInt("indexOfM3U", 0);
        mGroupTitle = getArguments().getString("groupTitle");
        mChannelIndexInGroup = getArguments().getInt("channelIndexInGroup");

        mUserData = UserData.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.lb_playback_fragment, container, false);
        mBackgroundView = mRootView.findViewById(R.id.playback_fragment_background);

        // After recreation the child fragment manager may already hold a restored EPG fragment in
        // the dock. A new one is created and committed only when none is found, so the dock never
        // gets a second copy.
        mBKD_ChannelEPGFragment = (BKD_ChannelEPGFragment)getChildFragmentManager().findFragmentById(
                R.id.playback_controls_dock);
        if (mBKD_ChannelEPGFragment == null) {
            mBKD_ChannelEPGFragment = BKD_ChannelEPGFragment.newInstance(mIndexOfM3U, mGroupTitle, mChannelIndexInGroup);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.playback_controls_dock, mBKD_ChannelEPGFragment)
                    .commit();
        }

        mEPGBarView = mRootView.findViewById(R.id.playback_controls_dock);
        String transparencyHex = mUserData.getEPGInfoBarTransparencyHexValue();
        String colorHex = mUserData.getEPGInfoBarBackgroundColorHexValue();
        // The colour string is "#" followed by the alpha hex and the RGB hex; for example "80" and
        // "000000" give "#80000000". Color.parseColor throws IllegalArgumentException if the
        // joined string is not a valid colour.
        mEPGBarView.setBackgroundColor(Color.parseColor("#" + transparencyHex + colorHex));
        mEPGBarView.setVisibility(View.GONE);
        isEPGBarVisible = false;

        ProgressBarManager progressBarManager = getProgressBarManager();
        if (progressBarManager != null) {
            // Gives the ProgressBarManager the root view, so the spinner can be shown over the
            // playback layout.
            progressBarManager.setRootView((ViewGroup)mRootView);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mHostCallback != null) {
            mHostCallback.onHostResume();
        }

        // ChannelsLab is fetched before the receiver is registered, so channelsLab is set before
        // the first broadcast can arrive.
        channelsLab = ChannelsLab.get(getContext());
        // registering broadcast receiver var mMessageReceiver
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter("update"));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mHostCallback != null) {
            mHostCallback.onHostStart();
        }
    }

    @Override
    public void onStop() {
        if (mHostCallback != null) {
            mHostCallback.onHostStop();
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        if (mHostCallback != null) {
            mHostCallback.onHostPause();
        }
        // Registered again in onResume.
        Log.i(TAG, "unregistering receiver in onPause");
        // This pairs with the registration in onResume, so broadcasts are handled only while the
        // fragment is resumed and registrations do not stack up.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Drops the references to the destroyed view hierarchy; onCreateView sets them again if a
        // new view is made.
        mRootView = null;
        mBackgroundView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy called");
        if (mHostCallback != null) {
            mHostCallback.onHostDestroy();
        }


        // Writes only when nothing is stored yet, so a channel that the auto-switch receiver saved
        // just before finish() is kept. The casts require the host activity to be a
        // PlaybackActivity.
        if (mUserData.getPreviouslyWatchedChannel() == null) {
            // save the currently watched channel if none is stored yet
            PreviouslyWatchedChannel currentlyWatchedChannel = new PreviouslyWatchedChannel(
                    ((PlaybackActivity) getActivity()).mIndexOfM3U,
                    ((PlaybackActivity) getActivity()).mGroupIndex,
                    ((PlaybackActivity) getActivity()).mChannelIndexInGroup);
            mUserData.setPreviouslyWatchedChannel(currentlyWatchedChannel);
        }
        super.onDestroy();
    }

    public void setHostCallback(BKD_PlayerGlueHost.HostCallback hostCallback) {
        mHostCallback = hostCallback;
    }

    /**
     * Called by the glue host's PlayerCallback: true shows the spinner after the initial delay,
     * false hides it.
     */
    protected void onBufferingStateChanged(boolean start) {
        ProgressBarManager progressBarManager = getProgressBarManager();
        if (progressBarManager != null) {
            if (start) {
                progressBarManager.show();
            } else {
                progressBarManager.hide();
            }
        }
    }

    /**
     * Receives player errors from the glue host, which this fragment leaves unhandled;
     * onVideoSizeChanged below works the same way.
     */
    protected void onError(int errorCode, CharSequence errorMessage) {
    }

    protected void onVideoSizeChanged(int width, int height) {
    }

    public final void setOnKeyInterceptListener(View.OnKeyListener handler) {
        mInputEventHandler = handler;

    }

    /**
     * Key events go to mInputEventHandler along with the fragment's root view, and its answer
     * becomes the result. Non-key events, or a missing handler, give false.
     */
    private boolean onInterceptInputEvent(InputEvent event) {
        Log.i(TAG, "onInterceptInputEvent called");
        boolean consumed = false;
        final boolean isKeyEvent = event instanceof KeyEvent;
        int keyCode = KeyEvent.KEYCODE_UNKNOWN;
        if (isKeyEvent) {
            KeyEvent keyEvent = (KeyEvent) event;
            keyCode = keyEvent.getKeyCode();

            if (mInputEventHandler != null) {
                consumed = mInputEventHandler.onKey(getView(), keyCode, keyEvent);
            }
        }


        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                break;
            default:
                break;
        }
        return consumed;
    }

    public ProgressBarManager getProgressBarManager() {
        return mProgressBarManager;
    }

    /**
     * Runs on each local "update" broadcast while the fragment is resumed.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive (BroadcastReceiver) called in " + TAG);
            if (isEPGBarVisible && (getBKD_ChannelEPGFragment() != null)) {
                getBKD_ChannelEPGFragment().updateMe();
            }

            if ((channelsLab.getMarkedShow() != null)) {
                MarkedShow markedShow = channelsLab.getMarkedShow();
                // The marked start time is in seconds and is scaled to milliseconds before it is
                // compared with the clock; for example, a start of 1000 s becomes 1,000,000 ms.
                if (System.currentTimeMillis() >= (markedShow.getStartDateTime() * 1000L)) {
                    Log.i(TAG, "auto switching...");
                    int channelIndex = markedShow.getChannelIndex();
                    String groupTitle = markedShow.getGroupTitle();
                    // Finds the group by M3U index and title, then the channel by its position in
                    // that group.
                    Channel channel = channelsLab.getGroupByTitle(markedShow.getM3UIndex(), groupTitle)
                            .getChannels().get(channelIndex);
                    // The first programme in the next-24-hours list is taken as the one on air,
                    // and its auto-switch flag is cleared. The list must not be empty.
                    Programme currentlyAiringProgramme = channel.getProgrammeListNext24Hours().get(0);

                    // The marked show is cleared before the relaunch, so later broadcasts do not
                    // switch a second time.
                    channelsLab.setMarkedShow(null);
                    currentlyAiringProgramme.setMarkedForAutoSwitch(false);

                    // - save currently watched channel info for user.
                    PreviouslyWatchedChannel currentlyWatchedChannel = new PreviouslyWatchedChannel(
                            ((PlaybackActivity)getActivity()).mIndexOfM3U,
                            ((PlaybackActivity)getActivity()).mGroupIndex,
                            ((PlaybackActivity)getActivity()).mChannelIndexInGroup
                    );
                    // Saved whether or not a channel is already stored, unlike in onDestroy. The
                    // later onDestroy then finds this value and keeps it.
                    mUserData.setPreviouslyWatchedChannel(currentlyWatchedChannel);

                    // send out intent
                    Intent markedShowIntent = new Intent(getActivity(), PlaybackActivity.class);
                    markedShowIntent.putExtra("streamUrl", channel.getStreamUrl());
                    markedShowIntent.putExtra("groupTitle", groupTitle);
                    markedShowIntent.putExtra("indexOfM3U", markedShow.getM3UIndex());

                    // The new activity receives the group's index, looked up from its title within
                    // the same M3U.
                    int groupIndexSameTitle = channelsLab.getGroupIndexByTitle(markedShow.getM3UIndex(), markedShow.getGroupTitle());
                    markedShowIntent.putExtra("groupIndex", groupIndexSameTitle);
                    markedShowIntent.putExtra("channelIndexInGroup", markedShow.getChannelIndex());
                    startActivity(markedShowIntent);
                    // Finishing this activity lets the new PlaybackActivity take its place instead
                    // of stacking on top of it.
                    getActivity().finish();
                }
            }
        }
    };

    /**
     * Wraps onInterceptInputEvent so it can be used as a BaseGridView key intercept listener.
     */
    private final BaseGridView.OnKeyInterceptListener mOnKeyInterceptListener =
            new BaseGridView.OnKeyInterceptListener() {
                @Override
                public boolean onInterceptKeyEvent(KeyEvent event) {
                    return onInterceptInputEvent(event);
                }
            };
}
