/*
 * Lays out one channel's programmes as a horizontal row of blocks for a guide grid. Each block's
 * width is in proportion to its duration, about 5 dp per minute. The first block is either clipped
 * to the timetable start or pushed right by a margin, and a blank filler is appended up to the
 * timetable end. Programmes that have already ended are greyed and made non-focusable. One focus
 * listener and one key listener are shared by every item. They walk up the view tree to report the
 * focused programme and channel to UserActionEPGListener, to scroll all rows and the time header
 * back when the first unended programme gains focus, and to request a channel change on a centre
 * press. When the first programme's title contains "No EPG", every item is drawn as a wide
 * placeholder instead.
 */
package com.torlatix.epig;

import android.content.Context;
import android.graphics.Color;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProgrammeAdapter extends RecyclerView.Adapter<ProgrammeAdapter.ViewHolder> {

    public final static String TAG = "ProgrammeAdapter";

    private Context mContext;

    private int mChannelIndex;

    private Channel mChannel;

    /**
     * Start of the filler in epoch seconds, set only when addPaddingProgrammeToTheEnd appends one;
     * onBindViewHolder compares each start time against it to find the filler.
     */
    private int startDateTimeUtcOfPaddingProgramme;

    /**
     * The caller's list itself is stored, so the filler appended in the constructor also grows
     * that list.
     */
    private List<Programme> mProgrammeList;

    /**
     * Timetable bounds in epoch milliseconds; the start anchors the first block's clipping and
     * margin, and the end is where the filler stops.
     */
    private long mTimetableStartTimeInMs;
    private long mTimetableEndTimeInMs;

    private UserActionEPGListener mUserActionEPGListener;

    /**
     * Adapter position of the first programme that has not ended, the one markItem keeps
     * focusable first. It is recomputed on every focus gain and read by the key listener.
     */
    private int firstFocusableProgrammePosition = 0;

    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View i_objRelativeLayout, boolean i_boolHasFocus) {

            if (i_boolHasFocus) {
                updateProgrammeBackgroundColor(i_objRelativeLayout, true);

                int childCount;
                // The item's parent is taken to be this channel's programme RecyclerView;
                // getParent returns null once the view is detached, so nothing is reported then.
                RecyclerView rvProgramme = (RecyclerView) i_objRelativeLayout.getParent();
                if(rvProgramme != null) {
                    int relativeLayoutFocusedPosition = rvProgramme.getLayoutManager().getPosition(i_objRelativeLayout);

                    RecyclerView recyclerView = (RecyclerView) i_objRelativeLayout.getParent();

                    // Ended programmes are made non-focusable by markItem, by the same rule as
                    // here, so this is the earliest programme that has not yet ended. Its
                    // position is found in the list, as the children laid out may start later.
                    // The "No EPG" item has no stop time and is never greyed out.
                    for (int i = 0; i < mProgrammeList.size(); i++) {
                        // Stop times are epoch seconds, so they are scaled by 1000 before
                        // comparing with the clock in milliseconds.
                        if (mProgrammeList.get(i).getStop_utc() == null || System.currentTimeMillis() <= mProgrammeList.get(i).getStop_utc() * 1000L) {
                            firstFocusableProgrammePosition = i;
                            break;
                        }
                    }
                    if(relativeLayoutFocusedPosition == firstFocusableProgrammePosition) {
                        Log.i(TAG,"***** focused on the first focusable position.");
                        // The layout is assumed to be programme RecyclerView inside
                        // PersistentFocusWrapper inside the channels RecyclerView; any other
                        // nesting makes these casts throw ClassCastException.
                        RecyclerView recyclerViewChannels = (RecyclerView) ((PersistentFocusWrapper) recyclerView.getParent()).getParent();
                        // Only rows the layout manager currently holds as children are scrolled
                        // here.
                        childCount = recyclerViewChannels.getLayoutManager().getChildCount();
                        for(int i=0;i<childCount;i++){
                            PersistentFocusWrapper persistentFocusWrapper = (PersistentFocusWrapper)recyclerViewChannels.getLayoutManager().getChildAt(i);
                            RecyclerView recyclerViewRVProgramme = (RecyclerView) persistentFocusWrapper.getChildAt(0);
                            if(recyclerViewRVProgramme != null) {
                                // Scrolls each row left by 456 * 50 = 22800 dp converted to
                                // pixels; RecyclerView stops scrolling at its first item, so every
                                // row ends up at its left edge.
                                recyclerViewRVProgramme.scrollBy(-(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 456 * 50, mContext.getResources().getDisplayMetrics()), 0);
                            }
                        }

                        // The time header is found by id under the LinearLayout that holds the
                        // channels list, so it scrolls by the same distance as the rows.
                        LinearLayout linearLayoutRecyclerViews = (LinearLayout) recyclerViewChannels.getParent();
                        RecyclerView recyclerViewTimetable = linearLayoutRecyclerViews.findViewById(R.id.rv_times);
                        recyclerViewTimetable.scrollBy(-(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 456 * 50, mContext.getResources().getDisplayMetrics()), 0);
                    }

                    int programmeStartUtc = 0;
                    // The start time is read back from the hidden text view that onBindViewHolder
                    // fills with epoch seconds; the "No EPG" placeholder reports 0.
                    if(!((TextView)(i_objRelativeLayout.findViewById(R.id.tv_programme_start_date_time_utc_invisible))).getText().toString().equalsIgnoreCase("No EPG")) {
                        programmeStartUtc = Integer.parseInt(((TextView)(i_objRelativeLayout.findViewById(R.id.tv_programme_start_date_time_utc_invisible))).getText().toString());
                    }

                    PersistentFocusWrapper persistentFocusWrapper = (PersistentFocusWrapper) rvProgramme.getParent();
                    RecyclerView rvChannels = (RecyclerView)persistentFocusWrapper.getParent();
                    int channelFocusedPosition = rvChannels.getLayoutManager().getPosition(persistentFocusWrapper);

                    // Reports the programme's adapter position, the row's position in the channels
                    // list and the start seconds.
                    mUserActionEPGListener.onFocusedOnAProgramme(relativeLayoutFocusedPosition, channelFocusedPosition, programmeStartUtc);
                }
            } else {
                updateProgrammeBackgroundColor(i_objRelativeLayout, false);
            }
        }
    };

    /**
     * Always returns false, so every key still gets its default handling, such as moving focus,
     * after these checks.
     */
    private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            RecyclerView recyclerView = (RecyclerView) v.getParent();
            int relativeLayoutFocusedPosition = recyclerView.getLayoutManager().getPosition(v);

            if((event.getAction() == KeyEvent.ACTION_DOWN)) {
                if((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) && (relativeLayoutFocusedPosition == 0) ) {
                    // Five parents up from the item is the LinearLayout that holds the group list,
                    // so a left press on the first programme moves focus to the groups.
                    LinearLayout linearLayout = (LinearLayout) v.getParent().getParent().getParent().getParent().getParent();
                    linearLayout.findViewById(R.id.vgv_groups).requestFocus();
                }
            }

            if((event.getAction() == KeyEvent.ACTION_DOWN)) {
                // Only a centre press on the first unended programme, the one now airing, asks for
                // a switch to this row's channel.
                if((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) && (relativeLayoutFocusedPosition == firstFocusableProgrammePosition) ) {
                    PersistentFocusWrapper persistentFocusWrapper = (PersistentFocusWrapper) recyclerView.getParent();
                    Log.i(TAG,persistentFocusWrapper.toString());
                    RecyclerView rvChannels = (RecyclerView)persistentFocusWrapper.getParent();
                    int channelFocusedPosition = rvChannels.getLayoutManager().getPosition(persistentFocusWrapper);
                    mUserActionEPGListener.onReceivedChannelChangeRequest(channelFocusedPosition);
                }
            }
            return false;
        }
    };

    private int mDefaultBackgroundColor;
    private int mSelectedBackgroundColor;

    public ProgrammeAdapter(Context context, int channelIndex, Channel channel, List<Programme> programmeList, long timetableStartTimeInMs, long timetableEndTimeInMs, UserActionEPGListener listener) {
        this.mContext = context;
        this.mChannelIndex = channelIndex;
        this.mChannel = channel;
        this.mProgrammeList = programmeList;
        this.mTimetableStartTimeInMs = timetableStartTimeInMs;
        this.mTimetableEndTimeInMs = timetableEndTimeInMs;
        this.mUserActionEPGListener = listener;
        // The filler is added once, at construction, before any item is bound.
        addPaddingProgrammeToTheEnd();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_programme, parent, false);

        // Every new view starts focusable; markItem may turn this off when the view is bound.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        // The colours are set when each view is created, so both stay 0 (transparent) until the
        // first view exists; markItem and updateProgrammeBackgroundColor read them.
        mDefaultBackgroundColor = Color.parseColor("#663d3d3d");
        mSelectedBackgroundColor = Color.parseColor("#66ffe680");

        updateProgrammeBackgroundColor(view, false);

        view.setOnFocusChangeListener(mOnFocusChangeListener);
        view.setOnKeyListener(mOnKeyListener);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int widthInMinutes;

        RelativeLayout.LayoutParams layoutParams;

        Programme programme = mProgrammeList.get(position);

        // The mode is chosen by the title of the first item only, for every position; each title
        // list must hold at least one entry.
        if(!mProgrammeList.get(0).getTitle().get(0).contains("No EPG")) {
            Date programmeStartDate = new Date(programme.getStart_utc() * 1000L);
            Date programmeStopDate = new Date(programme.getStop_utc() * 1000L);
            // The duration is truncated to whole minutes, for example 20:00–20:44:59 gives 44.
            int durationInMinutes = (int) (programme.getStop_utc() * 1000L - programme.getStart_utc() * 1000L) / (60000);

            // Greys and disables an item once its stop time has passed; otherwise markItem
            // restores the default colour and focusability on a recycled view.
            if (System.currentTimeMillis() > programmeStopDate.getTime()) {
                markItem(holder.itemView, false);
            } else {
                markItem(holder.itemView, true);
            }

            boolean startsBeforeTimetable = false;
            if (mTimetableStartTimeInMs - programmeStartDate.getTime() > 0) {
                startsBeforeTimetable = true;
            }

            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // The label shows the start time in 12- or 24-hour form, as chosen in UserData.
            String programmeDateTimeDisplay = Utilities.displayTimeInSelectedFormat(programmeStartDate, UserData.getInstance(mContext).isDisplayTimeIn12HourClock());
            holder.tvProgrammeTitle.setText(mProgrammeList.get(position).getTitle().get(0));
            holder.tvProgrammeStartDateTimeUTC.setText(programmeDateTimeDisplay);
            // Epoch seconds are kept in the hidden text view for the focus listener to parse.
            holder.tvProgrammeStartDateTimeUTCInvisible.setText(Integer.toString(programme.getStart_utc()));

            // Views are recycled, so a holder last used for the filler gets its text back here.
            holder.tvProgrammeTitle.setVisibility(View.VISIBLE);
            holder.tvProgrammeStartDateTimeUTC.setVisibility(View.VISIBLE);

            if (position == 0) {
                if (startsBeforeTimetable) {
                    // If the first programme began before the timetable, only the part inside it
                    // is drawn: with a 20:00 start and a 19:30–20:45 programme, the width covers
                    // 45 minutes.
                    widthInMinutes = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int) ((programmeStopDate.getTime() - mTimetableStartTimeInMs) / 60000), mContext.getResources().getDisplayMetrics());
                } else {
                    widthInMinutes = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, durationInMinutes, mContext.getResources().getDisplayMetrics());
                    // If the first programme starts after the timetable start, the gap becomes a
                    // left margin at 5 dp per whole minute: a 20:10 start on a 20:00 timetable
                    // gives 50 dp.
                    layoutParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((int) (programmeStartDate.getTime() - mTimetableStartTimeInMs)) / 60000 * 5, mContext.getResources().getDisplayMetrics());
                }
            } else {
                widthInMinutes = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, durationInMinutes, mContext.getResources().getDisplayMetrics());
            }

            // The filler is recognised by its start time, and is greyed and without text.
            if (programme.getStart_utc() == startDateTimeUtcOfPaddingProgramme) {
                markItem(holder.itemView, false);
                holder.tvProgrammeTitle.setVisibility(View.INVISIBLE);
                holder.tvProgrammeStartDateTimeUTC.setVisibility(View.INVISIBLE);
            }
        } else {
            // For "No EPG", the MATCH_PARENT width here is replaced below by 1440 * 5 = 7200
            // pixels, and the hidden start text is set to "No EPG" so the focus listener reports
            // 0.
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            widthInMinutes = 1440;
            holder.tvProgrammeTitle.setText(mProgrammeList.get(position).getTitle().get(0));
            holder.tvProgrammeStartDateTimeUTCInvisible.setText("No EPG");
        }

        // widthInMinutes already holds pixels for that many dp, so the width is 5 of those per
        // minute: at density 2.0 a 30-minute programme gives 60 * 5 = 300 pixels.
        layoutParams.width = widthInMinutes * 5;
        holder.itemView.setLayoutParams(layoutParams);
        // Tags such as "rvPoC_3_programme_7" name each item by channel index and position.
        holder.itemView.setTag("rvPoC_" + mChannelIndex + "_programme_" + position);
    }

    @Override
    public int getItemCount() {
        return mProgrammeList.size();
    }

    public ArrayList<Programme> getProgrammeList() {
        return (ArrayList<Programme>) mProgrammeList;
    }

    public void addPaddingProgrammeToTheEnd() {
        // Needs at least two programmes, so a single entry such as the "No EPG" placeholder never
        // gets a filler.
        if(mProgrammeList.size() > 1) {

            Programme lastProgramme = mProgrammeList.get(mProgrammeList.size() - 1);

            // The filler is added only when the last programme stops before the timetable end. A
            // 21:30 stop with a 23:00 end gives a 90-minute filler from 21:30 to 23:00.
            if (lastProgramme.getStop_utc() * 1000L < mTimetableEndTimeInMs) {
                Programme programmePadding = new Programme();
                ArrayList<String> programmeTitle = new ArrayList<>();
                // A one-space title keeps getTitle().get(0) valid in onBindViewHolder, while
                // binding hides the text anyway.
                programmeTitle.add(" ");
                programmePadding.setTitle(programmeTitle);
                programmePadding.setStart_utc(lastProgramme.getStop_utc());
                startDateTimeUtcOfPaddingProgramme = lastProgramme.getStop_utc();
                // The timetable end is turned into whole epoch seconds, truncating any leftover
                // milliseconds.
                programmePadding.setStop_utc((int) (mTimetableEndTimeInMs / 1000));
                mProgrammeList.add(programmePadding);
            }
        }
    }

    public Programme getProgrammeAtPosition(int position) {
        return mProgrammeList.get(position);
    }

    private void updateProgrammeBackgroundColor(final View view, boolean selected) {
        int color = selected ? mSelectedBackgroundColor : mDefaultBackgroundColor;
        view.setBackgroundColor(color);
    }

    /**
     * Sets both the colour and focusability, so a recycled view takes on exactly the state of its
     * new programme; greyed items cannot take focus and so never reach the focus listener.
     */
    private void markItem(final View view, boolean focusable) {
        if(focusable) {
            view.setBackgroundColor(mDefaultBackgroundColor);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
        } else {
            view.setBackgroundColor(mContext.getResources().getColor(R.color.lb_playback_background_progress_color));
            view.setFocusable(false);
            view.setFocusableInTouchMode(false);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvProgrammeTitle, tvProgrammeStartDateTimeUTC, tvProgrammeStartDateTimeUTCInvisible;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvProgrammeTitle = itemView.findViewById(R.id.tv_programme_title);
            tvProgrammeStartDateTimeUTC = itemView.findViewById(R.id.tv_programme_start_date_time_utc);
            tvProgrammeStartDateTimeUTCInvisible = itemView.findViewById(R.id.tv_programme_start_date_time_utc_invisible);
        }
    }
}
