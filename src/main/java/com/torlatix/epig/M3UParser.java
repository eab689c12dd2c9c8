/*
 * Turns an M3U playlist stream into groups of channels. The text is split at each #EXTINF: marker.
 * Every piece containing tvg-id becomes one Channel, read by finding each attribute name and
 * cutting out the quoted value after it. Group titles are collected in first-seen order, merged
 * case-insensitively and filled with their channels. An "All" group holding every channel is then
 * placed first, so the result always has at least one group.
 */
package com.torlatix.epig;

import com.crashlytics.android.Crashlytics;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Scanner;

public class M3UParser {
    public static final String TAG = "M3UParser";

    private static final String EXTINF = "#EXTINF:";
    private static final String TVG_ID = "tvg-id";
    private static final String TVG_NAME = "tvg-name";
    private static final String TVG_LOGO = "tvg-logo";
    private static final String TVG_CHNO = "tvg-chno";
    private static final String GROUP_TITLE = "group-title";

    public static ArrayList<Group> parseList(InputStream inputStream, int indexOfM3U) {
        ArrayList<Channel> channels = new ArrayList<Channel>();
        // Any whitespace around each #EXTINF: marker is dropped along with the marker; text before
        // the first marker, such as a header line, also becomes a token but is skipped below
        // unless it contains tvg-id.
        Scanner scanner = new Scanner(inputStream).useDelimiter("\\s*" + EXTINF + "\\s*");
        LinkedHashSet<String> groupTitles = new LinkedHashSet<String>();
        ArrayList<Group> groups = new ArrayList<Group>();

        // An empty or blank stream has no token at all.
        while (scanner.hasNext()) {
            String itemStr = scanner.next();
            if (itemStr.indexOf(TVG_ID) >= 0) {

                Crashlytics.setString("itemStr: ", itemStr);

                // The +2 steps past the =" after the name: in tvg-id="abc", reading starts at a,
                // and the cut at the next quote yields abc.
                String afterAttribute = itemStr.substring(itemStr.indexOf(TVG_ID) + TVG_ID.length() + 2);
                String tvg_id = afterAttribute.substring(0, afterAttribute.indexOf("\"")).trim();

                // A missing tvg-name or tvg-logo is read as empty.
                String tvg_name = "";
                if (itemStr.indexOf(TVG_NAME) >= 0) {
                    afterAttribute = itemStr.substring(itemStr.indexOf(TVG_NAME) + TVG_NAME.length() + 2);
                    tvg_name = afterAttribute.substring(0, afterAttribute.indexOf("\"")).trim();
                }

                String tvg_logo = "";
                if (itemStr.indexOf(TVG_LOGO) >= 0) {
                    afterAttribute = itemStr.substring(itemStr.indexOf(TVG_LOGO) + TVG_LOGO.length() + 2);
                    tvg_logo = afterAttribute.substring(0, afterAttribute.indexOf("\"")).trim();
                }

                Crashlytics.setString("strTemp_", afterAttribute);

                // Only NumberFormatException is caught, and it leaves -1 when the text between the
                // quotes is not a whole number.
                int tvg_chno_val = -1;
                Crashlytics.setString("indexOf_TVG_CHNO", String.valueOf(itemStr.indexOf(TVG_CHNO)));

                // A channel number that is not a valid integer is kept as -1.
                try {

                    afterAttribute = itemStr.substring(itemStr.indexOf(TVG_CHNO) +
                            TVG_CHNO.length() + 2);
                    Crashlytics.setString("strTemp__", afterAttribute);

                    String chnoToBeParsed = afterAttribute.substring(0, afterAttribute.indexOf("\"")).trim();
                    Crashlytics.setString("chno_to_be_parsed: ", chnoToBeParsed);

                    tvg_chno_val = Integer.parseInt(chnoToBeParsed);

                } catch (NumberFormatException e) {

                }

                // Each entry is expected to carry group-title; the text from its value onward is
                // reused below to find the stream URL.
                afterAttribute = itemStr.substring(itemStr.indexOf(GROUP_TITLE) + GROUP_TITLE.length() + 2);
                String group_title = afterAttribute.substring(0, afterAttribute.indexOf("\"")).trim();
                // Titles differing only in case are one group, under the first-seen spelling.
                boolean isNewGroupTitle = true;
                for (String title : groupTitles) {
                    if (title.equalsIgnoreCase(group_title)) isNewGroupTitle = false;
                }
                if (isNewGroupTitle) groupTitles.add(group_title);

                String channelName = itemStr.substring(itemStr.indexOf(",") + 1, itemStr.length() - 1);
                String[] channelNameSplit = channelName.split("\\r?\\n");
                channelName = channelNameSplit[0];

                String[] linesAfterGroupTitle = afterAttribute.split("\\r?\\n");
                // The first line after the one holding group-title that is neither blank nor a
                // directive such as #EXTVLCOPT is taken as the stream URL.
                String streamUrl = "";
                // Starts at 1 because entry 0 is the rest of the group-title line, which also
                // holds the channel name.
                for (int i = 1; i < linesAfterGroupTitle.length && streamUrl.length() == 0; i++) {
                    if (linesAfterGroupTitle[i].trim().length() > 0 && !linesAfterGroupTitle[i].trim().startsWith("#")) {
                        streamUrl = linesAfterGroupTitle[i];
                    }
                }

                Channel channel = new Channel();
                channel.setTvgId(tvg_id);
                if (tvg_name.trim().length() == 0) {
                    channel.setTvgName(channelName);
                }
                else {
                    channel.setTvgName(tvg_name);
                }
                channel.setTvgLogo(tvg_logo);
                channel.setTvgChNo(tvg_chno_val);
                channel.setGroupTitle(group_title);
                channel.setStreamUrl(streamUrl);

                channels.add(channel);
            }

        }

        // Channels are matched case-insensitively, so with the titles News and then news only one
        // group, News, exists, and it takes the entries of both spellings.
        for (String title : groupTitles) {
            Group group = new Group(title);
            group.setM3UIndex(indexOfM3U);

            groups.add(group);
            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i).getGroupTitle().equalsIgnoreCase(group.getTitle())) {
                    channels.get(i).setM3UIndexOfGroup(indexOfM3U);
                    group.getChannels().add(channels.get(i));
                }
            }
        }

        // Filled from the groups in order, so All lists channels grouped by title rather than in
        // file order; each channel fits exactly one group, so each appears once.
        Group allGroup = new Group("All");
        allGroup.setM3UIndex(indexOfM3U);
        for (int i = 0; i < groups.size(); i++) {
            for (int j = 0; j < groups.get(i).getChannels().size(); j++) {
                groups.get(i).getChannels().get(j).setM3UIndexOfGroup(indexOfM3U);
                allGroup.getChannels().add(groups.get(i).getChannels().get(j));
            }
        }
        // Inserted at index 0, so every title group sits one position later than in groupTitles;
        // an empty stream returns just this empty group.
        groups.add(0, allGroup);

        return groups;
    }
}
