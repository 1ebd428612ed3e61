/*
 * Helpers shared by the exit action classes, plus a timeout check. show attaches a listener that
 * writes each callback as a word, then initializes the action on the given activity and shows it.
 * press maps key characters to keypad button ids and clicks them on that activity. enter combines
 * both on a fresh plain activity and strips the start and uncertain words, so only the outcome is
 * left. The timeout check gives the Z, birth year and PIN actions no input and expects not
 * approved just after five seconds.
 */
package com.beltavex.kidmode.activity.kid.exit.action;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.beltavex.kidmode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ExitBaseActionTest
{
    /** Shows the action on a plain screen; the result collects what its listener hears. */
    static StringBuilder show(Activity activity, ExitBaseAction action)
    {
        // The outcome words carry no trailing space and so end the text; start and uncertain end
        // in a space, which lets enter remove them.
        StringBuilder heard = new StringBuilder();
        action.setExitActionListener(new ExitBaseAction.ExitActionListener() {
            public void onStartApproval() { heard.append("start "); }
            public void onUncertain() { heard.append("uncertain "); }
            public void onApproved() { heard.append("approved"); }
            public void onNotApproved() { heard.append("not approved"); }
        });
        // initializeUI comes before showInterface so the interface is built before it is shown.
        action.initializeUI(activity, R.string.exit_prompt);
        action.showInterface();
        return heard;
    }

    /** Taps the keypad's keys: digits, '<' backspace, 'K' OK. */
    public static void press(Activity activity, String keys)
    {
        // Each array index equals its digit, so key - '0' picks the button: '7' gives ids[7].
        int[] ids = { R.id.exit_digit_0, R.id.exit_digit_1, R.id.exit_digit_2, R.id.exit_digit_3, R.id.exit_digit_4,
            R.id.exit_digit_5, R.id.exit_digit_6, R.id.exit_digit_7, R.id.exit_digit_8, R.id.exit_digit_9 };
        for (char key : keys.toCharArray())
        {
            // Only digits, '<' and 'K' are valid: any other character gives an index outside 0 to
            // 9, such as 'A' - '0' = 17, and throws ArrayIndexOutOfBoundsException.
            activity.findViewById(key == '<' ? R.id.exit_digit_backspace : key == 'K' ? R.id.exit_digit_OK : ids[key - '0']).performClick();
        }
    }

    /** Types the keys, then OK, on the action shown on a plain screen; returns what its listener heard. */
    static String enter(ExitKeypadAction action, String keys)
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder heard = show(activity, action);
        press(activity, keys + "K");
        // "start uncertain approved" becomes "approved"; a bare "not approved" stays as it is.
        return heard.toString().replaceAll("(start|uncertain) ", "");
    }

    @Test
    public void fiveSecondsWithoutInputAreNotApproved()
    {
        // Each action gets a fresh activity, so no screen or listener carries over between rounds.
        for (ExitBaseAction action : new ExitBaseAction[] { new ExitDrawZAction(), new ExitBirthYearAction(), new ExitPinCodeAction() })
        {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            StringBuilder heard = show(activity, action);
            // At 4.9 s nothing is heard, not even start, because there was no input.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
            assertEquals("", heard.toString());
            // The total of 5.1 s passes five seconds; not approved arrives with no start before
            // it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals("not approved", heard.toString());
        }
    }
}
