/*
 * Checks rules the app depends on, each on a small input built in the test. M3UParser.parseList
 * reads an in-memory playlist. CustomArrayObjectAdapter.replaceAll is observed through an
 * ItemBridgeAdapter. Utilities.parseSeasonAndEpisode maps strings to text. ChannelsLab's 24 and 72
 * hour guide windows run over a channel whose programmes are set by hand. Only the guide test
 * touches shared app state: it resets it through TestApp.reset, then places its groups in the
 * lab's M3U map before calling the two window methods.
 */
package com.torlatix.epig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the jobs rest on: playlist parsing, season and episode text, the guide windows, the
 * adapters' change reports.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void playlistEntriesWithoutNameOrNumberFallBack() {
        // Three entries, each with a case to handle: a has an empty tvg-name and no tvg-chno, b
        // has a non-numeric tvg-chno, and c lacks tvg-name and tvg-logo, has a lowercase
        // group-title and has a directive line between EXTINF and its URL.
        String m3u = "#EXTM3U\n"
                + "#EXTINF:-1 tvg-id=\"a\" tvg-name=\"\" tvg-logo=\"\" group-title=\"News\",Shown Name\n"
                + "http://host/a.m3u8\n"
                + "#EXTINF:-1 tvg-id=\"b\" tvg-name=\"B\" tvg-logo=\"\" tvg-chno=\"x1\" group-title=\"Films\",B\n"
                + "http://host/b.ts\n"
                + "#EXTINF:-1 tvg-id=\"c\" group-title=\"news\",Third\n"
                + "#EXTVLCOPT:http-user-agent=Box\n"
                + "http://host/c.m3u8\n";

        // The second argument ends up on each parsed channel as its M3U index, as the
        // getM3UIndexOfGroup assertion below shows.
        List<Group> groups = M3UParser.parseList(new ByteArrayInputStream(m3u.getBytes(StandardCharsets.UTF_8)), 3);

        // Expected layout is "All" first with all three channels, then News holding a and c, then
        // Films; three groups in total means "news" joined "News" instead of making a fourth
        // group.
        assertEquals("All", groups.get(0).getTitle());
        assertEquals(3, groups.size());
        assertEquals(3, groups.get(0).getChannels().size());
        Channel a = groups.get(1).getChannels().get(0);
        // An empty tvg-name falls back to the display name after the comma.
        assertEquals("Shown Name", a.getTvgName());
        // A missing tvg-chno gives -1, and so does the unparseable "x1" checked below for b.
        assertEquals(-1, a.getTvgChNo());
        assertEquals("http://host/a.m3u8", a.getStreamUrl());
        assertEquals(3, a.getM3UIndexOfGroup());
        assertEquals(-1, groups.get(2).getChannels().get(0).getTvgChNo());
        assertEquals("http://host/b.ts", groups.get(2).getChannels().get(0).getStreamUrl());
        // No tvg-name or tvg-logo, a group-title in other case, a directive line before the URL.
        Channel c = groups.get(1).getChannels().get(1);
        assertEquals("Third", c.getTvgName());
        // A missing tvg-logo becomes an empty string, not null.
        assertEquals("", c.getTvgLogo());
        assertEquals("http://host/c.m3u8", c.getStreamUrl());
    }

    @Test
    public void replacingTheItemsReportsEveryInsertedAndRemovedRow() {
        CustomArrayObjectAdapter adapter = new CustomArrayObjectAdapter(new CardPresenter());
        adapter.addAll(0, Arrays.asList("a", "b", "c"));
        ItemBridgeAdapter rows = new ItemBridgeAdapter(adapter);
        // The count starts at the bridge's 3 rows and the observer adds inserts and subtracts
        // removals, so after each replace it equals the new size only if every changed row was
        // reported; 3 to 1 needs a net 2 removed.
        int[] seen = {rows.getItemCount()};
        rows.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                seen[0] += itemCount;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                seen[0] -= itemCount;
            }
        });

        adapter.replaceAll(Arrays.asList("d"));
        assertEquals(1, seen[0]);
        adapter.replaceAll(Arrays.asList("e", "f", "g", "h"));
        assertEquals(4, seen[0]);
        adapter.replaceAll(new ArrayList<>());
        assertEquals(0, seen[0]);
        assertEquals(0, adapter.size());
    }

    @Test
    public void seasonAndEpisodeAreOneBasedAndOtherTextIsKept() {
        // Both numbers are zero-based and each gets one added: "0.4" gives season 1 episode 5, and
        // "2" alone gives season 3; text that is not a plain number, or a number with a dot and
        // number, comes back unchanged.
        assertEquals("Season 1 Episode 5", Utilities.parseSeasonAndEpisode("0.4"));
        assertEquals("Season 3", Utilities.parseSeasonAndEpisode("2"));
        assertEquals("2.x", Utilities.parseSeasonAndEpisode("2.x"));
        assertEquals("2009-2010 Season", Utilities.parseSeasonAndEpisode("2009-2010 Season"));
    }

    @Test
    public void guideWindowsKeepWhatRunsWithinTheNext24And72Hours() throws Exception {
        TestApp.reset("DEMO1234");
        ChannelsLab lab = ChannelsLab.get(TestApp.context());
        // Seconds, since the programme start and stop fields hold epoch seconds.
        long now = System.currentTimeMillis() / 1000;
        Group group = new Group("Test");
        Channel channel = new Channel();
        channel.setTvgId("t");
        List<Programme> programmes = new ArrayList<>();
        // One ended a second ago, one running now, one starting in 30 hours, one starting in 80
        // hours; the 24 hour window keeps only the running one, and the 72 hour window keeps the
        // running one then the 30 hour one, so neither the ended one nor the 80 hour one appears.
        programmes.add(programme("ended", now - 7200, now - 1));
        programmes.add(programme("on now", now - 60, now + 60));
        programmes.add(programme("in 30 h", now + 30 * 3600, now + 31 * 3600));
        programmes.add(programme("in 80 h", now + 80 * 3600, now + 81 * 3600));
        channel.setProgramme(programmes);
        group.getChannels().add(channel);
        // No tvg id and no programmes; its 24 hour list must stay null rather than become empty.
        Channel noGuide = new Channel();
        group.getChannels().add(noGuide);
        ArrayList<Group> groups = new ArrayList<>();
        groups.add(group);
        // The window methods read the channels from the lab's M3U map, here under key 0.
        lab.getM3Us().put(0, groups);

        lab.setEPGsForNext24Hours();
        lab.setEPGsForNext72Hours();

        assertEquals(1, channel.getProgrammeListNext24Hours().size());
        assertEquals("on now", channel.getProgrammeListNext24Hours().get(0).getTitle().get(0));
        assertEquals(2, channel.getProgrammeListNext72Hours().size());
        assertEquals("in 30 h", channel.getProgrammeListNext72Hours().get(1).getTitle().get(0));
        assertNull(noGuide.getProgrammeListNext24Hours());
    }

    /**
     * Builds a programme with a single title and narrows the epoch seconds to int for the setters.
     */
    static Programme programme(String title, long start, long stop) {
        Programme programme = new Programme();
        List<String> titles = new ArrayList<>();
        titles.add(title);
        programme.setTitle(titles);
        programme.setStart_utc((int) start);
        programme.setStop_utc((int) stop);
        return programme;
    }
}
