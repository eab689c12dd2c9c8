package com.torlatix.epig;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.VerticalGridView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Playing, remote keys, the EPG bar and auto-switching: a card of a group grid is clicked,
 * then the PlaybackActivity the app starts is driven with remote keys as Android delivers them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private ActivityController<MainActivity> launcher;
    private ActivityController<PlaybackActivity> player;

    @Before
    public void setUp() throws Exception {
        TestApp.reset("DEMO1234");
    }

    /**
     * Opens a group row of the launcher's browse screen, clicks the card at the position through the
     * grid's click path and starts the PlaybackActivity the app asks for. The launcher's screen is
     * kept (BrowseTest.openBrowse does not hand out its controller) so that it can be paused and
     * stopped while playback covers it, and resumed after playback is left, as Android does.
     */
    PlaybackActivity play(int row, int position) throws InterruptedException {
        if (launcher == null) {
            launcher = Robolectric.buildActivity(MainActivity.class).setup();
        }
        MainFragment browse = (MainFragment) launcher.get().getFragmentManager().findFragmentById(R.id.main_browse_fragment);
        TestApp.waitUntil(() -> browse.getAdapter() != null);
        VerticalGridView grid = BrowseTest.grid(BrowseTest.openRow(browse, row));
        TestApp.waitUntil(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.setSelectedPosition(position);
        TestApp.waitUntil(() -> grid.getSelectedPosition() == position);
        BrowseTest.card(grid, position).performClick();
        launcher.pause();
        PlaybackActivity activity = startPlayer();
        launcher.stop();
        return activity;
    }

    /** Starts the PlaybackActivity the app asked for last; its window gets the focus, as on screen. */
    PlaybackActivity startPlayer() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), intent.getComponent().getClassName());
        player = Robolectric.buildActivity(PlaybackActivity.class, intent).setup().windowFocusChanged(true);
        return player.get();
    }

    /** Android destroys an activity that has finished. */
    void destroyFinishedPlayer() {
        assertTrue(player.get().isFinishing());
        player.pause().stop().destroy();
    }

    /** A remote key press, through the window's input queue: focused views first, then the activity. */
    static void press(PlaybackActivity activity, int keyCode) {
        long now = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(
                new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        activity.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(
                new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** Waits until the last stream the stand-in was asked for is the named channel's. */
    static void waitForStream(String name) throws InterruptedException {
        TestApp.waitUntil(() -> {
            List<String> requests = TestApp.server.requests();
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).startsWith("/stream/")) {
                    return requests.get(i).startsWith("/stream/" + name);
                }
            }
            return false;
        });
    }

    /** The spinner ProgressBarManager adds to the player fragment's root view. */
    static boolean spinnerShown(PlaybackActivity activity) {
        ViewGroup root = (ViewGroup) activity.frag.getView();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof ProgressBar && root.getChildAt(i).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    static int previousChannel() {
        return UserData.getInstance(TestApp.context()).getPreviouslyWatchedChannel().getChannelIndexInGroup();
    }

    /** The EPG bar's item of the selected channel. */
    static View selectedChannel(HorizontalGridView channels) {
        return channels.findViewHolderForAdapterPosition(channels.getSelectedPosition()).itemView;
    }

    static View programme(View channel, int position) {
        return ((VerticalGridView) channel.findViewById(R.id.vgv_epg_24_hours)).findViewHolderForAdapterPosition(position).itemView;
    }

    static String shown(View parent, int id) {
        TextView view = parent.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @Test
    public void clickedCardPlaysItsStreamThroughHlsOrProgressiveAndBufferingShowsTheSpinner() throws Exception {
        PlaybackActivity news = play(1, 0);
        // An .m3u8 is read as an HLS playlist: its segment is asked for next.
        TestApp.waitUntil(() -> TestApp.server.requests().contains("/stream/news1/seg0.ts"));
        assertTrue(TestApp.server.requests().contains("/stream/news1.m3u8"));
        // No decoder exists here, so the player keeps buffering; the spinner comes after 500 ms.
        assertFalse(spinnerShown(news));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(spinnerShown(news));
        // A Smooth Streaming URL is read progressively too.
        news.frag.playerAdapter.setDataSource(Uri.parse(TestApp.server.baseUrl() + "/stream/news1.ism"));
        TestApp.waitUntil(() -> TestApp.server.requests().contains("/stream/news1.ism"));

        // Back to the browse screen, then Movie One of the Movies row: its .ts is read progressively.
        press(news, KeyEvent.KEYCODE_BACK);
        destroyFinishedPlayer();
        launcher.restart().resume();
        play(3, 0);
        TestApp.waitUntil(() -> TestApp.server.requests().contains("/stream/movie1.ts"));
    }

    @Test
    public void upDownSwitchWithinTheGroupLeftReturnsBackHidesTheBarThenLeaves() throws Exception {
        PlaybackActivity activity = play(1, 0); // News One, News Two, News Three
        waitForStream("news1");

        // UP: the next channel of the group; at the last one it stays.
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        waitForStream("news2");
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        waitForStream("news3");
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(2, activity.mChannelIndexInGroup);

        // DOWN: the previous one; at the first it stays.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        waitForStream("news2");
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        waitForStream("news1");
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0, activity.mChannelIndexInGroup);
        assertEquals(1, previousChannel());

        // LEFT: back to the channel watched before (News Two), which makes News One the previous one.
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        waitForStream("news2");
        assertEquals(1, activity.mChannelIndexInGroup);
        assertEquals(0, previousChannel());

        // BACK hides the EPG bar first, then leaves; the previously watched channel stays stored.
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(activity.frag.isEPGBarVisible);
        press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, activity.findViewById(R.id.playback_controls_dock).getVisibility());
        assertFalse(activity.isFinishing());
        press(activity, KeyEvent.KEYCODE_BACK);
        destroyFinishedPlayer();
        assertEquals(0, previousChannel());
    }

    @Test
    public void epgBarSwitchesChannelsAndMarksAndUnmarksALaterProgramme() throws Exception {
        PlaybackActivity activity = play(0, 4); // All: ..., Sports Two (empty guide), Movie One, Movie Two (no guide)
        waitForStream("sports2");
        View bar = activity.findViewById(R.id.playback_controls_dock);
        assertEquals(View.GONE, bar.getVisibility());

        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        HorizontalGridView channels = activity.frag.getBKD_ChannelEPGFragment().mHGV;
        TestApp.waitUntil(() -> channels.getChildCount() > 0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(0x80000000, ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(4, channels.getSelectedPosition());

        // RIGHT to Movie One, CENTER on its current programme: playback switches to it.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        View movieOne = selectedChannel(channels);
        assertEquals("Movie One", shown(movieOne, R.id.currently_playing_channel_name));
        assertTrue(shown(movieOne, R.id.time_left).startsWith("Time left: "));
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        waitForStream("movie1");
        assertEquals(5, activity.mChannelIndexInGroup);

        // DOWN to the next programme: its details; CENTER marks it (clock), CENTER again unmarks it.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        movieOne = selectedChannel(channels);
        assertEquals("Midnight Harbor on air.", shown(movieOne, R.id.programme_description_in_epg_bar));
        assertEquals("Season 2 Episode 3", shown(movieOne, R.id.tvSeasonAndEpisodeNoInPS)); // it has no credits
        assertEquals("", shown(movieOne, R.id.time_left));
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, programme(movieOne, 1).findViewById(R.id.blue_clock_icon).getVisibility());
        MarkedShow marked = activity.channelsLab.getMarkedShow();
        assertEquals(5, marked.getChannelIndex());
        assertEquals(1, marked.getProgrammeIndex());
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.GONE, programme(movieOne, 1).findViewById(R.id.blue_clock_icon).getVisibility());
        assertNull(activity.channelsLab.getMarkedShow());
        assertEquals(5, activity.mChannelIndexInGroup);

        // RIGHT to Movie Two, which has no guide: CENTER on its "No EPG" text switches to it.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("No EPG data available", shown(selectedChannel(channels), R.id.programme_description_in_epg_bar));
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        waitForStream("movie2");
        assertEquals(6, activity.mChannelIndexInGroup);
    }

    /** In the EPG bar: RIGHT to the next channel, DOWN to its next programme, CENTER marks it; BACK hides the bar. */
    static MarkedShow markNextProgrammeOfNextChannel(PlaybackActivity activity) throws InterruptedException {
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        TestApp.waitUntil(() -> activity.frag.getBKD_ChannelEPGFragment().mHGV.getChildCount() > 0);
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        press(activity, KeyEvent.KEYCODE_BACK);
        assertNotNull(activity.channelsLab.getMarkedShow());
        return activity.channelsLab.getMarkedShow();
    }

    /** The local broadcast ChannelsLab's 30 s timer sends after recomputing the programme lists. */
    static void update() {
        LocalBroadcastManager.getInstance(TestApp.context()).sendBroadcast(new Intent("update"));
        shadowOf(getMainLooper()).idle();
    }

    /** A marked show starts at least 30 min ahead; moving its start to now stands in for that wait. */
    static void startsNow(MarkedShow show) {
        show.setStartDateTime((int) (System.currentTimeMillis() / 1000));
    }

    @Test
    public void markedShowIsSwitchedToAtTheFirstUpdateAfterItsStartFromPlaybackOrBrowsing() throws Exception {
        PlaybackActivity activity = play(1, 0); // News One, News Two, News Three
        waitForStream("news1");
        MarkedShow marked = markNextProgrammeOfNextChannel(activity); // on News Two

        // Before the show's start an update changes nothing; the first one after it switches playback
        // (a new PlaybackActivity for News Two, this one finished, News One stored as previous) and clears the mark.
        update();
        assertFalse(activity.isFinishing());
        assertNotNull(activity.channelsLab.getMarkedShow());

        startsNow(marked);
        update();
        assertNull(activity.channelsLab.getMarkedShow());
        assertEquals(0, previousChannel());
        destroyFinishedPlayer();
        PlaybackActivity switched = startPlayer();
        waitForStream("news2");
        assertEquals(1, switched.mChannelIndexInGroup);

        // Marked on News Three, then back on the browse screen: the update there starts its playback.
        marked = markNextProgrammeOfNextChannel(switched);
        press(switched, KeyEvent.KEYCODE_BACK);
        destroyFinishedPlayer();
        launcher.restart().resume();
        startsNow(marked);
        update();
        assertNull(switched.channelsLab.getMarkedShow());
        assertEquals(2, startPlayer().mChannelIndexInGroup);
        waitForStream("news3");
    }

    @Test
    public void leftInTheBackgroundPlaybackPausesAndAMarkedShowWaitsUntilItIsBack() throws Exception {
        PlaybackActivity activity = play(1, 0); // News One
        waitForStream("news1");
        MarkedShow marked = markNextProgrammeOfNextChannel(activity); // on News Two
        // Play is asked for while the stream still buffers, as after a stall.
        activity.frag.playerAdapter.mPlayer.setPlayWhenReady(true);

        player.pause().stop();
        assertFalse(activity.frag.playerAdapter.mPlayer.getPlayWhenReady());
        startsNow(marked);
        update();
        assertNotNull(activity.channelsLab.getMarkedShow());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Back in front, the next update switches, once.
        player.restart().resume();
        update();
        assertNull(activity.channelsLab.getMarkedShow());
        destroyFinishedPlayer();
        startPlayer();
        waitForStream("news2");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aMarkedShowOfTheSecondPlaylistStartsFromTheBrowseScreenWhateverRowIsShown() throws Exception {
        PlaybackActivity activity = play(6, 0); // Kids One, Kids Two: the second playlist
        waitForStream("kids1");
        MarkedShow marked = markNextProgrammeOfNextChannel(activity); // on Kids Two
        press(activity, KeyEvent.KEYCODE_BACK);
        destroyFinishedPlayer();
        launcher.restart().resume();

        // The browse screen now shows News, of the first playlist.
        MainFragment browse = (MainFragment) launcher.get().getFragmentManager().findFragmentById(R.id.main_browse_fragment);
        browse.setSelectedPosition(1, false);
        TestApp.waitUntil(() -> "News".equals(((EPiGGridFragment) browse.getChildFragmentManager()
                .findFragmentById(R.id.scale_frame)).mGroupTitle));
        startsNow(marked);
        update();
        assertNull(activity.channelsLab.getMarkedShow());
        PlaybackActivity started = startPlayer();
        assertEquals(1, started.mIndexOfM3U);
        assertEquals(1, started.mChannelIndexInGroup);
        waitForStream("kids2");
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television") // the guide's, as in ChannelGuideTest
    public void aShowMarkedAfterTheGuideSwitchedToTheSecondPlaylistIsSwitchedToInItsOwnPlaylist() throws Exception {
        PlaybackActivity activity = play(1, 0); // News One: first playlist
        waitForStream("news1");
        MarkedShow first = markNextProgrammeOfNextChannel(activity); // on News Two, replaced below
        Dialog dialog = ChannelGuideTest.longPressCenter(activity);
        ChannelGuideTest.openGroup(dialog, 4, "Kids One\nKids Two\n"); // second playlist
        ChannelGuideTest.press(dialog, KeyEvent.KEYCODE_DPAD_RIGHT); // Kids Two's row
        ChannelGuideTest.press(dialog, KeyEvent.KEYCODE_DPAD_UP); // Kids One's current programme
        ChannelGuideTest.press(dialog, KeyEvent.KEYCODE_DPAD_CENTER);
        waitForStream("kids1");

        MarkedShow marked = markNextProgrammeOfNextChannel(activity); // on Kids Two
        assertFalse(activity.channelsLab.getGroupByTitle(0, first.getGroupTitle()).getChannels()
                .get(first.getChannelIndex()).getProgrammeListNext24Hours().get(first.getProgrammeIndex()).isMarkedForAutoSwitch());
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT); // back to News One
        waitForStream("news1");

        startsNow(marked);
        update();
        assertNull(activity.channelsLab.getMarkedShow());
        destroyFinishedPlayer();
        PlaybackActivity switched = startPlayer();
        assertEquals(1, switched.mIndexOfM3U);
        assertEquals(1, switched.mChannelIndexInGroup);
        waitForStream("kids2");
    }
}
