/*
 * Keeps the user's settings in one private SharedPreferences file, reached through a single lazily
 * created instance. Each setter writes through the shared editor and commits at once. Every getter
 * reads preferences, with a fixed default when the key is absent. The previously watched channel
 * and the favorites list are stored as JSON strings through Gson. Favorites are edited by reading
 * the whole list, changing it and writing it back.
 */
package com.torlatix.epig;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class UserData {

    /**
     * Name of the preferences file; a different name would open a separate, empty store and the
     * saved settings would no longer be read.
     */
    private static final String APP_SHARED_PREFS = "com.torlatix.epig.userdata";

    /**
     * Set once by getInstance and then returned to every later caller.
     */
    public static UserData instance = null;

    /**
     * These m-prefixed fields only record the last value given to the matching setter; no getter
     * here reads them, so after a restart they are unset while preferences still hold the saved
     * values.
     */
    String mUserCode;

    boolean mDisplayTimeIn12HourClock = false;

    int mFontColorSelection;

    int mTextSizeSelection;

    String mEPGInfoBarTransparencyHexValue;

    String mEPGInfoBarBackgroundColorHexValue;

    PreviouslyWatchedChannel mPreviouslyWatchedChannel;

    private SharedPreferences appSharedPrefs;

    /**
     * Created once in the constructor and reused for every write; each setter calls commit, which
     * writes synchronously before returning.
     */
    private SharedPreferences.Editor editor;

    Gson gson;

    Type typeFavoriteChannel;

    private UserData(Context context)
    {
        // This will be used to access shared preference data
        appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,
                Context.MODE_PRIVATE);
        editor = appSharedPrefs.edit();

        gson = new Gson();
        // An anonymous TypeToken subclass keeps the generic element type that erasure would drop,
        // so Gson rebuilds each entry as a FavoriteChannel.
        typeFavoriteChannel = new TypeToken<ArrayList<FavoriteChannel>>() {}.getType();
    }

    public static UserData getInstance(Context context)
    {
        // Only the first caller's context reaches the constructor; contexts passed on later calls
        // are ignored.
        if(instance == null) {
            instance = new UserData(context);
        }
        return instance;
    }

    public void setUserCode(String userCode) {
        mUserCode = userCode;
        editor.putString("userCode", userCode);
        editor.commit();
    }

    public String getUserCode()
    {
        // Returns "0" until a code has been stored.
        return appSharedPrefs.getString("userCode", "0");
    }

    public boolean isDisplayTimeIn12HourClock() {
        return appSharedPrefs.getBoolean("displayTimeIn12HourClock", false);
    }

    public void setDisplayTimeIn12HourClock(boolean displayTimeIn12HourClock) {
        mDisplayTimeIn12HourClock = displayTimeIn12HourClock;
        editor.putBoolean("displayTimeIn12HourClock", displayTimeIn12HourClock);
        editor.commit();
    }

    public int getFontColorSelection()
    {
        return appSharedPrefs.getInt("fontColorSelection",
                GuidedStepActivity.ACTION_FONT_COLOR_WHITE_DEFAULT);
    }

    public void setFontColorSelection(int fontColorSelection) {
        mFontColorSelection = fontColorSelection;
        editor.putInt("fontColorSelection", fontColorSelection);
        editor.commit();
    }

    public int getTextSizeSelection()
    {
        return appSharedPrefs.getInt("textSizeSelection",
                GuidedStepActivity.ACTION_TEXT_SIZE_DEFAULT);
    }

    public void setTextSizeSelection(int textSizeSelection) {
        mTextSizeSelection = textSizeSelection;
        editor.putInt("textSizeSelection", textSizeSelection);
        editor.commit();
    }

    public String getEPGInfoBarTransparencyHexValue()
    {
        return appSharedPrefs.getString("epgInfoBarTransparencyHexValue",
                Constants._50_PERCENT_TRANSPARENCY_HEX_VALUE);
    }
    public void setEPGInfoBarTransparencyHexValue(String transparencyHexValue) {
        mEPGInfoBarTransparencyHexValue = transparencyHexValue;
        editor.putString("epgInfoBarTransparencyHexValue", transparencyHexValue);
        editor.commit();
    }

    public String getEPGInfoBarBackgroundColorHexValue()
    {
        return appSharedPrefs.getString("epgInfoBarBackgroundColorHexValue",
                Constants.HEX_VALUE_COLOR_BLACK);
    }
    public void setEPGInfoBarBackgroundColorHexValue(String backgroundColorHexValue) {
        mEPGInfoBarBackgroundColorHexValue = backgroundColorHexValue;
        editor.putString("epgInfoBarBackgroundColorHexValue", backgroundColorHexValue);
        editor.commit();
    }

    public PreviouslyWatchedChannel getPreviouslyWatchedChannel()
    {
        String strPrevWatchedCh = appSharedPrefs.getString("previouslyWatchedChannel",
                "");
        // Gson returns null for the empty default, so this yields null until a channel has been
        // saved; saving null stores the JSON text null, which also reads back as null.
        return gson.fromJson(strPrevWatchedCh,PreviouslyWatchedChannel.class);
    }
    public void setPreviouslyWatchedChannel(PreviouslyWatchedChannel previouslyWatchedChannel)
    {
        this.mPreviouslyWatchedChannel = previouslyWatchedChannel;
        editor.putString("previouslyWatchedChannel",gson.toJson(previouslyWatchedChannel));
        editor.commit();
    }

    public ArrayList<FavoriteChannel> getFavoriteChannels()
    {
        String strFavCh = appSharedPrefs.getString("favoriteChannels",
                "");

        ArrayList<FavoriteChannel> arrayList = gson.fromJson(strFavCh,typeFavoriteChannel);
        // Covers both the empty default and stored JSON null, so callers get a list rather than
        // null.
        if (arrayList == null) {
            arrayList = new ArrayList<>();
        }
        return arrayList;
    }
    public void setFavoriteChannels(ArrayList<FavoriteChannel> favoriteChannels)
    {
        // Unlike the other setters this keeps no copy in a field.
        editor.putString("favoriteChannels",gson.toJson(favoriteChannels));
        editor.commit();
    }

    public void addToFavorites(FavoriteChannel favoriteChannel)
    {
        ArrayList<FavoriteChannel> arrayList = getFavoriteChannels();
        if (arrayList == null) {
            arrayList = new ArrayList<>();
        }
        // No duplicate check: adding a channel that is already a favorite stores a second entry.
        arrayList.add(favoriteChannel);
        setFavoriteChannels(arrayList);
    }

    public void removeFromFavorites(FavoriteChannel favoriteChannel)
    {
        ArrayList<FavoriteChannel> arrayList = getFavoriteChannels();

        // Drops only the first element equal to the argument by its equals method; when nothing
        // matches, the unchanged list is written back.
        arrayList.remove(favoriteChannel);

        setFavoriteChannels(arrayList);
    }
}
