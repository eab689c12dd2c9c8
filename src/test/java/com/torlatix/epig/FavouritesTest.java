/*
 * Checks favourites end to end: a long press on a browse card adds or removes a FavoriteChannel in
 * UserData, and the test compares that list with the browse rows and with the TV provider's
 * Channels and PreviewPrograms tables, read back through a content resolver. The link stored on a
 * program is then handed to AppLinkActivity, both after favouriting in this process and with
 * favourites only written to UserData. Each outcome is judged by which stream path the test server
 * was asked for. Every test first calls TestApp.reset with the demo user code.
 */
package com.torlatix.epig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.tv.TvContract;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.leanback.widget.VerticalGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Favourites (long press on a card, on and off, with the home-screen channel in the TV provider)
 * and home-screen links (a program's link plays the favourite, warm and cold; the channel's own
 * link opens the app).
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * The browse row titles when no favourite exists; each "--" is a divider row. Once a favourite
     * exists, "Favorites" and a divider come first, so every row here moves down by two.
     */
    private static final List<String> ROWS_WITHOUT_FAVOURITES =
            Arrays.asList("All", "News", "Sports", "Movies", "--", "All", "Kids", "Music", "--", "Settings");

    @Before
    public void setUp() throws Exception {
        TestApp.reset("DEMO1234");
    }

    /** Every row of a TV provider table, read as the home screen reads it. */
    private static List<ContentValues> rows(Uri table) {
        List<ContentValues> rows = new ArrayList<>();
        // A null projection, selection and sort order return every column of every row in the
        // provider's own order; try-with-resources closes the cursor even when an assertion later
        // fails.
        try (Cursor cursor = TestApp.context().getContentResolver().query(table, null, null, null, null)) {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                // Copies each column of the current row under its own name, so callers can read
                // values by the TvContract column constants.
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            }
        }
        return rows;
    }

    private static List<String> column(Uri table, String column) {
        List<String> values = new ArrayList<>();
        // One value per row, in the same order as rows() returns them; getAsString gives null for
        // a row that lacks the column.
        for (ContentValues row : rows(table)) {
            values.add(row.getAsString(column));
        }
        return values;
    }

    private static List<FavoriteChannel> favourites() {
        return UserData.getInstance(TestApp.context()).getFavoriteChannels();
    }

    /** Long-presses a card of the grid, as the remote's long CENTER does, and lets the app settle. */
    private static void longPress(VerticalGridView grid, int position) throws InterruptedException {
        // performLongClick returns true only when a long-click listener handled the press, so a
        // card without favourite handling fails here.
        assertTrue(BrowseTest.card(grid, position).performLongClick());
        // The condition is already true, so the wait ends at its first check; it only gives the
        // app's queued work a turn before the caller asserts.
        TestApp.waitUntil(() -> true);
    }

    /** Opens the News row and favourites News One and News Two by long presses. */
    private static void favouriteNewsOneAndTwo() throws InterruptedException {
        MainFragment browse = BrowseTest.openBrowse();
        // Row 1 is News only while no favourite exists; its grid holds News One, News Two and News
        // Three, hence three children.
        VerticalGridView grid = BrowseTest.grid(BrowseTest.openRow(browse, 1));
        TestApp.waitUntil(() -> grid.getChildCount() == 3);
        longPress(grid, 0);
        longPress(grid, 1);
    }

    private static List<String> resolve(String link) {
        List<String> activities = new ArrayList<>();
        // Lists every activity whose intent filter accepts an ACTION_VIEW intent carrying this
        // link as its data; the last test expects exactly one match per link.
        for (ResolveInfo info : TestApp.context().getPackageManager()
                .queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), 0)) {
            activities.add(info.activityInfo.name);
        }
        return activities;
    }

    @Test
    public void longPressAddsAndRemovesAFavouriteWithItsHomeScreenProgram() throws Exception {
        MainFragment browse = BrowseTest.openBrowse();
        VerticalGridView news = BrowseTest.grid(BrowseTest.openRow(browse, 1));
        TestApp.waitUntil(() -> news.getChildCount() == 3);
        // No badge before the long press, so the badge checked below is what marks a favourite.
        assertNull(BrowseTest.card(news, 0).getBadgeImage());

        longPress(news, 0);
        assertNotNull(BrowseTest.card(news, 0).getBadgeImage());
        assertEquals(Collections.singletonList(new FavoriteChannel("News One", 101, 1, 0)), favourites());
        List<String> withFavourites = new ArrayList<>(Arrays.asList("Favorites", "--"));
        withFavourites.addAll(ROWS_WITHOUT_FAVOURITES);
        // The first favourite puts Favorites and a divider in front of the other rows.
        assertEquals(withFavourites, BrowseTest.rowNames(browse.getAdapter()));
        List<ContentValues> channels = rows(TvContract.Channels.CONTENT_URI);
        assertEquals(1, channels.size());
        assertEquals("Favorites", channels.get(0).getAsString(TvContract.Channels.COLUMN_DISPLAY_NAME));
        // The home-screen channel's own link ends in "startapp"; the last test resolves it to
        // MainActivity.
        assertEquals("homescreenchannel://epigfavorites/startapp",
                channels.get(0).getAsString(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI));
        List<ContentValues> programs = rows(TvContract.PreviewPrograms.CONTENT_URI);
        assertEquals(1, programs.size());
        assertEquals("News One", programs.get(0).getAsString(TvContract.PreviewPrograms.COLUMN_TITLE));
        // The program's link is the channel name after "/stream/", URL-encoded, so the space
        // becomes %20; AppLinkActivity receives this link when the program is opened.
        assertEquals("homescreenchannel://epigfavorites/stream/News%20One",
                programs.get(0).getAsString(TvContract.PreviewPrograms.COLUMN_INTENT_URI));
        // The program is tied to the home-screen channel through that channel's _ID.
        assertEquals(channels.get(0).getAsLong(TvContract.Channels._ID),
                programs.get(0).getAsLong(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID));

        // A second favourite joins the same home-screen channel.
        longPress(news, 1);
        // The second favourite adds a program but no second channel row.
        assertEquals(1, rows(TvContract.Channels.CONTENT_URI).size());
        assertEquals(Arrays.asList("News One", "News Two"),
                column(TvContract.PreviewPrograms.CONTENT_URI, TvContract.PreviewPrograms.COLUMN_TITLE));
        assertEquals(2, favourites().size());

        // Row 0 is now Favorites; its cards show number and name, in the order the favourites were
        // added.
        VerticalGridView favouritesGrid = BrowseTest.grid(BrowseTest.openRow(browse, 0));
        TestApp.waitUntil(() -> favouritesGrid.getChildCount() == 2);
        assertEquals("101 - News One", BrowseTest.card(favouritesGrid, 0).getTitleText().toString());
        assertEquals("102 - News Two", BrowseTest.card(favouritesGrid, 1).getTitleText().toString());
        assertNotNull(BrowseTest.card(favouritesGrid, 1).getBadgeImage());

        // Off again, from the News row: each program goes with its favourite, then the row goes.
        VerticalGridView newsAgain = BrowseTest.grid(BrowseTest.openRow(browse, 3));
        TestApp.waitUntil(() -> newsAgain.getChildCount() == 3);
        longPress(newsAgain, 0);
        assertNull(BrowseTest.card(newsAgain, 0).getBadgeImage());
        assertEquals(Collections.singletonList(new FavoriteChannel("News Two", 102, 1, 0)), favourites());
        assertEquals(Collections.singletonList("News Two"),
                column(TvContract.PreviewPrograms.CONTENT_URI, TvContract.PreviewPrograms.COLUMN_TITLE));
        // The Favorites row stays while at least one favourite is left.
        assertEquals("Favorites", BrowseTest.rowNames(browse.getAdapter()).get(0));

        longPress(newsAgain, 1);
        assertNull(BrowseTest.card(newsAgain, 1).getBadgeImage());
        assertEquals(Collections.emptyList(), favourites());
        assertEquals(Collections.emptyList(), rows(TvContract.PreviewPrograms.CONTENT_URI));
        // Removing the last favourite empties the programs table and drops Favorites and its
        // divider, giving back the original row list.
        assertEquals(ROWS_WITHOUT_FAVOURITES, BrowseTest.rowNames(browse.getAdapter()));
    }

    @Test
    public void aProgramsLinkPlaysTheFavouriteOfThatName() throws Exception {
        favouriteNewsOneAndTwo();
        // The link the home screen opens is the one stored on the program.
        String link = null;
        // If several programs carry the title, the last one read wins.
        for (ContentValues program : rows(TvContract.PreviewPrograms.CONTENT_URI)) {
            if ("News Two".equals(program.getAsString(TvContract.PreviewPrograms.COLUMN_TITLE))) {
                link = program.getAsString(TvContract.PreviewPrograms.COLUMN_INTENT_URI);
            }
        }

        // setup runs the activity through create, start and resume, after which it asks for
        // PlaybackActivity.
        Robolectric.buildActivity(AppLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        TestApp.startNext(PlaybackActivity.class);

        TestApp.waitUntil(() -> TestApp.server.requests().contains("/stream/news2.m3u8"));
        // Only News Two's stream is requested, so the link selects the favourite by its name, not
        // the first one stored.
        assertFalse(TestApp.server.requests().contains("/stream/news1.m3u8"));
    }

    @Test
    public void fromAColdStartTheLinkShowsASpinnerLoadsThenPlays() throws Exception {
        // Favourites as a previous run left them; nothing is loaded in this process yet.
        UserData.getInstance(TestApp.context()).addToFavorites(new FavoriteChannel("News One", 101, 1, 0));
        UserData.getInstance(TestApp.context()).addToFavorites(new FavoriteChannel("News Two", 102, 1, 0));

        ActivityController<AppLinkActivity> controller = Robolectric.buildActivity(AppLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("homescreenchannel://epigfavorites/stream/News%20Two")));
        // Checked on start, before the main looper runs: the replies that end the loading come through it.
        AppLinkActivity link = controller.create().start().get();
        ViewGroup root = link.findViewById(R.id.root_layout_applink_activity);
        assertTrue(root.getChildAt(0) instanceof ProgressBar);
        assertEquals(View.VISIBLE, root.getChildAt(0).getVisibility());
        // The remaining lifecycle steps let loading complete and the activity ask for playback.
        controller.postCreate(null).resume().visible();

        TestApp.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        TestApp.startNext(PlaybackActivity.class);
        TestApp.waitUntil(() -> TestApp.server.requests().contains("/stream/news2.m3u8"));
        // AppLinkActivity finishes itself once it has handed playback over.
        assertTrue(link.isFinishing());
    }

    @Test
    public void aFavouriteFromTheSecondPlaylistIsRestoredAndItsLinkPlaysIt() throws Exception {
        // Kids One, from the second playlist, is stored before News One, so the restored Favorites
        // group must keep the stored order across both playlists.
        UserData.getInstance(TestApp.context()).addToFavorites(new FavoriteChannel("Kids One", 401, 1, 1));
        UserData.getInstance(TestApp.context()).addToFavorites(new FavoriteChannel("News One", 101, 1, 0));

        Robolectric.buildActivity(AppLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("homescreenchannel://epigfavorites/stream/Kids%20One"))).setup();
        TestApp.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        TestApp.startNext(PlaybackActivity.class);
        TestApp.waitUntil(() -> TestApp.server.requests().contains("/stream/kids1.m3u8"));

        List<String> names = new ArrayList<>();
        for (Channel channel : ChannelsLab.get(TestApp.context()).getFavoritesGroup().getChannels()) {
            names.add(channel.getTvgName());
        }
        // The Favorites group is rebuilt from UserData in the order the favourites were added.
        assertEquals(Arrays.asList("Kids One", "News One"), names);
    }

    @Test
    public void theChannelsLinkOpensTheAppAndAProgramsLinkOpensAppLinkActivity() {
        // The "startapp" link resolves only to MainActivity, while a "/stream/" link resolves only
        // to AppLinkActivity.
        assertEquals(Collections.singletonList(MainActivity.class.getName()),
                resolve("homescreenchannel://epigfavorites/startapp"));
        assertEquals(Collections.singletonList(AppLinkActivity.class.getName()),
                resolve("homescreenchannel://epigfavorites/stream/News%20Two"));
    }
}
