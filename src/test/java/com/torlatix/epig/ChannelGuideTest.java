package com.torlatix.epig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.VerticalGridView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The channel guide, from a long press of CENTER in PlaybackActivity. The screen is a TV's
 * (960x540 dp): on Robolectric's default phone width the guide's programme column has no room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class ChannelGuideTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset("DEMO1234");
    }

    /** Opens a group row, clicks the card at position and starts the playback the click asks for. */
    static PlaybackActivity play(int row, int position, int cards) throws Exception {
        EPiGGridFragment page = BrowseTest.openRow(BrowseTest.openBrowse(), row);
        VerticalGridView grid = BrowseTest.grid(page);
        TestApp.waitUntil(() -> grid.getChildCount() == cards);
        grid.setSelectedPosition(position);
        BrowseTest.card(grid, position).performClick();
        return TestApp.startNext(PlaybackActivity.class);
    }

    /** A long press of CENTER as Android sends it: a down, then its repeat flagged FLAG_LONG_PRESS. */
    static Dialog longPressCenter(PlaybackActivity activity) throws Exception {
        long now = SystemClock.uptimeMillis();
        KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0);
        activity.dispatchKeyEvent(down);
        activity.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, now + 500, 1, KeyEvent.FLAG_LONG_PRESS));
        TestApp.waitUntil(() -> guide(activity) != null && guide(activity).getDialog() != null
                && guide(activity).getDialog().isShowing());
        Dialog dialog = guide(activity).getDialog();
        RecyclerView programmes = dialog.findViewById(R.id.rv_channels_programme);
        TestApp.waitUntil(() -> programmes.getChildCount() > 0 && programmes.findFocus() != null);
        return dialog;
    }

    static GroupAndChannelSelectionDialogFragment guide(PlaybackActivity activity) {
        return (GroupAndChannelSelectionDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("groupandchannelselectiondialogfragment");
    }

    /**
     * A remote key pressed while the guide is up: the down goes to the guide's window, and so does the
     * up, unless the down closed the guide; Android then gives the up to the activity.
     */
    static void press(Dialog dialog, int keyCode) throws Exception {
        key(dialog.getWindow(), KeyEvent.ACTION_DOWN, keyCode);
        key(dialog.isShowing() ? dialog.getWindow() : dialog.getOwnerActivity().getWindow(), KeyEvent.ACTION_UP, keyCode);
    }

    /**
     * One key event into a window's input pipeline (ViewRootImpl), which also moves focus on arrow
     * keys. The window manager gives a shown window focus; Robolectric does not, so that is done first.
     */
    static void key(Window window, int action, int keyCode) throws Exception {
        Object root = window.getDecorView().getViewRootImpl();
        if (!window.getDecorView().hasWindowFocus()) {
            root.getClass().getMethod("windowFocusChanged", boolean.class).invoke(root, true);
        }
        root.getClass().getMethod("dispatchInputEvent", android.view.InputEvent.class)
                .invoke(root, new KeyEvent(action, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the playing channel's programme: LEFT to the groups, DOWN as often as asked, to a group of two channels. */
    static RecyclerView openGroup(Dialog dialog, int downs, String channels) throws Exception {
        press(dialog, KeyEvent.KEYCODE_DPAD_LEFT);
        for (int i = 0; i < downs; i++) {
            press(dialog, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        RecyclerView programmes = dialog.findViewById(R.id.rv_channels_programme);
        TestApp.waitUntil(() -> TestApp.texts(dialog.findViewById(R.id.rv_channels_in_group)).equals(channels)
                && programmes.getChildCount() == 2);
        return programmes;
    }

    static String shown(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    static int dp(Dialog dialog, int dp) {
        return Math.round(dp * dialog.getContext().getResources().getDisplayMetrics().density);
    }

    @Test
    public void guideShowsGroupsChannelsProgrammesAndCenterSwitchesToTheFocusedChannel() throws Exception {
        PlaybackActivity activity = play(1, 0, 3);
        TestApp.waitUntil(() -> TestApp.server.requests().contains("/stream/news1.m3u8"));

        String hourOpened = new SimpleDateFormat("HH").format(new Date()) + ":00\n";
        Dialog dialog = longPressCenter(activity);
        VerticalGridView groups = dialog.findViewById(R.id.vgv_groups);
        RecyclerView channels = dialog.findViewById(R.id.rv_channels_in_group);
        RecyclerView programmes = dialog.findViewById(R.id.rv_channels_programme);
        RecyclerView times = dialog.findViewById(R.id.rv_times);
        TestApp.waitUntil(() -> programmes.getChildCount() == 3);

        // Groups of both playlists (title and playlist index), the playing group selected.
        assertEquals("All\n0\nNews\n0\nSports\n0\nMovies\n0\nAll\n1\nKids\n1\nMusic\n1\n", TestApp.texts(groups));
        assertEquals(1, groups.getSelectedPosition());
        assertEquals("News One\nNews Two\nNews Three\n", TestApp.texts(channels));
        assertEquals(76, times.getAdapter().getItemCount());
        assertEquals(76, ((RecyclerView) dialog.findViewById(R.id.rv_dates)).getAdapter().getItemCount());
        // The time row starts at the full hour the guide opened in, or the next one if it opened across the hour.
        String firstTime = TestApp.texts(times.getChildAt(0));
        assertTrue(firstTime, firstTime.equals(hourOpened)
                || firstTime.equals(new SimpleDateFormat("HH").format(new Date()) + ":00\n"));
        String firstRow = TestApp.texts(programmes.getChildAt(0));
        assertTrue(firstRow, firstRow.startsWith("Morning News\n") && firstRow.contains("Headline Update\n"));
        // 5 dp a minute: the 30-minute "Headline Update" cell is 150 dp wide.
        assertEquals(dp(dialog, 150), programmes.findViewWithTag("rvPoC_0_programme_1").getWidth());

        // The playing channel's current programme has the focus; the info bar shows it.
        assertTrue(programmes.findViewWithTag("rvPoC_0_programme_0").hasFocus());
        assertEquals("News One - ", shown(dialog, R.id.focused_channel_name_epg));
        assertEquals("Morning News", shown(dialog, R.id.focused_programme_title_epg));
        assertEquals("The latest headlines from around the world, with weather and sport.",
                shown(dialog, R.id.focused_programme_description_epg));
        assertTrue(shown(dialog, R.id.time_left_epg).matches("Time left: 00:\\d\\d"));
        assertEquals("Season 1 Episode 5", shown(dialog, R.id.tvSeasonAndEpisodeNo_epg));
        assertEquals("Director: Jane Director", shown(dialog, R.id.tvDirector_epg));
        assertEquals("Actor: Alex Anchor, Sam Reporter", shown(dialog, R.id.tvActor_epg));

        // The 30 s refresh (the same local "update" broadcast ChannelsLab's timer sends) keeps the focus.
        LocalBroadcastManager.getInstance(TestApp.context()).sendBroadcast(new Intent("update"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(programmes.findViewWithTag("rvPoC_0_programme_0").hasFocus());

        // DOWN to News Two's current programme ("Breakfast Brief" or "Market Watch", by the half
        // hour), then CENTER: News Two plays and the guide closes.
        press(dialog, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(programmes.findViewWithTag("rvPoC_1_programme_0").hasFocus());
        assertEquals("News Two - ", shown(dialog, R.id.focused_channel_name_epg));
        assertTrue(shown(dialog, R.id.focused_programme_title_epg).matches("Breakfast Brief|Market Watch"));
        press(dialog, KeyEvent.KEYCODE_DPAD_CENTER);

        TestApp.waitUntil(() -> TestApp.server.requests().contains("/stream/news2.m3u8"));
        TestApp.waitUntil(() -> guide(activity) == null);
        assertEquals(1, activity.mChannelIndexInGroup);
    }

    @Test
    public void favouritesComeFirstAChannelWithoutGuideSaysSoAndFavouritesPlayFromTheGuide() throws Exception {
        UserData.getInstance(TestApp.context()).addToFavorites(new FavoriteChannel("News Two", 102, 1, 0));
        // Rows now start with Favorites and a divider: Movies is row 5.
        PlaybackActivity activity = play(5, 0, 2);
        TestApp.waitUntil(() -> TestApp.server.requests().contains("/stream/movie1.ts"));

        Dialog dialog = longPressCenter(activity);
        VerticalGridView groups = dialog.findViewById(R.id.vgv_groups);
        RecyclerView channels = dialog.findViewById(R.id.rv_channels_in_group);
        RecyclerView programmes = dialog.findViewById(R.id.rv_channels_programme);
        TestApp.waitUntil(() -> programmes.getChildCount() == 2);
        assertTrue(TestApp.texts(groups).startsWith("Favorites\n"));
        assertEquals(4, groups.getSelectedPosition());

        // Movie Two has no guide: its row is one "No EPG data available" cell, and so is the info bar.
        assertEquals("No EPG data available\n", TestApp.texts(programmes.getChildAt(1)));
        press(dialog, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(programmes.findViewWithTag("rvPoC_1_programme_0").hasFocus());
        assertEquals("Movie Two - ", shown(dialog, R.id.focused_channel_name_epg));
        assertEquals("No EPG data available", shown(dialog, R.id.focused_programme_title_epg));

        // LEFT to the groups, UP to Favorites: its channel is listed; RIGHT and CENTER play it.
        press(dialog, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(groups.hasFocus());
        for (int i = 0; i < 4; i++) {
            press(dialog, KeyEvent.KEYCODE_DPAD_UP);
        }
        assertEquals(0, groups.getSelectedPosition());
        TestApp.waitUntil(() -> TestApp.texts(channels).equals("News Two\n") && programmes.getChildCount() == 1);
        press(dialog, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(programmes.findViewWithTag("rvPoC_0_programme_0").hasFocus());
        press(dialog, KeyEvent.KEYCODE_DPAD_CENTER);

        TestApp.waitUntil(() -> TestApp.server.requests().contains("/stream/news2.m3u8"));
        TestApp.waitUntil(() -> guide(activity) == null);
        assertEquals(Constants.M3U_INDEX_FAVORITES, activity.mIndexOfM3U);
    }

    @Test
    public void centerOnAChannelOfTheSecondPlaylistAtTheSamePositionsSwitchesToIt() throws Exception {
        PlaybackActivity activity = play(1, 0, 3); // News One: first playlist, group 1, channel 0
        TestApp.waitUntil(() -> TestApp.server.requests().contains("/stream/news1.m3u8"));

        Dialog dialog = longPressCenter(activity);
        RecyclerView programmes = openGroup(dialog, 4, "Kids One\nKids Two\n"); // second playlist, group 1
        // Both Kids rows begin at the time row's left edge at any minute: RIGHT lands on Kids Two's
        // row, UP on Kids One's current programme.
        press(dialog, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(dialog, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(programmes.findViewWithTag("rvPoC_0_programme_0").hasFocus());
        press(dialog, KeyEvent.KEYCODE_DPAD_CENTER);
        TestApp.waitUntil(() -> TestApp.server.requests().contains("/stream/kids1.m3u8"));
        assertEquals(1, activity.mIndexOfM3U);
    }

    @Test
    public void leftAfterTheGuideSwitchedGroupsShowsTheOldGroupInTheEpgBar() throws Exception {
        PlaybackActivity activity = play(1, 0, 3); // News One
        TestApp.waitUntil(() -> TestApp.server.requests().contains("/stream/news1.m3u8"));
        Dialog dialog = longPressCenter(activity);
        RecyclerView programmes = openGroup(dialog, 1, "Sports One\nSports Two\n");
        // RIGHT lands on Sports Two's row, beside Sports in the group list; UP to Sports One's current programme.
        press(dialog, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(dialog, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(programmes.findViewWithTag("rvPoC_0_programme_0").hasFocus());
        press(dialog, KeyEvent.KEYCODE_DPAD_CENTER);
        PlaybackTest.waitForStream("sports1");

        // The guide's CENTER gave the player's window focus, so remote keys now reach it.
        PlaybackTest.press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        PlaybackTest.waitForStream("news1");
        PlaybackTest.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);

        HorizontalGridView bar = activity.frag.getBKD_ChannelEPGFragment().mHGV;
        TestApp.waitUntil(() -> bar.getChildCount() > 0);
        assertEquals(3, bar.getAdapter().getItemCount());
        assertEquals("News One", PlaybackTest.shown(PlaybackTest.selectedChannel(bar), R.id.currently_playing_channel_name));
    }

    @Test
    public void aChannelRowReboundToAChannelWithoutLogoShowsNoLogo() throws Exception {
        ChannelTitleAndLogoRowPresenter presenter = new ChannelTitleAndLogoRowPresenter(TestApp.context());
        ChannelTitleAndLogoRowPresenter.ViewHolder row = presenter.onCreateViewHolder(new FrameLayout(TestApp.context()));
        Channel withLogo = new Channel();
        withLogo.setTvgName("News One");
        withLogo.setTvgLogo(TestApp.server.baseUrl() + "/logo/news1.png");
        presenter.onBindViewHolder(row, withLogo);
        TestApp.waitUntil(() -> row.mChannelLogo.getDrawable() != null);

        Channel withoutLogo = new Channel();
        withoutLogo.setTvgName("Movie Two");
        presenter.onBindViewHolder(row, withoutLogo);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(row.mChannelLogo.getDrawable());
    }

    @Test
    public void programmesThatEndedWhileTheGuideWasOpenStayGreyAndTheFirstKeepsItsTitle() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        List<Programme> programmes = new ArrayList<>();
        programmes.add(RulesTest.programme("ended first", now - 7200, now - 3600));
        programmes.add(RulesTest.programme("ended next", now - 3600, now - 60));
        programmes.add(RulesTest.programme("on now", now - 60, now + 3600));
        long timetableStart = (now - 7200) / 3600 * 3600 * 1000;
        ProgrammeAdapter adapter = new ProgrammeAdapter(TestApp.context(), 0, new Channel(), programmes,
                timetableStart, timetableStart + 76 * 3600 * 1000L, null); // adds the filler, position 3
        ProgrammeAdapter.ViewHolder cell = adapter.onCreateViewHolder(new FrameLayout(TestApp.context()), 0);

        adapter.onBindViewHolder(cell, 1);
        assertFalse(cell.itemView.isFocusable());

        // The cell, last used for the filler, is used again for the first programme.
        adapter.onBindViewHolder(cell, 3);
        adapter.onBindViewHolder(cell, 0);
        assertEquals(View.VISIBLE, cell.itemView.findViewById(R.id.tv_programme_title).getVisibility());
        assertEquals(View.VISIBLE, cell.itemView.findViewById(R.id.tv_programme_start_date_time_utc).getVisibility());
    }
}
