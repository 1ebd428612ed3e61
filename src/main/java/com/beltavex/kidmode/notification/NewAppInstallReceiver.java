/*
 * Broadcast receiver that, for a freshly added package, starts NotificationService with that
 * package name. It does this only when smart selection is on, the device supports child lock and
 * child lock is enabled. If smart selection is found off, the receiver disables its own component
 * and clears the new-apps flag, so later broadcasts no longer reach it.
 */
package com.beltavex.kidmode.notification;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.beltavex.kidmode.App;

import java.util.ArrayList;

public class NewAppInstallReceiver extends BroadcastReceiver
{
    private App mApp;

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // mApp must be set before isSmartSelectionOff, which reads it.
        mApp = App.instance();
        // This check has side effects when the setting is off, so it runs on every broadcast
        // before anything else.
        if (!isSmartSelectionOff())
        {
            String action = intent.getAction();
            // EXTRA_REPLACING is true when the package is an update of an installed app, and those
            // are skipped.
            boolean replacing = intent.getExtras().getBoolean(Intent.EXTRA_REPLACING, false);

            // if replacing an app, don't popup notification icon
            if (action.equals(Intent.ACTION_PACKAGE_ADDED) && !replacing) {
                // only popup notification when child lock is supported and enabled
                if (mApp.deviceInfo().supportsChildLock() && mApp.preferences().childLockEnabled()) {
                    Uri data = intent.getData();
                    String pkgName = data.getEncodedSchemeSpecificPart();
                    startNotificationService(context, pkgName);
                }
            }
        }
    }

    protected boolean isSmartSelectionOff()
    {
        // Defaults to true, so a missing key means smart selection is on.
        boolean off = !mApp.preferences().getSharedPrefs().getBoolean("PREFS_KEY_SMART_SELECTION", true);

        if (off)
        {
            ComponentName component = new ComponentName(App.instance().getPackageName(), NewAppInstallReceiver.class.getName());
            // A disabled component gets no further broadcasts until something re-enables it;
            // DONT_KILL_APP keeps the running process alive.
            mApp.getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            // Clears the new-apps flag so that no pending new-app state stays set once smart
            // selection is off.
            mApp.preferences().editSharedValue("PREFS_KEY_NEW_APPS_ADDED", false, true);
        }

        return off;
    }

    protected void startNotificationService(final Context context, final String pkgName)
    {
        // A null package name starts nothing; otherwise the name is passed as a one-element list.
        if (pkgName != null)
        {
            ArrayList<String> extras = new ArrayList<String>();
            extras.add(pkgName);
            NotificationService.start(context, extras);
        }
    }
}
