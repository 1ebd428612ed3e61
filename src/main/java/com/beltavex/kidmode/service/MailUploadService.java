/*
 * Uploads recorded video mail in the background and keeps unsent mail in the database until it
 * succeeds or is given up on. A start command may bring a new submission in an intent extra. If no
 * upload pass is running, a MailSubmitTask saves it, loads every pending submission and drives
 * each through start, body upload, finish and cleanup, saving its status after each step. While a
 * pass runs, new submissions are only saved by a MailSaveTask. Failures are retried by an alarm
 * ten minutes later, and the service stops itself once neither task is running.
 */
package com.beltavex.kidmode.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.R;
import com.beltavex.kidmode.database.BeltavexDatabase;
import com.beltavex.kidmode.gateway.RESTGateway;
import com.beltavex.kidmode.gateway.exception.GatewayException;
import com.beltavex.kidmode.model.content.VideoMail;
import com.beltavex.kidmode.model.gateway.PendingMailSubmission;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Stack;

public class MailUploadService extends Service
{
    /**
     * Built at construction and reused for every body upload in this service instance.
     */
    private ServiceGateway mServiceGateway = createGateway();

    /**
     * Each task field is set when its task starts and cleared in that task's onPostExecute on the
     * main thread. A non-null mSubmitTask is what routes new submissions to a save task instead.
     */
    private MailSubmitTask mSubmitTask;
    private MailSaveTask mSaveTask;

    /**
     * Sets one wakeup alarm retryInterval milliseconds from now that restarts the service with the
     * checkForUnsentMail category, so onStartCommand looks for no new submission. An earlier alarm
     * for the same intent is cancelled first, so repeated calls push the retry back rather than
     * stacking alarms.
     */
    public static void scheduleInFuture(Context ctx, long retryInterval)
    {
        Intent intent = new Intent(ctx, MailUploadService.class);
        intent.addCategory("checkForUnsentMail");
        PendingIntent pendingIntent = PendingIntent.getService(ctx, 0, intent, 0);

        long firstTime = SystemClock.elapsedRealtime();
        AlarmManager am = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);

        am.cancel(pendingIntent);
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime + retryInterval, pendingIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Stack<PendingMailSubmission> pendingSubmissions = new Stack<PendingMailSubmission>();

        // An intent without the checkForUnsentMail category carries a new submission. A retry
        // alarm only triggers a pass over what is already in the database.
        if ((intent.getCategories() == null) ||
            !intent.getCategories().contains("checkForUnsentMail"))
        {
            PendingMailSubmission submission = (PendingMailSubmission)intent.getParcelableExtra("EXTRA_PENDING_MAIL");
            if ((submission != null) && submission.isValid())
            {
                // Status 0 makes the upload start from its first step.
                submission.setStatus(0);
                pendingSubmissions.add(submission);
            }
        }

        // Only one submit pass runs at a time. While it runs, new submissions are only written to
        // the database, and the save task's retry alarm makes sure a later pass uploads them.
        if (mSubmitTask == null)
        {
            mSubmitTask = new MailSubmitTask();
            mSubmitTask.execute(pendingSubmissions);
        }
        else
        {
            mSaveTask = new MailSaveTask();
            mSaveTask.execute(pendingSubmissions);
        }

        // Not sticky: unsent mail stays in the database and is found again through the retry
        // alarm, so the system need not restart the service with a null intent.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * Called from each task's onPostExecute. Stopping waits for both tasks, so a finishing save
     * task cannot end a running submit pass, or the reverse.
     */
    protected void stopServiceIfAllTasksDone()
    {
        if ((mSubmitTask == null) && (mSaveTask == null))
        {
            stopSelf();
        }
    }

    /**
     * Roaming counts as no connectivity, so uploads wait for a non-roaming connection.
     */
    protected boolean hasConnectivity()
    {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        return (info != null &&
                info.isConnected() &&
                !info.isRoaming());
    }

    private class MailSubmitTask extends AsyncTask<Stack<PendingMailSubmission>, Void, Integer>
    {
        private Stack<PendingMailSubmission> mPendingSubmissions = new Stack<PendingMailSubmission>();

        @SuppressWarnings("unchecked")
        @Override
        protected Integer doInBackground(Stack<PendingMailSubmission>... mailSubmissions)
        {
            Stack<PendingMailSubmission> newSubmissions = mailSubmissions[0];
            Integer pending = 0;

            // New submissions are inserted before the query so they are uploaded in this same
            // pass.
            while (newSubmissions != null && !newSubmissions.empty())
            {
                insertDB(newSubmissions.pop());
            }

            mPendingSubmissions.clear();
            // Locks on the service, as MailSaveTask does while inserting, so this query does not
            // run in the middle of a save's inserts.
            synchronized (MailUploadService.this)
            {
                mPendingSubmissions.addAll(queryDB());
            }

            int pendingSize = mPendingSubmissions.size();

            // Without connectivity every pending submission counts as pending, so onPostExecute
            // schedules a retry in ten minutes.
            if (!hasConnectivity())
            {
                pending = mPendingSubmissions.size();
            }
            else
            {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wakeLock = null;
                try
                {
                    // The partial wake lock keeps the CPU running through the network calls. It is
                    // released in finally on any exit.
                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MailUploadService");
                    wakeLock.acquire();

                    while (mPendingSubmissions.size() > 0)
                    {
                        PendingMailSubmission submission = mPendingSubmissions.pop();
                        // Invalid submissions are dropped. Their files are deleted as far as
                        // possible, and the row is removed in finally even if cleanup throws.
                        if (!submission.isValid() || !submission.videoValid())
                        {
                            // not going to bother with this, just try cleaning up the stuff
                            try
                            {
                                cleanupFiles(submission);
                            }
                            catch (Exception e)
                            {
                                // noop, nothing to do about cleanup errors here
                            }
                            finally
                            {
                                deleteDB(submission);
                            }
                            continue;
                        }

                        try
                        {
                            // each step falls through to the next one
                            switch (submission.getStatus())
                            {
                            // Status is saved after each step, so a failure resumes at the step
                            // that failed. Example: a submission at status 0 whose body upload
                            // throws was already saved at status 1, so the next pass skips
                            // startVideoUpload and begins at case 1.
                            case 0:
                                // Also stores the server's receipt on the submission before status
                                // 1 is saved with it.
                                startVideoUpload(submission);
                                submission.setStatus(1);
                                updateDB(submission);

                            case 1:
                                uploadVideoMailBody(mServiceGateway, submission);
                                submission.setStatus(2);
                                updateDB(submission);

                            case 2:
                                finishVideoMailUpload(submission);
                                submission.setStatus(3);
                                updateDB(submission);

                            // Reaching status 3 means every server step has succeeded, and only
                            // the local files and the row remain.
                            case 3:
                                cleanupFiles(submission);
                                deleteDB(submission);
                                break;
                            }
                        }
                        catch (GatewayException e)
                        {
                            Log.e("MailUploadService", "Caught gateway exception, marking for retry ", e);
                            // pending counts only submissions that will be retried. A submission
                            // that is given up on adds nothing, and if nothing else fails no retry
                            // alarm is set.
                            if (markForRetry(submission))
                            {
                                ++pending;
                            }
                        }
                        catch (IOException e)
                        {
                            Log.e("MailUploadService", "Caught IO exception, marking for retry ", e);
                            if (markForRetry(submission))
                            {
                                ++pending;
                            }
                        }
                    }
                }
                finally
                {
                    if (wakeLock != null)
                    {
                        wakeLock.release();
                    }
                }
            }

            return pending;
        }

        @Override
        protected void onPostExecute(Integer pending)
        {
            // Cleared first so stopServiceIfAllTasksDone sees this task as finished and the next
            // start command can begin a new pass.
            mSubmitTask = null;

            if (pending > 0)
            {
                scheduleInFuture(MailUploadService.this, DateUtils.MINUTE_IN_MILLIS * 10);
            }

            stopServiceIfAllTasksDone();
        }
    }

    private class MailSaveTask extends AsyncTask<Stack<PendingMailSubmission>, Void, Integer>
    {
        @SuppressWarnings("unchecked")
        @Override
        protected Integer doInBackground(Stack<PendingMailSubmission>... mailSubmissions)
        {
            Stack<PendingMailSubmission> newSubmissions = mailSubmissions[0];

            // The count of submissions saved, so any that arrive while a pass runs get a retry
            // alarm. A retry-alarm intent brings an empty stack, giving 0 and no alarm.
            int pending = newSubmissions.size();

            // Same lock as the submit task's query, so these inserts land either all before that
            // query or all after it.
            synchronized (MailUploadService.this)
            {
                while (!newSubmissions.empty())
                {
                    insertDB(newSubmissions.pop());
                }
            }
            return pending;
        }

        @Override
        protected void onPostExecute(Integer pending)
        {
            mSaveTask = null;
            if (pending > 0)
            {
                scheduleInFuture(MailUploadService.this, DateUtils.MINUTE_IN_MILLIS * 10);
            }
            stopServiceIfAllTasksDone();
        }
    }

    private void deleteDB(PendingMailSubmission submission)
    {
        App app = App.instance();
        BeltavexDatabase db = app.getDatabase();
        db.getVideoMessagesTable().delete(submission);
    }

    private void updateDB(PendingMailSubmission submission)
    {
        App app = App.instance();
        BeltavexDatabase db = app.getDatabase();
        db.getVideoMessagesTable().updateStatus(submission);
    }

    private void insertDB(PendingMailSubmission submission)
    {
        App app = App.instance();
        BeltavexDatabase db = app.getDatabase();
        db.getVideoMessagesTable().insert(submission);
    }

    private List<PendingMailSubmission> queryDB()
    {
        App app = App.instance();
        BeltavexDatabase db = app.getDatabase();
        return db.getVideoMessagesTable().findAllPendingSumbissions();
    }

    /**
     * Returns false once the count passes 3, so a submission gets four failed attempts. On the
     * fourth, the video is moved to the gallery and the user is notified. A video that could not
     * be moved keeps its files and row, and is tried again on the next pass.
     */
    private boolean markForRetry(PendingMailSubmission submission)
    {
        boolean retry = true;

        submission.bumpRetryCount();
        // Saved before the threshold check, so the new count is stored even when moving the files
        // fails.
        updateDB(submission);

        if (submission.getRetries() > 3)
        {
            retry = false;

            String destFileName = moveFilesToGallery(submission);
            if (destFileName != null)
            {
                sendNotification(destFileName);

                cleanupFiles(submission);
                deleteDB(submission);
            }
        }

        return retry;
    }

    /**
     * Deletes the video file and, when the snapshot is valid, the snapshot. For a missing file
     * delete returns false and nothing else happens.
     */
    protected void cleanupFiles(PendingMailSubmission submission)
    {
        File file = new File(submission.getVideoMessagePath());
        file.delete();

        if (submission.snapshotValid())
        {
            File snapshotFile = new File(submission.getSnapshotPath());
            snapshotFile.delete();
        }
    }

    /**
     * Returns the gallery path of the video, or null. The file keeps its name under Movies/KidMode
     * in public external storage; for example, a source ending in /msg42.mp4 goes to
     * <Movies>/KidMode/msg42.mp4. If the directory cannot be created, or neither rename nor copy
     * works, null is returned and the source is left in place.
     */
    protected String moveFilesToGallery(PendingMailSubmission submission)
    {
        String destFileName;
        String destDir;

        String srcMessagePath = submission.getVideoMessagePath();
        destDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/KidMode";
        destFileName = destDir + "/" + srcMessagePath.substring(srcMessagePath.lastIndexOf("/") + 1);

        File videoDir = new File(destDir);
        if (videoDir.exists() || videoDir.mkdirs())
        {
            File video = new File(srcMessagePath);
            File sharedVideo = new File(destFileName);

            // renameTo fails when source and destination are on different file systems, so a byte
            // copy is the fallback. After a copy the source still exists until cleanupFiles
            // deletes it.
            if (!video.renameTo(sharedVideo))
            {
                // try the old fashioned way
                if (!copyFile(srcMessagePath, destFileName))
                {
                    return null;
                }
            }

            // Asks the media scanner to index the new file so gallery apps can show it.
            MediaScanner mediaScanner = new MediaScanner(this, destFileName);
            mediaScanner.scan();
        }
        else
        {
            destFileName = null;
        }

        return destFileName;
    }

    /**
     * Copies in 4096-byte chunks and returns true only after every byte has been written and
     * flushed. Any exception is logged and yields false.
     */
    private boolean copyFile(String videoMessagePath, String sharedMediaPath)
    {
        boolean copied = false;
        InputStream is = null;
        OutputStream os = null;

        try
        {
            is = new FileInputStream(videoMessagePath);
            os = new BufferedOutputStream(new FileOutputStream(sharedMediaPath));

            byte[] buffer = new byte[4096];
            int len;

            while ((len = is.read(buffer)) != -1)
            {
                os.write(buffer, 0, len);
            }
            os.flush();
            copied = true;
        }
        catch (Exception e)
        {
            Log.e("MailUploadService", "exception while writing video: ", e);
        }
        finally
        {
            // Both streams are closed in finally on success or failure. Each close is guarded so
            // one failing close does not skip the other.
            if (os != null)
            {
                try { os.flush(); } catch (Exception e) { }
                try { os.close(); } catch (Exception e) { }
            }

            if (is != null)
            {
                try { is.close(); } catch (Exception e) { }
            }
        }
        return copied;
    }

    protected void sendNotification(String sharedMessagePath)
    {
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence from = getResources().getText(R.string.mail_saved_gallery);
        Notification notification = new Notification(R.drawable.beltavex_icon, from, 0);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        Intent myIntent = new Intent(Intent.ACTION_VIEW);
        myIntent.setDataAndType(Uri.fromFile(new File(sharedMessagePath)), "video/*");
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, myIntent, 0);
        notification.setLatestEventInfo(this, getResources().getText(R.string.video_message_notification_title), getResources().getText(R.string.video_message_notification_content), pendingIntent);
        notificationManager.notify(1001, notification);
    }

    protected ServiceGateway createGateway()
    {
        App app = App.instance();
        return new ServiceGateway(app.getSessionHandler(), app.deviceInfo());
    }

    /**
     * The three upload steps are separate protected methods so a subclass can replace them. Each
     * step throws GatewayException or IOException, which sends the submission to markForRetry.
     */
    protected void uploadVideoMailBody(ServiceGateway gateway, PendingMailSubmission submission) throws GatewayException, IOException
    {
        gateway.uploadVideoMailBody(submission.getVideoSlug(), submission.getVideoMessagePath());
    }

    protected void finishVideoMailUpload(PendingMailSubmission submission) throws GatewayException, IOException
    {
        RESTGateway gateway = App.instance().getRESTGateway();
        gateway.finishVideoMailUpload(submission.getKidId(), submission.getId(), submission.getVideoDuration());
    }

    protected VideoMail startVideoUpload(PendingMailSubmission submission) throws GatewayException, IOException
    {
        RESTGateway gateway = App.instance().getRESTGateway();
        VideoMail receipt = gateway.startVideoMailUpload(submission.getKidId(), submission.getRelativeId());
        submission.setUploadReceipt(receipt);

        return receipt;
    }
}
