/*
 * Shows the channels of one group from one M3U list as cards in a five-column Leanback vertical
 * grid, and fills a detail panel with the first programme of the selected channel's next-24-hours
 * list. onCreate reads the fragment arguments, builds the presenter and adapter and loads the
 * group from ChannelsLab. onViewCreated then creates the grid view holder and binds it;
 * updateAdapter does nothing until that holder exists. The selection listener writes
 * mSelectedPosition and the last-column flag, and the key interceptor, title logic and rebinding
 * read them. While resumed, local "update" broadcasts reload the group and may start playback of a
 * marked show, and a click opens PlaybackActivity for the chosen channel.
 */
package com.torlatix.epig;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.transition.TransitionHelper;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnChildLaidOutListener;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.core.app.ActivityOptionsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Date;

/**
 * Acts as the main fragment of a host BrowseFragment through the adapter it provides, and as the
 * callback ChannelsLab calls when favourite channels change.
 */
public class EPiGGridFragment extends Fragment implements BrowseFragment.MainFragmentAdapterProvider,
        ChannelsLab.FavoriteChannelsModifiedCallback {

    /**
     * Log tag used by the lifecycle, receiver and favourites callback messages.
     */
    private static final String TAG = "EPiGGridFragment";

    /**
     * Passed to the VerticalGridPresenter constructor in setupAdapter to set how much a focused
     * card is enlarged.
     */
    private final int ZOOM_FACTOR = FocusHighlight.ZOOM_FACTOR_SMALL;
    /**
     * Read both for the presenter's column count and for the last-column test in
     * gridOnItemSelected, so the wrap-to-next-row key handling follows any change to it.
     */
    private static final int COLUMNS = 5;
    /**
     * Holds the Channel objects of the shown group; the index of a card here is the channel index
     * sent to playback.
     */
    private CustomArrayObjectAdapter mAdapter;
    /**
     * Null until onViewCreated and again after onDestroyView; updateAdapter and
     * setSelectedPosition check it before touching the grid.
     */
    private VerticalGridPresenter.ViewHolder mGridViewHolder;
    public String mGroupTitle;
    /**
     * -1 means nothing has been selected yet; updateAdapter restores the selection only when it is
     * not -1, and the key interceptor advances it by one.
     */
    private int mSelectedPosition = -1;
    private VerticalGridPresenter mGridPresenter;
    /**
     * Together with mGroupTitle, this is the key passed to channelsLab.getGroupByTitle, and it is
     * compared with Constants.M3U_INDEX_FAVORITES to decide whether favourites changes concern
     * this grid.
     */
    public int mIndexOfM3U;
    /**
     * Created at field initialisation so getMainFragmentAdapter already works in onCreate, before
     * any view exists.
     */
    BrowseFragment.MainFragmentAdapter mMainFragmentAdapter = new EPiGGridFragmentAdapter(this);
    /**
     * Set by gridOnItemSelected when the selected card is in the last column and read by the key
     * interceptor on a right press.
     */
    private boolean moveFocusToFirstItemInNextRow = false;

    /**
     * The detail-panel views are null until onCreateView runs; gridOnItemSelected writes to all of
     * them on every selection.
     */
    public TextView tvNowPlayingProgrammeTitle;
    public TextView tvNowPlayingProgrammeSubTitle;
    public ProgressBar progressBar;
    public TextView tvNowPlayingProgrammeStartTime;
    public TextView tvNowPlayingProgrammeStopTime;
    public ImageView ivNowPlayingProgrammeImage;
    public TextView tvNowPlayingProgrammeDesc;
    public TextView tvSeasonAndEpisodeNo;
    public TextView tvDirector;
    public TextView tvActor;
    public TextView tvScriptWriter;
    public TextView tvComposer;
    public TextView tvProducer;
    public TextView tvPresenter;
    public TextView tvCommentator;
    public TextView tvCountry;
    public TextView tvYear;
    public TextView tvCategory;
    public TextView tvRating;
    public TextView tvStarRating;

    private ChannelsLab channelsLab;
    /**
     * Scene built in onViewCreated whose entry moves the grid presenter to its
     * after-entrance-transition state.
     */
    private Object mSceneAfterEntranceTransition;

    private UserData mUserData;

    /**
     * Layout of the child at adapter position 0 triggers a fresh decision on whether the host
     * title is shown.
     */
    private final OnChildLaidOutListener mChildLaidOutListener = new OnChildLaidOutListener() {
        @Override
        public void onChildLaidOut(ViewGroup parent, View view, int position, long id) {
            if (position == 0) {
                showOrHideTitle();
            }
        }
    };

    @Override
    public void onFavoriteChannelsModified() {
        Log.i(TAG, "onFavoriteChannelsModified");
        channelsLab.updateChannelsInFavoritesGroup();
        if (mIndexOfM3U == Constants.M3U_INDEX_FAVORITES) {
            updateAdapter();
        }
        ((MainFragment) getMainFragmentAdapter().getFragment().getParentFragment()).updateFavoritesRow();
    }

    @Override
    public BrowseFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mMainFragmentAdapter;
    }

    /**
     * The selection listener is always attached, while the click listener is attached only when
     * set; a null presenter throws IllegalArgumentException.
     */
    public void setGridPresenter(VerticalGridPresenter gridPresenter) {
        if (gridPresenter == null) {
            throw new IllegalArgumentException("Grid presenter may not be null");
        }
        mGridPresenter = gridPresenter;
        mGridPresenter.setOnItemViewSelectedListener(mOnItemViewSelectedListener);
        if (mOnItemViewClickedListener != null) {
            mGridPresenter.setOnItemViewClickedListener(mOnItemViewClickedListener);
        }
    }

    public VerticalGridPresenter getGridPresenter() {
        return mGridPresenter;
    }

    /**
     * When called from onCreate the view holder is still null, so updateAdapter returns at once
     * and the channels reach the grid only in onViewCreated.
     */
    public void setAdapter(CustomArrayObjectAdapter adapter) {
        mAdapter = adapter;
        updateAdapter();
    }

    public ObjectAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * The argument keys written here must match the ones read back in onCreate.
     */
    public static EPiGGridFragment newInstance(int indexOfM3U, String groupTitle) {
        EPiGGridFragment f = new EPiGGridFragment();
        Bundle args = new Bundle();
        args.putInt("indexOfM3U", indexOfM3U);
        args.putString("groupTitle", groupTitle);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getMainFragmentAdapter().getFragmentHost().showTitleView(false);
        mIndexOfM3U = getArguments().getInt("indexOfM3U");
        mGroupTitle = getArguments().getString("groupTitle");
        // ChannelsLab is fetched with the application context, and registering this fragment as
        // its favourites callback lets onFavoriteChannelsModified reach it.
        channelsLab = ChannelsLab.get(getActivity().getApplicationContext());
        channelsLab.setFavoriteChannelsModifiedCallback(this);
        mUserData = UserData.getInstance(getContext());
        setupAdapter();
        loadData();
        getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout holds both the grid dock and the detail panel; the panel views are
        // cached in fields so gridOnItemSelected can update them without repeated lookups.
        View v = inflater.inflate(R.layout.fragment_epig_grid, container, false);

        tvNowPlayingProgrammeTitle = v.findViewById(R.id.tvNowPlayingProgrammeTitle);
        tvNowPlayingProgrammeSubTitle = v.findViewById(R.id.tvNowPlayingProgrammeSubTitle);
        tvNowPlayingProgrammeStartTime = v.findViewById(R.id.tvNowPlayingProgrammeStartTime);
        tvNowPlayingProgrammeStopTime = v.findViewById(R.id.tvNowPlayingProgrammeStopTime);
        progressBar = v.findViewById(R.id.progressBar);
        ivNowPlayingProgrammeImage = v.findViewById(R.id.ivNowPlayingProgrammeImage);
        tvNowPlayingProgrammeDesc = v.findViewById(R.id.tvNowPlayingProgrammeDesc);
        tvSeasonAndEpisodeNo = v.findViewById(R.id.tvSeasonAndEpisodeNo);
        tvDirector = v.findViewById(R.id.tvDirector);
        tvActor = v.findViewById(R.id.tvActor);
        tvScriptWriter = v.findViewById(R.id.tvScriptWriter);
        tvComposer = v.findViewById(R.id.tvComposer);
        tvProducer = v.findViewById(R.id.tvProducer);
        tvPresenter = v.findViewById(R.id.tvPresenter);
        tvCommentator = v.findViewById(R.id.tvCommentator);
        tvCountry = v.findViewById(R.id.tvCountry);
        tvYear = v.findViewById(R.id.tvYear);
        tvCategory = v.findViewById(R.id.tvCategory);
        tvRating = v.findViewById(R.id.tvRating);
        tvStarRating = v.findViewById(R.id.tvStarRating);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ViewGroup gridDock = view.findViewById(R.id.browse_grid_dock);
        // The presenter set in setupAdapter creates the grid view, so mGridPresenter must already
        // be set when the view is created.
        mGridViewHolder = mGridPresenter.onCreateViewHolder(gridDock);
        gridDock.addView(mGridViewHolder.view);
        // Installing the layout listener here ties title visibility to layout of the first card.
        mGridViewHolder.getGridView().setOnChildLaidOutListener(mChildLaidOutListener);

        // Pressing right on the last column moves the selection to the first item of the next row
        mGridViewHolder.getGridView().setOnKeyInterceptListener(new BaseGridView.OnKeyInterceptListener() {
            @Override
            public boolean onInterceptKeyEvent(KeyEvent event) {
                // Only the key-down of a right press is handled; returning true consumes it so the
                // grid's own focus move does not also run. With 5 columns and position 4 selected,
                // the flag is set and the press selects 5, the first card of the next row.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            if (moveFocusToFirstItemInNextRow) {
                                mSelectedPosition = mSelectedPosition + 1;
                                mGridViewHolder.getGridView().setSelectedPosition(mSelectedPosition);
                                return true;
                            }
                            break;
                    }
                }
                // All other keys, and a right press outside the last column, fall through to
                // normal grid handling.
                return false;
            }
        });

        // The scene's runnable applies the after-transition state to the grid presenter when the
        // scene is entered.
        mSceneAfterEntranceTransition = TransitionHelper.createScene(gridDock, new Runnable() {
            @Override
            public void run() {
                setEntranceTransitionState(true);
            }
        });

        // Telling the host the view exists lets the BrowseFragment continue its own setup for this
        // main fragment.
        getMainFragmentAdapter().getFragmentHost().notifyViewCreated(mMainFragmentAdapter);

        // This is the first call that finds a non-null view holder, so the group's channels are
        // bound to the grid here.
        updateAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "registering receiver in onResume of EPiGGridFragment");
        // The receiver is active from onResume until onPause. During that time every local "update"
        // broadcast reloads the group and checks the marked show.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter("update"));
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "unregistering receiver in onPause");
        // Must pair with the registration in onResume, so no broadcast reaches the fragment while
        // it is paused.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView called");
        super.onDestroyView();
        // Clearing the holder makes updateAdapter and setSelectedPosition skip grid work until a
        // new view is created.
        mGridViewHolder = null;
    }

    private void setupAdapter() {
        // The presenter lays out COLUMNS cards per row and enlarges focused cards by ZOOM_FACTOR.
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter(ZOOM_FACTOR);
        gridPresenter.setNumberOfColumns(COLUMNS);
        setGridPresenter(gridPresenter);

        // Cards are drawn by CardPresenter; the click listener later casts each card view to
        // ImageCardView.
        mAdapter = new CustomArrayObjectAdapter(new CardPresenter());
        setAdapter(mAdapter);
    }

    /**
     * Re-reads the group from ChannelsLab on each call, replaces the adapter contents, rebinds the
     * presenter to the holder and restores the remembered selection if there is one.
     */
    private void updateAdapter() {
        if (mGridViewHolder != null) {
            Group group = channelsLab.getGroupByTitle(mIndexOfM3U, mGroupTitle);
            mAdapter.replaceAll(group.getChannels());
            mGridPresenter.onBindViewHolder(mGridViewHolder, mAdapter);
            if (mSelectedPosition != -1) {
                mGridViewHolder.getGridView().setSelectedPosition(mSelectedPosition);
            }
        }
    }

    /**
     * Inserts the group's channels at index 0; it runs once in onCreate, when the adapter is still
     * empty.
     */
    private void loadData() {
        Group group = channelsLab.getGroupByTitle(mIndexOfM3U, mGroupTitle);
        mAdapter.addAll(0, group.getChannels());
    }

    /**
     * Refreshes the adapter with the group's current channels and notifies the host, then checks
     * whether a marked show is due to start.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive (BroadcastReceiver) called in EPiGFragment");
            Group group = channelsLab.getGroupByTitle(mIndexOfM3U, mGroupTitle);
            mAdapter.replaceAll(group.getChannels());
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
            if (channelsLab.getMarkedShow() != null) {
                MarkedShow markedShow = channelsLab.getMarkedShow();
                Channel channel;
                // Start playback of the marked show once its start time has been reached
                if (System.currentTimeMillis() >= markedShow.getStartDateTime() * 1000L) {
                    Log.i(TAG, "auto start playing...");
                    Intent i = new Intent(getActivity(), PlaybackActivity.class);
                    // The channel is looked up from the marked show's own M3U index, group title
                    // and channel index, so it can belong to a different group than the one this
                    // grid shows.
                    channel = channelsLab.getGroupByTitle(markedShow.getM3UIndex(), markedShow.getGroupTitle()).getChannels().get(markedShow.getChannelIndex());
                    i.putExtra("streamUrl", channel.getStreamUrl());
                    i.putExtra("indexOfM3U", markedShow.getM3UIndex());
                    i.putExtra("groupTitle", markedShow.getGroupTitle());
                    i.putExtra("groupIndex", channelsLab.getGroupIndexByTitle(markedShow.getM3UIndex(), markedShow.getGroupTitle()));
                    i.putExtra("channelIndexInGroup", markedShow.getChannelIndex());
                    // The marked show is cleared before playback starts, so a later "update"
                    // broadcast does not launch it again.
                    channelsLab.setMarkedShow(null);
                    startActivity(i);
                }
            }
        }
    };

    /**
     * Records the selection, decides whether it is in the last column, and fills the detail panel
     * from the selected channel's programme data.
     */
    private void gridOnItemSelected(int position) {
        mSelectedPosition = position;
        // Example with 5 columns: position 4 gives (4+1)%5 == 0, so the flag is set; position 7
        // gives 8%5 == 3, so it is cleared.
        if ((mSelectedPosition + 1) % COLUMNS == 0) {
            moveFocusToFirstItemInNextRow = true;
        } else {
            moveFocusToFirstItemInNextRow = false;
        }
        Channel channel = (Channel) mAdapter.get(position);
        Context context = getMainFragmentAdapter().getFragment().getContext();
        Programme programme;
        // Three cases follow: a null programme list blanks the panel, an empty list shows an error
        // message, and a non-empty list shows its first entry.
        if (channel.getProgrammeListNext24Hours() != null) {
            if (channel.getProgrammeListNext24Hours().size() > 0) {
                programme = channel.getProgrammeListNext24Hours().get(0);
                tvNowPlayingProgrammeTitle.setText(programme.getTitle().get(0));
                tvNowPlayingProgrammeSubTitle.setText(programme.getSub_title());
                // Start and stop are read as seconds and multiplied by 1000L to give milliseconds
                // for Date and the progress calculation.
                Date startDate = new Date(programme.getStart_utc().intValue() * 1000L);
                Date stopDate = new Date(programme.getStop_utc().intValue() * 1000L);
                long duration = (programme.getStop_utc().intValue() * 1000L) - (programme.getStart_utc().intValue() * 1000L);
                long difference = System.currentTimeMillis() - (programme.getStart_utc().intValue() * 1000L);
                // Progress is elapsed time over duration as a percentage: start 1000 s, stop 4600
                // s and now 2800 s give 1,800,000 / 3,600,000 × 100 = 50. ProgressBar clamps any
                // value outside its range.
                int progress = (int) ((((float) difference) / duration) * 100f);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
                // Times follow the user's 12-hour or 24-hour clock setting from UserData.
                String startTime = Utilities.displayTimeInSelectedFormat(startDate, mUserData.isDisplayTimeIn12HourClock());
                String stopTime = Utilities.displayTimeInSelectedFormat(stopDate, mUserData.isDisplayTimeIn12HourClock());
                tvNowPlayingProgrammeStartTime.setText(startTime);
                tvNowPlayingProgrammeStopTime.setText(stopTime);
                ivNowPlayingProgrammeImage.setVisibility(View.VISIBLE);
                // The programme's icon is preferred and the channel logo is the fallback image.
                if (programme.getIcon() != null) {
                    Glide.with(context).load(programme.getIcon()).into(ivNowPlayingProgrammeImage);
                } else {
                    Glide.with(context).load(channel.getTvgLogo()).into(ivNowPlayingProgrammeImage);
                }
                tvNowPlayingProgrammeDesc.setText(programme.getDesc());
                if (programme.getEpisode_num() != null) {
                    tvSeasonAndEpisodeNo.setVisibility(View.VISIBLE);
                    tvSeasonAndEpisodeNo.setText(Utilities.parseSeasonAndEpisode(programme.getEpisode_num()));
                } else {
                    tvSeasonAndEpisodeNo.setVisibility(View.GONE);
                }
                // Each credit role uses the same pattern: the first name sets "Label: name" and
                // later names are appended with ", ", so directors [A, B] show "Director: A, B".
                // An empty but non-null list leaves the view visible with its previous text.
                if (programme.getCredits() != null) {
                    if (programme.getCredits().getDirector() != null) {
                        tvDirector.setVisibility(View.VISIBLE);
                        for (int i = 0; i < programme.getCredits().getDirector().size(); i++) {
                            if (i == 0) {
                                tvDirector.setText("Director: " + programme.getCredits().getDirector().get(0));
                            } else {
                                tvDirector.setText(tvDirector.getText() + ", " + programme.getCredits().getDirector().get(i));
                            }
                        }
                    } else {
                        tvDirector.setVisibility(View.GONE);
                    }
                    if (programme.getCredits().getActor() != null) {
                        tvActor.setVisibility(View.VISIBLE);
                        for (int i = 0; i < programme.getCredits().getActor().size(); i++) {
                            if (i == 0) {
                                tvActor.setText("Actor: " + programme.getCredits().getActor().get(0));
                            } else {
                                tvActor.setText(tvActor.getText() + ", " + programme.getCredits().getActor().get(i));
                            }
                        }
                    } else {
                        tvActor.setVisibility(View.GONE);
                    }
                    if (programme.getCredits().getScript_writer() != null) {
                        tvScriptWriter.setVisibility(View.VISIBLE);
                        for (int i = 0; i < programme.getCredits().getScript_writer().size(); i++) {
                            if (i == 0) {
                                tvScriptWriter.setText("Script writer: " + programme.getCredits().getScript_writer().get(0));
                            } else {
                                tvScriptWriter.setText(tvScriptWriter.getText() + ", " + programme.getCredits().getScript_writer().get(i));
                            }
                        }
                    } else {
                        tvScriptWriter.setVisibility(View.GONE);
                    }
                    if (programme.getCredits().getComposer() != null) {
                        tvComposer.setVisibility(View.VISIBLE);
                        for (int i = 0; i < programme.getCredits().getComposer().size(); i++) {
                            if (i == 0) {
                                tvComposer.setText("Composer: " + programme.getCredits().getComposer().get(0));
                            } else {
                                tvComposer.setText(tvComposer.getText() + ", " + programme.getCredits().getComposer().get(i));
                            }
                        }
                    } else {
                        tvComposer.setVisibility(View.GONE);
                    }
                    if (programme.getCredits().getProducer() != null) {
                        tvProducer.setVisibility(View.VISIBLE);
                        for (int i = 0; i < programme.getCredits().getProducer().size(); i++) {
                            if (i == 0) {
                                tvProducer.setText("Producer: " + programme.getCredits().getProducer().get(0));
                            } else {
                                tvProducer.setText(tvProducer.getText() + ", " + programme.getCredits().getProducer().get(i));
                            }
                        }
                    } else {
                        tvProducer.setVisibility(View.GONE);
                    }
                    if (programme.getCredits().getPresenter() != null) {
                        tvPresenter.setVisibility(View.VISIBLE);
                        for (int i = 0; i < programme.getCredits().getPresenter().size(); i++) {
                            if (i == 0) {
                                tvPresenter.setText("Presenter: " + programme.getCredits().getPresenter().get(0));
                            } else {
                                tvPresenter.setText(tvPresenter.getText() + ", " + programme.getCredits().getPresenter().get(i));
                            }
                        }
                    } else {
                        tvPresenter.setVisibility(View.GONE);
                    }
                    if (programme.getCredits().getCommentator() != null) {
                        tvCommentator.setVisibility(View.VISIBLE);
                        for (int i = 0; i < programme.getCredits().getCommentator().size(); i++) {
                            if (i == 0) {
                                tvCommentator.setText("Commentator: " + programme.getCredits().getCommentator().get(0));
                            } else {
                                tvCommentator.setText(tvCommentator.getText() + ", " + programme.getCredits().getCommentator().get(i));
                            }
                        }
                    } else {
                        tvCommentator.setVisibility(View.GONE);
                    }
                } else {
                    // Without credits, every credit view is cleared and hidden so nothing from an
                    // earlier selection remains.
                    tvDirector.setText("");
                    tvDirector.setVisibility(View.GONE);
                    tvActor.setText("");
                    tvActor.setVisibility(View.GONE);
                    tvScriptWriter.setText("");
                    tvScriptWriter.setVisibility(View.GONE);
                    tvComposer.setText("");
                    tvComposer.setVisibility(View.GONE);
                    tvProducer.setText("");
                    tvProducer.setVisibility(View.GONE);
                    tvPresenter.setText("");
                    tvPresenter.setVisibility(View.GONE);
                    tvCommentator.setText("");
                    tvCommentator.setVisibility(View.GONE);
                }
                // Countries and categories are joined into one line with the same first-sets,
                // rest-append pattern as the credits.
                if (programme.getCountry() != null) {
                    tvCountry.setVisibility(View.VISIBLE);
                    for (int i = 0; i < programme.getCountry().size(); i++) {
                        if (i == 0) {
                            tvCountry.setText("Country: " + programme.getCountry().get(0));
                        } else {
                            tvCountry.setText(tvCountry.getText() + ", " + programme.getCountry().get(i));
                        }
                    }
                } else {
                    tvCountry.setVisibility(View.GONE);
                }
                if (programme.getCategory() != null) {
                    tvCategory.setVisibility(View.VISIBLE);
                    for (int i = 0; i < programme.getCategory().size(); i++) {
                        if (i == 0) {
                            tvCategory.setText("Category: " + programme.getCategory().get(0));
                        } else {
                            tvCategory.setText(tvCategory.getText() + ", " + programme.getCategory().get(i));
                        }
                    }
                } else {
                    tvCategory.setVisibility(View.GONE);
                }
                // The programme date is shown as it is, behind the "Year: " label.
                if (programme.getDate() != null) {
                    tvYear.setVisibility(View.VISIBLE);
                    tvYear.setText("Year: " + programme.getDate());
                } else {
                    tvYear.setVisibility(View.GONE);
                }
                if (programme.getRating() != null) {
                    tvRating.setVisibility(View.VISIBLE);
                    tvRating.setText("Rating: " + programme.getRating());
                } else {
                    tvRating.setVisibility(View.GONE);
                }
                if (programme.getStar_rating() != null) {
                    tvStarRating.setVisibility(View.VISIBLE);
                    tvStarRating.setText("Star Rating: " + programme.getStar_rating());
                } else {
                    tvStarRating.setVisibility(View.GONE);
                }
            } else {
                // Reached when the list exists but is empty: the title shows an error text and
                // every other detail view is blanked or hidden.
                tvNowPlayingProgrammeTitle.setText("Invalid EPG data. Please contact us about this problem.");
                tvNowPlayingProgrammeSubTitle.setText("");
                tvNowPlayingProgrammeDesc.setText("");
                progressBar.setVisibility(View.INVISIBLE);
                ivNowPlayingProgrammeImage.setImageBitmap(null);
                ivNowPlayingProgrammeImage.setVisibility(View.INVISIBLE);
                tvNowPlayingProgrammeStartTime.setText("");
                tvNowPlayingProgrammeStopTime.setText("");
                tvSeasonAndEpisodeNo.setVisibility(View.GONE);
                tvDirector.setVisibility(View.GONE);
                tvActor.setVisibility(View.GONE);
                tvScriptWriter.setVisibility(View.GONE);
                tvComposer.setVisibility(View.GONE);
                tvProducer.setVisibility(View.GONE);
                tvPresenter.setVisibility(View.GONE);
                tvCommentator.setVisibility(View.GONE);
                tvCountry.setVisibility(View.GONE);
                tvCategory.setVisibility(View.GONE);
                tvYear.setVisibility(View.GONE);
                tvRating.setVisibility(View.GONE);
                tvStarRating.setVisibility(View.GONE);
            }
        } else {
            // Reached when the channel has no programme list at all: the panel is blanked like the
            // empty case, but the title is left empty.
            tvNowPlayingProgrammeTitle.setText("");
            tvNowPlayingProgrammeSubTitle.setText("");
            tvNowPlayingProgrammeDesc.setText("");
            progressBar.setVisibility(View.INVISIBLE);
            ivNowPlayingProgrammeImage.setImageBitmap(null);
            ivNowPlayingProgrammeImage.setVisibility(View.INVISIBLE);
            tvNowPlayingProgrammeStartTime.setText("");
            tvNowPlayingProgrammeStopTime.setText("");
            tvSeasonAndEpisodeNo.setVisibility(View.GONE);
            tvDirector.setVisibility(View.GONE);
            tvActor.setVisibility(View.GONE);
            tvScriptWriter.setVisibility(View.GONE);
            tvComposer.setVisibility(View.GONE);
            tvProducer.setVisibility(View.GONE);
            tvPresenter.setVisibility(View.GONE);
            tvCommentator.setVisibility(View.GONE);
            tvCountry.setVisibility(View.GONE);
            tvCategory.setVisibility(View.GONE);
            tvYear.setVisibility(View.GONE);
            tvRating.setVisibility(View.GONE);
            tvStarRating.setVisibility(View.GONE);
        }
    }

    /**
     * Uses mGridViewHolder, so it only works while the view exists, as it does when the entrance
     * scene runs.
     */
    void setEntranceTransitionState(boolean afterTransition) {
        mGridPresenter.setEntranceTransitionState(mGridViewHolder, afterTransition);
    }

    /**
     * Returns early when the selected position has no view holder, for example at -1 or when the
     * card is off screen; otherwise the host title is shown only when the grid reports no earlier
     * view in the selected item's row.
     */
    private void showOrHideTitle() {
        if (mGridViewHolder.getGridView().findViewHolderForAdapterPosition(mSelectedPosition) == null) {
            return;
        }
        if (!mGridViewHolder.getGridView().hasPreviousViewInSameRow(mSelectedPosition)) {
            mMainFragmentAdapter.getFragmentHost().showTitleView(true);
        } else {
            mMainFragmentAdapter.getFragmentHost().showTitleView(false);
        }
    }

    /**
     * The position is always stored, but it is applied to the grid only when the view and its
     * adapter exist; otherwise updateAdapter applies it later.
     */
    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        if (mGridViewHolder != null && mGridViewHolder.getGridView().getAdapter() != null) {
            mGridViewHolder.getGridView().setSelectedPositionSmooth(position);
        }
    }

    public OnItemViewClickedListener getOnItemViewClickedListener() {
        return mOnItemViewClickedListener;
    }

    public OnItemViewSelectedListener getOnItemViewSelectedListener() {
        return mOnItemViewSelectedListener;
    }

    /**
     * Starts PlaybackActivity for the clicked channel with its stream URL, M3U index, group title,
     * group index and index within the group, using the card's main image as a shared element
     * named "hero".
     */
    private OnItemViewClickedListener mOnItemViewClickedListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            VerticalGridPresenter.ViewHolder gridViewHolder = mGridViewHolder;
            // The grid's selected position is used as the channel index in the group; it matches
            // the group's list because the adapter is filled from group.getChannels() in the same
            // order.
            int position = gridViewHolder.getGridView().getSelectedPosition();

            Intent i = new Intent(getActivity(), PlaybackActivity.class);
            i.putExtra("streamUrl", ((Channel) item).getStreamUrl());
            i.putExtra("indexOfM3U", mIndexOfM3U);
            i.putExtra("groupTitle", mGroupTitle);
            i.putExtra("groupIndex", channelsLab.getGroupIndexByTitle(mIndexOfM3U, mGroupTitle));
            i.putExtra("channelIndexInGroup", position);

            Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                    ((ImageCardView) itemViewHolder.view).getMainImageView(),
                    "hero").toBundle();
            getActivity().startActivity(i, bundle);
        }
    };

    private OnItemViewSelectedListener mOnItemViewSelectedListener = new OnItemViewSelectedListener() {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            // The position comes from the grid's current selection rather than from the item, and
            // it feeds gridOnItemSelected.
            VerticalGridPresenter.ViewHolder gridViewHolder = mGridViewHolder;
            int position = gridViewHolder.getGridView().getSelectedPosition();
            gridOnItemSelected(position);
        }
    };

    /**
     * Only the field is replaced; the presenter receives the new listener only if setGridPresenter
     * is called afterwards.
     */
    public void setOnItemViewSelectedListener(OnItemViewSelectedListener listener) {
        mOnItemViewSelectedListener = listener;
    }

    /**
     * Unlike the selection setter, this also hands the listener to the presenter at once when a
     * presenter exists.
     */
    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        mOnItemViewClickedListener = listener;
        if (mGridPresenter != null) {
            mGridPresenter.setOnItemViewClickedListener(mOnItemViewClickedListener);
        }
    }

}
