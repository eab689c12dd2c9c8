/*
 * Drives each settings page through the UI as a user would. openSettingsPage goes from the browse
 * screen to the Settings row, clicks an item and starts the GuidedStepActivity that click
 * requested. click finds an action in the main list, or in an open dropdown's list, and clicks its
 * view. Each test then checks the value stored in UserData, the texts the page shows, and the same
 * texts after reopening. It also checks the effect where the app uses the choice: the News panel
 * or the playback bar. setUp resets app state before every test, so each starts from default
 * settings.
 */
package com.torlatix.epig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.GuidedActionAdapter;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.VerticalGridView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Settings: each of the three pages opened from its item in the browse screen's Settings row,
 * the options picked by clicking their views, then the effect seen where the app uses the choice.
 * TV-sized screen (960x540 dp) as in ChannelGuideTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class SettingsTest {

    /** GuidedStepActivity's private action ids: the two clock options and three dropdowns. */
    private static final long CLOCK_12_H = 11, CLOCK_24_H = 12, TEXT_SIZE = 50, FONT_COLOR = 80, BAR_COLOR = 70;

    @Before
    public void setUp() throws Exception {
        // Clears stored preferences and the shared singletons, so a choice made in one test never
        // leaks into the next.
        TestApp.reset("DEMO1234");
    }

    /** Selects the Settings row (last, 9) of the browse screen and clicks its item at position. */
    static GuidedStepFragment openSettingsPage(int position) throws Exception {
        MainFragment browse = BrowseTest.openBrowse();
        // Row 9 is the Settings row; false selects it without smooth scrolling.
        browse.setSelectedPosition(9, false);
        // The row's view holder only exists after the rows fragment lays it out, so the looper
        // runs until it appears.
        TestApp.waitUntil(() -> browse.getRowsFragment() != null
                && browse.getRowsFragment().findRowViewHolderByPosition(9) != null);
        RowsFragment rows = browse.getRowsFragment();
        HorizontalGridView items = ((ListRowPresenter.ViewHolder) rows.findRowViewHolderByPosition(9)).getGridView();
        // Selecting the item first makes the grid lay out its view holder, which the click below
        // needs.
        items.setSelectedPosition(position);
        TestApp.waitUntil(() -> items.findViewHolderForAdapterPosition(position) != null);
        ((ItemBridgeAdapter.ViewHolder) items.findViewHolderForAdapterPosition(position)).getViewHolder().view.performClick();
        // The click only records an intent; startNext builds and sets up the activity from it.
        GuidedStepActivity settings = TestApp.startNext(GuidedStepActivity.class);
        // Lets the activity add its guided step fragment before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return GuidedStepFragment.getCurrentGuidedStepFragment(settings.getFragmentManager());
    }

    /** Moves to the action (or open dropdown's sub-action) with this id and clicks its view. */
    static void click(GuidedStepFragment page, long id) {
        // Main actions first, then sub-actions; the loop condition skips a hidden list, so
        // sub-actions are only reached while a dropdown is open.
        for (VerticalGridView list : new VerticalGridView[] {page.getGuidedActionsStylist().getActionsGridView(),
                page.getGuidedActionsStylist().getSubActionsGridView()}) {
            GuidedActionAdapter actions = (GuidedActionAdapter) list.getAdapter();
            for (int i = 0; list.getVisibility() == View.VISIBLE && i < actions.getItemCount(); i++) {
                if (actions.getItem(i).getId() == id) {
                    // Selecting scrolls the row into view so its view holder exists for the click.
                    list.setSelectedPosition(i);
                    shadowOf(Looper.getMainLooper()).idle();
                    list.findViewHolderForAdapterPosition(i).itemView.performClick();
                    // The dropdown opens and closes with a transition.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    return;
                }
            }
        }
        // Fails the test when neither visible list has the id.
        throw new AssertionError("no action " + id + " on screen");
    }

    static UserData stored() {
        // Read after the clicks, so it shows what the page saved.
        return UserData.getInstance(TestApp.context());
    }

    /** The group page of News with News One selected: its panel shows the current programme. */
    static EPiGGridFragment newsPanel() throws Exception {
        EPiGGridFragment page = BrowseTest.openRow(BrowseTest.openBrowse(), 1);
        VerticalGridView cards = BrowseTest.grid(page);
        // News has three channels; the cards must all be bound before one is selected.
        TestApp.waitUntil(() -> cards.getChildCount() == 3);
        cards.setSelectedPosition(0);
        TestApp.waitUntil(() -> BrowseTest.text(page, R.id.tvNowPlayingProgrammeTitle).equals("Morning News"));
        return page;
    }

    @Test
    public void twelveHourClockIsStoredCheckedAndUsedForProgrammeTimes() throws Exception {
        GuidedStepFragment page = openSettingsPage(0);
        // After reset the 24 hour option is the checked default.
        assertTrue(page.findActionById(CLOCK_24_H).isChecked());
        click(page, CLOCK_12_H);

        assertTrue(stored().isDisplayTimeIn12HourClock());
        assertTrue(page.findActionById(CLOCK_12_H).isChecked());
        assertFalse(page.findActionById(CLOCK_24_H).isChecked());
        // A fresh settings page must read the stored choice back.
        assertTrue(openSettingsPage(0).findActionById(CLOCK_12_H).isChecked());
        String start = BrowseTest.text(newsPanel(), R.id.tvNowPlayingProgrammeStartTime);
        // Accepts hours 1 to 12, two-digit minutes and AM or PM, e.g. "9:05 AM"; the shown text is
        // the failure message.
        assertTrue(start, start.matches("(1[0-2]|[1-9]):[0-5]\\d [AP]M"));
    }

    @Test
    public void fontSizeAndColourAreStoredDescribedAndAppliedToTheNextScreen() throws Exception {
        GuidedStepFragment page = openSettingsPage(1);
        // Opens the dropdown so its choices appear in the sub-actions list the next click
        // searches.
        click(page, TEXT_SIZE);
        click(page, GuidedStepActivity.ACTION_TEXT_SIZE_BIGGEST);
        click(page, FONT_COLOR);
        click(page, GuidedStepActivity.ACTION_FONT_COLOR_PURPLE);

        // The stored selection is the chosen action's id itself.
        assertEquals(GuidedStepActivity.ACTION_TEXT_SIZE_BIGGEST, stored().getTextSizeSelection());
        assertEquals(GuidedStepActivity.ACTION_FONT_COLOR_PURPLE, stored().getFontColorSelection());
        // Title, description, then each dropdown's label followed by its current choice.
        String shown = "Font size and color\nChoose the size and color of the text.\nText size\nBiggest\nFont color\nPurple\n";
        assertEquals(shown, TestApp.texts(page.getView()));
        // Applied by the screens opened next, not by this one.
        assertEquals(1.0f, page.getResources().getConfiguration().fontScale, 0f);

        TextView title = newsPanel().getView().findViewById(R.id.tvNowPlayingProgrammeTitle);
        // Biggest is applied as a font scale of 1.2 on screens opened after the choice.
        assertEquals(1.2f, title.getResources().getConfiguration().fontScale, 0f);
        // Larger than its 18 sp at scale 1.0 (Android 14 and later scale large text non-linearly).
        assertTrue(title.getTextSize() > 19 * title.getResources().getDisplayMetrics().density);
        // Purple is resolved through its color resource.
        assertEquals(TestApp.context().getColor(R.color.font_color_purple), title.getCurrentTextColor());
        // Reopening shows the same choices, read from storage.
        assertEquals(shown, TestApp.texts(openSettingsPage(1).getView()));
    }

    @Test
    public void epgBarColourAndTransparencyAreStoredDescribedAndUsedInPlayback() throws Exception {
        GuidedStepFragment page = openSettingsPage(2);
        click(page, BAR_COLOR);
        click(page, GuidedStepActivity.ACTION_EPG_INFO_BAR_COLOR_TEAL);
        click(page, GuidedStepActivity.ACTION_EPG_INFO_BAR_TRANSPARENCY);
        click(page, GuidedStepActivity.ACTION_25_PERCENT_TRANSPARENCY);

        // Teal is stored as hex "008080" and 25% transparency as alpha "BF".
        assertEquals("008080", stored().getEPGInfoBarBackgroundColorHexValue());
        assertEquals("BF", stored().getEPGInfoBarTransparencyHexValue());
        String shown = "Background color\nTeal\nBackground transparency\n25% transparent, the video shows through a little\n";
        // Compared by suffix because the page shows other texts before these two settings.
        assertTrue(TestApp.texts(page.getView()).endsWith(shown));
        assertTrue(TestApp.texts(openSettingsPage(2).getView()).endsWith(shown));

        View bar = ChannelGuideTest.play(1, 0, 3).findViewById(R.id.playback_controls_dock);
        // The bar colour joins the stored alpha and the stored colour, "BF" then "008080", into
        // one ARGB value.
        assertEquals(Color.parseColor("#BF008080"), ((ColorDrawable) bar.getBackground()).getColor());
    }
}
