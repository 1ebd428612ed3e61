/*
 * Checks that continuing from the upsell intro starts the thank-you screen for result, and that
 * the thank-you's result finishes the intro.
 */
package com.beltavex.kidmode.activity.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.beltavex.kidmode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class IntroUpsellActivityTest
{
    @Test
    public void continueOpensTheThankYouWhoseResultClosesTheIntro()
    {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        IntroUpsellActivity.launchForResult(caller);
        IntroUpsellActivity intro = Robolectric.buildActivity(IntroUpsellActivity.class,
            shadowOf(caller).getNextStartedActivity()).setup().get();

        intro.findViewById(R.id.text_button).performClick();
        IntentForResult thanks = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals(ContentUpsellThankYouActivity.class.getName(), thanks.intent.getComponent().getClassName());
        // A canceled result is returned here, so the intro must close on that code too, not only
        // on RESULT_OK.
        shadowOf(intro).receiveResult(thanks.intent, Activity.RESULT_CANCELED, null);

        assertTrue(intro.isFinishing());
    }
}
