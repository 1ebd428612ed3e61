/*
 * Signs in a device with a kid and a newly installed app, then runs the started service to post
 * the kid's notification. Sending its content intent starts an activity; the intent is taken from
 * the application's record and the screen is built from it. After a second service run, the kid's
 * notification history must be empty, the exit gate must be next and the screen must be finishing.
 */
package com.beltavex.kidmode.activity.kid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.activity.kid.exit.ExitActivity;
import com.beltavex.kidmode.model.content.Kid;
import com.beltavex.kidmode.notification.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationPendingActivityTest
{
    @Test
    public void tapMarksTheAppsSeenAndOpensTheExitGate() throws Exception
    {
        App app = App.instance();
        Device.signIn();
        Kid anna = Device.kid("Anna", 4, false);
        Device.install("com.example.countbears", "Count the Bears", false);
        Device.runStartedService();

        // Robolectric records the activity start on the application rather than running it, so the
        // next line builds the screen from that record.
        Device.notification(anna.getId()).contentIntent.send();
        NotificationPendingActivity activity = Robolectric.buildActivity(NotificationPendingActivity.class,
            shadowOf(app).getNextStartedActivity()).setup().get();
        Device.runStartedService();

        assertTrue(app.getDatabase().getNotificationHistoryTable().queryByKidId(anna.getId()).isEmpty());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
