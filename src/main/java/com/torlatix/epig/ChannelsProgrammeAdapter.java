/*
 * Shows a vertical list with one row per channel, where each row holds its own horizontal
 * RecyclerView of that channel's programmes. onCreateViewHolder builds the row and its layout
 * manager and attaches the shared scroll listener, then onBindViewHolder gives the row a
 * ProgrammeAdapter. That adapter gets the channel's 72-hour programme list and the same start and
 * end times for every row, or a one-item placeholder list when the channel has none.
 */
package com.torlatix.epig;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ChannelsProgrammeAdapter extends RecyclerView.Adapter<ChannelsProgrammeAdapter.ViewHolder> {
    public static final String TAG = "ChannelsProgrammeAdapter";
    private View mView;
    private UserActionEPGListener mUserActionEPGListener;
    private Context mContext;
    private List<Channel> mChannels;
    private long mTimeTableStartTimeInMs;
    private long mTimeTableEndTimeInMs;
    private RecyclerView.OnScrollListener mOnScrollListener;

    /**
     * The channel list is kept by reference, so changes to it show only after the adapter is
     * notified.
     */
    public ChannelsProgrammeAdapter(Context context, List<Channel> channels, long startTime, long endTime, RecyclerView.OnScrollListener onScrollListener, UserActionEPGListener userActionEPGListener) {
        mContext = context;
        mUserActionEPGListener = userActionEPGListener;
        mChannels = channels;
        mOnScrollListener = onScrollListener;
        mTimeTableStartTimeInMs = startTime;
        mTimeTableEndTimeInMs = endTime;
    }

    @NonNull
    @Override
    public ChannelsProgrammeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each created holder overwrites mView, so it only ever refers to the most recently
        // inflated row.
        mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_programme_of_channel, parent, false);
        ViewHolder viewHolder = new ViewHolder(mView);
        // Each row needs its own LayoutManager, because one LayoutManager instance cannot serve
        // two RecyclerViews.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        viewHolder.getRecyclerView().setLayoutManager(linearLayoutManager);
        if (mOnScrollListener != null) {
            // Removing before adding keeps the shared listener registered at most once on this
            // inner list.
            viewHolder.getRecyclerView().removeOnScrollListener(mOnScrollListener);
            viewHolder.getRecyclerView().addOnScrollListener(mOnScrollListener);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ProgrammeAdapter programmeAdapter;
        // Only null takes the placeholder path. An empty list, such as a channel whose programmes
        // all fall outside 72 hours, still gets a ProgrammeAdapter with no items.
        if (mChannels.get(position).getProgrammeListNext72Hours() != null) {
            programmeAdapter = new ProgrammeAdapter(mContext,
                    position, mChannels.get(position),
                    mChannels.get(position).getProgrammeListNext72Hours(),
                    mTimeTableStartTimeInMs, mTimeTableEndTimeInMs,
                    mUserActionEPGListener);
        } else {
            // Programme p is just a place holder that displays "No EPG data available"
            ArrayList<Programme> pArrayList = new ArrayList<>();
            // The placeholder has only its title set, and its other fields keep their defaults.
            Programme p = new Programme();
            ArrayList<String> pArrayListTitle = new ArrayList<>();

            pArrayListTitle.add("No EPG data available");
            p.setTitle(pArrayListTitle);
            pArrayList.add(p);

            programmeAdapter = new ProgrammeAdapter(mContext,
                    position, mChannels.get(position),
                    pArrayList,
                    mTimeTableStartTimeInMs, mTimeTableEndTimeInMs,
                    mUserActionEPGListener);
        }
        // The tag follows the bound position, so for example row 3 is tagged "rvPoC_3", and a
        // recycled row gets a new tag when it is bound again.
        holder.getRecyclerView().setTag("rvPoC_" + (position));
        holder.getRecyclerView().setAdapter(programmeAdapter);
        RecyclerView.ItemAnimator itemAnimator = holder.getRecyclerView().getItemAnimator();
        // Turning off change animations makes item changes in the inner list redraw in place
        // without a crossfade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }

    @Override
    public int getItemCount() {
        return mChannels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView mRecyclerView;

        public ViewHolder(View view) {
            super(view);
            mRecyclerView = view.findViewById(R.id.rv_programme_of_channel);
        }

        public RecyclerView getRecyclerView() {
            return mRecyclerView;
        }
    }
}
