/*
 * Plays a live stream in a leanback video fragment and lets the caller switch channels without
 * leaving it. onCreate connects a player adapter to a transport control glue hosted by this
 * fragment, then starts the URL passed in the hosting activity's intent. switchToChannel looks up
 * a channel by playlist, group and position, restarts playback on its URL, and records the channel
 * being left as previously watched. It then pushes the new position into the hosting
 * PlaybackActivity and the EPG fragment so their selection follows. The fragment's own index
 * fields keep the values given to newInstance.
 */
package com.torlatix.epig;

import android.net.Uri;
import android.os.Bundle;

import java.util.List;

public class BKD_PlayerVideoFragment extends BKD_VideoSupportFragment {

    public static final String TAG = "BKD_PlayerVideoFragment";
    BKD_VideoSupportFragmentGlueHost glueHost;

    BKD_PlayerTransportControlGlue<BKD_ExoPlayerAdapter> mTransportControlGlue;
    BKD_ExoPlayerAdapter playerAdapter;

    UserData mUserData;

    int mIndexOfM3U;
    int mGroupIndex;
    String mGroupTitle;
    int mChannelIndexInGroup;

    boolean isKeyPressFromDialogFragment = false;

    /**
     * Stores the four position values in the argument bundle, where onCreate reads them back under
     * the same keys; the stream URL is not among them.
     */
    public static BKD_PlayerVideoFragment newInstance(int indexOfM3U, int groupIndex, String groupTitle, int channelIndexInGroup) {

        BKD_PlayerVideoFragment playerVideoFragment = new BKD_PlayerVideoFragment();

        Bundle args = new Bundle();
        args.putInt("indexOfM3U", indexOfM3U);
        args.putInt("groupIndex", groupIndex);
        args.putString("groupTitle", groupTitle);
        args.putInt("channelIndexInGroup", channelIndexInGroup);

        playerVideoFragment.setArguments(args);

        return playerVideoFragment;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        glueHost = new BKD_VideoSupportFragmentGlueHost(this);

        mUserData = UserData.getInstance(getContext());
        playerAdapter = new BKD_ExoPlayerAdapter(getContext());
        mTransportControlGlue = new BKD_PlayerTransportControlGlue(getContext(), playerAdapter);
        mTransportControlGlue.setHost(glueHost);


        // getArguments() is only non-null when the fragment was built through newInstance or given
        // arguments some other way before creation.
        mIndexOfM3U = getArguments().getInt("indexOfM3U");
        mGroupIndex = getArguments().getInt("groupIndex");
        mGroupTitle = getArguments().getString("groupTitle");
        mChannelIndexInGroup = getArguments().getInt("channelIndexInGroup");

        playerAdapter = new BKD_ExoPlayerAdapter(getContext());

        mTransportControlGlue = new BKD_PlayerTransportControlGlue(getContext(), playerAdapter);
        mTransportControlGlue.setHost(glueHost);

        // The first stream comes from the activity's intent extra "streamUrl", not from the
        // arguments, so the activity must be started with that extra.
        String streamUrl = getActivity().getIntent().getStringExtra("streamUrl");

        playerAdapter.setDataSource(Uri.parse(streamUrl));
        // Playback begins once the adapter reports that it is prepared, not at this call.
        mTransportControlGlue.playWhenPrepared();


    }

    @Override
    public void onPause() {
        super.onPause();
        if (mTransportControlGlue != null) {
            mTransportControlGlue.pause();
        }
    }

    /**
     * This method does not update the fields of the same names. channelIndexInGroup must be within
     * the group's channel list, or channels.get throws IndexOutOfBoundsException.
     */
    public void switchToChannel(int indexOfM3U, int groupIndex, int channelIndexInGroup) {
        // Pausing first stops the old stream before the data source is replaced.
        playerAdapter.pause();
        Group group = ChannelsLab.get(getContext()).getGroupByIndex(indexOfM3U, groupIndex);
        List<Channel> channels = group.getChannels();

        Channel channel = channels.get(channelIndexInGroup);
        playerAdapter.setDataSource(Uri.parse(channel.getStreamUrl()));
        mTransportControlGlue.playWhenPrepared();

        // Built from the activity's fields before they are overwritten below, so it holds the
        // channel being left, not the new one.
        PreviouslyWatchedChannel previouslyWatchedChannel = new PreviouslyWatchedChannel(((PlaybackActivity) getActivity()).mIndexOfM3U, ((PlaybackActivity) getActivity()).mGroupIndex, ((PlaybackActivity) getActivity()).mChannelIndexInGroup);

        mUserData.setPreviouslyWatchedChannel(previouslyWatchedChannel);

        ((PlaybackActivity) getActivity()).mIndexOfM3U = indexOfM3U;
        ((PlaybackActivity) getActivity()).mGroupTitle = channel.getGroupTitle();
        ((PlaybackActivity) getActivity()).mGroupIndex = groupIndex;
        ((PlaybackActivity) getActivity()).mChannelIndexInGroup = channelIndexInGroup;
        // The EPG fragment gets the same position, its grid selection moves to it, and updateMe
        // refreshes it so the guide matches the channel now playing.
        getBKD_ChannelEPGFragment().mIndexOfM3U = indexOfM3U;
        getBKD_ChannelEPGFragment().mGroupTitle = group.getTitle();
        getBKD_ChannelEPGFragment().mChannelIndexInGroup = channelIndexInGroup;
        getBKD_ChannelEPGFragment().mHGV.setSelectedPosition(channelIndexInGroup);
        getBKD_ChannelEPGFragment().updateMe();


    }




}
