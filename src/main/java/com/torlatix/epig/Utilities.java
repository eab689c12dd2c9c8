/*
 * Static helpers for the program guide and the Android TV home screen. They format season and
 * episode strings and clock times, build the hour and date labels for the guide timeline, force a
 * font scale on an activity, and map saved favorites onto loaded channels. The home-screen helpers
 * work through the TV provider's content resolver and are marked for worker threads.
 * getHomeScreenChannelId returns -1 when no Favorites channel exists. createHomeScreenChannel
 * returns the new channel's ID, which addProgramToHomeScreenChannel takes; that method returns a
 * program ID, which deleteProgramFromHomeScreenChannel takes.
 */
package com.torlatix.epig;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import androidx.annotation.WorkerThread;
import android.support.media.tv.ChannelLogoUtils;
import android.support.media.tv.PreviewProgram;
import android.support.media.tv.TvContractCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

public class Utilities {

    public static final String TAG = "Utilites";

    /**
     * Treats the text before the first dot as a zero-based season and the text after it as a
     * zero-based episode, adding one to each: "0.4" gives "Season 1 Episode 5", "2" gives "Season
     * 3", and "1.2.3" gives "Season 2 Episode 3" because later tokens are ignored. If either
     * number fails to parse, as with "2009-2010 Season", the input is returned unchanged. An empty
     * string, or one made only of dots, makes nextToken throw NoSuchElementException, which is not
     * caught here.
     */
    public static  String parseSeasonAndEpisode(String value)
    {
        StringTokenizer tok = new StringTokenizer(value, ".");

        String first = tok.nextToken();

        // Recorded before parsing so a crash report carries the token being handled.
        Crashlytics.setString("string_first",first);

        try {

            int seasonNo = Integer.parseInt(first);
            seasonNo = seasonNo + 1;

            first = "Season " + String.valueOf(seasonNo);

            if (tok.hasMoreTokens()) {
                String second = tok.nextToken();
                int episodeNo = 0;

                try {

                    episodeNo = Integer.parseInt(second);
                    episodeNo = episodeNo + 1;

                    second = first + " Episode " + String.valueOf(episodeNo);
                }
                catch (NumberFormatException e) {
                    //this will happen and does returns the regular format occasionally, such as:2009-2010 Season.
                    Crashlytics.setString("season_and_episode_value_not_parsed", value);
                    // Returning the whole input also discards the season already built, so "1.x"
                    // comes back as "1.x".
                    return value;
                }

                first = second;
            }
            return first;
        }
        catch (NumberFormatException e)
        {
            //this will happen and does returns the regular format occasionally, such as:2009-2010 Season.
            Crashlytics.setString("season_and_episode_value_not_parsed", value);
            return value;
        }
    }

    public static String displayTimeInSelectedFormat(Date date, boolean is12HR)
    {
        SimpleDateFormat dateFormat;
        // "h:mm a" renders 13:05 as "1:05 PM", with the AM/PM marker taken from the default
        // locale; "HH:mm" renders it as "13:05".
        if (is12HR)
        {
            dateFormat = new SimpleDateFormat("h:mm a");
        }
        else
        {
            dateFormat = new SimpleDateFormat("HH:mm");
        }
        return dateFormat.format(date);
    }

    public static ArrayList<String> createTimeBlocks()
    {
        ArrayList<String> timeBlocks = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

        int hour;

        // Produces 76 labels (72 + 4 hours) from the current hour. The modulo wraps past midnight,
        // so starting at 22 gives "22:00", "23:00", "00:00" and so on, with single-digit hours
        // padded to two digits.
        for (hour = currentHour; hour < currentHour + 72 + 4; hour++) {
            int hourOfDay = hour % 24;
            if (hourOfDay < 10) {
                timeBlocks.add(new String("0" + hourOfDay + ":00"));
            } else {
                timeBlocks.add(new String(hourOfDay + ":00"));
            }
        }

        return timeBlocks;
    }

    public static ArrayList<String> createDateBlocks()
    {
        ArrayList<String> dateBlocks = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

        int hour;
        // Runs the same 76 iterations from the same starting hour as createTimeBlocks, so when
        // both are built within one hour, entry i of each list describes the same hour.
        for (hour = currentHour; hour < currentHour + 72 + 4;
             hour++) {
            // The calendar is advanced by one hour per block, so it tracks month rollover
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            // Short weekday name in the default locale; in English the padded label reads like "05
            // Mon".
            String day = calendar.getDisplayName(calendar.DAY_OF_WEEK, calendar.SHORT_FORMAT, Locale.getDefault());
            if (dayOfMonth < 10) {
                dateBlocks.add("0" + dayOfMonth + " " + day);
            } else {
                dateBlocks.add(dayOfMonth + " " + day);
            }
            calendar.add(Calendar.HOUR_OF_DAY, 1);
        }
        return dateBlocks;
    }

    public static void adjustFontScale( Activity activity, float scale) {
        Configuration configuration = activity.getResources().getConfiguration();
        configuration.fontScale = scale;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // scaledDensity sizes sp text, so it is recomputed from the new scale: scale 1.3 on
        // density 2.0 gives 2.6. The metrics are refreshed from the display just before, so
        // density is current.
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        activity.getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

    /**
     * Returns a channel ID for a channel titled "Favorites".
     */
    @WorkerThread
    public static long getHomeScreenChannelId(Context context) {
        ContentResolver resolver = context.getContentResolver();
        final Uri uri = TvContractCompat.Channels.CONTENT_URI;
        final String[] projection = {
                TvContractCompat.Channels._ID,
                TvContractCompat.Channels.COLUMN_DISPLAY_NAME
        };

        // Channel.fromCursor builds each row from the ID and display name columns requested here.
        // Try-with-resources closes the cursor on every return path.
        try (Cursor cursor = resolver.query(uri, projection, null, null, null)) {

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    android.support.media.tv.Channel channel = android.support.media.tv.Channel.fromCursor(cursor);
                    // The first row whose name matches case-insensitively wins. With no match or a
                    // null cursor, control falls through to return -1.
                    if (channel.getDisplayName().equalsIgnoreCase("Favorites")) {
                        Log.d(TAG, "Favorite channel exists. Returning the channel Id of Favorites channel " + channel.getId() + " from TV Provider.");
                        return channel.getId();
                    }
                } while (cursor.moveToNext());
            }
        }
        return -1;
    }

    /** Creates a home screen channel called "Favorites". */
    @WorkerThread
    public static long createHomeScreenChannel(Context context) {
        android.support.media.tv.Channel channel = new android.support.media.tv.Channel.Builder()
                .setType(TvContractCompat.Channels.TYPE_PREVIEW)
                .setDisplayName("Favorites")
                .setAppLinkIntentUri(Uri.parse("homescreenchannel://epigfavorites/startapp"))
                .build();

        Uri channelUri = context.getContentResolver()
                .insert(TvContractCompat.Channels.CONTENT_URI, channel.toContentValues());

        // Row ID parsed from the URI the insert returns; it keys the stored logo and the browsable
        // request, and it is the ID a later getHomeScreenChannelId call finds by name.
        long channelId = ContentUris.parseId(channelUri);
        ChannelLogoUtils.storeChannelLogo(context, channelId,
                BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.home_screen_channel_logo));

        // requestChannelBrowsable is only called on API 26 and later; on older releases the
        // channel is only inserted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TvContractCompat.requestChannelBrowsable(context, channelId);
        }
        return channelId;
    }

    @WorkerThread
    public static long addProgramToHomeScreenChannel(
            Context context,
            long channelId,
            String contentTitle,
            String posterArtUrl
            ) {

        // The program's intent URI is built from its title by AppLinkHelper.
        Uri channelUri = AppLinkHelper.buildStreamUri(contentTitle);

        PreviewProgram.Builder builder = new PreviewProgram.Builder()
                .setChannelId(channelId)
                .setType(TvContractCompat.PreviewPrograms.TYPE_CHANNEL)
                .setIntentUri(channelUri)
                .setTitle(contentTitle)
                .setPosterArtUri(Uri.parse(posterArtUrl))
                .setPosterArtAspectRatio(TvContractCompat.PreviewPrograms.ASPECT_RATIO_1_1);

        PreviewProgram program = builder.build();

        Uri programUri = context.getContentResolver().insert(
                TvContractCompat.PreviewPrograms.CONTENT_URI, program.toContentValues());

        // The new program's row ID, the value deleteProgramFromHomeScreenChannel expects.
        return ContentUris.parseId(programUri);
    }

    @WorkerThread
    public static void deleteProgramFromHomeScreenChannel(Context context, long programId) {
        // Targets the single preview-program row with that ID, so no selection arguments are
        // passed.
        Uri uri = TvContractCompat.buildPreviewProgramUri(programId);
        context.getContentResolver().delete(uri, null, null);
    }

    /**
     * Resolves saved favorites against the loaded groups by case-insensitive name and channel
     * number. Unmatched favorites and those whose playlist has not arrived yet are dropped, every
     * match is added, and output follows the favorites' order.
     */
    public static ArrayList<Channel> convertFavoriteChannelsToChannels(Context context, ArrayList<FavoriteChannel> favoriteChannels)
    {
        ArrayList<Channel> channels = new ArrayList<>();

        // An empty favorites list yields an empty result.
        for(FavoriteChannel favChannel : favoriteChannels)
        {
            // Only a null entry is checked; the group lookup below relies on the favorite's group
            // index existing in that playlist.
            if(ChannelsLab.get(context).getM3Us().get(favChannel.getM3UIndex()) == null)
                continue;
            // Only the group recorded in the favorite is searched, so a channel moved to another
            // group is not found.
            for(Channel modelChannel:ChannelsLab.get(context)
                    .getGroupByIndex(favChannel.getM3UIndex(),favChannel.getGroupIndex()).getChannels())
            {
                // Both name and channel number must match, so a renumbered channel no longer
                // counts as that favorite.
                if(modelChannel.getTvgName().equalsIgnoreCase(favChannel.getTvgName()) &&
                        modelChannel.getTvgChNo() == favChannel.getChannelNo())
                {
                    channels.add(modelChannel);
                }
            }
        }

        return channels;

    }

}
