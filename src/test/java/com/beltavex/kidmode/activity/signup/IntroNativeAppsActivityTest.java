/*
 * Follows the native apps intro from launch to finish. Two kids are created on the server, and the
 * intro is built from the intent it started for result. Its button opens a dialog listing the
 * kids, and picking one starts the apps screen for that kid. A RESULT_OK from the apps screen must
 * then finish the intro.
 */
package com.beltavex.kidmode.activity.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.beltavex.kidmode.R;
import com.beltavex.kidmode.TestServer;
import com.beltavex.kidmode.activity.parent.content.NativeAppsActivity;
import com.beltavex.kidmode.model.content.Kid;
import com.beltavex.kidmode.notification.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class IntroNativeAppsActivityTest
{
    @Test
    public void continueAsksWhichKidThenOpensItsApps() throws Exception
    {
        TestServer.signIn("parent@example.com");
        Device.kid("Ada", 6, false);
        Kid bo = Device.kid("Bo", 6, false);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        IntroNativeAppsActivity.launch(caller);
        IntroNativeAppsActivity intro = Robolectric.buildActivity(IntroNativeAppsActivity.class,
            shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();

        intro.findViewById(R.id.text_button).performClick();
        // The dialog appears only after the kids have loaded, so the test waits for it.
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView kids = (ListView) dialog.findViewById(R.id.kid_list);
        // Position 1 is Bo, the second kid created, and the adapter gives that row's id.
        kids.performItemClick(null, 1, kids.getAdapter().getItemId(1));
        TestServer.await(() -> shadowOf(intro).peekNextStartedActivityForResult() != null);

        IntentForResult apps = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals(NativeAppsActivity.class.getName(), apps.intent.getComponent().getClassName());
        // The apps screen is expected with request code 26, and the returned result is matched on
        // that code.
        assertEquals(26, apps.requestCode);
        assertEquals(bo.getId(), ((Kid) apps.intent.getParcelableExtra("EXTRA_KID")).getId());
        // Hands RESULT_OK back as the apps screen's result, which should close the intro.
        shadowOf(intro).receiveResult(apps.intent, Activity.RESULT_OK, null);
        assertTrue(intro.isFinishing());
    }
}
