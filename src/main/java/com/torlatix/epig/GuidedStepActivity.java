/*
 * Hosts one of three leanback guided-step settings screens, picked by an int extra on the
 * launching intent, and applies the stored font color as a theme and the stored text size as a
 * font scale. Each nested fragment builds its actions in onCreateActions and then, in
 * onViewCreated, marks or describes the current choice read from UserData. Its click handler
 * writes the user's pick back to UserData, rewrites the parent row's description and refreshes
 * that row. The int action ids declared between the fragments sit in disjoint ranges. The text
 * size and font color ids are also the exact values UserData holds, which is how onCreate and
 * onResume read them back.
 */
package com.torlatix.epig;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GuidedStepActivity extends Activity {
    public static final String TAG = "GuidedStepActivity";

    /**
     * Intent extra key whose int value selects which fragment onCreate adds; only the three
     * SETTINGS_ values below are recognised.
     */
    public static final String SETTINGS = "settings";
    /**
     * Also serves as the fallback in the first check in onCreate, so a launch without the extra
     * opens the time display format screen.
     */
    public static final int SETTINGS_TIME_DISPLAY_FORMAT = 1000;
    public static final int SETTINGS_FONT_SIZE_AND_COLOR = 1001;
    public static final int SETTINGS_EPG_INFO_BAR = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored value is one of the ACTION_FONT_COLOR_ ids (81 to 88), the same ids
        // FontColorAndTextSizeSelectionFragment passes to setFontColorSelection, so each maps
        // straight to one style here.
        int textColorAction = UserData.getInstance(getApplicationContext()).getFontColorSelection();
        // A stored value outside 81 to 88 falls to the default branch, makes no setTheme call and
        // leaves the current theme unchanged. This runs only in onCreate, before any fragment is
        // added, so a color picked while the screen is open does not restyle views already shown;
        // it takes effect the next time the activity is created.
        switch(textColorAction) {
            case ACTION_FONT_COLOR_WHITE_DEFAULT:
                this.setTheme(R.style.AppTheme);
                break;
            case ACTION_FONT_COLOR_BLACK:
                this.setTheme(R.style.AppThemeFontColorBlack);
                break;
            case ACTION_FONT_COLOR_DARK_BLUE:
                this.setTheme(R.style.AppThemeFontColorDarkBlue);
                break;
            case ACTION_FONT_COLOR_LIGHT_BLUE:
                this.setTheme(R.style.AppThemeFontColorLightBlue);
                break;
            case ACTION_FONT_COLOR_PURPLE:
                this.setTheme(R.style.AppThemeFontColorPurple);
                break;
            case ACTION_FONT_COLOR_DARK_GREEN:
                this.setTheme(R.style.AppThemeFontColorDarkGreen);
                break;
            case ACTION_FONT_COLOR_LIGHT_GREEN:
                this.setTheme(R.style.AppThemeFontColorLightGreen);
                break;
            case ACTION_FONT_COLOR_YELLOW:
                this.setTheme(R.style.AppThemeFontColorYellow);
                break;
            default:
                break;
        }

        // Fragments are added only on first creation; when the activity is recreated with saved
        // state, the fragment manager restores the fragment already present, and adding another
        // root here would stack a second one.
        if (savedInstanceState == null) {
            // Each test reads the extra with its own value as fallback, so a missing extra matches
            // this first test. Example: extra 1001 gives 1001 here, not 1000, then equals 1001 in
            // the second test and opens the font screen; 1002 fails the first two and opens the
            // info bar screen; any other value, such as 999, matches none and no fragment is
            // added.
            if (getIntent().getIntExtra(SETTINGS, SETTINGS_TIME_DISPLAY_FORMAT)
                    == SETTINGS_TIME_DISPLAY_FORMAT) {
                // addAsRoot puts the fragment into the activity's content view as the first step,
                // with no back stack entry beneath it.
                GuidedStepFragment.addAsRoot(this, new TimeDisplayFormatSelectionFragment(),
                        android.R.id.content);
            } else if (getIntent().getIntExtra(SETTINGS, SETTINGS_FONT_SIZE_AND_COLOR)
                    == SETTINGS_FONT_SIZE_AND_COLOR) {
                GuidedStepFragment.addAsRoot(this, new FontColorAndTextSizeSelectionFragment(),
                        android.R.id.content);
            } else if (getIntent().getIntExtra(SETTINGS, SETTINGS_EPG_INFO_BAR)
                    == SETTINGS_EPG_INFO_BAR) {
                GuidedStepFragment.addAsRoot(this, new EPGInfoBarSettingsFragment(),
                        android.R.id.content);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume rather than once, so the scale is applied again each time the
        // activity returns to the foreground. The stored id 51, 52 or 53 selects one of the three
        // Constants sizes; any other value leaves the scale as it is.
        int textSizeAction = UserData.getInstance(getApplicationContext()).getTextSizeSelection();
        switch(textSizeAction) {
            case ACTION_TEXT_SIZE_DEFAULT:
                Utilities.adjustFontScale(this, Constants.TEXT_SIZE_SELECTION_DEFAULT);
                break;
            case ACTION_TEXT_SIZE_BIGGER:
                Utilities.adjustFontScale(this, Constants.TEXT_SIZE_SELECTION_BIGGER);
                break;
            case ACTION_TEXT_SIZE_BIGGEST:
                Utilities.adjustFontScale(this, Constants.TEXT_SIZE_SELECTION_BIGGEST);
                break;
            default:
                break;
        }
    }

    /**
     * Ids 11 and 12 are the two time format choices. Id 10 is the check set id both share, which
     * makes leanback treat them as one single-choice group.
     */
    private static final int ACTION_12_HOUR_CLOCK = 11;
    private static final int ACTION_24_HOUR_CLOCK = 12;
    private static final int ACTION_CHECK_SET_ID_TIME_DISPLAY_FORMAT = 10;

    /**
     * Offers 12 hour or 24 hour clock as a pair of radio choices; the stored boolean decides which
     * is checked when the view appears, and a click stores the new choice at once.
     */
    public static class TimeDisplayFormatSelectionFragment extends GuidedStepFragment {
        private final static String TAG = "TimeDisplayFormatSelectionFragment";

        /**
         * Assigned in onViewCreated and used by the click handler and updateActions, so both rely
         * on the view having been created first.
         */
        private UserData mUserData;

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            Log.i(TAG, "onViewCreated");
            super.onViewCreated(view, savedInstanceState);

            // The singleton is fetched with the fragment's context; every fragment in this
            // activity reads and writes the same UserData instance.
            mUserData = UserData.getInstance(getContext());

            // The actions already exist here, because the base fragment builds them through
            // onCreateActions during its own creation, so updateActions can find them by id.
            updateActions();
        }

        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            String guided_step_header_title = getString(R.string.guided_step_time_display_format_title);
            String guided_step_header_description = getString(R.string.guided_step_time_display_format_description);

            // An empty breadcrumb and a null icon leave the guidance panel showing only the title
            // and the description.
            String breadcrumb = "";

            return new GuidanceStylist.Guidance(
                    guided_step_header_title,
                    guided_step_header_description,
                    breadcrumb,
                    null);
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            Log.i(TAG, "onCreateActions");
            // Actions are added only when the host is GuidedStepActivity; updateActions looks them
            // up afterwards and expects them to be present.
            if (getActivity() instanceof GuidedStepActivity) {
                // The 24 hour choice is listed first. Both choices start unchecked, and
                // updateActions then checks the one that matches the stored setting.
                addCheckedAction(
                        actions,
                        ACTION_24_HOUR_CLOCK,
                        ACTION_CHECK_SET_ID_TIME_DISPLAY_FORMAT,
                        getResources().getString(R.string.guided_step_24_hour_clock_option),
                        getResources().getString(R.string.guided_step_24_hour_clock_option_description),
                        false);
                addCheckedAction(
                        actions,
                        ACTION_12_HOUR_CLOCK,
                        ACTION_CHECK_SET_ID_TIME_DISPLAY_FORMAT,
                        getResources().getString(R.string.guided_step_12_hour_clock_option),
                        getResources().getString(R.string.guided_step_12_hour_clock_option_description),
                        false);
            }
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // The shared check set already moves the check mark on click; this only records the
            // choice. Example: clicking id 11 stores true, so the next updateActions checks the 12
            // hour row; id 12 stores false. Any other id is ignored.
            if (action.getId() == ACTION_12_HOUR_CLOCK) {
                mUserData.setDisplayTimeIn12HourClock(true);
            } else if (action.getId() == ACTION_24_HOUR_CLOCK) {
                mUserData.setDisplayTimeIn12HourClock(false);
            }
        }

        private void updateActions() {
            GuidedAction action;
            // Exactly one row gets checked: a stored true picks id 11, and a stored false, the 24
            // hour case, picks id 12.
            if(mUserData.isDisplayTimeIn12HourClock()) {
                action = findActionById(ACTION_12_HOUR_CLOCK);
            } else {
                action = findActionById(ACTION_24_HOUR_CLOCK);
            }

            action.setChecked(true);
        }

        @Override
        public int onProvideTheme() {
            // All three fragments return this same style for their guided step views.
            return R.style.Theme_Example_Leanback_GuidedStep_First;
        }
    }

    /**
     * Builds one checkable action and appends it to actions. Actions given the same checkSetId
     * behave as a single-choice group. The initial checked state is set after build, so each
     * action can start checked or not.
     */
    private static void addCheckedAction(List<GuidedAction> actions, long actionId, int checkSetId,
                                         String title, String detailDescription, boolean checked) {
        GuidedAction action = new GuidedAction.Builder()
                .id(actionId)
                .title(title)
                .description(detailDescription)
                .checkSetId(checkSetId)
                .build();

        action.setChecked(checked);

        actions.add(action);
    }

    /**
     * Id 50 is the text size drop-down row; 51 to 53 are its entries. Those entry ids are also the
     * values stored through setTextSizeSelection and read back in onResume and updateActions, so
     * renumbering them changes how any selection UserData already holds is interpreted.
     */
    private static final int ACTION_TEXT_SIZE = 50;
    public static final int ACTION_TEXT_SIZE_DEFAULT = 51;
    public static final int ACTION_TEXT_SIZE_BIGGER = 52;
    public static final int ACTION_TEXT_SIZE_BIGGEST = 53;

    /**
     * Id 80 is the font color drop-down row; 81 to 88 are its entries and, as with text size, the
     * exact values stored through setFontColorSelection and matched by the theme switch in
     * onCreate.
     */
    private static final int ACTION_FONT_COLOR = 80;
    public static final int ACTION_FONT_COLOR_WHITE_DEFAULT = 81;
    public static final int ACTION_FONT_COLOR_BLACK = 82;
    public static final int ACTION_FONT_COLOR_DARK_BLUE = 83;
    public static final int ACTION_FONT_COLOR_LIGHT_BLUE = 84;
    public static final int ACTION_FONT_COLOR_DARK_GREEN = 85;
    public static final int ACTION_FONT_COLOR_LIGHT_GREEN = 86;
    public static final int ACTION_FONT_COLOR_PURPLE = 87;
    public static final int ACTION_FONT_COLOR_YELLOW = 88;

    /**
     * Shows two drop-downs, text size and font color, whose descriptions display the current
     * choice. Picking an entry stores its id in UserData and rewrites the matching parent's
     * description.
     */
    public static class FontColorAndTextSizeSelectionFragment extends GuidedStepFragment {
        private final static String TAG = "FontColorAndTextSizeSelectionFragment";

        private UserData mUserData;

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            Log.i(TAG, "onViewCreated");
            super.onViewCreated(view, savedInstanceState);

            mUserData = UserData.getInstance(getContext());

            updateActions();
        }

        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            // Title and description come from string resources and fill the guidance panel beside
            // the actions.
            String guided_step_header_title = getString(R.string.guided_step_text_size_and_color_title);
            String guided_step_header_description = getString(R.string.guided_step_text_size_and_color_description);

            String breadcrumb = "";

            return new GuidanceStylist.Guidance(
                    guided_step_header_title,
                    guided_step_header_description,
                    breadcrumb,
                    null);
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            Log.i(TAG, "onCreateActions");
            if (getActivity() instanceof GuidedStepActivity) {
                // Each entry list is built first and then passed to addDropDownAction, which wraps
                // it in its parent row. The parent starts with an empty description, which
                // updateActions fills from the stored choice.
                List<GuidedAction> textSizeSubActions = new ArrayList<>();
                addAction(textSizeSubActions,
                        ACTION_TEXT_SIZE_DEFAULT,
                        getString(R.string.guided_step_text_size_default),
                        getString(R.string.guided_step_text_size_default_description));

                addAction(textSizeSubActions,
                        ACTION_TEXT_SIZE_BIGGER,
                        getString(R.string.guided_step_text_size_bigger),
                        getString(R.string.guided_step_text_size_bigger_description));

                addAction(textSizeSubActions,
                        ACTION_TEXT_SIZE_BIGGEST,
                        getString(R.string.guided_step_text_size_biggest),
                        getString(R.string.guided_step_text_size_biggest_description));

                // Text size is added before font color, so it is the first row on this screen.
                addDropDownAction(
                        actions,
                        ACTION_TEXT_SIZE,
                        getString(R.string.guided_step_text_size_action_title),
                        "",
                        textSizeSubActions);

                // Color entries have empty descriptions, so only the name shows; that same name
                // becomes the parent's description once the color is chosen.
                List<GuidedAction> fontColorSubActions = new ArrayList<>();
                addAction(fontColorSubActions,
                        ACTION_FONT_COLOR_WHITE_DEFAULT,
                        getString(R.string.guided_step_font_color_white_default),
                        "");

                addAction(fontColorSubActions,
                        ACTION_FONT_COLOR_BLACK,
                        getString(R.string.guided_step_font_color_black),
                        "");

                addAction(fontColorSubActions,
                        ACTION_FONT_COLOR_DARK_BLUE,
                        getString(R.string.guided_step_font_color_dark_blue),
                        "");

                addAction(fontColorSubActions,
                        ACTION_FONT_COLOR_LIGHT_BLUE,
                        getString(R.string.guided_step_font_color_light_blue),
                        "");

                addAction(fontColorSubActions,
                        ACTION_FONT_COLOR_DARK_GREEN,
                        getString(R.string.guided_step_font_color_dark_green),
                        "");

                addAction(fontColorSubActions,
                        ACTION_FONT_COLOR_LIGHT_GREEN,
                        getString(R.string.guided_step_font_color_light_green),
                        "");

                addAction(fontColorSubActions,
                        ACTION_FONT_COLOR_PURPLE,
                        getString(R.string.guided_step_font_color_purple),
                        "");

                addAction(fontColorSubActions,
                        ACTION_FONT_COLOR_YELLOW,
                        getString(R.string.guided_step_font_color_yellow),
                        "");

                addDropDownAction(
                        actions,
                        ACTION_FONT_COLOR,
                        getString(R.string.guided_step_font_color_action_title),
                        "",
                        fontColorSubActions);
            }
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            super.onGuidedActionClicked(action);
        }

        @Override
        public boolean onSubGuidedActionClicked(GuidedAction action) {
            Log.i(TAG, String.valueOf(action.getId()));
            // Example: clicking id 52 stores 52 as the text size and makes the text size row read
            // the bigger label; the color switch below then matches no case and does nothing.
            if (action.getId() == ACTION_TEXT_SIZE_DEFAULT) {
                mUserData.setTextSizeSelection(ACTION_TEXT_SIZE_DEFAULT);
                findActionById(ACTION_TEXT_SIZE).setDescription(
                        getString(R.string.guided_step_text_size_default));
            } else if (action.getId() == ACTION_TEXT_SIZE_BIGGER) {
                mUserData.setTextSizeSelection(ACTION_TEXT_SIZE_BIGGER);
                findActionById(ACTION_TEXT_SIZE).setDescription(
                        getString(R.string.guided_step_text_size_bigger));
            } else if (action.getId() == ACTION_TEXT_SIZE_BIGGEST) {
                mUserData.setTextSizeSelection(ACTION_TEXT_SIZE_BIGGEST);
                findActionById(ACTION_TEXT_SIZE).setDescription(
                        getString(R.string.guided_step_text_size_biggest));
            }

            // The long id is cast to int because a switch needs an int; every id here is small, so
            // the cast loses nothing.
            switch ((int) action.getId()) {
                case ACTION_FONT_COLOR_WHITE_DEFAULT:
                    mUserData.setFontColorSelection(ACTION_FONT_COLOR_WHITE_DEFAULT);
                    findActionById(ACTION_FONT_COLOR).setDescription(
                            getString(R.string.guided_step_font_color_white_default));
                    break;
                case ACTION_FONT_COLOR_BLACK:
                    mUserData.setFontColorSelection(ACTION_FONT_COLOR_BLACK);
                    findActionById(ACTION_FONT_COLOR).setDescription(
                            getString(R.string.guided_step_font_color_black));
                    break;
                case ACTION_FONT_COLOR_DARK_BLUE:
                    mUserData.setFontColorSelection(ACTION_FONT_COLOR_DARK_BLUE);
                    findActionById(ACTION_FONT_COLOR).setDescription(
                            getString(R.string.guided_step_font_color_dark_blue));
                    break;
                case ACTION_FONT_COLOR_LIGHT_BLUE:
                    mUserData.setFontColorSelection(ACTION_FONT_COLOR_LIGHT_BLUE);
                    findActionById(ACTION_FONT_COLOR).setDescription(
                            getString(R.string.guided_step_font_color_light_blue));
                    break;
                case ACTION_FONT_COLOR_DARK_GREEN:
                    mUserData.setFontColorSelection(ACTION_FONT_COLOR_DARK_GREEN);
                    findActionById(ACTION_FONT_COLOR).setDescription(
                            getString(R.string.guided_step_font_color_dark_green));
                    break;
                case ACTION_FONT_COLOR_LIGHT_GREEN:
                    mUserData.setFontColorSelection(ACTION_FONT_COLOR_LIGHT_GREEN);
                    findActionById(ACTION_FONT_COLOR).setDescription(
                            getString(R.string.guided_step_font_color_light_green));
                    break;
                case ACTION_FONT_COLOR_PURPLE:
                    mUserData.setFontColorSelection(ACTION_FONT_COLOR_PURPLE);
                    findActionById(ACTION_FONT_COLOR).setDescription(
                            getString(R.string.guided_step_font_color_purple));
                    break;
                case ACTION_FONT_COLOR_YELLOW:
                    mUserData.setFontColorSelection(ACTION_FONT_COLOR_YELLOW);
                    findActionById(ACTION_FONT_COLOR).setDescription(
                            getString(R.string.guided_step_font_color_yellow));
                    break;
            }

            // Both parent rows are rebound after every click, whichever one changed, so the new
            // description is redrawn without tracking which drop-down the entry came from.
            notifyActionChanged(findActionPositionById(ACTION_TEXT_SIZE));
            notifyActionChanged(findActionPositionById(ACTION_FONT_COLOR));

            // The base class's return value decides whether the expanded entry list closes after
            // the pick.
            return super.onSubGuidedActionClicked(action);
        }

        /**
         * Writes the stored choices into the parents' descriptions when the screen opens. For each
         * drop-down it scans the entries for the stored id; only a stored id that appears in the
         * list sets a description, so an unknown value leaves the description empty as built.
         */
        private void updateActions() {
            int textSizeSelection = mUserData.getTextSizeSelection();
            int fontColorSelection = mUserData.getFontColorSelection();

            GuidedAction textSizeDropDownAction = findActionById(ACTION_TEXT_SIZE);
            // The loop only confirms the stored id is one of the listed entries, and the inner
            // switch then chooses the label. Example: a stored size of 53 matches the third entry,
            // so the row reads the biggest label.
            for(GuidedAction action : textSizeDropDownAction.getSubActions()) {
                if(action.getId() == textSizeSelection) {
                    switch(textSizeSelection) {
                        case ACTION_TEXT_SIZE_DEFAULT:
                            findActionById(ACTION_TEXT_SIZE).setDescription(
                                    getString(R.string.guided_step_text_size_default));
                            break;
                        case ACTION_TEXT_SIZE_BIGGER:
                            findActionById(ACTION_TEXT_SIZE).setDescription(
                                    getString(R.string.guided_step_text_size_bigger));
                            break;
                        case ACTION_TEXT_SIZE_BIGGEST:
                            findActionById(ACTION_TEXT_SIZE).setDescription(
                                    getString(R.string.guided_step_text_size_biggest));
                            break;
                    }
                }
            }

            GuidedAction fontColorDropDownAction = findActionById(ACTION_FONT_COLOR);
            // The same scan applies to colors; a stored 84 matches the fourth entry and sets the
            // light blue label.
            for(GuidedAction action : fontColorDropDownAction.getSubActions()) {
                if(action.getId() == fontColorSelection) {
                    switch(fontColorSelection) {
                        case ACTION_FONT_COLOR_WHITE_DEFAULT:
                            findActionById(ACTION_FONT_COLOR).setDescription(
                                    getString(R.string.guided_step_font_color_white_default));
                            break;
                        case ACTION_FONT_COLOR_BLACK:
                            findActionById(ACTION_FONT_COLOR).setDescription(
                                    getString(R.string.guided_step_font_color_black));
                            break;
                        case ACTION_FONT_COLOR_DARK_BLUE:
                            findActionById(ACTION_FONT_COLOR).setDescription(
                                    getString(R.string.guided_step_font_color_dark_blue));
                            break;
                        case ACTION_FONT_COLOR_LIGHT_BLUE:
                            findActionById(ACTION_FONT_COLOR).setDescription(
                                    getString(R.string.guided_step_font_color_light_blue));
                            break;
                        case ACTION_FONT_COLOR_DARK_GREEN:
                            findActionById(ACTION_FONT_COLOR).setDescription(
                                    getString(R.string.guided_step_font_color_dark_green));
                            break;
                        case ACTION_FONT_COLOR_LIGHT_GREEN:
                            findActionById(ACTION_FONT_COLOR).setDescription(
                                    getString(R.string.guided_step_font_color_light_green));
                            break;
                        case ACTION_FONT_COLOR_PURPLE:
                            findActionById(ACTION_FONT_COLOR).setDescription(
                                    getString(R.string.guided_step_font_color_purple));
                            break;
                        case ACTION_FONT_COLOR_YELLOW:
                            findActionById(ACTION_FONT_COLOR).setDescription(
                                    getString(R.string.guided_step_font_color_yellow));
                            break;
                    }
                }
            }
        }


        @Override
        public int onProvideTheme() {
            // Returns the same guided step style as the time format fragment.
            return R.style.Theme_Example_Leanback_GuidedStep_First;
        }
    }

    /**
     * Builds a plain, non-checkable action and appends it to actions. Entries built here have no
     * check set, so a pick is recorded by the click handler and shown in the parent's description,
     * not by a check mark.
     */
    private static void addAction(List<GuidedAction> actions, long actionId,
                                        String title, String detailDescription) {
        GuidedAction action = new GuidedAction.Builder()
                .id(actionId)
                .title(title)
                .description(detailDescription)
                .build();

        actions.add(action);
    }

    /**
     * Supplying subActions makes the row expand into that list when chosen. Clicks on its entries
     * reach onSubGuidedActionClicked rather than onGuidedActionClicked.
     */
    private static void addDropDownAction(List<GuidedAction> actions, long actionId,
                                                String title, String detailDescription,
                                                List<GuidedAction> subActions) {
        GuidedAction action = new GuidedAction.Builder()
                .id(actionId)
                .title(title)
                .description(detailDescription)
                .subActions(subActions)
                .build();

        actions.add(action);
    }

    /**
     * Id 90 is the transparency drop-down row; 91 to 94 are its entries. Unlike the text size ids,
     * these are not what UserData stores: the click handler maps each one to a Constants hex
     * string, and updateActions maps the string back.
     */
    public static final int ACTION_EPG_INFO_BAR_TRANSPARENCY = 90;
    public static final int ACTION_0_PERCENT_TRANSPARENCY = 91;
    public static final int ACTION_25_PERCENT_TRANSPARENCY = 92;
    public static final int ACTION_50_PERCENT_TRANSPARENCY = 93;
    public static final int ACTION_75_PERCENT_TRANSPARENCY = 94;

    /**
     * Id 70 is the background color drop-down row; 71 to 78 are its entries. They are also stored
     * as Constants hex strings rather than as these ids.
     */
    private static final int ACTION_EPG_INFO_BAR_COLOR = 70;
    public static final int ACTION_EPG_INFO_BAR_COLOR_BLACK_DEFAULT = 71;
    public static final int ACTION_EPG_INFO_BAR_COLOR_TEAL = 72;
    public static final int ACTION_EPG_INFO_BAR_COLOR_GREEN = 73;
    public static final int ACTION_EPG_INFO_BAR_COLOR_DARK_GREEN = 74;
    public static final int ACTION_EPG_INFO_BAR_COLOR_DARK_BLUE = 75;
    public static final int ACTION_EPG_INFO_BAR_COLOR_BROWN = 76;
    public static final int ACTION_EPG_INFO_BAR_COLOR_MAROON = 77;
    public static final int ACTION_EPG_INFO_BAR_COLOR_PURPLE = 78;

    /**
     * Lets the user pick the info bar's background color and its transparency from two drop-downs.
     * Choices are stored in UserData as hex strings, and the parent rows display the current
     * picks.
     */
    public static class EPGInfoBarSettingsFragment extends GuidedStepFragment {
        private final static String TAG = "EPGInfoBarSettingsFragment";

        private UserData mUserData;

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            Log.i(TAG, "onViewCreated");
            super.onViewCreated(view, savedInstanceState);

            mUserData = UserData.getInstance(getContext());

            updateActions();
        }

        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            // Title and description for this screen come from string resources and fill the
            // guidance panel.
            String guided_step_header_title = getString(R.string.guided_step_epg_info_bar_settings_title);
            String guided_step_header_description = getString(R.string.guided_step_epg_info_bar_settings_description);

            String breadcrumb = "";

            return new GuidanceStylist.Guidance(
                    guided_step_header_title,
                    guided_step_header_description,
                    breadcrumb,
                    null);
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            Log.i(TAG, "onCreateActions");
            if (getActivity() instanceof GuidedStepActivity) {
                // Color entries get empty descriptions, so the chosen color's title is what the
                // parent row later displays.
                List<GuidedAction> colorSubActions = new ArrayList<>();
                addAction(colorSubActions,
                        ACTION_EPG_INFO_BAR_COLOR_BLACK_DEFAULT,
                        getString(R.string.guided_step_epg_info_bar_background_color_black_default),
                        "");
                addAction(colorSubActions,
                        ACTION_EPG_INFO_BAR_COLOR_TEAL,
                        getString(R.string.guided_step_epg_info_bar_background_color_teal),
                        "");
                addAction(colorSubActions,
                        ACTION_EPG_INFO_BAR_COLOR_GREEN,
                        getString(R.string.guided_step_epg_info_bar_background_color_green),
                        "");
                addAction(colorSubActions,
                        ACTION_EPG_INFO_BAR_COLOR_DARK_GREEN,
                        getString(R.string.guided_step_epg_info_bar_background_color_dark_green),
                        "");
                addAction(colorSubActions,
                        ACTION_EPG_INFO_BAR_COLOR_DARK_BLUE,
                        getString(R.string.guided_step_epg_info_bar_background_color_dark_blue),
                        "");
                addAction(colorSubActions,
                        ACTION_EPG_INFO_BAR_COLOR_BROWN,
                        getString(R.string.guided_step_epg_info_bar_background_color_brown),
                        "");
                addAction(colorSubActions,
                        ACTION_EPG_INFO_BAR_COLOR_MAROON,
                        getString(R.string.guided_step_epg_info_bar_background_color_maroon),
                        "");
                addAction(colorSubActions,
                        ACTION_EPG_INFO_BAR_COLOR_PURPLE,
                        getString(R.string.guided_step_epg_info_bar_background_color_purple),
                        "");

                // The color drop-down is added before the transparency one, so it is the first
                // row.
                addDropDownAction(
                        actions,
                        ACTION_EPG_INFO_BAR_COLOR,
                        getString(R.string.guided_step_epg_info_bar_background_color_action_title),
                        "",
                        colorSubActions);

                List<GuidedAction> transparencySubActions = new ArrayList<>();
                // Transparency entries carry descriptions, and after a pick the parent row shows
                // the entry's description, not its title.
                addAction(transparencySubActions,
                        ACTION_0_PERCENT_TRANSPARENCY,
                        getString(R.string.guided_step_0_percent_transparency),
                        getString(R.string.guided_step_0_percent_transparency_description));
                addAction(transparencySubActions,
                        ACTION_25_PERCENT_TRANSPARENCY,
                        getString(R.string.guided_step_25_percent_transparency),
                        getString(R.string.guided_step_25_percent_transparency_description));
                addAction(transparencySubActions,
                        ACTION_50_PERCENT_TRANSPARENCY,
                        getString(R.string.guided_step_50_percent_transparency),
                        getString(R.string.guided_step_50_percent_transparency_description));
                addAction(transparencySubActions,
                        ACTION_75_PERCENT_TRANSPARENCY,
                        getString(R.string.guided_step_75_percent_transparency),
                        getString(R.string.guided_step_75_percent_transparency_description));

                addDropDownAction(
                        actions,
                        ACTION_EPG_INFO_BAR_TRANSPARENCY,
                        getString(R.string.guided_step_epg_info_bar_transparency_title),
                        "",
                        transparencySubActions);
            }
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            super.onGuidedActionClicked(action);
        }

        @Override
        public boolean onSubGuidedActionClicked(GuidedAction action) {
            Log.i(TAG, String.valueOf(action.getId()));

            switch ((int) action.getId()) {
                // Example: clicking 92 stores the 25 percent hex string from Constants and puts
                // that entry's description under the transparency row.
                case ACTION_0_PERCENT_TRANSPARENCY:
                    mUserData.setEPGInfoBarTransparencyHexValue(Constants._0_PERCENT_TRANSPARENCY_HEX_VALUE);
                    findActionById(ACTION_EPG_INFO_BAR_TRANSPARENCY).setDescription(
                            getString(R.string.guided_step_0_percent_transparency_description));
                    break;
                case ACTION_25_PERCENT_TRANSPARENCY:
                    mUserData.setEPGInfoBarTransparencyHexValue(Constants._25_PERCENT_TRANSPARENCY_HEX_VALUE);
                    findActionById(ACTION_EPG_INFO_BAR_TRANSPARENCY).setDescription(
                            getString(R.string.guided_step_25_percent_transparency_description));
                    break;
                case ACTION_50_PERCENT_TRANSPARENCY:
                    mUserData.setEPGInfoBarTransparencyHexValue(Constants._50_PERCENT_TRANSPARENCY_HEX_VALUE);
                    findActionById(ACTION_EPG_INFO_BAR_TRANSPARENCY).setDescription(
                            getString(R.string.guided_step_50_percent_transparency_description));
                    break;
                case ACTION_75_PERCENT_TRANSPARENCY:
                    mUserData.setEPGInfoBarTransparencyHexValue(Constants._75_PERCENT_TRANSPARENCY_HEX_VALUE);
                    findActionById(ACTION_EPG_INFO_BAR_TRANSPARENCY).setDescription(
                            getString(R.string.guided_step_75_percent_transparency_description));
                    break;
            }

            switch ((int) action.getId()) {
                // Each color entry stores its Constants hex string and copies its own title into
                // the color row's description; for example, clicking 72 stores the teal value.
                case ACTION_EPG_INFO_BAR_COLOR_BLACK_DEFAULT:
                    mUserData.setEPGInfoBarBackgroundColorHexValue(Constants.HEX_VALUE_COLOR_BLACK);
                    findActionById(ACTION_EPG_INFO_BAR_COLOR).setDescription(
                            getString(R.string.guided_step_epg_info_bar_background_color_black_default));
                    break;
                case ACTION_EPG_INFO_BAR_COLOR_TEAL:
                    mUserData.setEPGInfoBarBackgroundColorHexValue(Constants.HEX_VALUE_COLOR_TEAL);
                    findActionById(ACTION_EPG_INFO_BAR_COLOR).setDescription(
                            getString(R.string.guided_step_epg_info_bar_background_color_teal));
                    break;
                case ACTION_EPG_INFO_BAR_COLOR_GREEN:
                    mUserData.setEPGInfoBarBackgroundColorHexValue(Constants.HEX_VALUE_COLOR_GREEN);
                    findActionById(ACTION_EPG_INFO_BAR_COLOR).setDescription(
                            getString(R.string.guided_step_epg_info_bar_background_color_green));
                    break;
                case ACTION_EPG_INFO_BAR_COLOR_DARK_GREEN:
                    mUserData.setEPGInfoBarBackgroundColorHexValue(Constants.HEX_VALUE_COLOR_DARK_GREEN);
                    findActionById(ACTION_EPG_INFO_BAR_COLOR).setDescription(
                            getString(R.string.guided_step_epg_info_bar_background_color_dark_green));
                    break;
                case ACTION_EPG_INFO_BAR_COLOR_DARK_BLUE:
                    mUserData.setEPGInfoBarBackgroundColorHexValue(Constants.HEX_VALUE_COLOR_DARK_BLUE);
                    findActionById(ACTION_EPG_INFO_BAR_COLOR).setDescription(
                            getString(R.string.guided_step_epg_info_bar_background_color_dark_blue));
                    break;
                case ACTION_EPG_INFO_BAR_COLOR_BROWN:
                    mUserData.setEPGInfoBarBackgroundColorHexValue(Constants.HEX_VALUE_COLOR_BROWN);
                    findActionById(ACTION_EPG_INFO_BAR_COLOR).setDescription(
                            getString(R.string.guided_step_epg_info_bar_background_color_brown));
                    break;
                case ACTION_EPG_INFO_BAR_COLOR_MAROON:
                    mUserData.setEPGInfoBarBackgroundColorHexValue(Constants.HEX_VALUE_COLOR_MAROON);
                    findActionById(ACTION_EPG_INFO_BAR_COLOR).setDescription(
                            getString(R.string.guided_step_epg_info_bar_background_color_maroon));
                    break;
                case ACTION_EPG_INFO_BAR_COLOR_PURPLE:
                    mUserData.setEPGInfoBarBackgroundColorHexValue(Constants.HEX_VALUE_COLOR_PURPLE);
                    findActionById(ACTION_EPG_INFO_BAR_COLOR).setDescription(
                            getString(R.string.guided_step_epg_info_bar_background_color_purple));
                    break;
            }

            // Both parent rows are rebound after every click so the new description is redrawn,
            // whichever drop-down it came from.
            notifyActionChanged(findActionPositionById(ACTION_EPG_INFO_BAR_TRANSPARENCY));
            notifyActionChanged(findActionPositionById(ACTION_EPG_INFO_BAR_COLOR));

            // The base class's return value decides whether the open entry list closes.
            return super.onSubGuidedActionClicked(action);
        }

        /**
         * Reverses the click mapping: each stored hex string is turned back into an entry id, and
         * the matching label is written into the parent's description.
         */
        private void updateActions() {
            String epgInfoBarTransparency = mUserData.getEPGInfoBarTransparencyHexValue();
            String epgInfoBarBackgroundColor = mUserData.getEPGInfoBarBackgroundColorHexValue();

            int epgInfoBarTransparencySelection;
            // A switch on a String throws NullPointerException when the value is null, so the
            // getter must return a non-null string here. The case labels also require each
            // Constants value to be a distinct compile-time constant string.
            switch(epgInfoBarTransparency) {
                case Constants._0_PERCENT_TRANSPARENCY_HEX_VALUE:
                    epgInfoBarTransparencySelection = ACTION_0_PERCENT_TRANSPARENCY;
                    break;
                case Constants._25_PERCENT_TRANSPARENCY_HEX_VALUE:
                    epgInfoBarTransparencySelection = ACTION_25_PERCENT_TRANSPARENCY;
                    break;
                case Constants._50_PERCENT_TRANSPARENCY_HEX_VALUE:
                    epgInfoBarTransparencySelection = ACTION_50_PERCENT_TRANSPARENCY;
                    break;
                case Constants._75_PERCENT_TRANSPARENCY_HEX_VALUE:
                    epgInfoBarTransparencySelection = ACTION_75_PERCENT_TRANSPARENCY;
                    break;
                default:
                    // An unrecognised string becomes -1. No entry id equals -1, so the loop below
                    // sets nothing and the description stays empty.
                    epgInfoBarTransparencySelection = -1;
            }

            GuidedAction dropDownAction = findActionById(ACTION_EPG_INFO_BAR_TRANSPARENCY);
            for(GuidedAction action : dropDownAction.getSubActions()) {
                // The loop confirms the id belongs to this drop-down before the switch chooses the
                // description; a matching id sets the label once.
                if(action.getId() == epgInfoBarTransparencySelection) {
                    switch(epgInfoBarTransparencySelection) {
                        case ACTION_0_PERCENT_TRANSPARENCY:
                            findActionById(ACTION_EPG_INFO_BAR_TRANSPARENCY).setDescription(
                                    getString(R.string.guided_step_0_percent_transparency_description));
                            break;
                        case ACTION_25_PERCENT_TRANSPARENCY:
                            findActionById(ACTION_EPG_INFO_BAR_TRANSPARENCY).setDescription(
                                    getString(R.string.guided_step_25_percent_transparency_description));
                            break;
                        case ACTION_50_PERCENT_TRANSPARENCY:
                            findActionById(ACTION_EPG_INFO_BAR_TRANSPARENCY).setDescription(
                                    getString(R.string.guided_step_50_percent_transparency_description));
                            break;
                        case ACTION_75_PERCENT_TRANSPARENCY:
                            findActionById(ACTION_EPG_INFO_BAR_TRANSPARENCY).setDescription(
                                    getString(R.string.guided_step_75_percent_transparency_description));
                            break;
                    }
                }
            }

            // Color goes through an index from 0 to 7 first, in the same order the entries were
            // added, and the next switch turns that index into an entry id.
            int epgInfoBarBackgroundColorSelection;
            switch(epgInfoBarBackgroundColor) {
                case Constants.HEX_VALUE_COLOR_BLACK:
                    epgInfoBarBackgroundColorSelection = 0;
                    break;
                case Constants.HEX_VALUE_COLOR_TEAL:
                    epgInfoBarBackgroundColorSelection = 1;
                    break;
                case Constants.HEX_VALUE_COLOR_GREEN:
                    epgInfoBarBackgroundColorSelection = 2;
                    break;
                case Constants.HEX_VALUE_COLOR_DARK_GREEN:
                    epgInfoBarBackgroundColorSelection = 3;
                    break;
                case Constants.HEX_VALUE_COLOR_DARK_BLUE:
                    epgInfoBarBackgroundColorSelection = 4;
                    break;
                case Constants.HEX_VALUE_COLOR_BROWN:
                    epgInfoBarBackgroundColorSelection = 5;
                    break;
                case Constants.HEX_VALUE_COLOR_MAROON:
                    epgInfoBarBackgroundColorSelection = 6;
                    break;
                case Constants.HEX_VALUE_COLOR_PURPLE:
                    epgInfoBarBackgroundColorSelection = 7;
                    break;
                default:
                    epgInfoBarBackgroundColorSelection = -1;
            }

            // Action id of the selected color, -1 when the stored value is unknown
            int epgInfoBarColorActionId;
            switch(epgInfoBarBackgroundColorSelection) {
                case 0:
                    epgInfoBarColorActionId = ACTION_EPG_INFO_BAR_COLOR_BLACK_DEFAULT;
                    break;
                case 1:
                    epgInfoBarColorActionId = ACTION_EPG_INFO_BAR_COLOR_TEAL;
                    break;
                case 2:
                    epgInfoBarColorActionId = ACTION_EPG_INFO_BAR_COLOR_GREEN;
                    break;
                case 3:
                    epgInfoBarColorActionId = ACTION_EPG_INFO_BAR_COLOR_DARK_GREEN;
                    break;
                case 4:
                    epgInfoBarColorActionId = ACTION_EPG_INFO_BAR_COLOR_DARK_BLUE;
                    break;
                case 5:
                    epgInfoBarColorActionId = ACTION_EPG_INFO_BAR_COLOR_BROWN;
                    break;
                case 6:
                    epgInfoBarColorActionId = ACTION_EPG_INFO_BAR_COLOR_MAROON;
                    break;
                case 7:
                    epgInfoBarColorActionId = ACTION_EPG_INFO_BAR_COLOR_PURPLE;
                    break;
                default:
                    epgInfoBarColorActionId = -1;
            }

            // Example: a stored teal string gives index 1, which becomes id 72; that matches the
            // second entry, and the switch on index 1 sets the teal label.
            GuidedAction dropDownActionColor = findActionById(ACTION_EPG_INFO_BAR_COLOR);
            for(GuidedAction action : dropDownActionColor.getSubActions()) {
                if(action.getId() == epgInfoBarColorActionId) {
                    // The label is chosen by the index rather than by the id, so the two switches
                    // above must keep the same order for the right label to appear.
                    switch(epgInfoBarBackgroundColorSelection) {
                        case 0:
                            findActionById(ACTION_EPG_INFO_BAR_COLOR).setDescription(
                                    getString(R.string.guided_step_epg_info_bar_background_color_black_default));
                            break;
                        case 1:
                            findActionById(ACTION_EPG_INFO_BAR_COLOR).setDescription(
                                    getString(R.string.guided_step_epg_info_bar_background_color_teal));
                            break;
                        case 2:
                            findActionById(ACTION_EPG_INFO_BAR_COLOR).setDescription(
                                    getString(R.string.guided_step_epg_info_bar_background_color_green));
                            break;
                        case 3:
                            findActionById(ACTION_EPG_INFO_BAR_COLOR).setDescription(
                                    getString(R.string.guided_step_epg_info_bar_background_color_dark_green));
                            break;
                        case 4:
                            findActionById(ACTION_EPG_INFO_BAR_COLOR).setDescription(
                                    getString(R.string.guided_step_epg_info_bar_background_color_dark_blue));
                            break;
                        case 5:
                            findActionById(ACTION_EPG_INFO_BAR_COLOR).setDescription(
                                    getString(R.string.guided_step_epg_info_bar_background_color_brown));
                            break;
                        case 6:
                            findActionById(ACTION_EPG_INFO_BAR_COLOR).setDescription(
                                    getString(R.string.guided_step_epg_info_bar_background_color_maroon));
                            break;
                        case 7:
                            findActionById(ACTION_EPG_INFO_BAR_COLOR).setDescription(
                                    getString(R.string.guided_step_epg_info_bar_background_color_purple));
                            break;
                    }
                }
            }
        }


        @Override
        public int onProvideTheme() {
            // Same guided step style as the other two fragments.
            return R.style.Theme_Example_Leanback_GuidedStep_First;
        }
    }
}
