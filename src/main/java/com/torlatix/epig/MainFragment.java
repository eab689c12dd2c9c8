/*
 * Builds the main browse screen: a header list with one page per channel group of each loaded
 * playlist, an optional Favorites page at the top, and a Settings row of text tiles at the bottom.
 * Loading is handed to the shared ChannelsLab, which calls back onDataLoaded. The first callback
 * builds the rows and starts the entrance transition, while later ones, like the local "update"
 * broadcast, only rebind the rows already shown. Choosing a group header makes the registered
 * factory build an EPiGGridFragment for that header, and clicks open either a settings screen or
 * playback.
 */
package com.torlatix.epig;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.DividerRow;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.PageRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import retrofit2.Retrofit;

public class MainFragment extends BrowseFragment implements ChannelsLab.ChannelsLabCallback {

    private static final String TAG = "MainFragment";
    private static final int BACKGROUND_UPDATE_DELAY = 300;
    private static final int GRID_ITEM_WIDTH = 200;
    private static final int GRID_ITEM_HEIGHT = 200;

    private static final int NUM_ROWS = 6;
    private static final int NUM_COLS = 15;

    private final Handler mHandler = new Handler();
    private Drawable mDefaultBackground;
    private DisplayMetrics mMetrics;
    private Timer mBackgroundTimer;
    private String mBackgroundUri;
    private BackgroundManager mBackgroundManager;
    public API api;
    Retrofit retrofit;
    /**
     * Set by loadRows and changed in place by updateFavoritesRow, so loadRows must have run before
     * that method is called.
     */
    CustomArrayObjectAdapter rowsAdapter;
    private UserData mUserData;
    private ChannelsLab channelsLab;
    private ErrorFragment mErrorFragment;

    /**
     * Receives the local "update" broadcast while registered, from onResume to onStop, and rebinds
     * every row so the screen redraws with changed data; before an adapter exists it does nothing.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive (BroadcastReceiver) called in MainFragment");
            if(getAdapter() != null) {
                getAdapter().notifyItemRangeChanged(0, getAdapter().size());
            }
        }
    };

    /**
     * Shows each Settings entry as a fixed 200 by 200 focusable TextView with centred white text
     * on the default background colour; the bound item must be a String, and only the three
     * preference labels are added to its adapter.
     */
    private class GridItemPresenter extends Presenter  {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            TextView view = new TextView(parent.getContext());

            view.setLayoutParams(new ViewGroup.LayoutParams(GRID_ITEM_WIDTH, GRID_ITEM_HEIGHT));
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setBackgroundColor(getResources().getColor(R.color.default_background));
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            ((TextView) viewHolder.view).setText((String) item);

        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
        }
    }

    public MainFragment() {
        super();
        // Registering the factory here, before any row exists, lets BrowseFragment ask it for a
        // content fragment whenever a PageRow header is chosen.
        getMainFragmentRegistry().registerFragment(PageRow.class, new PageRowFragmentFactory());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The entrance transition is prepared only on a fresh start; onDataLoaded starts it once
        // the rows first exist.
        if (null == savedInstanceState) { prepareEntranceTransition(); }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        prepareBackgroundManager();
        setupUIElements();

        // Create the Retrofit API instance
        retrofit = RetrofitInstance.getRetrofitInstance();
        api = retrofit.create(API.class);

        // This initiates loading of the data (ChannelsLab is a singleton)
        channelsLab = ChannelsLab.get(getActivity().getApplicationContext());
        // The callback is set before loadData so that onDataLoaded can reach this fragment when
        // loading finishes; the timer task started next is cancelled in onDestroy together with
        // the loader thread.
        channelsLab.setCallback(this);
        channelsLab.loadData();
        channelsLab.startTimerTask();

        setupEventListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "registering receiver in onResume of MainFragment");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter("update"));
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "unregistering receiver in onDestroy of MainFragment");
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onDestroy() {
        if (null != mBackgroundTimer) {
            Log.d(TAG, "onDestroy: " + mBackgroundTimer.toString());
            mBackgroundTimer.cancel();
        }

        // Clean up the ChannelsLab background thread and timers
        if(channelsLab != null) {
            // ChannelsLab is shared rather than owned by this fragment, so its loader thread and
            // timer are stopped explicitly here; the null check covers a fragment destroyed before
            // onActivityCreated set the field.
            channelsLab.quitDataLoaderThread();
            channelsLab.cancelTimerTask();
        }

        super.onDestroy();
    }

    /**
     * Called by ChannelsLab after a load. When groups exist and an adapter is already set, the
     * rows are only rebound; otherwise the whole list is built, which also happens when getGroups
     * returns null after an adapter exists.
     */
    @Override
    public void onDataLoaded() {
        Log.i(TAG, "onDataLoaded called.");
        ArrayList<Group> groups = channelsLab.getGroups();

        if(groups != null && getAdapter() != null) {
            getAdapter().notifyItemRangeChanged(0, getAdapter().size());
        }
        else {
            Log.i(TAG, "loading the rows for the first time.");
            loadRows();
            startEntranceTransition();

            // Create the ErrorFragment (if needed) to display a message about having no channel groups.
            boolean hasEPiGExtension = false;
            // Any playlist with at least one group sets the flag: with two playlists of 0 and 3
            // groups it ends true and no error screen appears. Only when every playlist is empty,
            // or there are none, does the ErrorFragment replace the browse fragment.
            for(int i = 0; i < channelsLab.getM3Us().size(); i++) {
                if(channelsLab.getM3Us().valueAt(i).size() > 0) {
                    hasEPiGExtension = true;
                }
            }
            if(!hasEPiGExtension) {
                mErrorFragment = ErrorFragment.newInstance(getString(R.string.no_channel_groups_in_m3u));
                getFragmentManager().beginTransaction().replace(R.id.main_browse_fragment, mErrorFragment).commit();
            }
        }
    }

    /**
     * Rebuilds the whole row list and installs it with setAdapter. With favorites and two
     * playlists holding 2 and 1 groups, the adapter gets 8 items: Favorites, divider, two group
     * pages, divider, one group page, divider, Settings.
     */
    private void loadRows() {
        // Loop through and populate Rows (which are the channel groups, like News, Sports, etc.).
        rowsAdapter = new CustomArrayObjectAdapter(new ListRowPresenter());
        SparseArray<List<Group>> m3Us = channelsLab.getM3Us();

        // First row contains all the channels user has added to their "Favorites" list in any playlist.
        if(channelsLab.getFavoritesGroup().getChannels().size() > 0 ) {
            EPiGHeaderItem headerItem = new EPiGHeaderItem("Favorites");
            headerItem.setContentDescription("group");
            // The Favorites page carries a special playlist index instead of a real one, and the
            // factory hands it to the grid fragment.
            headerItem.setIndexOfM3U(Constants.M3U_INDEX_FAVORITES);
            rowsAdapter.add(new PageRow(headerItem));
            rowsAdapter.add(new DividerRow());
        }

        for(int i = 0; i < m3Us.size(); i++) {
            for(int j = 0; j < m3Us.valueAt(i).size(); j++) {
                // The index stored with each header is the position i in the SparseArray, as used
                // by valueAt, not the key from keyAt.
                EPiGHeaderItem headerItem = new EPiGHeaderItem(i, m3Us.valueAt(i).get(j).getTitle());
                // The "group" description is what PageRowFragmentFactory checks before building a
                // grid page.
                headerItem.setContentDescription("group");
                headerItem.setIndexOfM3U(i);
                rowsAdapter.add(new PageRow(headerItem));
            }
            rowsAdapter.add(new DividerRow());
        }

        // Settings row is last in the rows list
        HeaderItem gridHeader = new HeaderItem(getString(R.string.settings));

        // The click listener compares clicked Strings with these same three resources, so the
        // labels here and there must stay equal.
        CustomArrayObjectAdapter gridRowAdapter = new CustomArrayObjectAdapter(new GridItemPresenter());
        gridRowAdapter.add(getString(R.string.preferences_time_display_format));
        gridRowAdapter.add(getString(R.string.preferences_font_size_and_color));
        gridRowAdapter.add(getString(R.string.preferences_epg_info_bar));
        ListRow row = new ListRow(gridHeader, gridRowAdapter);
        rowsAdapter.add(row);

        setAdapter(rowsAdapter);
    }

    /**
     * Relies on the Favorites row being at index 0 with its divider at index 1 whenever it is
     * present. It acts only when the first row is a PageRow, so a list holding just the Settings
     * row is left unchanged. Any first row whose title equals "Favorites", ignoring case, counts
     * as the Favorites row. The row is added only while there are favorites.
     */
    public void updateFavoritesRow() {
        if(rowsAdapter.get(0) instanceof PageRow) {
            if(((PageRow)getAdapter().get(0)).getHeaderItem().getName().equalsIgnoreCase("Favorites")) {
                if(channelsLab.getFavoritesGroup().getChannels().size() <= 0) {
                    rowsAdapter.removeItems(0, 2); // Removes Favorites row and DividerRow below it
                }
            }
            else if (channelsLab.getFavoritesGroup().getChannels().size() > 0) {
                EPiGHeaderItem headerItem = new EPiGHeaderItem("Favorites");
                headerItem.setContentDescription("group");
                headerItem.setIndexOfM3U(Constants.M3U_INDEX_FAVORITES);
                rowsAdapter.add(0, new PageRow(headerItem));
                rowsAdapter.add(1, new DividerRow());
            }
        }
    }

    private void setupEventListeners() {
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }

    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Don't do anything when item is selected.
        }
    }

    /**
     * Routes clicks by item type. A String is compared, ignoring case, with the three Settings
     * labels and opens GuidedStepActivity with the matching SETTINGS extra; a String matching none
     * does nothing. Any other item is treated as a Channel on an ImageCardView, whose image
     * becomes the shared element "hero" for the move into PlaybackActivity.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            if (item instanceof String) {
                if(((String)item).equalsIgnoreCase(getString(R.string.preferences_time_display_format))) {
                    Intent intent = new Intent(getActivity(), GuidedStepActivity.class);
                    intent.putExtra(GuidedStepActivity.SETTINGS, GuidedStepActivity.SETTINGS_TIME_DISPLAY_FORMAT);
                    Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            getActivity()).toBundle();
                    startActivity(intent, bundle);
                }
                else if(((String)item).equalsIgnoreCase(getString(R.string.preferences_font_size_and_color))) {
                    Intent intent = new Intent(getActivity(), GuidedStepActivity.class);
                    intent.putExtra(GuidedStepActivity.SETTINGS, GuidedStepActivity.SETTINGS_FONT_SIZE_AND_COLOR);
                    Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            getActivity()).toBundle();
                    startActivity(intent, bundle);
                }
                else if (((String)item).equalsIgnoreCase(getString(R.string.preferences_epg_info_bar))){
                    Intent intent = new Intent(getActivity(), GuidedStepActivity.class);
                    intent.putExtra(GuidedStepActivity.SETTINGS, GuidedStepActivity.SETTINGS_EPG_INFO_BAR);
                    Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            getActivity()).toBundle();
                    startActivity(intent, bundle);
                }
            }
            else {
                Intent intent = new Intent(getActivity(), PlaybackActivity.class);

                // Only the stream URL is put in this intent; PlaybackActivity reads its
                // indexOfM3U, groupTitle, groupIndex and channelIndexInGroup extras with defaults
                // of 0 and null.
                intent.putExtra("streamUrl", ((Channel) item).getStreamUrl());

                Bundle bundle =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(
                                getActivity(),
                                ((ImageCardView) itemViewHolder.view).getMainImageView(),
                                "hero")
                                .toBundle();
                getActivity().startActivity(intent, bundle);
            }

        }
    }

    private void prepareBackgroundManager() {

        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        mBackgroundManager.attach(getActivity().getWindow());
        mDefaultBackground = ContextCompat.getDrawable(getContext(), R.drawable.default_background);
        mMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
    }

    private void setupUIElements() {
        // Headers start shown, and Back from the content returns focus to them.
        setHeadersState(HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);

        // set fastLane (or headers) background color
        setBrandColor(ContextCompat.getColor(getContext(), R.color.fastlane_background));
        // set search icon color
        setSearchAffordanceColor(ContextCompat.getColor(getContext(), R.color.search_opaque));
    }

    /**
     * Builds the page shown beside a chosen PageRow header. The header is cast to EPiGHeaderItem
     * before its description is read, so every PageRow must carry one; headers marked "group" get
     * an EPiGGridFragment for their playlist index and name, and others get null.
     */
    private static class PageRowFragmentFactory extends FragmentFactory {

        @Override
        public Fragment createFragment(Object rowObj) {
            Row row = (Row) rowObj;
            EPiGHeaderItem header = (EPiGHeaderItem) row.getHeaderItem();

            if(row.getHeaderItem().getContentDescription().toString().equalsIgnoreCase("group")) {
                return EPiGGridFragment.newInstance(header.getIndexOfM3U(), header.getName());
            }
            else {
                return null;
            }
        }
    }

}
