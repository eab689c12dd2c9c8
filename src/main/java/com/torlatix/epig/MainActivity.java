/*
 * Entry activity that applies the font color theme saved in UserData and registers itself to
 * receive ChannelsLab's four error callbacks. It then clears the previously watched channel. Next
 * it either shows the main layout or, when the user code is "0", opens UserCodeActivity and
 * finishes. Each error callback opens BrowseErrorActivity with a matching message and finishes
 * this activity. onResume reapplies the chosen text size.
 */
package com.torlatix.epig;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class MainActivity extends FragmentActivity
        implements ChannelsLab.M3UFileNotFoundCallback,
        ChannelsLab.M3UFileEmptyCallback, ChannelsLab.InactiveUserCodeCallback,
        ChannelsLab.FaultyJSONDataCallback {

    public static final String TAG = "MainActivity";

    /**
     * Loaded once in onCreate and read again in onResume for the text size.
     */
    UserData mUserData;
    ChannelsLab channelsLab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUserData = UserData.getInstance(getApplicationContext());

        // Runs before setContentView so the chosen theme is in place when the layout inflates; a
        // selection that matches no case keeps the activity's current theme.
        switch (mUserData.getFontColorSelection()) {
            case GuidedStepActivity.ACTION_FONT_COLOR_WHITE_DEFAULT:
                super.setTheme(R.style.AppTheme);
                break;
            case GuidedStepActivity.ACTION_FONT_COLOR_BLACK:
                super.setTheme(R.style.AppThemeFontColorBlack);
                break;
            case GuidedStepActivity.ACTION_FONT_COLOR_DARK_BLUE:
                super.setTheme(R.style.AppThemeFontColorDarkBlue);
                break;
            case GuidedStepActivity.ACTION_FONT_COLOR_LIGHT_BLUE:
                super.setTheme(R.style.AppThemeFontColorLightBlue);
                break;
            case GuidedStepActivity.ACTION_FONT_COLOR_DARK_GREEN:
                super.setTheme(R.style.AppThemeFontColorDarkGreen);
                break;
            case GuidedStepActivity.ACTION_FONT_COLOR_LIGHT_GREEN:
                super.setTheme(R.style.AppThemeFontColorLightGreen);
                break;
            case GuidedStepActivity.ACTION_FONT_COLOR_PURPLE:
                super.setTheme(R.style.AppThemeFontColorPurple);
                break;
            case GuidedStepActivity.ACTION_FONT_COLOR_YELLOW:
                super.setTheme(R.style.AppThemeFontColorYellow);
                break;
        }

        channelsLab = ChannelsLab.get(this.getApplicationContext());

        // Register this activity for the error callbacks of ChannelsLab.
        channelsLab.setM3UFileNotFoundCallback(MainActivity.this);
        channelsLab.setM3UFileEmptyCallback(MainActivity.this);
        channelsLab.setInactiveUserCodeCallback(MainActivity.this);
        channelsLab.setFaultyJSONDataCallback(MainActivity.this);

        // Reset each time this activity is created, so a fresh start begins with no previously
        // watched channel.
        if (mUserData.getPreviouslyWatchedChannel() != null) {
            mUserData.setPreviouslyWatchedChannel(null);
        }

        // Comparing from the literal side means a null user code does not throw and leads to the
        // main layout; only the exact string "0" goes to UserCodeActivity.
        if (!"0".equals(mUserData.getUserCode())) {
            Crashlytics.setString("userCode", mUserData.getUserCode());
            setContentView(R.layout.activity_main);
        } else {
            Intent intent = new Intent(this, UserCodeActivity.class);
            startActivity(intent);
            // Finishing here removes this activity from the back stack, so pressing back from
            // UserCodeActivity does not return to it.
            finish();
        }
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume called");
        super.onResume();
        // Runs on every resume, so a text size chosen in another activity applies on return; a
        // selection that matches no case leaves the font scale as it was.
        switch (mUserData.getTextSizeSelection()) {
            case GuidedStepActivity.ACTION_TEXT_SIZE_DEFAULT:
                Utilities.adjustFontScale(MainActivity.this, Constants.TEXT_SIZE_SELECTION_DEFAULT);
                break;
            case GuidedStepActivity.ACTION_TEXT_SIZE_BIGGER:
                Utilities.adjustFontScale(MainActivity.this, Constants.TEXT_SIZE_SELECTION_BIGGER);
                break;
            case GuidedStepActivity.ACTION_TEXT_SIZE_BIGGEST:
                Utilities.adjustFontScale(MainActivity.this, Constants.TEXT_SIZE_SELECTION_BIGGEST);
                break;
        }
    }

    /**
     * Each error callback passes its message under the errorMessage extra and then finishes, so
     * pressing back from the error screen does not return here.
     */
    @Override
    public void onM3UFileNotFound() {
        Log.i(TAG, "onM3UFileNotFound called");
        Intent intent = new Intent(this, BrowseErrorActivity.class);
        intent.putExtra("errorMessage", getString(R.string.m3u_file_not_found));
        startActivity(intent);
        finish();
    }

    @Override
    public void onM3UFileEmpty() {
        Log.i(TAG, "onM3UFileEmpty called");
        Intent intent = new Intent(this, BrowseErrorActivity.class);
        intent.putExtra("errorMessage", getString(R.string.m3u_file_empty));
        startActivity(intent);
        finish();
    }

    @Override
    public void onInactiveUserCode() {
        Log.i(TAG, "onInactiveUserCode called");
        Intent intent = new Intent(this, BrowseErrorActivity.class);
        intent.putExtra("errorMessage", getString(R.string.inactive_user_code));
        startActivity(intent);
        finish();
    }

    @Override
    public void onFaultyJSONDataEncountered() {
        Log.i(TAG, "onFaultyJSONDataEncountered");
        Intent intent = new Intent(this, BrowseErrorActivity.class);
        intent.putExtra("errorMessage", getString(R.string.faulty_json_data));
        startActivity(intent);
        finish();
    }
}
