/*
 * Broadcast receiver that takes a package name from the broadcast's data URI and removes that
 * package's rows from the games table and the notification history table. Packages with the app's
 * own name prefix are left alone.
 */
package com.beltavex.kidmode.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.database.tables.GamesTable;
import com.beltavex.kidmode.database.tables.NotificationHistoryTable;

public class AppUninstallReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        Uri data = intent.getData();
        // For a URI such as package:org.sample.game the scheme-specific part is org.sample.game.
        String pkgName = data.getEncodedSchemeSpecificPart();

        if (!pkgName.startsWith("com.beltavex.kidmode"))
        {
            removePackage(context, pkgName);
        }
    }

    protected void removePackage(final Context context, final String pkgName)
    {
        GamesTable table = App.instance().getDatabase().getGamesTable();
        // Both removals are keyed by the same package name and run in sequence on the receiver's
        // thread.
        table.removeNativeGame(pkgName);

        NotificationHistoryTable nTable = App.instance().getDatabase().getNotificationHistoryTable();
        nTable.removeApp(pkgName);
    }
}
