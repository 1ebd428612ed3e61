/*
 * Checks the video-view YouTube player, which fetches a stream URL from the local server's feed in
 * a background task and plays it in a VideoView. play launches a game with server id 101 from a
 * plain BeltavexActivity, and loaded waits until the task has set the video URI. The video view's
 * prepared, completion and error listeners are then called by hand. Completion finishes the screen
 * after a second and logs a completion event. A feed or player failure shows the error dialog,
 * whose OK finishes the screen. Destroying the screen, or an error during that second, stops the
 * completion.
 */
package com.beltavex.kidmode.activity.kid.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.beltavex.kidmode.R;
import com.beltavex.kidmode.TestServer;
import com.beltavex.kidmode.activity.BeltavexActivity;
import com.beltavex.kidmode.model.content.Game;
import com.beltavex.kidmode.youtube.YouTubeVideoTask;
import com.flurry.android.FlurryAgent;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class GamePlayYouTubeGDataActivityTest
{
    @Before
    public void setUp() throws Exception
    {
        // Set before each test and cleared in tearDown, so it does not reach other classes run in
        // the same JVM.
        System.setProperty("robolectric.useRealCountDownTimer", "true");
        TestServer.signIn("gdata@example.com");
        FlurryAgent.sEvents.clear();
    }

    @After
    public void tearDown()
    {
        System.clearProperty("robolectric.useRealCountDownTimer");
    }

    private ActivityController<GamePlayYouTubeGDataActivity> play(String youTubeId)
    {
        Game game = new Game();
        game.setServerId(101);
        game.setYouTubeId(youTubeId);
        BeltavexActivity caller = Robolectric.buildActivity(BeltavexActivity.class).setup().get();
        GamePlayYouTubeGDataActivity.launch(caller, game, R.id.games, 0);
        return Robolectric.buildActivity(GamePlayYouTubeGDataActivity.class,
            shadowOf(caller).getNextStartedActivity()).setup();
    }

    private ShadowVideoView loaded(GamePlayYouTubeGDataActivity activity) throws Exception
    {
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.game_videoview));
        // The task runs on a real thread; await idles the main looper until the task has set the
        // URI.
        TestServer.await(() -> video.getVideoURIString() != null);
        return video;
    }

    private static void idleFor(long millis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playsTheFeedsStreamAndLeavesASecondAfterItEnds() throws Exception
    {
        GamePlayYouTubeGDataActivity activity = play("cnt10song").get();
        ShadowVideoView video = loaded(activity);
        TextView message = (TextView) activity.findViewById(R.id.video_load_message);
        // Without a requested format the medium stream is chosen.
        assertEquals("rtsp://media.example.com/cnt10song/medium.3gp", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Until the video is prepared, the screen shows the video_buffer_lo text.
        assertEquals(activity.getString(R.string.video_buffer_lo), message.getText().toString());

        // Called directly with no player; only the screen's reaction matters here.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, message.getVisibility());

        video.getOnCompletionListener().onCompletion(null);
        // After 900 ms the screen is still open; 100 ms more finish it, so the delay is over 900
        // and at most 1000 ms.
        idleFor(900);
        assertFalse(activity.isFinishing());
        idleFor(100);
        assertTrue(activity.isFinishing());
        assertTrue(FlurryAgent.sEvents.contains("video_youtube_complete_success"));
    }

    @Test
    public void feedErrorMissingFormatAndPlayerErrorShowTheErrorDialogWhoseOkLeaves() throws Exception
    {
        // In the order of the method's name: a feed error, a missing format, then a player error
        // once the video has loaded.
        for (String id : new String[] { "unknown99", "volcano22", "cnt10song" })
        {
            GamePlayYouTubeGDataActivity activity = play(id).get();
            if (id.equals("cnt10song"))
            {
                // what 1 is MEDIA_ERROR_UNKNOWN and extra -1004 is MEDIA_ERROR_IO.
                loaded(activity).getOnErrorListener().onError(new MediaPlayer(), 1, -1004);
            }
            else
            {
                // The first two fail inside the background task, so the dialog appears only after
                // a wait.
                TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.video_error_message), shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // A zero-length idle runs only tasks already due, such as the finish posted by OK.
            idleFor(0);
            assertTrue(activity.isFinishing());
            // Clears the latest dialog, so the next round's wait and check cannot see this one.
            ShadowAlertDialog.reset();
        }
    }

    @Test
    public void picksTheStreamOfTheAskedFormat() throws Exception
    {
        // The task works on standalone views, with no activity.
        VideoView view = new VideoView(RuntimeEnvironment.getApplication());
        TextView message = new TextView(RuntimeEnvironment.getApplication());
        new YouTubeVideoTask(view, new ProgressBar(RuntimeEnvironment.getApplication()), message)
            .execute("cnt10song", String.valueOf(YouTubeVideoTask.YOUTUBE_FORMAT_H263_LOW));
        TestServer.await(() -> shadowOf(view).getVideoURIString() != null);
        assertEquals("rtsp://media.example.com/cnt10song/low.3gp", shadowOf(view).getVideoURIString());
        // The low-format stream comes with video_buffer_hi, unlike the medium stream's
        // video_buffer_lo.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.video_buffer_hi), message.getText().toString());
    }

    @Test
    public void completionAfterACancelIsNotReported() throws Exception
    {
        // The screen ends: its task is cancelled, so a late end of the video does nothing.
        ActivityController<GamePlayYouTubeGDataActivity> controller = play("cnt10song");
        ShadowVideoView video = loaded(controller.get());
        // Listener references taken before destroy survive it, so a late completion can still be
        // fired.
        controller.pause().stop().destroy();
        video.getOnCompletionListener().onCompletion(null);
        // A full second covers the delay after which the screen would otherwise finish.
        idleFor(1000);
        assertFalse(FlurryAgent.sEvents.contains("video_youtube_complete_success"));

        // An error while the completion counts down cancels it: the dialog stays up.
        GamePlayYouTubeGDataActivity activity = play("cnt10song").get();
        video = loaded(activity);
        video.getOnCompletionListener().onCompletion(null);
        // The error comes after completion, during the one-second delay.
        video.getOnErrorListener().onError(new MediaPlayer(), 1, 0);
        idleFor(1000);
        // Not finishing: the error dialog stays up, and the pending completion neither finishes
        // the screen nor logs its event.
        assertFalse(activity.isFinishing());
        assertFalse(FlurryAgent.sEvents.contains("video_youtube_complete_success"));
    }
}
