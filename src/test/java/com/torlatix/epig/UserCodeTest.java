/*
 * Drives the user code screen under Robolectric by typing a code and clicking submit, then checks
 * the error message, the stored code and the requests the test listings server saw. Codes are
 * tried so that each refused one leaves the screen open for the next, ending with the accepted one
 * that closes it.
 */
package com.torlatix.epig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The user code screen, opened by MainActivity when no code is stored. */
@RunWith(RobolectricTestRunner.class)
public class UserCodeTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test so every test starts from the same TestApp state; the checks below
        // expect getUserCode to read "0" from it until a code is accepted.
        TestApp.reset(null);
    }

    private static void submit(UserCodeActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.et_enter_user_code)).setText(code);
        screen.findViewById(R.id.btn_submit_user_code).performClick();
    }

    @Test
    public void shortAndUnknownCodesAreRefusedAndAKnownCodeIsStored() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // startNext picks up the activity MainActivity launched during setup, so the setup call
        // has to come first.
        UserCodeActivity screen = TestApp.startNext(UserCodeActivity.class);
        TextView message = screen.findViewById(R.id.user_code_error_message);
        assertEquals(View.GONE, message.getVisibility());

        submit(screen, "DEMO123");
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(screen.getString(R.string.user_code_length), message.getText().toString());
        // No request reached the listings server, so a seven-character code is refused on the
        // device before any lookup.
        assertTrue(TestApp.server.requests().isEmpty());

        submit(screen, "UNKNOWN99");
        // The lookup finishes later, so the test waits; the message is already visible from the
        // length error, which is why the text is checked as well.
        TestApp.waitUntil(() -> message.getVisibility() == View.VISIBLE
                && message.getText().toString().equals(screen.getString(R.string.user_code_not_found)));
        assertEquals("0", UserData.getInstance(TestApp.context()).getUserCode());

        // A server error accepts nothing.
        submit(screen, "SERVERERR");
        TestApp.waitUntil(() -> message.getText().toString().equals(screen.getString(R.string.faulty_json_data)));
        assertEquals("0", UserData.getInstance(TestApp.context()).getUserCode());
        assertFalse(screen.isFinishing());

        submit(screen, "DEMO1234");
        // An accepted eight-character code stores the code and finishes the screen, and
        // MainActivity is then started again.
        TestApp.waitUntil(screen::isFinishing);
        assertEquals("DEMO1234", UserData.getInstance(TestApp.context()).getUserCode());
        TestApp.startNext(MainActivity.class);
    }
}
