package com.beltavex.kidmode.notification;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.TestServer;
import com.beltavex.kidmode.model.content.Kid;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.LocalDate;

/**
 * Plays the system's side: installs and removes packages with their broadcasts, runs started
 * services, and reads the posted notifications.
 */
public final class Device
{
    /** Signs in a new account on a device with the child lock on; returns the session token. */
    public static String signIn() throws Exception
    {
        // Every call signs in with the same address.
        String token = TestServer.signIn("parent@example.com");
        lockOn();
        return token;
    }

    /** A device with a Home screen, the child lock on. */
    public static void lockOn()
    {
        shadowOf(App.instance().getPackageManager()).setSystemFeature(PackageManager.FEATURE_HOME_SCREEN, true);
        App.instance().preferences().enableChildLock(true);
    }

    /** Creates the kid on the server, aged in years, with a red photo or none. */
    public static Kid kid(String name, int age, boolean photo) throws Exception
    {
        Kid kid = new Kid();
        kid.setName(name);
        // One extra day back, so the birthday has surely passed: age 4 means born four years and
        // one day ago.
        kid.setBirthday(LocalDate.now().minusYears(age).minusDays(1).toString());
        Bitmap bitmap = null;
        if (photo)
        {
            bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
        }
        // Created on the server through the REST gateway, with the 120x120 red bitmap or no photo.
        return App.instance().getRESTGateway().createKid(kid, bitmap, App.instance().getCacheDir());
    }

    /** Installs a package with a launcher activity and broadcasts PACKAGE_ADDED. */
    public static void install(String pkg, String label, boolean replacing) throws Exception
    {
        addLauncherApp(pkg, label);
        broadcast(Intent.ACTION_PACKAGE_ADDED, pkg, replacing);
    }

    /** Installs a package with a launcher activity, quietly. */
    public static void addLauncherApp(String pkg, String label)
    {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(App.instance().getPackageManager()).installPackage(info);
        // The launcher activity is always the package name plus ".Main".
        addActivity(new ComponentName(pkg, pkg + ".Main"), Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
    }

    /** A store that opens market:// links. */
    public static void installMarket()
    {
        // addActivity returns the registered filter so the caller can narrow it to the market
        // scheme.
        addActivity(new ComponentName("com.example.market", "com.example.market.Details"), Intent.ACTION_VIEW,
            Intent.CATEGORY_DEFAULT).addDataScheme("market");
    }

    private static IntentFilter addActivity(ComponentName component, String action, String category)
    {
        ShadowPackageManager pm = shadowOf(App.instance().getPackageManager());
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        // A second filter on the same component does not add the activity again.
        pm.addActivityIfNotPresent(component);
        pm.addIntentFilterForActivity(component, filter);
        return filter;
    }

    /** Sends to each receiver the package manager resolves (Robolectric drops data schemes). */
    public static void broadcast(String action, String pkg, boolean replacing)
    {
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        // Every broadcast carries the same uid, 10100.
        intent.putExtra(Intent.EXTRA_UID, 10100);
        intent.putExtra(Intent.EXTRA_REPLACING, replacing);
        for (ResolveInfo info : App.instance().getPackageManager().queryBroadcastReceivers(intent, 0))
        {
            // Each copy keeps the action, data and extras, and is addressed to one receiver class.
            App.instance().sendBroadcast(new Intent(intent).setClassName(info.activityInfo.packageName, info.activityInfo.name));
        }
        // Runs the queued receivers before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the next started service to its end. */
    public static void runStartedService() throws Exception
    {
        // Fails with a message when no service was started.
        Intent intent = shadowOf(App.instance()).getNextStartedService();
        assertNotNull("no service started", intent);
        // Throws if the started service is not an IntentService.
        Class<? extends IntentService> service = Class.forName(intent.getComponent().getClassName())
            .asSubclass(IntentService.class);
        // handleIntent runs the service's work on the test thread, so it is done when this
        // returns.
        Robolectric.buildIntentService(service, intent).create().handleIntent();
    }

    /**
     * Looks up the notification posted under the kid's id.
     */
    public static Notification notification(int kidId)
    {
        NotificationManager nm = (NotificationManager) App.instance().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(kidId);
    }
}
