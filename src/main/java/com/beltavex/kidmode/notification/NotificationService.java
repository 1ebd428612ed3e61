/*
 * Checks a list of package names against the server to find which apps each kid may use, and turns
 * the answer into stored entries and notifications. Packages whose earlier check failed are merged
 * in, and if the request fails again they are stored and an alarm restarts the service after a
 * growing delay. Allowed apps, minus parent opt-outs, go into the games table. They are then
 * grouped per kid, merged with notification history and shown as one notification per kid id.
 * onHandleIntent sets mPackages and mRetryInterval first, and every later step reads them, so the
 * steps must run in that order within one intent.
 */
package com.beltavex.kidmode.notification;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.R;
import com.beltavex.kidmode.activity.kid.NotificationPendingActivity;
import com.beltavex.kidmode.database.tables.GamesTable;
import com.beltavex.kidmode.database.tables.KidsTable;
import com.beltavex.kidmode.database.tables.NotificationHistoryTable;
import com.beltavex.kidmode.database.tables.ParentOptOutTable;
import com.beltavex.kidmode.gateway.RESTGateway;
import com.beltavex.kidmode.gateway.exception.GatewayException;
import com.beltavex.kidmode.model.content.AllowedApp;
import com.beltavex.kidmode.model.content.InstalledApp;
import com.beltavex.kidmode.model.content.Kid;
import com.beltavex.kidmode.model.helper.NativeAppHelper;
import com.beltavex.kidmode.util.ImageLoaderErrorHandler;
import com.beltavex.lazylist.HTTPImageLoader;
import com.beltavex.lazylist.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Service to validate allowed apps and notify when new apps are added
 */
public class NotificationService extends IntentService {

    /**
     * Zero marks a first attempt rather than a retry. It is also the value read when an intent
     * carries no EXTRA_INTERVAL.
     */
    protected static final long INTERVAL_NOW = 0;
    protected static final long INTERVAL_TEN_MINUTES = 10 * 60 * 1000; // 10 minutes
    protected static final long INTERVAL_ONE_HOUR = 60 * 60 * 1000; // 1 hour
    /**
     * The value is 12 hours. It is the last step of the retry ladder, after which
     * getNextRetryInterval returns -1.
     */
    protected static final long INTERVAL_ONE_DAY = 12 * 60 * 60 * 1000; // 12 hours

    protected App mApplication;
    protected NativeAppHelper mHelper;
    /**
     * Delay that scheduled the current run; getNextRetryInterval picks the next delay from it.
     */
    protected long mRetryInterval;
    /**
     * validateInstalledApps grows this list in place with failed packages, so later steps see the
     * merged list.
     */
    protected ArrayList<String> mPackages;

    /**
     * The application and helper come from App.instance() at construction, not from the service's
     * own context.
     */
    public NotificationService() {
        super("NotificationForNewApps");

        mApplication = App.instance();
        mHelper = new NativeAppHelper(mApplication);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService handles one intent at a time on a worker thread, so these fields are never
        // written by two runs at once.
        if (intent != null) {
            mPackages = intent.getStringArrayListExtra("EXTRA_PACKAGE");
            // A missing or empty list ends the run without touching the failure history or
            // scheduling an alarm.
            if (mPackages == null || mPackages.isEmpty()) {
                // nothing to do here;
                return;
            }

            String logmsg = "installed packages: " + mPackages;

            mRetryInterval = intent.getLongExtra("EXTRA_INTERVAL", INTERVAL_NOW);
            List<AllowedApp> allowedApps = validateInstalledApps();
            doAfterValidation(allowedApps);
        }
    }

    protected List<AllowedApp> validateInstalledApps() {
        RESTGateway gateway = new RESTGateway(mApplication);
        List<InstalledApp> installedApps = new ArrayList<InstalledApp>();
        NotificationHistoryTable table = App.instance().getDatabase().getNotificationHistoryTable();

        // get and merge all failed notifications
        Set<String> failedHistory = table.queryFailureHistory();
        if (!failedHistory.isEmpty()) {
            // A retry's packages came from this history, so only those not already listed are
            // added.
            failedHistory.removeAll(mPackages);
            mPackages.addAll(failedHistory);
        }
        // The history is cleared before the request. If the request fails, the merged list is
        // written back, so no failed package is dropped.
        table.removeFailureHistory();

        // Each package becomes an InstalledApp carrying its main activity and label as read from
        // the device.
        for (String pkgName : mPackages) {
            String activityName = mHelper.getMainActivityName(pkgName);
            String appName = mHelper.getAppName(pkgName);

            InstalledApp app = new InstalledApp(appName, pkgName, activityName);
            installedApps.add(app);
        }

        // Null means the request failed, while an empty list means it succeeded with nothing
        // allowed; doAfterValidation treats the two differently.
        List<AllowedApp> allowedApps = null;

        try {
            allowedApps = gateway.getAllowedApps(installedApps);
        }
        catch (GatewayException e) {
            // The merged list is stored so that getFailureNotification can put it in the retry
            // alarm.
            table.insertFailNotification(mPackages);
        }

        return allowedApps;
    }

    protected void doAfterValidation(List<AllowedApp> allowedApps) {
        // Only a failed request schedules a retry; an empty result does nothing further.
        if (allowedApps == null) {
            scheduleRetryAlarm();
        }
        else if (!allowedApps.isEmpty()) {
            addToApprovedList(allowedApps);
        }
    }

    protected void scheduleRetryAlarm() {
        long interval = getNextRetryInterval();
        // After the 12-hour step the interval is -1 and the chain stops. The stored packages are
        // then retried only when a later run merges them in.
        if (interval >= 0) {
            String logmsg = "Schedule a retry alarm in " + interval + " milliseconds";

            Intent alarmIntent = new Intent(mApplication, NotificationService.class);
            alarmIntent.putExtra("EXTRA_INTERVAL", interval);

            // The alarm carries the packages stored in the failure history rather than mPackages.
            // With no stored packages, no alarm is set.
            ArrayList<String> packages = getFailureNotification();
            if (packages != null) {
                // schedule alarm
                alarmIntent.putExtra("EXTRA_PACKAGE", packages);
                // The fixed request code 1000 with FLAG_UPDATE_CURRENT reuses one PendingIntent,
                // so a new retry replaces the pending alarm and its extras instead of adding a
                // second one.
                PendingIntent pendingIntent = PendingIntent.getService(mApplication, 1000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager) mApplication.getSystemService(Context.ALARM_SERVICE);
                long triggerTime = System.currentTimeMillis() + interval;
                // RTC uses wall-clock time and does not wake the device; an alarm due while asleep
                // fires on the next wake.
                am.set(AlarmManager.RTC, triggerTime, pendingIntent);
            }
        }
    }

    /**
     * Example: 0 gives ten minutes, ten minutes gives one hour, one hour gives twelve hours, and
     * twelve hours or any other value gives -1.
     */
    protected long getNextRetryInterval() {
        long interval = -1;

        if (mRetryInterval == INTERVAL_NOW) {
            interval = INTERVAL_TEN_MINUTES;
        }
        else if (mRetryInterval == INTERVAL_TEN_MINUTES) {
            interval = INTERVAL_ONE_HOUR;
        }
        else if (mRetryInterval == INTERVAL_ONE_HOUR) {
            interval = INTERVAL_ONE_DAY;
        }

        return interval;
    }

    protected ArrayList<String> getFailureNotification() {
        NotificationHistoryTable table = App.instance().getDatabase().getNotificationHistoryTable();
        Set<String> set = table.queryFailureHistory();

        // Returns null rather than an empty list, which scheduleRetryAlarm checks before setting
        // the alarm.
        ArrayList<String> packages = null;
        if (!set.isEmpty()) {
            packages = new ArrayList<String>(set.size());
            packages.addAll(set);
        }
        return packages;
    }

    protected void addToApprovedList(List<AllowedApp> allowedApps) {
        ParentOptOutTable table = mApplication.getDatabase().getParentOptOutTable();

        // remove opted out apps from allowedApps
        List<AllowedApp> approvedApps = new ArrayList(allowedApps);
        Set<AllowedApp> optouts = table.findAllOptOutApps();
        // Removal relies on AllowedApp equality matching the entries returned from the opt-out
        // table.
        approvedApps.removeAll(optouts);

        // Approved apps are added to the games table whatever the notification preference is.
        insertSmartSelectionApps(approvedApps);
        notifyNewAppsAdded(approvedApps);
    }

    protected void notifyNewAppsAdded(List<AllowedApp> apps) {

        // based on user preference to decide if notification to be shown
        boolean newAppNotification = mApplication.preferences().getSharedPrefs().getBoolean("PREFS_KEY_NEW_APPS_ADDED", true);
        if (newAppNotification) {
            Map<Integer, List<AllowedApp>> newAppsForKids = readLastShownNotification(apps);
            saveNotificationHistoryAndSendNotification(newAppsForKids);
        }
        else {
            // still need to write latest apps into notification history
            saveNotificationHistory(apps);
        }
    }

    protected void insertSmartSelectionApps(List<AllowedApp> allowedApps) {
        GamesTable table = mApplication.getDatabase().getGamesTable();
        for (AllowedApp app : allowedApps) {
            String pkgname = app.getPackage();
            String activity = mHelper.getMainActivityName(pkgname);
            String appName = mHelper.getAppName(pkgname);
            InstalledApp installed = new InstalledApp(appName, pkgname, activity);
            table.addNativeGame(app.getKidId(), installed);
        }
    }

    /**
     * Groups apps by kid id, then appends each kid's stored history and deletes those rows.
     * Example: A(kid 1), B(kid 2), C(kid 1) gives {1:[A,C], 2:[B]}; with [D] stored for kid 1 it
     * becomes {1:[A,C,D], 2:[B]}.
     */
    protected Map<Integer, List<AllowedApp>> readLastShownNotification(List<AllowedApp> allowedApps) {
        Map<Integer, List<AllowedApp>> newlyInsalledAppsForKids = new HashMap<Integer, List<AllowedApp>>();
        // sort app by based on kid id
        for (AllowedApp app : allowedApps) {
            if (newlyInsalledAppsForKids.containsKey(app.getKidId())) {
                List<AllowedApp> appsForKid = newlyInsalledAppsForKids.get(app.getKidId());
                appsForKid.add(app);
            }
            else {
                List<AllowedApp> appsForKid = new ArrayList<AllowedApp>();
                appsForKid.add(app);
                newlyInsalledAppsForKids.put(app.getKidId(), appsForKid);
            }
        }

        // merge unseen apps notification to the current one
        NotificationHistoryTable table = mApplication.getDatabase().getNotificationHistoryTable();
        Set<Integer> keys = newlyInsalledAppsForKids.keySet();
        for (int kidId : keys) {
            List<AllowedApp> unseenApps = table.queryByKidId(kidId);
            // Rows are deleted before the merged list is inserted again in
            // saveNotificationHistoryAndSendNotification, so they are not duplicated.
            table.removeNotificationHistoryByKidId(kidId);
            newlyInsalledAppsForKids.get(kidId).addAll(unseenApps);
        }
        return newlyInsalledAppsForKids;
    }

    protected void saveNotificationHistoryAndSendNotification(Map<Integer, List<AllowedApp>> newlyInstalledAppsForKids) {
        if (newlyInstalledAppsForKids != null && !newlyInstalledAppsForKids.isEmpty()) {

            Set<Integer> keys = newlyInstalledAppsForKids.keySet();
            for (int kidId : keys) {
                List<AllowedApp> allowedApps = newlyInstalledAppsForKids.get(kidId);
                // History is saved before the kid lookup, so if the profile cannot be fetched the
                // apps still appear in a later notification.
                saveNotificationHistory(allowedApps);

                // create/display notification
                try {
                    Kid kid = getKid(kidId);
                    Notification notification = createNotification(kid, allowedApps);
                    // The kid id is the notification id, so a new notification replaces that kid's
                    // previous one. The history merge keeps apps from the replaced notification.
                    sendNotification(kidId, notification);
                }
                catch (GatewayException e) {
                    // not ready to display notification, the kid profile is missing, do nothing
                }
            }
        }
    }

    protected void saveNotificationHistory(List<AllowedApp> apps) {
        NotificationHistoryTable table = mApplication.getDatabase().getNotificationHistoryTable();
        table.insert(apps);
    }

    protected Kid getKid(int id) throws GatewayException {
        KidsTable table = mApplication.getDatabase().getKidsTable();

        Kid kid = null;
        // A kid profile is fetched from the server only once. It is then stored and marked with
        // touch, and later calls read it from the local table.
        if (!table.getDatabase().hasBeenDownloaded(table, id)) {
            RESTGateway gateway = new RESTGateway(mApplication);
            kid = gateway.getKid(id); // throws
            table.insert(kid);
            table.getDatabase().touch(table, id);
        }
        else {
            kid = table.findById(id);
        }

        return kid;
    }

    protected void sendNotification(int kidId, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) mApplication.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(kidId, notification);
    }

    protected Notification createNotification(Kid kid, List<AllowedApp> allowedApps) {
        String logmsg = "Create notification for kid: " + kid.getName();

        Notification notification = null;
        // Returns null for an empty list. The lists built in readLastShownNotification always hold
        // at least one app.
        if (!allowedApps.isEmpty()) {
            String ticker = createTicker(kid, allowedApps);
            PendingIntent contentIntent = createPendingIntent(kid);
            PendingIntent deleteIntent = createDeleteIntent(kid.getId());

            NotificationCompat.Builder builder = new NotificationCompat.Builder(mApplication);
            builder.setContentIntent(contentIntent)
                               .setSmallIcon(R.drawable.ic_km_notification)
                               .setTicker(ticker)
                               .setContentTitle(ticker)
                               .setContentText(createContentText(allowedApps))
                               .setAutoCancel(true)
                               .setWhen(System.currentTimeMillis())
                               .setDeleteIntent(deleteIntent);

            // The large icon is set only on SDK 11 or later.
            if (mApplication.deviceInfo().getSDKVersion() >= 11) {
                builder.setLargeIcon(getKidPhoto(kid.getPhoto()));
            }
            notification = builder.getNotification();
        }
        return notification;
    }

    protected String createTicker(Kid kid, List<AllowedApp> allowedApps) {
        String ticker;
        // Exactly one app uses the singular text. Any other count uses the plural text, which also
        // receives the count.
        if (allowedApps.size() == 1) {
            ticker = mApplication.getResources().getString(R.string.new_app_ticker_text_singular, kid.getName());
        }
        else {
            ticker = mApplication.getResources().getString(R.string.new_app_ticker_text_plural, kid.getName(), allowedApps.size());
        }
        return ticker;
    }

    protected String createContentText(List<AllowedApp> apps) {
        StringBuilder sb = new StringBuilder();
        int size = apps.size();
        // Joins labels with commas, so [X, Y, Z] gives "X, Y, Z". The list must not be empty,
        // since the last element is read at index size - 1.
        for (int i = 0; i < size - 1; i++) {
            sb.append(mHelper.getAppName(apps.get(i).getPackage())).append(", "); // content text is app names
        }
        sb.append(mHelper.getAppName(apps.get(size - 1).getPackage()));
        return sb.toString();
    }

    protected PendingIntent createPendingIntent(Kid kid) {

        Intent notificationIntent = new Intent(mApplication, NotificationPendingActivity.class);
        notificationIntent.putExtra("EXTRA_KID_ID", kid.getId());

        // The kid id as request code keeps one PendingIntent per kid. CANCEL_CURRENT replaces any
        // earlier one so its extras are current, and ONE_SHOT lets it fire once.
        int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT;
        return PendingIntent.getActivity(mApplication, kid.getId(), notificationIntent, flags);
    }

    protected PendingIntent createDeleteIntent(int kidId) {

        // Started with the kid id when the user dismisses the notification.
        Intent deleteIntent = new Intent(mApplication, NotificationClearService.class);
        deleteIntent.putExtra("EXTRA_KID_ID", kidId);

        int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT;
        return PendingIntent.getService(mApplication, kidId, deleteIntent, flags);
    }

    protected Bitmap getKidPhoto(String url) {
        Bitmap bitmap;
        // A null URL or a failed download both fall back to the bundled placeholder.
        if (url == null) {
            bitmap = getKidPhotoPlaceHolder();
        }
        else {
            ImageLoader imageLoader = new HTTPImageLoader(mApplication, new ImageLoaderErrorHandler(mApplication));
            // The photo is loaded synchronously at 50dp converted to pixels. This blocks only the
            // service's worker thread.
            int size = mApplication.deviceInfo().convertDpToPixel(50);
            bitmap = imageLoader.loadImageSynchronous(url, size);
            if (bitmap == null) {
                bitmap = getKidPhotoPlaceHolder();
            }
        }
        return bitmap;
    }

    protected Bitmap getKidPhotoPlaceHolder() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 decodes the placeholder at half its width and height.
        options.inSampleSize = 2;
        return BitmapFactory.decodeResource(mApplication.getResources(), R.drawable.g_kid_default, options);
    }

    /**
     * Starts the chain with INTERVAL_NOW, so a failure here schedules the ten-minute retry first.
     */
    public static void start(Context context, ArrayList<String> packages) {
        Intent alarmIntent = new Intent(context, NotificationService.class);
        alarmIntent.putExtra("EXTRA_PACKAGE", packages);
        alarmIntent.putExtra("EXTRA_INTERVAL", NotificationService.INTERVAL_NOW);

        context.startService(alarmIntent);
    }

}
