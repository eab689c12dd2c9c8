/*
 * Drives the real MainActivity under Robolectric against the test listings server, and checks the
 * browse rows, the group grid's cards and the programme panel. Small static helpers open the
 * browse fragment, select a row, reach into the page's grid and read its views. Each helper waits
 * with TestApp.waitUntil for asynchronous loading before it reads anything.
 */
package com.torlatix.epig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.DividerRow;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.VerticalGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Loading and browsing, and the group grid, from MainActivity with a stored code. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from a reset state holding the code DEMO1234, which shows up in the
        // first listings request checked below.
        TestApp.reset("DEMO1234");
    }

    static MainFragment openBrowse() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainFragment fragment = (MainFragment) activity.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
        // Waits until the fragment has a rows adapter, since the tests read it right after this
        // returns.
        TestApp.waitUntil(() -> fragment.getAdapter() != null);
        return fragment;
    }

    static List<String> rowNames(ObjectAdapter rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            Row row = (Row) rows.get(i);
            // Divider rows have no header, so they are recorded as "--"; every other row adds its
            // header name.
            names.add(row instanceof DividerRow ? "--" : row.getHeaderItem().getName());
        }
        return names;
    }

    /** Selects a row of the browse screen and returns the page fragment it shows. */
    static EPiGGridFragment openRow(MainFragment browse, int row) throws InterruptedException {
        browse.setSelectedPosition(row, false);
        // The page fragment and its view appear only some time after the selection, so both are
        // awaited before returning.
        TestApp.waitUntil(() -> browse.getChildFragmentManager().findFragmentById(R.id.scale_frame) instanceof EPiGGridFragment
                && ((EPiGGridFragment) browse.getChildFragmentManager().findFragmentById(R.id.scale_frame)).getView() != null);
        return (EPiGGridFragment) browse.getChildFragmentManager().findFragmentById(R.id.scale_frame);
    }

    static VerticalGridView grid(Fragment page) {
        // Reaches leanback's browse grid inside the dock's first child.
        return (VerticalGridView) ((android.view.ViewGroup) page.getView().findViewById(R.id.browse_grid_dock)).getChildAt(0)
                .findViewById(androidx.leanback.R.id.browse_grid);
    }

    static ImageCardView card(VerticalGridView grid, int position) {
        return (ImageCardView) ((ItemBridgeAdapter.ViewHolder) grid.findViewHolderForAdapterPosition(position))
                .getViewHolder().view;
    }

    static String text(Fragment page, int id) {
        TextView view = page.getView().findViewById(id);
        // Hidden views read as empty, so tests can assert "" for fields the panel hides.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @Test
    public void rowsAreEachPlaylistsGroupsThenSettings() throws Exception {
        MainFragment browse = openBrowse();

        // Each playlist's groups follow its own All row, dividers separate the playlists, and
        // Settings comes last, at index 9.
        assertEquals(Arrays.asList("All", "News", "Sports", "Movies", "--", "All", "Kids", "Music", "--", "Settings"),
                rowNames(browse.getAdapter()));
        ObjectAdapter settings = ((ListRow) browse.getAdapter().get(9)).getAdapter();
        assertEquals(Arrays.asList("Time display format", "Font size and color", "EPG info bar"),
                Arrays.asList(settings.get(0), settings.get(1), settings.get(2)));
        // containsAll ignores order and any extra requests; the EPG request asks for days=4.
        assertTrue(TestApp.server.requests().containsAll(Arrays.asList(
                "/tv-api/DEMO1234", "/m3u/first.m3u", "/m3u/second.m3u", "/epg/main/2?days=4")));
    }

    @Test
    public void favouritesRowAndDividerComeFirstOnlyWithFavourites() throws Exception {
        // Stores one favourite before the activity starts, so loading picks it up.
        UserData.getInstance(TestApp.context()).addToFavorites(new FavoriteChannel("News Two", 102, 1, 0));

        MainFragment browse = openBrowse();

        assertEquals(Arrays.asList("Favorites", "--", "All", "News", "Sports", "Movies", "--", "All", "Kids", "Music", "--",
                "Settings"), rowNames(browse.getAdapter()));
    }

    @Test
    public void groupGridShowsCardsAndThePanelShowsTheCurrentProgramme() throws Exception {
        EPiGGridFragment page = openRow(openBrowse(), 1);
        VerticalGridView grid = grid(page);
        // The News group has three channels, so the test waits for three child views before
        // reading cards.
        TestApp.waitUntil(() -> grid.getChildCount() == 3);

        assertEquals(5, page.getGridPresenter().getNumberOfColumns());
        ImageCardView first = card(grid, 0);
        assertEquals("101 - News One", first.getTitleText().toString());
        assertEquals("Morning News", first.getContentText().toString());
        // Unlike the first card, the third card's title has no number prefix.
        assertEquals("News Three", card(grid, 2).getTitleText().toString());

        grid.setSelectedPosition(0);
        // Selecting a card fills the panel asynchronously, so the title is awaited before the
        // other fields are checked.
        TestApp.waitUntil(() -> text(page, R.id.tvNowPlayingProgrammeTitle).equals("Morning News"));
        assertEquals("Top Stories", text(page, R.id.tvNowPlayingProgrammeSubTitle));
        assertEquals("Season 1 Episode 5", text(page, R.id.tvSeasonAndEpisodeNo));
        assertEquals("Director: Jane Director", text(page, R.id.tvDirector));
        assertEquals("Actor: Alex Anchor, Sam Reporter", text(page, R.id.tvActor));
        assertEquals("Country: US, GB", text(page, R.id.tvCountry));
        assertEquals("Category: News, Current Affairs", text(page, R.id.tvCategory));
        assertEquals("Year: 2019", text(page, R.id.tvYear));
        assertEquals("Rating: PG", text(page, R.id.tvRating));
        assertEquals("Star Rating: 4/5", text(page, R.id.tvStarRating));
        // The start time depends on the local clock, so only its HH:mm shape is checked.
        assertTrue(text(page, R.id.tvNowPlayingProgrammeStartTime).matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void cardsOfChannelsWithAnEmptyOrNoGuide() throws Exception {
        EPiGGridFragment page = openRow(openBrowse(), 2);
        VerticalGridView grid = grid(page);
        TestApp.waitUntil(() -> grid.getChildCount() == 2);
        // In the Sports row, the second channel's card shows the invalid-guide text, and the panel
        // title starts with it.
        assertEquals("Invalid EPG data", card(grid, 1).getContentText().toString());

        grid.setSelectedPosition(1);
        TestApp.waitUntil(() -> text(page, R.id.tvNowPlayingProgrammeTitle).startsWith("Invalid EPG data"));

        EPiGGridFragment movies = openRow((MainFragment) page.getParentFragment(), 3);
        VerticalGridView moviesGrid = grid(movies);
        TestApp.waitUntil(() -> moviesGrid.getChildCount() == 2);
        // The Movies row covers the other guide case: its second card shows no text at all.
        assertEquals("", card(moviesGrid, 1).getContentText().toString());
    }
}
