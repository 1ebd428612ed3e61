/*
 * IntentService that, on a worker thread, marks a kid's notification history entries as expired,
 * using the kid id taken from the intent.
 */
package com.beltavex.kidmode.notification;

import android.app.IntentService;
import android.content.Intent;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.database.tables.NotificationHistoryTable;

public class NotificationClearService extends IntentService
{
    public NotificationClearService()
    {
        super("notification_clear_service");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // A missing extra yields -11, which fails the check below, while an id of 0 is accepted.
        int kidId = intent.getIntExtra("EXTRA_KID_ID", -11);
        if (kidId >= 0)
        {
            NotificationHistoryTable table = App.instance().getDatabase().getNotificationHistoryTable();
            table.markExpiredByKidId(kidId);
        }
    }
}
