/*
 * Binds a Channel into a Leanback row that shows the channel name, a one-column grid of the
 * programmes listed for the next 24 hours, and a detail panel for one programme. onBindViewHolder
 * fills the grid through a new CustomArrayObjectAdapter backed by EPGTitleRowPresenter and
 * attaches a selection listener. Each selection passes the selected index to updateViews, which
 * first clears and hides every detail view and then fills in text, image, progress and time left
 * for that programme. The last selected index is stored in one field that every row bound by this
 * presenter instance shares, and each bind restores it. When the channel has no programmes, the
 * description becomes a focusable message whose click asks the UserActionListener for a channel
 * change.
 */
package com.torlatix.epig;

import android.content.Context;
import androidx.annotation.CallSuper;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class EPGChannelRowPresenter extends Presenter {

    /**
     * The tag is built from EPGTitleRowPresenter, so this class logs under that class's name.
     */
    private static final String TAG = EPGTitleRowPresenter.class.getSimpleName();
    private UserActionListener mUserActionListener;
    private Context mContext;
    private UserData mUserData;
    /**
     * Grid index last reported by the selection listener. It belongs to the presenter rather than
     * to a row, so every row bound by this instance starts from the same index.
     */
    private int mSelectedPositionInVGV = 0;
    
    public EPGChannelRowPresenter(UserActionListener userActionListener, Context context) {
        this.mUserActionListener = userActionListener;
        mContext = context;
        // Used only by updateViews, which reads the 12-hour or 24-hour clock preference to format
        // the current time.
        mUserData = UserData.getInstance(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Log.i(TAG, "onCreateViewHolder called. parent: " + parent.toString());
    
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.epg_row_of_playing_channel, parent, false);
        // The minimum width is the parent's width at inflate time. A parent not yet laid out
        // reports 0 here, which sets no real minimum.
        view.setMinimumWidth(parent.getWidth());
        return new ViewHolder(view);
    }

    @CallSuper
    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        Log.i(TAG, "onBindViewHolder  called.");
        // The item must be a Channel; any other type throws ClassCastException before anything is
        // bound.
        final Channel channel = (Channel) item;
        Log.i(TAG, "channel: " + channel.getTvgName());
        
        final ViewHolder vh = (ViewHolder) viewHolder;
        final Programme programme;

        vh.mChannelTvgName.setText(channel.getTvgName());
        
        // A null list and an empty list get different messages. Both hide the list and the
        // progress bar, and both make the message focusable so a click can request a channel
        // change; a list of programmes takes that back.
        if (channel.getProgrammeListNext24Hours() != null) {
            if (channel.getProgrammeListNext24Hours().size() > 0) {
        
                // Element 0 is taken as the programme playing now; the progress bar below is
                // computed from it alone.
                programme = channel.getProgrammeListNext24Hours().get(0);
                // A new adapter is built on every bind, so a recycled row never keeps the
                // programme list of the channel it showed before.
                CustomArrayObjectAdapter objectAdapterEPG24Hours = new CustomArrayObjectAdapter(new EPGTitleRowPresenter(mContext, mUserActionListener));
                
                // Precondition: the channel must return an ArrayList, since this cast throws for
                // any other List implementation.
                ArrayList<Programme> programmeListNext24Hours = (ArrayList) channel.getProgrammeListNext24Hours();
                if (programmeListNext24Hours != null) {
                    for (int i = 0; i < programmeListNext24Hours.size(); i++) {
                        objectAdapterEPG24Hours.add(programmeListNext24Hours.get(i));
                    }
                }
                ItemBridgeAdapter itemBridgeAdapter = new ItemBridgeAdapter(objectAdapterEPG24Hours);
                vh.mVGVEPG24Hours.setVisibility(View.VISIBLE);
                vh.mVGVEPG24Hours.setAdapter(itemBridgeAdapter);
                // One column gives one programme per line, so the grid position equals the index
                // in the programme list.
                vh.mVGVEPG24Hours.setNumColumns(1);
                vh.mVGVEPG24Hours.setFocusable(true);
                vh.mVGVEPG24Hours.setFocusableInTouchMode(true);
                // Focus moves into the grid on every bind, so D-pad input goes to the programme
                // list first.
                vh.mVGVEPG24Hours.requestFocus();
                // Restores the index recorded for the previous row; this relies on the new list
                // having at least that many entries.
                vh.mVGVEPG24Hours.setSelectedPosition(mSelectedPositionInVGV);
                // Selection drives the detail panel: each newly selected child stores its index
                // for the next bind and redraws the panel for that programme.
                vh.mVGVEPG24Hours.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                    @Override
                    public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                        super.onChildViewHolderSelected(parent, child, position, subposition);

                        // A null child means no item is selected, so both the stored index and the
                        // panel stay as they are.
                        if (child != null) {
                            mSelectedPositionInVGV = position;
                            updateViews(vh, channel, position);

                        }
                    }
                });

                // The stored selection is applied again only while the grid is idle, which leaves
                // a running scroll alone.
                if (vh.mVGVEPG24Hours.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) vh.mVGVEPG24Hours.setSelectedPosition(mSelectedPositionInVGV);
                
                // progress of the currently playing programme in percent
                long totalProgrammeTime = (programme.getStop_utc() * 1000L) - (programme.getStart_utc() * 1000L);
                long elapsedProgrammeTime = System.currentTimeMillis() - (programme.getStart_utc() * 1000L);
                // Example: start 1000 s and stop 4600 s give a total of 3,600,000 ms; at a clock
                // of 1,900,000 ms elapsed is 900,000 ms, so the bar is set to 25. Values below 0
                // or above the bar's maximum are clamped by ProgressBar.
                float progressFloat = ((float) elapsedProgrammeTime / (float) totalProgrammeTime) * 100;
                vh.mProgressBar.setProgress((int) progressFloat);
                vh.mProgressBar.setVisibility(View.VISIBLE);

                // A row bound before to a channel without programmes left the message clickable.
                vh.mProgrammeDesc.setFocusable(false);
                vh.mProgrammeDesc.setFocusableInTouchMode(false);
                vh.mProgrammeDesc.setOnClickListener(null);
                
            } else {
                // Reached when the list exists but is empty; the null case further down shows its
                // own text.
                vh.mProgrammeDesc.setText("Invalid EPG data. Please contact us about this problem.");

                vh.mProgrammeDesc.setFocusable(true);
                vh.mProgrammeDesc.setFocusableInTouchMode(true);
                // Focus moves to the message so that the OK key triggers the click listener below.
                vh.mProgrammeDesc.requestFocus();

                vh.mProgrammeDesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Click handling is left to the listener, which decides what a channel
                        // change means.
                        mUserActionListener.onReceivedChannelChangeRequest();
                    }
                });
    
                
                // With no programmes there is nothing to list or measure, so the grid and the bar
                // leave the layout.
                vh.mVGVEPG24Hours.setVisibility(View.GONE);
                vh.mProgressBar.setVisibility(View.GONE);
            }
        } else {
            vh.mProgrammeDesc.setText("No EPG data available");

            vh.mProgrammeDesc.setFocusable(true);
            vh.mProgrammeDesc.setFocusableInTouchMode(true);
            vh.mProgrammeDesc.requestFocus();

            vh.mProgrammeDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mUserActionListener.onReceivedChannelChangeRequest();
                }
            });
    
            vh.mVGVEPG24Hours.setVisibility(View.GONE);
            vh.mProgressBar.setVisibility(View.GONE);
        }

        // Runs on every bind, after the branches above. With a non-empty list it fills the panel
        // for index 0; with a null list it only resets the fields and sets the clock.
        updateViews(vh, channel, 0);

    }

    /**
     * Does nothing, so the adapter, the listeners and the loaded image stay on the views until the
     * next bind replaces them.
     */
    @CallSuper
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }
    
    /**
     * Clears and hides all detail views, sets the clock, and then, only for a non-empty list,
     * fills the views from the programme at position. Precondition: position is a valid index into
     * the list, or get throws.
     */
    private void updateViews(final ViewHolder vh, Channel channel, int position) {
        
        Programme programme;
        
        Log.i(TAG, "updateViews called with channel: " + channel.getTvgName());
    
        // Clearing first keeps credits or ratings from a previously shown programme off the panel
        // when the new one lacks them.
        vh.mSeasonAndEpisode.setText("");
        vh.tvDirector.setText("");
        vh.tvActor.setText("");
        vh.tvScriptWriter.setText("");
        vh.tvComposer.setText("");
        vh.tvProducer.setText("");
        vh.tvPresenter.setText("");
        vh.tvCommentator.setText("");
        vh.tvCountry.setText("");
        vh.tvCategory.setText("");
        vh.tvYear.setText("");
        vh.tvRating.setText("");
        vh.tvStarRating.setText("");
        vh.mTimeLeft.setText("");
    
        vh.mSeasonAndEpisode.setVisibility(View.GONE);
        vh.tvDirector.setVisibility(View.GONE);
        vh.tvActor.setVisibility(View.GONE);
        vh.tvScriptWriter.setVisibility(View.GONE);
        vh.tvComposer.setVisibility(View.GONE);
        vh.tvProducer.setVisibility(View.GONE);
        vh.tvPresenter.setVisibility(View.GONE);
        vh.tvCommentator.setVisibility(View.GONE);
        vh.tvCountry.setVisibility(View.GONE);
        vh.tvCategory.setVisibility(View.GONE);
        vh.tvYear.setVisibility(View.GONE);
        vh.tvRating.setVisibility(View.GONE);
        vh.tvStarRating.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the time-left view's space in the layout.
        vh.mTimeLeft.setVisibility(View.INVISIBLE);

        vh.mProgrammeImage.setVisibility(View.GONE);
        vh.mProgressBar.setVisibility(View.GONE);
    
        // The clock changes only when this method runs, at bind and on each selection; nothing
        // here updates it in between.
        final String currentDateAndTime = Utilities.displayTimeInSelectedFormat(Calendar.getInstance().getTime(), mUserData.isDisplayTimeIn12HourClock());
        vh.mCurrentDateAndTime.setText(currentDateAndTime);
    
        if (channel.getProgrammeListNext24Hours() != null) {
            if (channel.getProgrammeListNext24Hours().size() > 0) {
        
                // Grid items were added in list order, so a grid position is used directly as the
                // list index.
                programme = channel.getProgrammeListNext24Hours().get(position);
                vh.mProgrammeDesc.setText(programme.getDesc());
                
                vh.mProgressBar.setVisibility(View.VISIBLE);
                vh.mProgrammeImage.setVisibility(View.VISIBLE);
            
                // Without a programme icon, the channel logo is shown instead. Loading into the
                // ImageView cancels the view's earlier load, so a late one cannot replace it.
                if (programme.getIcon() != null) {
                    //set picture
                    Glide.with(mContext)
                        .asBitmap()
                        .load(programme.getIcon())
                        .into(vh.mProgrammeImage);
                }
                else {
                    //set picture
                    Glide.with(mContext)
                        .asBitmap()
                        .load(channel.getTvgLogo())
                        .into(vh.mProgrammeImage);
                }
            
                
                // update time left for VGV ...
                if (position == 0) {
                    
                    // update time left for the currently playing
                    final long timeLeft = (programme.getStop_utc() * 1000L) - (programme.getStart_utc() * 1000L) - (System.currentTimeMillis() - (programme.getStart_utc() * 1000L));
                    // timeLeft reduces to stop minus now. Example: stop 4600 s and now 1,900,000
                    // ms leave 2,700,000 ms, so toHours gives 0 and 45 minutes mod 60 gives 45,
                    // shown as "00:45". Hours do not wrap, so 26 hours reads "26:00".
                    String timeLeftDisplay = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(timeLeft),
                        TimeUnit.MILLISECONDS.toMinutes(timeLeft) % TimeUnit.HOURS.toMinutes(1));
                
                    // Only index 0, the programme now playing, has time left and a progress bar.
                    vh.mProgressBar.setVisibility(View.VISIBLE);
                    vh.mTimeLeft.setText("Time left: " + String.valueOf(timeLeftDisplay));
                    vh.mTimeLeft.setVisibility(View.VISIBLE);
                } else {
                    // Later programmes hide both with INVISIBLE, keeping their space so the layout
                    // does not shift as the selection moves.
                    vh.mProgressBar.setVisibility(View.INVISIBLE);
                    vh.mTimeLeft.setVisibility(View.INVISIBLE);
                }
                
                
                
                
                
                
                
                if (programme != null) {
            
                    // Season and episode are shown whenever the programme has an episode number.
                    if (programme.getEpisode_num() != null) {
                        vh.mSeasonAndEpisode.setVisibility(View.VISIBLE);
                        vh.mSeasonAndEpisode.setText(Utilities.parseSeasonAndEpisode(programme.getEpisode_num()));
                    } else vh.mSeasonAndEpisode.setVisibility(View.GONE);
                    // Each credit role follows one pattern: a label and the names joined with ",
                    // ", so directors ["A", "B"] show as "Director: A, B". An empty list makes the
                    // view visible but leaves the empty text from the reset. A null credits object
                    // leaves every role view hidden.
                    if (programme.getCredits() != null) {
                        if (programme.getCredits().getDirector() != null) {
                            vh.tvDirector.setVisibility(View.VISIBLE);
                            for (int i = 0; i < programme.getCredits().getDirector().size(); i++) {
                                // The text is built by appending to the view's current text; the i
                                // == 0 case sets the label and overwrites whatever was there.
                                if (i == 0) vh.tvDirector.setText("Director: " + programme.getCredits().getDirector().get(0));
                                else vh.tvDirector.setText(vh.tvDirector.getText() + ", " + programme.getCredits().getDirector().get(i));
                            }
                        } else vh.tvDirector.setVisibility(View.GONE);
                        if (programme.getCredits().getActor() != null) {
                            vh.tvActor.setVisibility(View.VISIBLE);
                            for (int i = 0; i < programme.getCredits().getActor().size(); i++) {
                                if (i == 0) vh.tvActor.setText("Actor: " + programme.getCredits().getActor().get(0));
                                else vh.tvActor.setText(vh.tvActor.getText() + ", " + programme.getCredits().getActor().get(i));
                            }
                        } else vh.tvActor.setVisibility(View.GONE);
                        if (programme.getCredits().getScript_writer() != null) {
                            vh.tvScriptWriter.setVisibility(View.VISIBLE);
                            for (int i = 0; i < programme.getCredits().getScript_writer().size(); i++) {
                                if (i == 0) vh.tvScriptWriter.setText("Script writer: " + programme.getCredits().getScript_writer().get(0));
                                else vh.tvScriptWriter.setText(vh.tvScriptWriter.getText() + ", " + programme.getCredits().getScript_writer().get(i));
                            }
                        } else vh.tvScriptWriter.setVisibility(View.GONE);
                        if (programme.getCredits().getComposer() != null) {
                            vh.tvComposer.setVisibility(View.VISIBLE);
                            for (int i = 0; i < programme.getCredits().getComposer().size(); i++) {
                                if (i == 0) vh.tvComposer.setText("Composer: " + programme.getCredits().getComposer().get(0));
                                else vh.tvComposer.setText(vh.tvComposer.getText() + ", " + programme.getCredits().getComposer().get(i));
                            }
                        } else vh.tvComposer.setVisibility(View.GONE);
                        if (programme.getCredits().getProducer() != null) {
                            vh.tvProducer.setVisibility(View.VISIBLE);
                            for (int i = 0; i < programme.getCredits().getProducer().size(); i++) {
                                if (i == 0) vh.tvProducer.setText("Producer: " + programme.getCredits().getProducer().get(0));
                                else vh.tvProducer.setText(vh.tvProducer.getText() + ", " + programme.getCredits().getProducer().get(i));
                            }
                        } else vh.tvProducer.setVisibility(View.GONE);
                        if (programme.getCredits().getPresenter() != null) {
                            vh.tvPresenter.setVisibility(View.VISIBLE);
                            for (int i = 0; i < programme.getCredits().getPresenter().size(); i++) {
                                if (i == 0) vh.tvPresenter.setText("Presenter: " + programme.getCredits().getPresenter().get(0));
                                else vh.tvPresenter.setText(vh.tvPresenter.getText() + ", " + programme.getCredits().getPresenter().get(i));
                            }
                        } else vh.tvPresenter.setVisibility(View.GONE);
                        if (programme.getCredits().getCommentator() != null) {
                            vh.tvCommentator.setVisibility(View.VISIBLE);
                            for (int i = 0; i < programme.getCredits().getCommentator().size(); i++) {
                                if (i == 0) vh.tvCommentator.setText("Commentator: " + programme.getCredits().getCommentator().get(0));
                                else vh.tvCommentator.setText(vh.tvCommentator.getText() + ", " + programme.getCredits().getCommentator().get(i));
                            }
                        } else vh.tvCommentator.setVisibility(View.GONE);
                    }
                    // Countries and categories use the same labelled, comma-joined format as the
                    // credits.
                    if (programme.getCountry() != null) {
                        vh.tvCountry.setVisibility(View.VISIBLE);
                        for (int i = 0; i < programme.getCountry().size(); i++) {
                            if (i == 0) vh.tvCountry.setText("Country: " + programme.getCountry().get(0));
                            else vh.tvCountry.setText(vh.tvCountry.getText() + ", " + programme.getCountry().get(i));
                        }
                    } else vh.tvCountry.setVisibility(View.GONE);
                    if (programme.getCategory() != null) {
                        vh.tvCategory.setVisibility(View.VISIBLE);
                        for (int i = 0; i < programme.getCategory().size(); i++) {
                            if (i == 0) vh.tvCategory.setText("Category: " + programme.getCategory().get(0));
                            else vh.tvCategory.setText(vh.tvCategory.getText() + ", " + programme.getCategory().get(i));
                        }
                    } else vh.tvCategory.setVisibility(View.GONE);
                    // The programme date is shown as is under a "Year" label, with no parsing.
                    if (programme.getDate() != null) {
                        vh.tvYear.setVisibility(View.VISIBLE);
                        vh.tvYear.setText("Year: " + programme.getDate());
                    } else vh.tvYear.setVisibility(View.GONE);
                    // Rating and star rating are printed through string concatenation of the
                    // getters' values, without checking their content.
                    if (programme.getRating() != null) {
                        vh.tvRating.setVisibility(View.VISIBLE);
                        vh.tvRating.setText("Rating: " + programme.getRating());
                    } else vh.tvRating.setVisibility(View.GONE);
                    if (programme.getStar_rating() != null) {
                        vh.tvStarRating.setVisibility(View.VISIBLE);
                        vh.tvStarRating.setText("Star Rating: " + programme.getStar_rating());
                    } else vh.tvStarRating.setVisibility(View.GONE);
                }
            } else {
                // For an empty list, the fields end in the same cleared and hidden state the reset
                // at the top already set.
                vh.mSeasonAndEpisode.setText("");
                vh.tvDirector.setText("");
                vh.tvActor.setText("");
                vh.tvScriptWriter.setText("");
                vh.tvComposer.setText("");
                vh.tvProducer.setText("");
                vh.tvPresenter.setText("");
                vh.tvCommentator.setText("");
                vh.tvCountry.setText("");
                vh.tvCategory.setText("");
                vh.tvYear.setText("");
                vh.tvRating.setText("");
                vh.tvStarRating.setText("");
                vh.mTimeLeft.setText("");
        
                vh.mSeasonAndEpisode.setVisibility(View.GONE);
                vh.tvDirector.setVisibility(View.GONE);
                vh.tvActor.setVisibility(View.GONE);
                vh.tvScriptWriter.setVisibility(View.GONE);
                vh.tvComposer.setVisibility(View.GONE);
                vh.tvProducer.setVisibility(View.GONE);
                vh.tvPresenter.setVisibility(View.GONE);
                vh.tvCommentator.setVisibility(View.GONE);
                vh.tvCountry.setVisibility(View.GONE);
                vh.tvCategory.setVisibility(View.GONE);
                vh.tvYear.setVisibility(View.GONE);
                vh.tvRating.setVisibility(View.GONE);
                vh.tvStarRating.setVisibility(View.GONE);
                vh.mTimeLeft.setVisibility(View.INVISIBLE);
        
                vh.mProgrammeImage.setVisibility(View.GONE);
                vh.mProgressBar.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Holds every view a bind touches, looked up once by id so that binds skip findViewById.
     */
    public class ViewHolder extends Presenter.ViewHolder {
        
        public LinearLayout mRootView;
        public ProgressBar mProgressBar;
        public VerticalGridView mVGVEPG24Hours;
        public TextView mCurrentDateAndTime;
        public TextView mChannelTvgName;
        public TextView mProgrammeDesc;
        public TextView mTimeLeft;
        public ImageView mProgrammeImage;
        
        public TextView mSeasonAndEpisode;
        public TextView tvDirector;
        public TextView tvActor;
        public TextView tvScriptWriter;
        public TextView tvComposer;
        public TextView tvProducer;
        public TextView tvPresenter;
        public TextView tvCommentator;
        public TextView tvCountry;
        public TextView tvCategory;
        public TextView tvYear;
        public TextView tvRating;
        public TextView tvStarRating;
        
        
        public ViewHolder(View view) {
            super(view);
            // The cast requires the root of epg_row_of_playing_channel to be a LinearLayout; any
            // other root throws here.
            mRootView = (LinearLayout) view;
            
            mProgrammeDesc = view.findViewById(R.id.programme_description_in_epg_bar);
            mProgressBar = view.findViewById(R.id.currently_playing_programme_progress_bar);
            mVGVEPG24Hours = view.findViewById(R.id.vgv_epg_24_hours);
            mChannelTvgName = view.findViewById(R.id.currently_playing_channel_name);
            mProgrammeImage = view.findViewById(R.id.currently_playing_programme_image);
            mCurrentDateAndTime = view.findViewById(R.id.current_date_and_time);
            mTimeLeft = view.findViewById(R.id.time_left);
            
            // The detail fields come from ids with an InPS suffix; each must exist in the row
            // layout, since updateViews calls them without null checks.
            mSeasonAndEpisode = view.findViewById(R.id.tvSeasonAndEpisodeNoInPS);
            tvDirector = view.findViewById(R.id.tvDirectorInPS);
            tvActor = view.findViewById(R.id.tvActorInPS);
            tvScriptWriter = view.findViewById(R.id.tvScriptWriterInPS);
            tvComposer = view.findViewById(R.id.tvComposerInPS);
            tvProducer = view.findViewById(R.id.tvProducerInPS);
            tvPresenter = view.findViewById(R.id.tvPresenterInPS);
            tvCommentator = view.findViewById(R.id.tvCommentatorInPS);
            tvCountry = view.findViewById(R.id.tvCountryInPS);
            tvYear = view.findViewById(R.id.tvYearInPS);
            tvCategory = view.findViewById(R.id.tvCategoryInPS);
            tvRating = view.findViewById(R.id.tvRatingInPS);
            tvStarRating = view.findViewById(R.id.tvStarRatingInPS);
            
        }
    }
}
