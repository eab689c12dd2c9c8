/*
 * Leanback presenter that draws one programme row of the guide: the programme's first title with
 * any subtitle, its start time in the user's 12- or 24-hour format, and a clock icon when the
 * programme is marked for auto switch. Rows are tinted while focused, using two colors held in
 * static fields that every view creation refreshes. A click reads the grid's selected position and
 * either marks that programme for auto switch and rebinds every row, or sends a channel change
 * request to UserActionListener.
 */
package com.torlatix.epig;

import android.content.Context;
import android.graphics.Color;
import androidx.annotation.CallSuper;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

public class EPGTitleRowPresenter extends Presenter {

    private static final String TAG = "EPGTitleRowPresenter";
    /**
     * Static, so every instance of this presenter shares both colors; they stay 0 until the first
     * onCreateViewHolder assigns them.
     */
    private static int sDefaultBackgroundColor;
    private static int sSelectedBackgroundColor;
    private UserData mUserData;
    private Context mContext;
    UserActionListener mUserActionListener;

    public class ViewHolder extends Presenter.ViewHolder {
        public EPGTitleRowView mRootView;
        public TextView mProgrammeTitle;
        public TextView mProgrammeStartTime;
        public ImageView mBlueClockIcon;

        public ViewHolder(View view) {
            super(view);
            mRootView = (EPGTitleRowView) view;
            mProgrammeTitle = view.findViewById(R.id.programme_title);
            mProgrammeStartTime = view.findViewById(R.id.programme_start_time);
            mBlueClockIcon = view.findViewById(R.id.blue_clock_icon);
        }
    }

    public class EPGTitleRowView extends FrameLayout {

        public EPGTitleRowView(Context context) {
            super(context);

            setFocusable(true);
            setFocusableInTouchMode(true);

            LayoutInflater inflater = LayoutInflater.from(getContext());
            inflater.inflate(R.layout.epg_title_row, this);
        }
    }

    public EPGTitleRowPresenter(Context context, UserActionListener userActionListener) {
        mContext = context;
        mUserActionListener = userActionListener;
        mUserData = UserData.getInstance(mContext);
    }

    private static void updateEPGTitleRowBackgroundColor(View view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;

        view.setBackgroundColor(color);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        EPGTitleRowView tagRowView = new EPGTitleRowView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                Log.i(TAG, "setSelected called");
                super.setSelected(selected);
            }
        };
        // Uses the parent's width at creation time; a parent not yet laid out reports 0, which
        // leaves no minimum.
        tagRowView.setMinimumWidth(parent.getWidth());
        sDefaultBackgroundColor =
                ContextCompat.getColor(parent.getContext(), android.R.color.transparent);
        sSelectedBackgroundColor = Color.parseColor("#66ffe680");
        // Starts untinted; from then on the focus listener switches between the two colors.
        updateEPGTitleRowBackgroundColor(tagRowView, false);
        tagRowView.setFocusable(true);
        tagRowView.setFocusableInTouchMode(true);

        (tagRowView.findViewById(R.id.blue_clock_icon)).setVisibility(View.GONE);

        // Every row this presenter creates shares the same two listener objects.
        tagRowView.setOnClickListener(mOnClickListener);
        tagRowView.setOnFocusChangeListener(mOnFocusChangeListener);
        return new ViewHolder(tagRowView);
    }

    @Override
    @CallSuper
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        Programme programme = (Programme) item;
        ViewHolder epgTitleHolder = (ViewHolder) viewHolder;
        if (programme.getSub_title() != null) {
            // For example, a title list of "News" with the subtitle "Late" shows "News - Late";
            // only the first entry of the title list is used.
            epgTitleHolder.mProgrammeTitle.setText(programme.getTitle().get(0) + " - "
                    + programme.getSub_title());
        } else {
            epgTitleHolder.mProgrammeTitle.setText(programme.getTitle().get(0));
        }

        // The start is stored in seconds; multiplying by 1000L turns it into milliseconds in long
        // arithmetic, so 3,600 becomes 3,600,000.
        Date startTimeObject = new Date(programme.getStart_utc() * 1000L);
        String startTime = Utilities.displayTimeInSelectedFormat(startTimeObject, mUserData.isDisplayTimeIn12HourClock());
        epgTitleHolder.mProgrammeStartTime.setText(startTime);

        // Set both ways on every bind, because a recycled view keeps the visibility left by its
        // previous programme.
        if (programme.isMarkedForAutoSwitch()) {
            epgTitleHolder.mBlueClockIcon.setVisibility(View.VISIBLE);
        } else {
            epgTitleHolder.mBlueClockIcon.setVisibility(View.GONE);
        }
    }

    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                updateEPGTitleRowBackgroundColor(view, true);
            } else {
                updateEPGTitleRowBackgroundColor(view, false);
            }
        }
    };

    /**
     * Clears only the title; the start time and icon stay until the next bind overwrites them.
     */
    @Override
    @CallSuper
    public void onUnbindViewHolder(Presenter.ViewHolder holder) {
        ((ViewHolder) holder).mProgrammeTitle.setText(null);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {

            // Works only while each row is a direct child of the VerticalGridView.
            VerticalGridView verticalGridView = (VerticalGridView) view.getParent();
            // Uses the grid's selected position, not the clicked view's own position, as the
            // programme index.
            int indexOfProgramme = verticalGridView.getSelectedPosition();
            if (indexOfProgramme > 0) {
                mUserActionListener.onChannelMarkedForAutoSwitch(indexOfProgramme);
                // Refresh all rows so every visible auto switch indicator is up to date.
                verticalGridView.getAdapter().notifyItemRangeChanged(0, verticalGridView.getAdapter()
                        .getItemCount());
            } else {
                // Any other position (the first row) requests a channel change.
                mUserActionListener.onReceivedChannelChangeRequest();
            }
        }
    };
}
