/*
 * Checks the video mail upload service against the test server in three cases: a mail given in the
 * start intent, a stored mail resumed once the network returns, and mails that keep failing. Each
 * run builds the service with Robolectric, starts it once and waits until it stops itself. A
 * failed run leaves an alarm ten minutes ahead, and the next run uses that alarm's saved intent.
 * After the fourth failure the video is moved to the public Movies/KidMode folder with a
 * notification; when the move cannot be done, the row stays and its retry count keeps rising.
 */
package com.beltavex.kidmode.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.TestServer;
import com.beltavex.kidmode.activity.parent.family.KidImageSelectActivityTest.Media;
import com.beltavex.kidmode.database.tables.VideoMessagesTable;
import com.beltavex.kidmode.model.gateway.PendingMailSubmission;
import com.beltavex.kidmode.notification.Device;
import com.beltavex.stub.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MailUploadServiceTest
{
    private static final byte[] VIDEO = "video of a kid".getBytes();

    private String mToken;

    @Test
    public void sendsTheMailAndDeletesItsFilesAndRow() throws Exception
    {
        int kidId = signInWithKid();
        File video = file("mail.mp4");
        File snapshot = file("mail.jpg");
        Intent intent = new Intent(App.instance(), MailUploadService.class).putExtra("EXTRA_PENDING_MAIL",
            new PendingMailSubmission(kidId, 7, video.getPath(), 12, snapshot.getPath()));

        runService(intent);

        JSONObject mail = LocalServer.account(mToken).videoMails.values().iterator().next();
        assertEquals(7, mail.getInt("relative_id"));
        assertEquals(12, mail.getInt("duration"));
        assertTrue(mail.getBoolean("finished"));
        // The server stores the uploaded body under the mail's video_path, so the bytes sent must
        // equal VIDEO.
        assertArrayEquals(VIDEO, LocalServer.file(mail.getString("video_path")));
        assertFalse(video.exists());
        assertFalse(snapshot.exists());
        assertTrue(table().findAllPendingSumbissions().isEmpty());
    }

    @Test
    public void storedMailWaitsForNetworkThenResumesFromItsStatus() throws Exception
    {
        int kidId = signInWithKid();
        PendingMailSubmission submission = new PendingMailSubmission(kidId, 7, file("mail.mp4").getPath(), 12, null, 0, 1);
        // startVideoMailUpload creates the mail on the server before the service ever runs, and
        // its receipt is stored with the row.
        submission.setUploadReceipt(App.instance().getRESTGateway().startVideoMailUpload(kidId, 7));
        table().insert(submission);
        ConnectivityManager cm = (ConnectivityManager) App.instance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        // Offline, the run leaves the row in place and uploads no body. It must also schedule the
        // retry alarm that alarmIntent reads below.
        runService(new Intent(App.instance(), MailUploadService.class));

        assertEquals(1, table().findAllPendingSumbissions().size());
        assertFalse(LocalServer.account(mToken).videoMails.get(submission.getId()).has("video_path"));

        shadowOf(cm).setActiveNetworkInfo(online);
        runService(alarmIntent());

        // The server still holds a single mail after the resumed run, so no second mail was
        // created for the stored row.
        assertEquals(1, LocalServer.account(mToken).videoMails.size());
        assertTrue(LocalServer.account(mToken).videoMails.get(submission.getId()).getBoolean("finished"));
        assertTrue(table().findAllPendingSumbissions().isEmpty());
    }

    @Test
    public void failedMailIsRetriedAndMovedToMoviesAfterFourthFailure() throws Exception
    {
        signInWithKid();
        Media media = Robolectric.setupContentProvider(Media.class, "media");
        File video = file("unsent.mp4");
        failFourTimes(video);

        File moved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "KidMode/unsent.mp4");
        assertArrayEquals(VIDEO, Files.readAllBytes(moved.toPath()));
        assertFalse(video.exists());
        assertTrue(table().findAllPendingSumbissions().isEmpty());
        NotificationManager nm = (NotificationManager) App.instance().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Video message saved to the gallery", shadowOf(nm).getNotification(1001).tickerText.toString());
        // media.mScanned must come to equal the moved file's canonical path, so the test waits on
        // that condition through TestServer.await instead of checking it at once.
        TestServer.await(() -> moved.getCanonicalPath().equals(media.mScanned));
    }

    @Test
    public void aVideoThatCannotReachTheGalleryIsKeptForTheNextPass() throws Exception
    {
        signInWithKid();
        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "KidMode");
        Files.write(gallery.toPath(), VIDEO);
        File video = file("unsent.mp4");
        failFourTimes(video);
        // the gallery folder can't be made
        assertTrue(video.exists());
        assertEquals(4, table().findAllPendingSumbissions().get(0).getRetries());

        // the copy fails: a folder stands where the video would go
        gallery.delete();
        // mkdirs creates KidMode and a folder named unsent.mp4 inside it. The child folder keeps
        // unsent.mp4 from being empty.
        new File(gallery, "unsent.mp4/taken").mkdirs();
        // A plain start intent, not the alarm's, also picks up the pending row. This fifth failure
        // raises the retries to 5 and posts no notification.
        runService(new Intent(App.instance(), MailUploadService.class));
        assertTrue(video.exists());
        assertEquals(5, table().findAllPendingSumbissions().get(0).getRetries());
        NotificationManager nm = (NotificationManager) App.instance().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
    }

    /** Sends a mail for a kid the server doesn't know, so each of its four attempts fails. */
    private static void failFourTimes(File video) throws Exception
    {
        runService(new Intent(App.instance(), MailUploadService.class).putExtra("EXTRA_PENDING_MAIL",
            new PendingMailSubmission(99, 7, video.getPath(), 12, null)));
        // The start intent gives retry 1. Each pass checks the count and then runs the alarm's
        // intent, so the three passes bring attempts two to four, the last of them inside the
        // final pass.
        for (int retries = 1; retries < 4; retries++)
        {
            assertEquals(retries, table().findAllPendingSumbissions().get(0).getRetries());
            runService(alarmIntent());
        }
    }

    private int signInWithKid() throws Exception
    {
        mToken = TestServer.signIn("mailer@example.com");
        return Device.kid("Ann", 6, false).getId();
    }

    private static File file(String name) throws Exception
    {
        // Every test file is written to the app's external files folder "video" with VIDEO as its
        // content, so uploaded or moved bytes can be compared with it.
        File file = new File(App.instance().getExternalFilesDir("video"), name);
        Files.write(file.toPath(), VIDEO);
        return file;
    }

    private static VideoMessagesTable table()
    {
        return App.instance().getDatabase().getVideoMessagesTable();
    }

    /** The retry alarm's intent, set for ten minutes from now. */
    private static Intent alarmIntent()
    {
        AlarmManager am = (AlarmManager) App.instance().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        // The exact equality holds only while elapsedRealtime stays where it was when the alarm
        // was set.
        assertEquals(SystemClock.elapsedRealtime() + 10 * 60 * 1000, alarm.triggerAtTime);
        // getSavedIntent returns the intent wrapped in the alarm's PendingIntent, and runService
        // feeds it to a new service instance.
        return shadowOf(alarm.operation).getSavedIntent();
    }

    private static void runService(Intent intent) throws Exception
    {
        MailUploadService service = Robolectric.buildService(MailUploadService.class, intent).create()
            .startCommand(0, 1).get();
        // runService returns only once the service has stopped itself, so the assertions that
        // follow see the end of its run.
        TestServer.await(() -> shadowOf(service).isStoppedBySelf());
    }
}
