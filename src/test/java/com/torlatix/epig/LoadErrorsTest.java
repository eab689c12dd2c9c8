/*
 * Checks, for several user codes, that MainActivity gives up loading by finishing itself and
 * starting BrowseErrorActivity, and that the message shown there is the expected string resource.
 */
package com.torlatix.epig;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What MainActivity shows when the service or a playlist or guide request fails. */
@RunWith(RobolectricTestRunner.class)
public class LoadErrorsTest {

    private static String errorShownFor(String userCode) throws Exception {
        // The user code is set before MainActivity is built, so the load it starts uses this code.
        TestApp.reset(userCode);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity finishing marks the failure; startNext then requires that the activity it
        // asked for next is BrowseErrorActivity.
        TestApp.waitUntil(main::isFinishing);
        BrowseErrorActivity error = TestApp.startNext(BrowseErrorActivity.class);
        return ((TextView) error.findViewById(R.id.error_message)).getText().toString();
    }

    @Test
    public void eachFailureOpensTheErrorScreenWithItsMessage() throws Exception {
        // Different codes can end in the same message: two give the empty-playlist text and two
        // the faulty-data text.
        assertEquals(TestApp.context().getString(R.string.m3u_file_not_found), errorShownFor("NOLISTS01"));
        assertEquals(TestApp.context().getString(R.string.m3u_file_empty), errorShownFor("EMPTYM3U1"));
        assertEquals(TestApp.context().getString(R.string.m3u_file_empty), errorShownFor("BLANKM3U1"));
        assertEquals(TestApp.context().getString(R.string.inactive_user_code), errorShownFor("INACTIVE1"));
        assertEquals(TestApp.context().getString(R.string.faulty_json_data), errorShownFor("BADGUIDE1"));
        assertEquals(TestApp.context().getString(R.string.faulty_json_data), errorShownFor("NOM3UFIL1"));
    }
}
