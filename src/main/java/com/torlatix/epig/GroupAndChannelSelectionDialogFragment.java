/*
 * Shows a full-screen programme guide dialog in which the user picks a channel group from every
 * loaded playlist, plus a favorites group, browses each channel's programme timeline, and can
 * switch playback to another channel. Choosing a group in the vertical grid rebuilds the channel
 * list and the stacked per-channel programme rows. Horizontal scrolling of any programme row is
 * copied to the time header, the date header and the other rows, and vertical scrolling of the
 * programme list is copied to the channel list. While the fragment is resumed, local "update"
 * broadcasts refresh the clock and time header, rebuild the rows when the hour changes or append
 * padding otherwise, and then restore focus. Focus callbacks from the rows fill the info bar, and
 * channel-change callbacks dismiss the dialog and write the new indices into the player fragment,
 * its EPG fragment and the activity.
 */
package com.torlatix.epig;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the UserActionEPGListener that is passed to the group presenter and to each
 * ChannelsProgrammeAdapter, so programme rows report focus and channel-change requests back to
 * this instance.
 */
public class GroupAndChannelSelectionDialogFragment extends DialogFragment implements UserActionEPGListener {
	
	/**
	 * Playlist, group and channel indices of the channel playing when the dialog opened, set only
	 * by newInstance; onReceivedChannelChangeRequest compares against them to decide whether
	 * anything must switch.
	 */
	private int m3uIndex;
	private int mGroupIndex;
	private int mChannelIndex;
	/**
	 * Flat adapter position of the starting group in mVgvGroups, built by adding to this field in
	 * onCreateDialog.
	 */
	private int pos = 0;
	/**
	 * Playlist and group of the row last selected in the group grid; for the favorites group both
	 * hold the Constants favorites values.
	 */
	private int selectedGroupM3UIndex = 0;
	private int selectedGroupIndex = 0;
	private int selectedChannelIndex = 0;
	/**
	 * Child position and channel index of the programme that last gained focus, kept so the update
	 * receiver can find and refocus it.
	 */
	private int focusedProgrammeIndexInLM = 0;
	private int focusedProgrammeChannelIndex = 0;
	
	private Context mContext;
	
	private ChannelsLab channelsLab;
	private ArrayList<Channel> channelsInGroup;
	
	private VerticalGridView mVgvGroups;
	
	private ItemBridgeAdapter mItemBridgeAdapterGroups;
	private CustomArrayObjectAdapter mArrayObjectAdapterGroups;
	
	private ItemBridgeAdapter mItemBridgeAdapterChannelsInGroup;
	private CustomArrayObjectAdapter mArrayObjectAdapterChannelsInGroup;
	
	private RecyclerView rvChannelsInGroup;
	private RecyclerView rvDates;
	private RecyclerView rvTimes;
	private RecyclerView rvProgrammeOfChannels;
	
	private LinearLayoutManager linearLayoutManagerChannelsInGroup;
	private LinearLayoutManager linearLayoutManagerProgrammeOfChannels;
	
	private ChannelsProgrammeAdapter channelsProgrammeAdapter;
	private DatesAdapter datesAdapter;
	private TimesAdapter timesAdapter;
	
	/**
	 * Static reference to the instance most recently built by newInstance; the first-layout
	 * listener reads mChannelIndex through it rather than through this.
	 */
	private static GroupAndChannelSelectionDialogFragment frag;
	
	ImageView programmeImage;
	TextView currentDateAndTime, timeLeft, focusedChannelName, focusedProgrammeTitle, focusedProgrammeDescription;
	ProgressBar progressBar;
	
	private View view;
	
	public static final String TAG = "GroupAndChannelSelectionDialogFragment";
	
	/**
	 * Runs before onCreateDialog in the DialogFragment lifecycle, so mContext and channelsLab are
	 * ready when the views are built.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = getContext();
		
		channelsLab = ChannelsLab.get(mContext);
	}
	
	/**
	 * The indices are written straight into fields, so callers must create the dialog through this
	 * method for them to be set.
	 */
	public static GroupAndChannelSelectionDialogFragment newInstance(int m3uIndex, int groupIndex, int channelIndex) {
		frag = new GroupAndChannelSelectionDialogFragment();
		frag.m3uIndex = m3uIndex;
		frag.mGroupIndex = groupIndex;
		frag.mChannelIndex = channelIndex;
		return frag;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Inflated without a parent; the dialog window sets the full-screen size later.
		view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_dialog_group_and_channel_selection, null);
		
		mVgvGroups = view.findViewById(R.id.vgv_groups);
		rvChannelsInGroup = view.findViewById(R.id.rv_channels_in_group);
		rvDates = view.findViewById(R.id.rv_dates);
		rvTimes = view.findViewById(R.id.rv_times);
		rvProgrammeOfChannels = view.findViewById(R.id.rv_channels_programme);
		
		progressBar = view.findViewById(R.id.currently_playing_programme_progress_bar_epg);
		
		programmeImage = view.findViewById(R.id.currently_playing_programme_image_epg);
		
		currentDateAndTime = view.findViewById(R.id.current_date_and_time_epg);
		timeLeft = view.findViewById(R.id.time_left_epg);
		
		// The clock uses the user's 12- or 24-hour preference, the same formatting the update
		// receiver applies.
		String currentTime = Utilities.displayTimeInSelectedFormat(Calendar.getInstance().getTime(), UserData.getInstance(mContext).isDisplayTimeIn12HourClock());
		currentDateAndTime.setText(currentTime);
		
		focusedChannelName = view.findViewById(R.id.focused_channel_name_epg);
		focusedProgrammeTitle = view.findViewById(R.id.focused_programme_title_epg);
		focusedProgrammeDescription = view.findViewById(R.id.focused_programme_description_epg);
		
		tvSeasonAndEpisodeNo = view.findViewById(R.id.tvSeasonAndEpisodeNo_epg);
		
		tvDirector = view.findViewById(R.id.tvDirector_epg);
		tvActor = view.findViewById(R.id.tvActor_epg);
		tvScriptWriter = view.findViewById(R.id.tvScriptWriter_epg);
		tvComposer = view.findViewById(R.id.tvComposer_epg);
		tvProducer = view.findViewById(R.id.tvProducer_epg);
		tvPresenter = view.findViewById(R.id.tvPresenter_epg);
		tvCommentator = view.findViewById(R.id.tvCommentator_epg);
		
		tvCountry = view.findViewById(R.id.tvCountry_epg);
		tvYear = view.findViewById(R.id.tvYear_epg);
		tvCategory = view.findViewById(R.id.tvCategory_epg);
		tvRating = view.findViewById(R.id.tvRating_epg);
		tvStarRating = view.findViewById(R.id.tvStarRating_epg);
		
		// The time header and date header are not focusable, so D-pad focus moves only between the
		// group grid and the programme rows.
		timesAdapter = new TimesAdapter(mContext, Utilities.createTimeBlocks());
		
		LinearLayoutManager linearLayoutManagerTimes = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		rvTimes.setLayoutManager(linearLayoutManagerTimes);
		rvTimes.setAdapter(timesAdapter);
		rvTimes.setFocusable(false);
		rvTimes.setFocusableInTouchMode(false);
		
		// Hour the time header starts at; the update receiver compares it with the current hour to
		// detect a new hour.
		startHourEPG = timesAdapter.getEPGStartHour();
		
		//start timebar at hour and minute 0
		calendar = Calendar.getInstance();
		// Truncates now to the start of the hour, e.g. 14:37:12.250 becomes 14:00:00.000, the left
		// edge of the timetable given to every programme row.
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		mTimeTableStartHourInMs = calendar.getTimeInMillis();
		
		//end timebar 76 hours from now, at minute 0
		Calendar endCalendar = Calendar.getInstance();
		// Right edge is 76 hours ahead, then truncated: at 14:37 on a Monday, 76 hours later is
		// 18:37 on Thursday, stored as 18:00.
		endCalendar.add(Calendar.HOUR_OF_DAY, 76);
		endCalendar.set(Calendar.MINUTE, 0);
		endCalendar.set(Calendar.SECOND, 0);
		endCalendar.set(Calendar.MILLISECOND, 0);
		
		mTimetableEndTimeInMs = endCalendar.getTime().getTime();
		
		//set datesadapter
		datesAdapter = new DatesAdapter(mContext, Utilities.createDateBlocks());
		
		LinearLayoutManager linearLayoutManagerDates = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		rvDates.setLayoutManager(linearLayoutManagerDates);
		rvDates.setAdapter(datesAdapter);
		rvDates.setFocusable(false);
		rvDates.setFocusableInTouchMode(false);
		
		//setup rvprogrammeofchannels - this recyclerview stacks x amount of separate recyclerviews (x = channels in the group)
		linearLayoutManagerProgrammeOfChannels = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
		// Kept as a field because scrollListener walks this manager's attached children to scroll
		// every row.
		rvProgrammeOfChannels.setLayoutManager(linearLayoutManagerProgrammeOfChannels);
		
		// The same divider decoration goes on the channel list and the programme list, so their
		// rows stay visually aligned.
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
		rvProgrammeOfChannels.addItemDecoration(dividerItemDecoration);
		rvChannelsInGroup.addItemDecoration(dividerItemDecoration);
		
		//*********************************set groups to vertical groups verticalgridview mVgvGroups*******************************************
		mArrayObjectAdapterGroups = new CustomArrayObjectAdapter(new GroupTitleRowPresenter(mContext, this));
		
		// Flattens the groups of all playlists in getM3Us order; null playlist entries add
		// nothing, and this order is what the starting-position sum below relies on.
		for (int indexOfM3U=0; indexOfM3U<channelsLab.getM3Us().size(); indexOfM3U++) {
			ArrayList<Group> allGroupsPerM3U = (ArrayList<Group>) channelsLab.getM3Us().valueAt(indexOfM3U);
			if (allGroupsPerM3U != null) {
				for (int indexOfGroup=0; indexOfGroup<allGroupsPerM3U.size(); indexOfGroup++) {
					mArrayObjectAdapterGroups.add(allGroupsPerM3U.get(indexOfGroup));
				}
			}
		}
		
		//favorites group
		Group favoritesGroup = channelsLab.getFavoritesGroup();
		
		// Favorites is inserted at position 0 only when it has channels, which shifts every
		// playlist group down by one.
		if (favoritesGroup.getChannels().size() > 0) {
			mArrayObjectAdapterGroups.add(0, favoritesGroup);
		}
		mItemBridgeAdapterGroups = new ItemBridgeAdapter(mArrayObjectAdapterGroups);
		
		mVgvGroups.setAdapter(mItemBridgeAdapterGroups);
		mVgvGroups.setNumColumns(1);
		mVgvGroups.setFocusable(true);
		mVgvGroups.setFocusableInTouchMode(true);
		
		//position cursor on the current group
		if (mGroupIndex == Constants.GROUP_INDEX_FAVORITES) {
			// The favorites group always sits at position 0 when it is the starting group.
			mVgvGroups.setSelectedPosition(0);
		} else {
			// Adds the group counts of all earlier playlists and then the group index. Example:
			// playlist 0 has 5 groups, m3uIndex is 1 and mGroupIndex is 2, so pos is 5 + 2 = 7, or
			// 8 when favorites is shown.
			for (int indexOfM3U=0; indexOfM3U<=m3uIndex; indexOfM3U++) {
				if (indexOfM3U == m3uIndex) {
					pos += mGroupIndex;
				} else {
					ArrayList<Group> allGroupsPerM3U = (ArrayList<Group>) channelsLab.getM3Us().valueAt(indexOfM3U);
					pos += allGroupsPerM3U.size();
				}
			}
			
			if (favoritesGroup.getChannels().size() > 0) {
				pos++;
			}
			
			mVgvGroups.setSelectedPosition(pos);
		}
		
		// One vertical manager is created here and reused by the channel list every time the
		// selected group changes.
		linearLayoutManagerChannelsInGroup = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
		
		// Fires whenever the grid selection changes, including the initial setSelectedPosition,
		// and rebuilds the channel list and programme rows for that group.
		mVgvGroups.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
			@Override
			public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
				Log.i(TAG, "***** onChildViewHolderSelected. position: " + position);
				super.onChildViewHolderSelected(parent, child, position, subposition);
				
				if (child != null) {
					channelsInGroup = new ArrayList<>();
					
					//get selected playlist index
					TextView tvM3Uindex = (((GroupTitleRowPresenter.GroupTitleRowView) child.itemView).tvM3UIndex);
					// The group row carries its playlist index as text, which is parsed back here;
					// a non-numeric text would throw NumberFormatException.
					selectedGroupM3UIndex = Integer.parseInt(tvM3Uindex.getText().toString());
					
					//get group title
					TextView tvGroupTitle = (((GroupTitleRowPresenter.GroupTitleRowView) child.itemView).tvGroupTitle);
					String groupTitle = tvGroupTitle.getText().toString();
					
					//get group index
					int groupIndex = channelsLab.getGroupIndexByTitle(selectedGroupM3UIndex, groupTitle);
					// The group index is found by matching the title inside the selected playlist.
					selectedGroupIndex = groupIndex;
					
					//if Group title is "Favorites" use favorites group, else use selected group by group index
					if (groupTitle.equalsIgnoreCase("Favorites")) {
						// Any group titled "Favorites", in any letter case, is treated as the
						// favorites group and gets the favorites constants instead of a real
						// playlist and group index.
						channelsInGroup = channelsLab.getFavoritesGroup().getChannels();
						selectedGroupIndex = Constants.GROUP_INDEX_FAVORITES;
						selectedGroupM3UIndex = Constants.M3U_INDEX_FAVORITES;
					} else {
						channelsInGroup = channelsLab.getGroupByIndex(selectedGroupM3UIndex, groupIndex).getChannels();
					}
					
					// channels in selected group
					mArrayObjectAdapterChannelsInGroup = new CustomArrayObjectAdapter(new ChannelTitleAndLogoRowPresenter(mContext));
					// A new adapter is made for each selection, and replaceAll loads the group's
					// channels into it.
					mArrayObjectAdapterChannelsInGroup.replaceAll(channelsInGroup);
					
					mItemBridgeAdapterChannelsInGroup = new ItemBridgeAdapter(mArrayObjectAdapterChannelsInGroup);
					
					rvChannelsInGroup.setLayoutManager(linearLayoutManagerChannelsInGroup);
					rvChannelsInGroup.setAdapter(mItemBridgeAdapterChannelsInGroup);
					// The channel list takes no focus; it moves only through the vertical-scroll
					// listener on the programme list.
					rvChannelsInGroup.setFocusable(false);
					rvChannelsInGroup.setFocusableInTouchMode(false);
					
					//programmes of selected group
					channelsProgrammeAdapter = new ChannelsProgrammeAdapter(mContext, channelsInGroup, mTimeTableStartHourInMs, mTimetableEndTimeInMs, scrollListener, GroupAndChannelSelectionDialogFragment.this);
					// One programme row per channel, all sharing the timetable window,
					// scrollListener for horizontal sync, and this fragment as listener.
					rvProgrammeOfChannels.setAdapter(channelsProgrammeAdapter);
				}
			}
		});
		
		rvTimes.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				
				// Every horizontal movement of the time header is repeated on the date header, so
				// both stay under the same time column.
				rvDates.scrollBy(dx, dy);
			}
		});
		
		//this makes channels and programme scroll vertically in sync
		rvProgrammeOfChannels.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				
				// Only the vertical delta is passed on, because the channel list scrolls
				// vertically only.
				rvChannelsInGroup.scrollBy(0, dy);
			}
		});
		
		// Runs once after the first layout to bring the starting channel into view and focus its
		// first programme, then removes itself.
		rvProgrammeOfChannels.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// getChildCount counts only attached rows; when the index is beyond them the list
				// is moved by 40dp per channel, e.g. index 12 at a density of 2.0 scrolls 960 px.
				if (frag.mChannelIndex > rvProgrammeOfChannels.getLayoutManager().getChildCount()) {
					rvProgrammeOfChannels.scrollBy(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, frag.mChannelIndex*40, mContext.getResources().getDisplayMetrics()));
				}
				
				// Programme views are tagged "rvPoC_<channel>_programme_<n>", so this finds
				// programme 0 of the starting channel, if it is attached.
				RelativeLayout rvPoC = rvProgrammeOfChannels.findViewWithTag("rvPoC_" + frag.mChannelIndex + "_programme_" + 0);
				if (rvPoC != null) {
					rvPoC.requestFocus();
				}
				
				rvProgrammeOfChannels.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
		
		Dialog dialog = new Dialog(getContext());
		dialog.setContentView(view);
		// A transparent window background plus MATCH_PARENT layout makes the dialog cover the
		// whole screen.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		return dialog;
	}
	
	//**************************UPDATE EPG OBJECTS
	private Calendar calendar;
	/**
	 * Hour of day, 0 to 23, that the current timetable starts at.
	 */
	private int startHourEPG;
	/**
	 * Millisecond bounds of the timetable handed to every programme adapter; recomputed only when
	 * the hour changes.
	 */
	private long mTimeTableStartHourInMs, mTimetableEndTimeInMs;
	TextView tvSeasonAndEpisodeNo;
	TextView tvDirector, tvActor, tvScriptWriter, tvComposer, tvProducer, tvPresenter,tvCommentator;
	TextView tvCountry, tvYear, tvCategory, tvRating, tvStarRating;
	
	/**
	 * Shared by every per-channel programme row: when one row scrolls, the time header and all
	 * other attached rows scroll by the same amount.
	 */
	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView rv, int dx, int dy) {
			super.onScrolled(rv, dx, dy);
			
			// Scrolling the time header also triggers its own listener, which scrolls the date
			// header, so one row movement moves both headers.
			rvTimes.scrollBy(dx, dy);
			
			scrollAllRecyclerView(rv, dx, dy);
		}
		
		//scroll synchronization
		private void scrollAllRecyclerView(RecyclerView recyclerView, int dx, int dy) {
			// Each attached child is a PersistentFocusWrapper whose first child is the channel's
			// programme RecyclerView; the row that started the scroll is skipped.
			for (int i = 0; i < linearLayoutManagerProgrammeOfChannels.getChildCount(); i++) {
				RecyclerView rv = (RecyclerView) ((PersistentFocusWrapper) linearLayoutManagerProgrammeOfChannels.getChildAt(i)).getChildAt(0);
				if (rv != recyclerView) {
					scroll(rv, dx, dy);
				}
			}
		}
		
		private void scroll(RecyclerView recyclerView, int dx, int dy) {
			// The listener is taken off before the programmatic scroll and put back after, so that
			// scroll does not re-enter this listener and scroll all rows again.
			recyclerView.removeOnScrollListener(this);
			recyclerView.scrollBy(dx, dy);
			recyclerView.addOnScrollListener(this);
		}
	};
	
	/**
	 * Receives the local "update" broadcast while resumed and refreshes the clock, the time
	 * header, the programme rows and the focused programme.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Update date and time
			calendar = Calendar.getInstance();
			// calendar is reset to now and is also the value later checked for a change of hour.
			String time = Utilities.displayTimeInSelectedFormat(calendar.getTime(), UserData.getInstance(mContext).isDisplayTimeIn12HourClock());
			currentDateAndTime.setText(time);
			
			//update times timebars
			timesAdapter.updateAllTimeBlocks(Utilities.createTimeBlocks());
			// The time header is rebuilt from fresh time blocks and fully rebound.
			timesAdapter.notifyDataSetChanged();
			
			// The tag "rvPoC_<channel>" picks the programme RecyclerView of the focused channel;
			// the result is null when that row is not attached.
			RecyclerView rv = view.findViewWithTag("rvPoC_" + focusedProgrammeChannelIndex);
			// Start times and focus position captured before the rows change; 0 stands for unknown
			// throughout the focus restore.
			int start_utc_of_first_epg_of_the_current_channel_before_update;
			int focusedProgrammePosInLinearLayoutBeforeUpdate;
			int start_utc_of_focused_epg_of_the_current_channel_before_update;
			int start_utc_of_next_from_focused_epg_of_the_current_channel_before_update;
			
			if (rv != null) {
				ArrayList<Programme> currentProgrammeList = ((ProgrammeAdapter) (rv.getAdapter())).getProgrammeList();
				
				// The snapshot is taken only when the list and its first entry with a start time
				// exist.
				if (currentProgrammeList != null && currentProgrammeList.get(0) != null && currentProgrammeList.get(0).getStart_utc() != null) {
					start_utc_of_first_epg_of_the_current_channel_before_update = currentProgrammeList.get(0).getStart_utc();
					// focusedProgrammeIndexInLM is used directly as an index into the adapter's
					// programme list.
					start_utc_of_focused_epg_of_the_current_channel_before_update = currentProgrammeList.get(focusedProgrammeIndexInLM).getStart_utc();
					
					//get start_utc of prog. item next to focus if possible
					if (focusedProgrammeIndexInLM + 1 <= currentProgrammeList.size()-1 && currentProgrammeList.get(focusedProgrammeIndexInLM+1) != null) {
						// Taken only when a next item exists: with 5 programmes and index 4, 4 + 1
						// <= 4 fails and the value is 0.
						start_utc_of_next_from_focused_epg_of_the_current_channel_before_update = currentProgrammeList.get(focusedProgrammeIndexInLM+1).getStart_utc();
					} else {
						start_utc_of_next_from_focused_epg_of_the_current_channel_before_update = 0;
					}
				} else {
					start_utc_of_first_epg_of_the_current_channel_before_update = 0;
					start_utc_of_focused_epg_of_the_current_channel_before_update = 0;
					start_utc_of_next_from_focused_epg_of_the_current_channel_before_update = 0;
				}
				
				// Position of the focused programme view among the row's laid-out items.
				focusedProgrammePosInLinearLayoutBeforeUpdate = rv.getChildLayoutPosition(rv.getLayoutManager().getFocusedChild());
				
			} else {
				start_utc_of_first_epg_of_the_current_channel_before_update = 0;
				focusedProgrammePosInLinearLayoutBeforeUpdate = 0;
				start_utc_of_focused_epg_of_the_current_channel_before_update = 0;
				start_utc_of_next_from_focused_epg_of_the_current_channel_before_update = 0;
			}
			
			//if a new hour has started, rebuild the programme lists for the new timetable
			if (startHourEPG != calendar.get(Calendar.HOUR_OF_DAY)) {
				//new startHourEPG
				startHourEPG = calendar.get(Calendar.HOUR_OF_DAY);
				
				//adjust to 0 minutes, 0 seconds, 0 ms
				calendar.set(Calendar.MINUTE, 0);
				// Truncates the new time to the hour, e.g. 15:00:05 becomes 15:00:00.000, the new
				// left edge.
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				
				mTimeTableStartHourInMs = calendar.getTimeInMillis();
				
				//end timebar 76 hours from now, at minute 0
				Calendar endCalendar = Calendar.getInstance();
				// Same 76-hour right edge as onCreateDialog, measured from the current time.
				endCalendar.add(Calendar.HOUR_OF_DAY, 76);
				endCalendar.set(Calendar.MINUTE, 0);
				endCalendar.set(Calendar.SECOND, 0);
				endCalendar.set(Calendar.MILLISECOND, 0);
				
				mTimetableEndTimeInMs = endCalendar.getTime().getTime();
				
				channelsInGroup = channelsLab.getGroupByIndex(selectedGroupM3UIndex, selectedGroupIndex).getChannels();
				
				// getChildAt returns null past the attached rows, and those rows are skipped. The
				// attached row i is given the channel at its adapter position.
				for (int i = 0; i < rvProgrammeOfChannels.getLayoutManager().getItemCount(); i++) {
					//rv wrapper wrapping recyclerview
					PersistentFocusWrapper rvPoCWrapper = (PersistentFocusWrapper) rvProgrammeOfChannels.getLayoutManager().getChildAt(i);
					
					// Rows past the attached ones give null and are skipped; each attached row
					// gets a fresh ProgrammeAdapter for the new window, looked up by its adapter
					// position so it receives the right channel.
					if (rvPoCWrapper != null) {
						RecyclerView rvPoCChildRecyclerViews = (RecyclerView) rvPoCWrapper.getChildAt(0);
						int position = rvProgrammeOfChannels.getLayoutManager().getPosition(rvPoCWrapper);
						
						if (rvPoCChildRecyclerViews != null && channelsInGroup.get(position).getProgrammeListNext72Hours() != null) {
							rvPoCChildRecyclerViews.setAdapter(new ProgrammeAdapter(mContext, position, channelsInGroup.get(position), channelsInGroup.get(position).getProgrammeListNext72Hours(), mTimeTableStartHourInMs, mTimetableEndTimeInMs, GroupAndChannelSelectionDialogFragment.this));
						}
					}
				}
				
				//restore the focus near the programme that was focused before the update
				if (rv != null) {
					//wait until rv lays out its children first
					rv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						// Runs after rv has laid out its new children, so getChildAt refers to the
						// rebuilt programme views.
						@Override
						public void onGlobalLayout() {
							/* Past programmes may have been removed by the update, so the focus goes
							 * to the same programme as before where possible, or to the first one.
							 */
							if (((ProgrammeAdapter) rv.getAdapter()).getProgrammeAtPosition(0).getStart_utc() != start_utc_of_first_epg_of_the_current_channel_before_update) {
								//indicates epg has moved up
								if (focusedProgrammePosInLinearLayoutBeforeUpdate > 0) {
									// When the first start time changed and an earlier programme
									// was removed, focus moves one view left of the old position;
									// e.g. old position 3 focuses child 2, or child 0 if 2 is not
									// attached.
									if (rv.getLayoutManager().getChildAt(focusedProgrammePosInLinearLayoutBeforeUpdate-1) != null) {
										rv.getLayoutManager().getChildAt(focusedProgrammePosInLinearLayoutBeforeUpdate-1).requestFocus();
									} else {
										rv.getLayoutManager().getChildAt(0).requestFocus();
									}
								} else {
									rv.getLayoutManager().getChildAt(0).requestFocus();
								}
							//focus epg where it was
							} else if (rv.getLayoutManager().getChildAt(focusedProgrammePosInLinearLayoutBeforeUpdate) != null) {
								// When the list did not shift, focus returns to the same child
								// position if that view exists.
								rv.getLayoutManager().getChildAt(focusedProgrammePosInLinearLayoutBeforeUpdate).requestFocus();
							} else {
								// Last resort: scan the attached programmes for the start time
								// that was focused, and fall back to the first child.
								boolean isFocused = false;
								
								//attempt to focus the programme that was focused before
								for (int i = 0; i < rv.getLayoutManager().getChildCount(); i++) {
									RelativeLayout programmeLayout = (RelativeLayout) rv.getLayoutManager().getChildAt(i);
									
									int start_utc = 0;
									// Each programme view holds its start time in a hidden
									// TextView; "No EPG" views count as start time 0.
									String startUtcString = ((TextView) programmeLayout.findViewById(R.id.tv_programme_start_date_time_utc_invisible)).getText().toString();
									if (!startUtcString.equalsIgnoreCase("No EPG")) {
										start_utc = Integer.parseInt(startUtcString);
									}
									
									// The scan does not stop at a match, so if several views share
									// a start time the last one asks for focus.
									if (start_utc == start_utc_of_focused_epg_of_the_current_channel_before_update) {
										rv.getLayoutManager().getChildAt(i).requestFocus();
										isFocused = true;
									}
								}
								if (!isFocused) {
									rv.getLayoutManager().getChildAt(0).requestFocus();
								}
							}
							
							// Removed after one run so later layouts do not move focus again.
							rv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					});
				} else {
					// The focused channel row was not attached, so there is no focus to restore.
					Log.i(TAG, "***** rv NULL");
				}
			} else {
				//same hour: add padding programme to the end of each list
				for (int i = 0; i < rvProgrammeOfChannels.getLayoutManager().getItemCount(); i++) {
					//rv wrapper wrapping recyclerview
					PersistentFocusWrapper rvPoCWrapper = (PersistentFocusWrapper) rvProgrammeOfChannels.getLayoutManager().getChildAt(i);
					
					// Within the same hour the timetable window stays the same and each attached
					// row only gains a padding programme at the end.
					if (rvPoCWrapper != null) {
						RecyclerView rvPoCChildRecyclerViews = (RecyclerView) rvPoCWrapper.getChildAt(0);
						if (rvPoCChildRecyclerViews != null && channelsInGroup.get(i).getProgrammeListNext72Hours() != null) {
							ProgrammeAdapter programmeAdapter = (ProgrammeAdapter) rvPoCChildRecyclerViews.getAdapter();
							// addPaddingProgrammeToTheEnd changes the list and
							// notifyDataSetChanged rebinds the row to show it.
							programmeAdapter.addPaddingProgrammeToTheEnd();
							programmeAdapter.notifyDataSetChanged();
						}
					}
				}
				
				//keep the focus in the same spot, move to the next programme if the focused one has ended
				if (rv != null) {
					// Focus is adjusted only after rv lays out the padded list.
					rv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// If the old focus position is still within the attached children,
							// focus stays there or moves right by one; otherwise it is found again
							// by start time.
							if (focusedProgrammePosInLinearLayoutBeforeUpdate <= rv.getLayoutManager().getChildCount()) {
								RelativeLayout pastProgrammeLayout = null;
								RelativeLayout programmeLayoutToFocus;
								
								if (start_utc_of_next_from_focused_epg_of_the_current_channel_before_update != 0) {
									// Start times are Unix seconds, so * 1000L compares them with
									// milliseconds; once the next programme's start is in the
									// past, the focused one has ended.
									if (start_utc_of_next_from_focused_epg_of_the_current_channel_before_update * 1000L < System.currentTimeMillis()) {
										//focused programme has ended, focus the next one
										programmeLayoutToFocus = (RelativeLayout) rv.getLayoutManager().getChildAt(focusedProgrammePosInLinearLayoutBeforeUpdate + 1);
										// The programme that has ended is grayed and made
										// non-focusable before focus moves to the following one.
										pastProgrammeLayout = (RelativeLayout) rv.getLayoutManager().getChildAt(focusedProgrammePosInLinearLayoutBeforeUpdate);
									} else {
										programmeLayoutToFocus = (RelativeLayout) rv.getLayoutManager().getChildAt(focusedProgrammePosInLinearLayoutBeforeUpdate);
									}
								} else {
									programmeLayoutToFocus = (RelativeLayout) rv.getLayoutManager().getChildAt(focusedProgrammePosInLinearLayoutBeforeUpdate);
								}
								
								// Nothing changes when the target view is not attached.
								if (programmeLayoutToFocus != null) {
									if (pastProgrammeLayout != null) {
										pastProgrammeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.lb_playback_background_progress_color));
										pastProgrammeLayout.setFocusable(false);
										pastProgrammeLayout.setFocusableInTouchMode(false);
									}
									programmeLayoutToFocus.requestFocus();
								}
							} else {
								// The start time is read from the adapter's list at the stored
								// index and matched against each attached view's hidden start-time
								// text.
								int start_utc_of_focused_epg = ((ProgrammeAdapter) rv.getAdapter()).getProgrammeList().get(focusedProgrammeIndexInLM).getStart_utc();
								
								for (int i = 0; i < rv.getLayoutManager().getChildCount(); i++) {
									RelativeLayout programmeLayout = (RelativeLayout) rv.getLayoutManager().getChildAt(i);
									
									int start_utc = 0;
									String startUtcString = ((TextView) programmeLayout.findViewById(R.id.tv_programme_start_date_time_utc_invisible)).getText().toString();
									if (!startUtcString.equalsIgnoreCase("No EPG")) {
										start_utc = Integer.parseInt(startUtcString);
									}
									
									if (start_utc == start_utc_of_focused_epg) {
										rv.getLayoutManager().getChildAt(i).requestFocus();
									}
								}
							}
							
							// One-shot, as in the hour-change branch.
							rv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					});
				}
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		
		Log.i(TAG, "registering receiver in onResume");
		// The receiver gets "update" broadcasts only between onResume and onPause.
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter("update"));
	}
	
	/**
	 * Unregistering here pairs with the registration in onResume, so no "update" broadcast reaches
	 * the views while paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		Log.i(TAG, "unregistering receiver in onPause");
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
	}
	
	//UserActionEPGListener
	@Override
	public void onReceivedChannelChangeRequest(int channelIndex) {
		Log.i(TAG, "onReceivedChannelChangeRequest");
		// A change request for the channel already playing, in the same playlist and group, is
		// ignored.
		if (mChannelIndex != channelIndex || selectedGroupIndex != mGroupIndex || selectedGroupM3UIndex != m3uIndex) {
			//switch the playback in BKD_PlayerVideoFragment to the selected channel
			
			dismiss();
			
			// The player fragment is found by its tag and cast; the code requires it to exist with
			// that tag.
			BKD_PlayerVideoFragment fragment = (BKD_PlayerVideoFragment) getActivity().getSupportFragmentManager().findFragmentByTag("playbackvideofragment");
			
			//pause playing video
			fragment.playerAdapter.pause();
			
			// Flag on the player fragment marking that the change came from this dialog.
			fragment.isKeyPressFromDialogFragment = true;
			
			selectedChannelIndex = channelIndex;
			
			// channelIndex indexes into the group selected in the grid, which may differ from the
			// group that was playing.
			Channel channel = channelsLab.getGroupByIndex(selectedGroupM3UIndex, selectedGroupIndex).getChannels().get(selectedChannelIndex);
			
			//fragment's objects
			//set playback source uri of new channel to play
			fragment.playerAdapter.setDataSource(Uri.parse(channel.getStreamUrl()));
			fragment.mTransportControlGlue.playWhenPrepared();
			
			// The player fragment, the activity and the channel EPG fragment below all get the
			// same playlist, group and channel indices so they agree on what is playing.
			fragment.mIndexOfM3U = selectedGroupM3UIndex;
			fragment.mGroupIndex = selectedGroupIndex;
			fragment.mGroupTitle = channel.getGroupTitle();
			fragment.mChannelIndexInGroup = selectedChannelIndex;
			
			//activity objects
			((PlaybackActivity) getActivity()).mGroupTitle = channel.getGroupTitle();
			((PlaybackActivity) getActivity()).mIndexOfM3U = selectedGroupM3UIndex;
			((PlaybackActivity) getActivity()).mGroupIndex = selectedGroupIndex;
			((PlaybackActivity) getActivity()).mChannelIndexInGroup = selectedChannelIndex;
			
			//BKD_ChannelEPGFragment
			fragment.getBKD_ChannelEPGFragment().mIndexOfM3U = selectedGroupM3UIndex;
			fragment.getBKD_ChannelEPGFragment().mGroupIndex = selectedGroupIndex;
			fragment.getBKD_ChannelEPGFragment().mGroupTitle = channelsLab.getGroupByIndex(selectedGroupM3UIndex, selectedGroupIndex).getTitle();
			// After the indices are stored, the EPG fragment's grid is moved to the new channel
			// and updateMe refreshes its display.
			fragment.getBKD_ChannelEPGFragment().mChannelIndexInGroup = selectedChannelIndex;
			//put focus on same hgv position
			fragment.getBKD_ChannelEPGFragment().mHGV.setSelectedPosition(selectedChannelIndex);
			
			//update epg display
			fragment.getBKD_ChannelEPGFragment().updateMe();
		}
	}
	
	/**
	 * Auto-switch marking is only logged here.
	 */
	@Override
	public void onChannelMarkedForAutoSwitch(int position) {
		Log.i(TAG, "onChannelMarkedForAutoSwitch");
	}
	
	@Override
	public void onFocusedOnAProgramme(int programmeFocusIndexInLinearLayout, int channelIndexOfItem, int programmeStartUTC) {
		// Stored for the update receiver, which uses them to locate and refocus this programme
		// after rows are rebuilt.
		focusedProgrammeIndexInLM = programmeFocusIndexInLinearLayout;
		focusedProgrammeChannelIndex = channelIndexOfItem;
		
		updateProgrammeInfoBar(focusedProgrammeChannelIndex, programmeStartUTC);
	}
	
	//currently selected channel in GroupAndChannel Dialog
	private void updateProgrammeInfoBar(int channelIndexInGroup, int programmeStartUTC) {
		// Every info-bar field is cleared first, so nothing from the previous programme remains
		// when a field is not filled below.
		Programme programme = null;
		
		programmeImage.setImageBitmap(null);
		focusedChannelName.setText(null);
		focusedProgrammeTitle.setText(null);
		focusedProgrammeDescription.setText(null);
		
		tvSeasonAndEpisodeNo.setText(null);
		
		tvDirector.setText(null);
		tvActor.setText(null);
		tvScriptWriter.setText(null);
		tvComposer.setText(null);
		tvProducer.setText(null);
		tvPresenter.setText(null);
		tvCommentator.setText(null);
		
		tvCountry.setText(null);
		tvYear.setText(null);
		tvCategory.setText(null);
		tvRating.setText(null);
		tvStarRating.setText(null);
		
		// channelIndexInGroup indexes the channel list of the group currently shown.
		Channel channel = channelsInGroup.get(channelIndexInGroup);
		
		if (channel != null) {
			if (channel.getProgrammeListNext72Hours() != null) {
				focusedChannelName.setText(channel.getTvgName() + " - ");
				
				// Linear scan for the first programme whose start time equals the one reported by
				// the focused view.
				for (int i = 0; i < channel.getProgrammeListNext72Hours().size(); i++) {
					Programme pg = channel.getProgrammeListNext72Hours().get(i);
					
					//start_utc is a Unix time in seconds, multiplied by 1000 wherever milliseconds are needed
					if (pg.getStart_utc() == programmeStartUTC) {
						programme = pg;
						break;
					}
				}
				
				if (programme != null) {
					// Playing means start <= now < stop, both converted from seconds to
					// milliseconds.
					if ((programme.getStart_utc()*1000L <= System.currentTimeMillis() && programme.getStop_utc()*1000L > System.currentTimeMillis())) {
						//the programme is currently playing
						
						long totalProgrammeTime = programme.getStop_utc()*1000L - programme.getStart_utc()*1000L;
						//this will be in miliseconds
						
						//then the time elapsed since the programme started is just in miliseconds:
						long timeElapsedSinceTheProgrammeStarted = System.currentTimeMillis() - programme.getStart_utc()*1000L;
						
						//and the remaining time till the end of the programme now, at this moment... is:
						long timeRemainingUntilTheProgrammeIsOver = totalProgrammeTime - timeElapsedSinceTheProgrammeStarted;
						
						//formatted as hours:minutes
						// Minutes are taken modulo 60, so 90 minutes is shown as "01:30".
						String timeRemainingInSexagesimalFormat = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toHours(timeRemainingUntilTheProgrammeIsOver), TimeUnit.MILLISECONDS.toMinutes(timeRemainingUntilTheProgrammeIsOver) % TimeUnit.HOURS.toMinutes(1));
						
						//this will return something like "Time left: 00:15" meaning exactly 15 minutes remain till the end of the programme.
						progressBar.setVisibility(View.VISIBLE);
						// Percent elapsed: a 60-minute programme 15 minutes in gives 15 / 60 * 100
						// = 25.
						progressBar.setProgress((int) (((float) timeElapsedSinceTheProgrammeStarted/(float) totalProgrammeTime)*100f));
						timeLeft.setVisibility(View.VISIBLE);
						timeLeft.setText("Time left: " + timeRemainingInSexagesimalFormat);
					} else {
						//programme is not currently playing
						
						long totalProgrammeTime = programme.getStop_utc()*1000L - programme.getStart_utc()*1000L;
						// For a programme not yet started, elapsed time is negative, so the
						// progress value is negative too.
						long timeElapsedSinceTheProgrammeStarted = System.currentTimeMillis() - programme.getStart_utc()*1000L;
						long millisecondsFromNowTillItStarts = programme.getStart_utc()*1000L - System.currentTimeMillis();
						// Hours and minutes until the start, e.g. 95 minutes gives "01:35".
						String timeRemainingUntilTheProgrammeStartsInSexagesimalFormat = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisecondsFromNowTillItStarts), TimeUnit.MILLISECONDS.toMinutes(millisecondsFromNowTillItStarts) % TimeUnit.HOURS.toMinutes(1));
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setProgress((int) (((float) timeElapsedSinceTheProgrammeStarted/(float) totalProgrammeTime)*100f));
						timeLeft.setVisibility(View.VISIBLE);
						
						timeLeft.setText("Starts in " + timeRemainingUntilTheProgrammeStartsInSexagesimalFormat);
					}
					
					// Only the first title entry is shown.
					focusedProgrammeTitle.setText(programme.getTitle().get(0));
					
					focusedProgrammeDescription.setText(programme.getDesc());
					
					// Programme artwork is loaded asynchronously when present, otherwise the
					// channel logo; the bitmap is set once Glide delivers it.
					if (programme.getIcon() != null) {
						Glide.with(mContext)
								.asBitmap()
								.load(programme.getIcon())
								.into(new SimpleTarget<Bitmap>() {
									@Override
									public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
										programmeImage.setImageBitmap(resource);
									}
								});
					} else {
						Glide.with(mContext)
								.asBitmap()
								.load(channel.getTvgLogo())
								.into(new SimpleTarget<Bitmap>() {
									@Override
									public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
										programmeImage.setImageBitmap(resource);
									}
								});
					}
					
					// Episode text comes from Utilities.parseSeasonAndEpisode, and the view is
					// hidden when the programme has no episode number.
					if (programme.getEpisode_num() != null) {
						tvSeasonAndEpisodeNo.setVisibility(View.VISIBLE);
						
						tvSeasonAndEpisodeNo.setText(Utilities.parseSeasonAndEpisode(programme.getEpisode_num()));
					} else {
						tvSeasonAndEpisodeNo.setVisibility(View.GONE);
					}
					
					
					// Each credit role is shown as "Role: a, b, c", built by appending; e.g.
					// directors [A, B] gives "Director: A, B". A null list hides the view; an
					// empty list leaves it visible with the cleared text. Without credits, the
					// views keep their earlier visibility but with empty text.
					if (programme.getCredits() != null) {
						if (programme.getCredits().getDirector() != null) {
							tvDirector.setVisibility(View.VISIBLE);
							
							for (int i=0; i<programme.getCredits().getDirector().size(); i++) {
								if (i==0) {
									tvDirector.setText("Director: " + programme.getCredits().getDirector().get(0));
								} else {
									tvDirector.setText(tvDirector.getText() + ", " + programme.getCredits().getDirector().get(i));
								}
							}
						} else {
							tvDirector.setVisibility(View.GONE);
						}
						
						// Actor names are joined the same way as directors.
						if (programme.getCredits().getActor() != null) {
							tvActor.setVisibility(View.VISIBLE);
							
							for (int i=0; i<programme.getCredits().getActor().size(); i++) {
								if (i==0) {
									tvActor.setText("Actor: " + programme.getCredits().getActor().get(0));
								} else {
									tvActor.setText(tvActor.getText() + ", " + programme.getCredits().getActor().get(i));
								}
							}
						} else {
							tvActor.setVisibility(View.GONE);
						}
						
						// Script writers, composers, producers, presenters and commentators below
						// follow the same pattern, each with its own label.
						if (programme.getCredits().getScript_writer() != null) {
							tvScriptWriter.setVisibility(View.VISIBLE);
							
							for (int i=0; i<programme.getCredits().getScript_writer().size(); i++) {
								if (i==0) {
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
							
							for (int i=0; i<programme.getCredits().getComposer().size(); i++) {
								if (i==0) {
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
							
							for (int i=0; i<programme.getCredits().getProducer().size(); i++) {
								if (i==0) {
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
							
							for (int i=0; i<programme.getCredits().getPresenter().size(); i++) {
								if (i==0) {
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
							
							for (int i=0; i<programme.getCredits().getCommentator().size(); i++) {
								if (i==0) {
									tvCommentator.setText("Commentator: " + programme.getCredits().getCommentator().get(0));
								} else {
									tvCommentator.setText(tvCommentator.getText() + ", " + programme.getCredits().getCommentator().get(i));
								}
							}
						} else {
							tvCommentator.setVisibility(View.GONE);
						}
					}
				} else {
					// No programme matched the reported start time, so the timing views are hidden
					// and a no-data title is shown.
					progressBar.setVisibility(View.INVISIBLE);
					timeLeft.setVisibility(View.INVISIBLE);
					//currently selected channel dialog
					focusedChannelName.setText(channel.getTvgName() + " - ");
					//programme in focus
					focusedProgrammeTitle.setText("No EPG data available");
				}
			} else {
				// The channel has no programme list at all, which is handled like an unmatched
				// programme.
				progressBar.setVisibility(View.INVISIBLE);
				timeLeft.setVisibility(View.INVISIBLE);
				//currently selected channel dialog
				focusedChannelName.setText(channel.getTvgName() + " - ");
				//programme in focus
				focusedProgrammeTitle.setText("No EPG data available");
			}
		}
	}
	
	/**
	 * Group focus needs no action here; the grid's selection listener handles group changes.
	 */
	@Override
	public void onFocusedOnAGroup(int groupIndex) {
	
	}
}
