/*
 * Drives the service started by an install through four branches: notifications turned off, a
 * failed allowance check, a parent opt-out and several unseen apps. Each test signs in, creates a
 * four-year-old kid and counts her native games through games(). Her notification history and the
 * failure history show what the service recorded when it did not notify.
 */
package com.beltavex.kidmode.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.database.tables.NotificationHistoryTable;
import com.beltavex.kidmode.model.content.AllowedApp;
import com.beltavex.kidmode.model.content.Kid;
import com.beltavex.kidmode.model.gateway.Token;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest
{
    private static final String BEARS = "com.example.countbears";
    private static final String LETTERS = "com.example.letterlane";

    private App mApp;
    private String mToken;
    private Kid mAnna;

    @Before
    public void setUp() throws Exception
    {
        mApp = App.instance();
        mToken = Device.signIn();
        mAnna = Device.kid("Anna", 4, false);
    }

    private NotificationHistoryTable history()
    {
        return mApp.getDatabase().getNotificationHistoryTable();
    }

    private int games()
    {
        return mApp.getDatabase().getGamesTable().findNativeGamesByKidId(mAnna.getId()).size();
    }

    @Test
    public void notificationsOffOnlyRecordsTheHistory() throws Exception
    {
        // With the new-apps preference off, the game is still added and the package lands in
        // Anna's notification history, but no notification is posted.
        mApp.preferences().editSharedValue("PREFS_KEY_NEW_APPS_ADDED", false, true);

        Device.install(BEARS, "Count the Bears", false);
        Device.runStartedService();

        assertNull(Device.notification(mAnna.getId()));
        assertEquals(1, games());
        assertEquals(BEARS, history().queryByKidId(mAnna.getId()).get(0).getPackage());
    }

    @Test
    public void failedCheckRetriesOnTheLadderThenWaitsForTheNextInstall() throws Exception
    {
        // An unrecognised token makes every allowance check fail, which starts the retry path
        // below.
        mApp.getSessionHandler().setToken(new Token("unknown"), false);
        Device.install(BEARS, "Count the Bears", false);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        // The retry delays are 10 minutes, 1 hour and 12 hours. Each pass runs the queued service
        // and expects exactly one alarm. The alarm's trigger time must lie between now plus the
        // delay taken before the run and the same sum taken after it, because the clock can move
        // while the service works. Sending the alarm's operation queues the next attempt.
        for (long minutes : new long[] { 10, 60, 12 * 60 })
        {
            long before = System.currentTimeMillis() + minutes * 60 * 1000;
            Device.runStartedService();
            long after = System.currentTimeMillis() + minutes * 60 * 1000;
            assertEquals(1, alarms.getScheduledAlarms().size());
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            assertTrue(before <= alarm.triggerAtTime && alarm.triggerAtTime <= after);
            alarm.operation.send();
        }
        // The fourth failure schedules nothing more. The package stays in the failure history and
        // no game is added.
        Device.runStartedService();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(Collections.singleton(BEARS), history().queryFailureHistory());
        assertEquals(0, games());

        // With a valid token again, the next install adds both the new package and the one that
        // failed before, giving 2 games, and it empties the failure history.
        mApp.getSessionHandler().setToken(new Token(mToken), false);
        Device.install(LETTERS, "Letter Lane", false);
        Device.runStartedService();

        assertEquals(2, games());
        assertTrue(history().queryFailureHistory().isEmpty());
    }

    @Test
    public void optedOutAppsAreNotAdded() throws Exception
    {
        Kid cleo = Device.kid("Cleo", 3, false);
        // The opt-out row names only Anna, so Cleo still receives the game.
        mApp.getDatabase().getParentOptOutTable().insert(new AllowedApp(mAnna.getId(), "Count the Bears", BEARS));

        Device.install(BEARS, "Count the Bears", false);
        Device.runStartedService();

        assertEquals(0, games());
        assertNull(Device.notification(mAnna.getId()));
        assertEquals(1, mApp.getDatabase().getGamesTable().findNativeGamesByKidId(cleo.getId()).size());
    }

    @Test
    public void unseenAppsAreMergedIntoTheNextNotification() throws Exception
    {
        Device.install(BEARS, "Count the Bears", false);
        Device.runStartedService();
        Device.install(LETTERS, "Letter Lane", false);
        Device.runStartedService();

        Notification n = Device.notification(mAnna.getId());
        assertEquals("2 new apps added for Anna", n.extras.getString(Notification.EXTRA_TITLE));
        // Two installs with no dismissal between them merge into one notification, with the newest
        // app listed first.
        assertEquals("Letter Lane, Count the Bears", n.extras.getString(Notification.EXTRA_TEXT));
    }
}
