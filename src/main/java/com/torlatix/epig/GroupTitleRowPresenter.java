/*
 * Leanback presenter for the rows that list channel groups, each row showing a group title and its
 * M3U index. Rows are tinted by focus, using two colors in static fields that each view creation
 * sets. Gaining focus also reports the grid's selected position to UserActionEPGListener as the
 * focused group index.
 */
package com.torlatix.epig;

import android.content.Context;
import android.graphics.Color;
import androidx.annotation.CallSuper;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class GroupTitleRowPresenter extends Presenter {

    private static final String TAG = "GroupTitleRowPresenter";
    /**
     * Static, so every instance of this presenter shares the colors; they stay 0 until the first
     * onCreateViewHolder runs.
     */
    private static int sDefaultBackgroundColor;
    private static int sSelectedBackgroundColor;
    private Context mContext;
    private UserActionEPGListener mUserActionEPGListener;

    public class ViewHolder extends Presenter.ViewHolder {
        public GroupTitleRowView mRootView;
        public TextView mGroupTitle;
        public TextView mM3UIndex;

        public ViewHolder(View view) {
            super(view);
            mRootView = (GroupTitleRowView) view;
            mGroupTitle = view.findViewById(R.id.group_title);
            mM3UIndex = view.findViewById(R.id.m3u_index);
        }
    }

    public class GroupTitleRowView extends FrameLayout {

        /**
         * These hold the same two views that the ViewHolder looks up; binding writes through the
         * ViewHolder's fields.
         */
        public TextView tvGroupTitle, tvM3UIndex;

        public GroupTitleRowView(Context context) {
            super(context);

            setFocusable(true);
            setFocusableInTouchMode(true);

            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.group_title_row, this);
            tvGroupTitle = view.findViewById(R.id.group_title);
            tvM3UIndex = view.findViewById(R.id.m3u_index);
        }

    }

    public GroupTitleRowPresenter(Context context, UserActionEPGListener userActionEPGListener) {
        mContext = context;
        mUserActionEPGListener = userActionEPGListener;
    }

    private static void updateGroupTitleRowBackgroundColor(View view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;

        view.setBackgroundColor(color);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        GroupTitleRowView groupTitleRowView =
                new GroupTitleRowView(parent.getContext());
        // Uses the parent's width at creation; before the parent is laid out, this width is 0.
        groupTitleRowView.setMinimumWidth(parent.getWidth());
        // Reassigned on each view creation, which overwrites the values for every other instance
        // too; every call assigns the same two colors.
        sDefaultBackgroundColor = Color.parseColor("#663d3d3d");
        sSelectedBackgroundColor = Color.parseColor("#66ffe680");
        updateGroupTitleRowBackgroundColor(groupTitleRowView, false);
        groupTitleRowView.setFocusable(true);
        groupTitleRowView.setFocusableInTouchMode(true);

        return new ViewHolder(groupTitleRowView);
    }

    @Override
    @CallSuper
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        Group group = (Group) item;
        ViewHolder groupTitleRowHolder = (ViewHolder) viewHolder;
        groupTitleRowHolder.mGroupTitle.setText(group.getTitle());
        groupTitleRowHolder.mM3UIndex.setText(String.valueOf(group.getM3UIndex()));

        // Set on each bind, but always to the same listener object, so rebinding a recycled row
        // changes nothing.
        groupTitleRowHolder.mRootView.setOnFocusChangeListener(mOnFocusChangeListener);
    }

    /**
     * Clears only the title; the index text stays until the next bind replaces it.
     */
    @Override
    @CallSuper
    public void onUnbindViewHolder(Presenter.ViewHolder holder) {
        ((ViewHolder) holder).mGroupTitle.setText(null);
    }

    private View.OnFocusChangeListener mOnFocusChangeListener
            = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                updateGroupTitleRowBackgroundColor(view, true);
                // Assumes the row is a direct child of a VerticalGridView.
                VerticalGridView verticalGridView = (VerticalGridView) view.getParent();
                // Read after focus arrives, so it gives the grid's selected position at that
                // moment; the listener receives that index, not the group object.
                int indexOfGroup = verticalGridView.getSelectedPosition();
                mUserActionEPGListener.onFocusedOnAGroup(indexOfGroup);
            } else {
                updateGroupTitleRowBackgroundColor(view, false);
            }
        }
    };
}
