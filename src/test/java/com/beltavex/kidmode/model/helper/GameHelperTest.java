/*
 * Checks which player opens game link 101. openLink goes through a new dashboard each time: its
 * Settings click starts a screen for result, and returning EXTRA_DEBUG_LINK_ID 101 makes the
 * dashboard finish and start a player. The test first fetches the kid's games so game 101 is in
 * the local table. With no flash package it expects the GData player. It then installs the flash
 * package and walks four cases of quality setting and network type.
 */
package com.beltavex.kidmode.model.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.TestServer;
import com.beltavex.kidmode.activity.kid.games.GamePlayYouTubeFlashActivity;
import com.beltavex.kidmode.activity.kid.games.GamePlayYouTubeGDataActivity;
import com.beltavex.kidmode.activity.parent.ParentDashboardActivity;
import com.beltavex.kidmode.database.tables.GamesTable;
import com.beltavex.kidmode.model.content.Game;
import com.beltavex.kidmode.model.content.Kid;
import com.beltavex.kidmode.notification.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class GameHelperTest
{
    /** Opens link 101 as the dashboard does when Settings' debug entry returns it; gives the player started. */
    private static Intent openLink()
    {
        // A new dashboard is needed on each call because the previous one finished after opening
        // the link.
        ParentDashboardActivity dashboard = Robolectric.buildActivity(ParentDashboardActivity.class).setup().get();
        dashboard.getWindow().getDecorView().findViewWithTag(ParentDashboardActivity.Feature.Settings).performClick();
        shadowOf(dashboard).receiveResult(shadowOf(dashboard).getNextStartedActivityForResult().intent,
            Activity.RESULT_OK, new Intent().putExtra("EXTRA_DEBUG_LINK_ID", 101));
        // Runs the work the result posted to the main looper, which is what finishes the dashboard
        // and starts the player.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dashboard.isFinishing());
        return shadowOf(dashboard).getNextStartedActivity();
    }

    @Test
    public void webPlayerWithFlashWhenTheQualitySettingAllowsElseTheFeedPlayer() throws Exception
    {
        TestServer.signIn("choice@example.com");
        Kid kid = Device.kid("Ann", 4, false);
        App.instance().getDataBroker().getGames(kid.getId(), null);
        GamesTable games = App.instance().getDatabase().getGamesTable();
        // getGames fills the table in the background, so the test waits until game 101 is stored.
        TestServer.await(() -> games.findByServerId(101) != null);

        Intent player = openLink();
        assertEquals(GamePlayYouTubeGDataActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("cnt10song", ((Game) player.getParcelableExtra("EXTRA_GAME")).getYouTubeId());

        PackageInfo flash = new PackageInfo();
        flash.packageName = "com.adobe.flashplayer";
        shadowOf(App.instance().getPackageManager()).installPackage(flash);
        ConnectivityManager cm = (ConnectivityManager) App.instance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each case is the quality setting, the network type and the expected player. With flash
        // installed, ALWAYS picks flash even on mobile, NEVER picks GData even on Wi-Fi, no
        // setting picks flash on Wi-Fi, and WIFI picks GData on mobile.
        Object[][] cases = { { "ALWAYS", ConnectivityManager.TYPE_MOBILE, GamePlayYouTubeFlashActivity.class },
            { "NEVER", ConnectivityManager.TYPE_WIFI, GamePlayYouTubeGDataActivity.class },
            { null, ConnectivityManager.TYPE_WIFI, GamePlayYouTubeFlashActivity.class },
            { "WIFI", ConnectivityManager.TYPE_MOBILE, GamePlayYouTubeGDataActivity.class } };
        for (Object[] c : cases)
        {
            // putString with null removes the key, which gives the no-setting case.
            App.instance().preferences().getSharedPrefs().edit().putString("PREFS_KEY_VIDEO_QUALITY", (String) c[0]).commit();
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                (Integer) c[1], 0, true, NetworkInfo.State.CONNECTED));
            // The message names the case's setting and network type, so a failure shows which row
            // broke.
            assertEquals(c[0] + " " + c[1], ((Class<?>) c[2]).getName(), openLink().getComponent().getClassName());
        }
    }
}
