/*
 * Checks that apps shown in a dismissed new-app notification are not repeated in the kid's next
 * notification.
 */
package com.beltavex.kidmode.notification;

import static org.junit.Assert.assertEquals;

import android.app.Notification;

import com.beltavex.kidmode.model.content.Kid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationClearServiceTest
{
    @Test
    public void dismissedAppsAreLeftOutOfTheNextNotification() throws Exception
    {
        Device.signIn();
        Kid anna = Device.kid("Anna", 4, false);
        Device.install("com.example.countbears", "Count the Bears", false);
        Device.runStartedService();

        // Sending the delete intent queues a service, which must run before the next install.
        // Compare the merge test in NotificationServiceTest, where two installs with no dismissal
        // share one notification.
        Device.notification(anna.getId()).deleteIntent.send();
        Device.runStartedService();
        Device.install("com.example.letterlane", "Letter Lane", false);
        Device.runStartedService();

        Notification n = Device.notification(anna.getId());
        assertEquals("A new app added for Anna", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Letter Lane", n.extras.getString(Notification.EXTRA_TEXT));
    }
}
