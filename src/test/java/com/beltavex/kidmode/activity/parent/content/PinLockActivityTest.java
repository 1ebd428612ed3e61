/*
 * Checks the PIN editor's refusals: each case builds a fresh editor, presses a key string through
 * the shared press helper, and reads the latest toast.
 */
package com.beltavex.kidmode.activity.parent.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.beltavex.kidmode.R;
import com.beltavex.kidmode.activity.kid.exit.action.ExitBaseActionTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PinLockActivityTest
{
    private static PinLockActivity tap(String keys)
    {
        PinLockActivity editor = Robolectric.buildActivity(PinLockActivity.class).setup().get();
        ExitBaseActionTest.press(editor, keys);
        return editor;
    }

    @Test
    public void tooLongTooShortAndEmptyBackspaceSaySo()
    {
        PinLockActivity editor = tap("12345");
        assertEquals("A PIN has only four digits.", ShadowToast.getTextOfLatestToast());
        // Five digits are refused, and the digits field falls back to a single space.
        assertEquals(" ", ((TextView) editor.findViewById(R.id.exit_digits)).getText().toString());
        editor = tap("123K");
        // Too few digits before the K key are refused, and the editor stays open.
        assertEquals("Enter four digits.", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // A second backspace on the emptied entry reports that no PIN was set and closes the
        // editor with RESULT_OK.
        editor = tap("1<<");
        assertEquals("No PIN was set.", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }
}
