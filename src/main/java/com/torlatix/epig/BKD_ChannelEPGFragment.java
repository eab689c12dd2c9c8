/*
 * Shows one playlist group's channels as a single-row horizontal grid, each cell drawn by
 * EPGChannelRowPresenter with its own vertical programme list. newInstance sets the playlist
 * index, group title and starting channel; onCreate resolves the group through ChannelsLab and
 * copies its channels, and onCreateView fills the adapter and selects the starting channel. A
 * selection listener tracks the focused channel position, which the user-action callbacks use to
 * switch the player fragment to that channel or to mark one of its programmes for auto-switch. The
 * marked show lives in ChannelsLab, so one mark is shared across playlists and groups.
 */
package com.torlatix.epig;

import android.os.Bundle;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

public class BKD_ChannelEPGFragment extends Fragment implements UserActionListener{

    public static final String TAG = "BKD_ChannelEPGFragment";

    /**
     * Position of the focused channel in the row: set from mChannelIndexInGroup when the view is
     * built and updated by the selection listener. Both user-action callbacks read it as the
     * target channel.
     */
    public int mCurrentPos;
    public int mGroupIndex;
    public int mIndexOfM3U;
    public int mChannelIndexInGroup;
    String mGroupTitle;
    HorizontalGridView mHGV;
    private ItemBridgeAdapter mItemBridgeAdapter;

    private CustomArrayObjectAdapter mCustomArrayObjectAdapter;

    ArrayList<Channel> channelsInGroup;
    UserData mUserData;
    Group group;
    private ChannelsLab channelsLab;

    View mRootView;

    /**
     * The fields are assigned directly on the instance, so this must run before onCreate, which
     * reads mIndexOfM3U and mGroupTitle to find the group.
     */
    public static BKD_ChannelEPGFragment newInstance(int indexOfM3U, String groupTitle, int channelIndexInGroup) {
        BKD_ChannelEPGFragment fragment = new BKD_ChannelEPGFragment();
        fragment.mIndexOfM3U = indexOfM3U;
        fragment.mGroupTitle = groupTitle;
        fragment.mChannelIndexInGroup = channelIndexInGroup;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        channelsLab = ChannelsLab.get(getContext());

        // Records the lookup keys in crash reports before the group lookup that depends on them
        // runs.
        Crashlytics.setInt("mIndexOfM3U",mIndexOfM3U);
        Crashlytics.setString("mGroupTitle",mGroupTitle);

        group = channelsLab.getGroupByTitle(mIndexOfM3U, mGroupTitle);
        // This copy is used only to fill the adapter in onCreateView; updateMe refreshes from
        // ChannelsLab, not from this list.
        channelsInGroup = new ArrayList<>();
        channelsInGroup.addAll(group.getChannels());

        mUserData = UserData.getInstance(getContext());
    }

    /**
     * Re-reads the group by title and replaces every adapter item, so changes to the group's
     * channels become visible. It uses the adapter, so onCreateView must have run first.
     */
    public void updateMe() {
        Log.i(TAG, "updateMe called");

        Group group = channelsLab.getGroupByTitle(mIndexOfM3U, mGroupTitle);
        mCustomArrayObjectAdapter.replaceAll(group.getChannels());
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // here we create the view
        mRootView = inflater.inflate(R.layout.fragment_channel_epg, container, false);

        mHGV = mRootView.findViewById(R.id.epg_list);

        mHGV.setNumRows(1); // ** Setting the amount of rows in the gridview to 1
        // With a cache size of 0, off-screen channel cells are not kept aside for reuse and are
        // rebound when they scroll back.
        mHGV.setItemViewCacheSize(0);

        EPGChannelRowPresenter rowPresenter = new EPGChannelRowPresenter(this, getContext());

        mCustomArrayObjectAdapter = new CustomArrayObjectAdapter(rowPresenter);

        for (Channel channel : channelsInGroup) {
            mCustomArrayObjectAdapter.add(channel);
        }

        mItemBridgeAdapter = new ItemBridgeAdapter(mCustomArrayObjectAdapter);
        mHGV.setAdapter(mItemBridgeAdapter);

        // mCurrentPos is set to the same index, so when the selection callback later reports this
        // starting position, it equals mCurrentPos and the channel's programme list is not reset.
        mHGV.setSelectedPosition(mChannelIndexInGroup);
        mCurrentPos = mChannelIndexInGroup;

        mHGV.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder childHolder, int position, int subposition) {
                super.onChildViewHolderSelected(parent, childHolder, position, subposition);
                // On a real channel change, the newly selected channel's programme list jumps back
                // to its first entry. This is skipped unless the list is idle (SCROLL_STATE_IDLE).
                if (position!= mCurrentPos){
                    View view = childHolder.itemView;
                    // The programme list belongs to the newly selected channel cell, not to the
                    // whole fragment.
                    VerticalGridView vgv = view.findViewById(R.id.vgv_epg_24_hours);
                    if (vgv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                        vgv.setSelectedPosition(0);
                    }
                    mCurrentPos = position;
                }

            }
        });

        return mRootView;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onReceivedChannelChangeRequest() {
        Log.i(TAG, "onReceivedChannelChangeRequest called");

        // The player is found by the "playbackvideofragment" tag in the activity's support
        // fragment manager. The group index is resolved from the title at request time, and the
        // channel passed is the focused one.
        BKD_PlayerVideoFragment playerFragment = (BKD_PlayerVideoFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag("playbackvideofragment");

        mGroupIndex = channelsLab.getGroupIndexByTitle(mIndexOfM3U, mGroupTitle);
        playerFragment.switchToChannel(mIndexOfM3U,mGroupIndex,mCurrentPos);
    }

    @Override
    public void onChannelMarkedForAutoSwitch(int index) {


        // index is a position in the focused channel's next-24-hours programme list; that
        // programme's start time is saved in the MarkedShow.
        Programme programme = channelsLab.getGroupByTitle(mIndexOfM3U, mGroupTitle).getChannels().get(mCurrentPos).getProgrammeListNext24Hours().get(index);
        int start_utc = programme.getStart_utc();


        // At most one show stays marked. A previous mark is always cleared from ChannelsLab and
        // from its Programme first. Example: mark programme 2 of channel 5, then long-click it
        // again, and no show is left marked; long-click programme 3 instead, and the mark moves
        // there.
        if (channelsLab.getMarkedShow() != null) {
            MarkedShow oldMarkedShow = channelsLab.getMarkedShow();

            // The old programme is found again from the playlist index, group title, channel
            // position and programme position stored in the MarkedShow.
            Programme oldMarkedProgramme = channelsLab.getGroupByTitle(oldMarkedShow.getM3UIndex(), oldMarkedShow.getGroupTitle()).getChannels().get(oldMarkedShow.getChannelIndex()).getProgrammeListNext24Hours().get(oldMarkedShow.getProgrammeIndex());

            channelsLab.setMarkedShow(null);

            // Same show means same playlist, same group title (case-insensitive), same channel
            // position and same programme index.
            if (oldMarkedShow.getM3UIndex() == mIndexOfM3U
                    && oldMarkedShow.getGroupTitle().equalsIgnoreCase(mGroupTitle)
                    && oldMarkedShow.getChannelIndex() == mCurrentPos
                    && oldMarkedShow.getProgrammeIndex() == index) { // this is the same show being long clicked, so toggle off

                oldMarkedProgramme.setMarkedForAutoSwitch(false);

            } else { // this is a different show

                oldMarkedProgramme.setMarkedForAutoSwitch(false);

                MarkedShow newMarkedShow = new MarkedShow(mIndexOfM3U,mGroupTitle,mCurrentPos,index,start_utc);

                channelsLab.setMarkedShow(newMarkedShow);

                programme.setMarkedForAutoSwitch(true);


            }
        } else { // No prior marked show, so mark this one

            MarkedShow markedShow = new MarkedShow(mIndexOfM3U,mGroupTitle,mCurrentPos,index,start_utc);

            channelsLab.setMarkedShow(markedShow);



            programme.setMarkedForAutoSwitch(true);
        }


    }

}
