/*
 * Shows an error message passed in the intent extra "errorMessage", styled with the font color
 * theme and text size the user picked in settings. Both choices are read from UserData and applied
 * before the layout is inflated, so every view in the screen uses them.
 */
package com.torlatix.epig;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows detailed error messages
 */

public class BrowseErrorActivity extends Activity
{
    private static final int TIMER_DELAY = 3000;
    private static final int SPINNER_WIDTH = 100;
    private static final int SPINNER_HEIGHT = 100;

    private TextView mTextView;
    private ErrorFragment mErrorFragment;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        UserData userData = UserData.getInstance(getApplicationContext());

        // The theme has to be set before setContentView for the inflated views to pick it up; a
        // stored value matching no case leaves the activity's default theme in place.
        switch(userData.getFontColorSelection()) {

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

        // Text size follows the same pattern: a selection matching none of the three cases skips
        // adjustFontScale entirely, so this method leaves the font scale as it was.
        switch(userData.getTextSizeSelection()) {
            case GuidedStepActivity.ACTION_TEXT_SIZE_DEFAULT:
                Utilities.adjustFontScale(BrowseErrorActivity.this, Constants.TEXT_SIZE_SELECTION_DEFAULT);
                break;
            case GuidedStepActivity.ACTION_TEXT_SIZE_BIGGER:
                Utilities.adjustFontScale(BrowseErrorActivity.this, Constants.TEXT_SIZE_SELECTION_BIGGER);
                break;
            case GuidedStepActivity.ACTION_TEXT_SIZE_BIGGEST:
                Utilities.adjustFontScale(BrowseErrorActivity.this, Constants.TEXT_SIZE_SELECTION_BIGGEST);
                break;
        }

        // Inflated only after theme and font scale are applied, so both take effect on these views
        // and on the message text set below.
        setContentView(R.layout.activity_browse_error);

        mTextView = findViewById(R.id.error_message);
        mTextView.setText(getIntent().getStringExtra("errorMessage"));

    }

}
