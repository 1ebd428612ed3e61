/*
 * Removes two packages through Device.broadcast and checks what the uninstall receiver leaves for
 * kid 7. com.example.countbears loses its native game row, its allowed-app history and its failure
 * notice. The package named under com.beltavex.kidmode keeps its history, and a game entry for it
 * remains.
 */
package com.beltavex.kidmode.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.database.tables.GamesTable;
import com.beltavex.kidmode.database.tables.NotificationHistoryTable;
import com.beltavex.kidmode.model.content.AllowedApp;
import com.beltavex.kidmode.model.content.InstalledApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppUninstallReceiverTest
{
    @Test
    public void removedAppLeavesGamesAndHistoryButOwnPackagesStay()
    {
        GamesTable games = App.instance().getDatabase().getGamesTable();
        NotificationHistoryTable history = App.instance().getDatabase().getNotificationHistoryTable();
        String own = "com.beltavex.kidmode.extra";
        for (String pkg : new String[] { "com.example.countbears", own })
        {
            games.addNativeGame(7, new InstalledApp("App", pkg, pkg + ".Main"));
            history.insert(Collections.singletonList(new AllowedApp(7, "App", pkg)));
        }
        // A failure notice is recorded only for the package about to be removed, so the empty
        // failure history below shows it was cleared.
        history.insertFailNotification(Arrays.asList("com.example.countbears"));

        Device.broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.countbears", false);
        Device.broadcast(Intent.ACTION_PACKAGE_REMOVED, own, false);

        // Only the package under the app's own name remains among kid 7's native games.
        assertEquals(Collections.singleton(new InstalledApp("App", own, null)), games.findNativeGamesByKidId(7));
        assertFalse(history.exist(7, "com.example.countbears"));
        assertTrue(history.queryFailureHistory().isEmpty());
        assertTrue(history.exist(7, own));
    }
}
