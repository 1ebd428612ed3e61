package com.beltavex.kidmode.model.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.activity.BeltavexActivity;
import com.beltavex.kidmode.activity.kid.games.GamePlayYouTubeFlashActivity;
import com.beltavex.kidmode.activity.kid.games.GamePlayYouTubeGDataActivity;
import com.beltavex.kidmode.model.content.Game;

/**
 * Picks the player for a game.
 */
public class GameHelper
{
    /**
     * Opens the web player when Flash is installed and the video-quality setting allows it on the
     * current connection, else the GData player.
     */
    public static void launchActivityForGame(BeltavexActivity activity, Game game, App app, int tabId, int selection)
    {
        // Flash is checked first, so the connectivity lookup only runs on devices that could use
        // the web player.
        if (app.deviceInfo().hasFlashInstalled() && highQualityAllowed(app))
        {
            GamePlayYouTubeFlashActivity.launch(activity, game, tabId, selection);
        }
        else
        {
            GamePlayYouTubeGDataActivity.launch(activity, game, tabId, selection);
        }
    }

    /**
     * The setting holds ALWAYS, WIFI (its default) or NEVER.
     */
    private static boolean highQualityAllowed(App app)
    {
        String quality = app.preferences().getSharedPrefs().getString("PREFS_KEY_VIDEO_QUALITY", "WIFI");
        // Any stored value other than WIFI or ALWAYS, NEVER included, means the web player is not
        // allowed.
        if (quality.equals("WIFI"))
        {
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            // With no active network this is false, so an offline device gets the GData player.
            return network != null && network.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return quality.equals("ALWAYS");
    }
}
