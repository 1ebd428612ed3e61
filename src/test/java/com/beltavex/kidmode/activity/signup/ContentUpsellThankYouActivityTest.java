/*
 * Checks that the thank-you screen's continue button finishes it. The screen is built from the
 * intent that launchForResult started from a plain caller, so the launch intent is covered too.
 */
package com.beltavex.kidmode.activity.signup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.beltavex.kidmode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ContentUpsellThankYouActivityTest
{
    @Test
    public void continueClosesTheScreen()
    {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ContentUpsellThankYouActivity.launchForResult(caller);
        ActivityController<ContentUpsellThankYouActivity> controller =
            Robolectric.buildActivity(ContentUpsellThankYouActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup();

        controller.get().findViewById(R.id.intro_disclaimer_continue).performClick();

        assertTrue(controller.get().isFinishing());
    }
}
