/*
 * Checks the web-view YouTube player screen against the local server. play builds a game with
 * server id 102 and a YouTube id, launches it from a plain BeltavexActivity and builds the started
 * screen. The page's script is acted out here: the loaded URL is fetched and the bridge registered
 * as viewerActivity is called from a worker thread. An error code shows its message in a dialog,
 * the end of the video logs a completion event, and both finish the screen. A call made after the
 * screen is destroyed shows no dialog.
 */
package com.beltavex.kidmode.activity.kid.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.webkit.WebView;

import com.beltavex.kidmode.R;
import com.beltavex.kidmode.TestServer;
import com.beltavex.kidmode.activity.BeltavexActivity;
import com.beltavex.kidmode.model.content.Game;
import com.beltavex.kidmode.youtube.YouTubePlayerListener;
import com.flurry.android.FlurryAgent;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GamePlayYouTubeFlashActivityTest
{
    private String mToken;

    @Before
    public void setUp() throws Exception
    {
        // Each case signs in a new account; its token must appear in the player URL.
        mToken = TestServer.signIn("flash@example.com");
        // sEvents is static, so it is cleared to keep earlier events out of the checks.
        FlurryAgent.sEvents.clear();
    }

    private ActivityController<GamePlayYouTubeFlashActivity> play(String youTubeId)
    {
        Game game = new Game();
        game.setServerId(102);
        game.setYouTubeId(youTubeId);
        BeltavexActivity caller = Robolectric.buildActivity(BeltavexActivity.class).setup().get();
        GamePlayYouTubeFlashActivity.launch(caller, game, R.id.games, 0);
        // Returns the controller, not the activity, so a case can run the later lifecycle steps
        // itself.
        return Robolectric.buildActivity(GamePlayYouTubeFlashActivity.class,
            shadowOf(caller).getNextStartedActivity()).setup();
    }

    private static WebView webView(GamePlayYouTubeFlashActivity activity)
    {
        return (WebView) activity.findViewById(R.id.youtube_flash_webview);
    }

    /** Calls the bridge from a worker thread, as the page's script does. */
    private static void fromPage(Runnable call) throws Exception
    {
        // join waits for the call to return; the idle then runs what the bridge posted to the main
        // looper, such as showing the dialog.
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogMessage()
    {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void loadsThePlayerPageWhoseScriptReportsTheEndOrAnError() throws Exception
    {
        // One page reports an error at once and the other plays to the end; which branch runs is
        // read from the page.
        for (String id : new String[] { "cnt10song", "volcano22" })
        {
            GamePlayYouTubeFlashActivity activity = play(id).get();
            WebView view = webView(activity);
            String url = shadowOf(view).getLastLoadedUrl();
            // The URL carries id, a default segment, the view's width and height, and the token: a
            // 320x240 view gives /api/html/youtube/cnt10song/default/320/240?token= plus the
            // token.
            assertTrue(url, url.matches("http://[^/]+/api/html/youtube/" + id + "/default/"
                + view.getWidth() + "/" + view.getHeight() + "\\?token=" + mToken));

            // The test plays the page's part: it fetches the page and makes the call its script makes
            // at once (an error) or when the video ends.
            String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
            // viewerActivity is the name the page's script calls the bridge by.
            YouTubePlayerListener bridge = (YouTubePlayerListener) shadowOf(view).getJavascriptInterface("viewerActivity");
            // Captures the quoted digits of the inline error call: onPlaybackError('150') gives
            // 150.
            Matcher error = Pattern.compile("<script>viewerActivity\\.onPlaybackError\\('(\\d+)'\\)").matcher(page);
            if (error.find())
            {
                fromPage(() -> bridge.onPlaybackError(error.group(1)));
                assertEquals(activity.getString(R.string.video_no_embed), dialogMessage());
                // Pressing OK and idling lets the dialog's handler run, so the screen is finishing
                // by the check below.
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            else
            {
                // Confirms the page wires the video's onended to the bridge before the same call
                // is made here.
                assertTrue(page.contains("onended = function() { viewerActivity.onPlaybackComplete(); }"));
                fromPage(bridge::onPlaybackComplete);
                assertTrue(FlurryAgent.sEvents.contains("video_youtube_complete_success"));
            }
            // Both the error branch and the end branch must leave the screen finishing.
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void errorCodesShowTheirMessages() throws Exception
    {
        GamePlayYouTubeFlashActivity activity = play("cnt10song").get();
        YouTubePlayerListener bridge = (YouTubePlayerListener) shadowOf(webView(activity)).getJavascriptInterface("viewerActivity");
        // Codes 101 and 150 share the no-embed message; code 2 gets the generic one.
        String[][] cases = { { "100", "video_not_found" }, { "101", "video_no_embed" }, { "150", "video_no_embed" },
            { "2", "video_error_message" } };
        for (String[] c : cases)
        {
            // All four calls go to one screen; each new dialog becomes the latest one.
            fromPage(() -> bridge.onPlaybackError(c[0]));
            // The expected string is looked up by name so the table can list names instead of ids.
            int message = activity.getResources().getIdentifier(c[1], "string", activity.getPackageName());
            // The code is the assertion's message, so a failure names the case.
            assertEquals(c[0], activity.getString(message), dialogMessage());
        }
    }

    @Test
    public void errorsAfterTheScreenIsGoneAreIgnored() throws Exception
    {
        ActivityController<GamePlayYouTubeFlashActivity> controller = play("cnt10song");
        YouTubePlayerListener bridge = (YouTubePlayerListener) shadowOf(webView(controller.get())).getJavascriptInterface("viewerActivity");
        // Back, then pause, stop and destroy, so the bridge outlives its screen.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();

        fromPage(() -> bridge.onPlaybackError("100"));

        // No dialog of any kind was created, not even one that was later dismissed.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
