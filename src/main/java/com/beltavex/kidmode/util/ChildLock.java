package com.beltavex.kidmode.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.beltavex.kidmode.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the app the device's Home screen through a HOME activity-alias that is enabled and
 * disabled in the package manager, and counts the parent's attempts to turn the lock on.
 */
public class ChildLock {

    /**
     * Fully qualified name of the alias; ComponentName does not expand a name relative to the
     * package.
     */
    private static final String HOME_ALIAS = "com.beltavex.kidmode.HomeAlias";

    private static final String KEY_ATTEMPT_COUNT = "PREFS_KEY_CHILD_LOCK_ATTEMPTS";

    private final Preferences mPrefs;

    public ChildLock(Preferences prefs) {
        mPrefs = prefs;
    }

    public void setupHomeReplacement(Context context) {
        // Enabling the alias lets the system offer this app when Home is pressed.
        setAliasState(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    /**
     * The replacement stays while the child lock preference is on.
     */
    public void removeHomeReplacement(Context context) {
        // While the lock is on, leaving a screen must not take the Home replacement away.
        if (!mPrefs.childLockEnabled()) {
            setAliasState(context, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        }
    }

    /**
     * True when Home opens this app without asking.
     */
    public boolean isDefault(Context context) {
        // When several apps answer Home and none is the default, resolveActivity returns the
        // system chooser, so this is false.
        return context.getPackageName().equals(defaultHomePackage(context));
    }

    /**
     * True when Home opens another app without asking. When no default is set the system's
     * chooser (package "android") answers Home.
     */
    public boolean hasDifferentDefault(Context context) {
        String home = defaultHomePackage(context);
        return home != null && !home.equals(context.getPackageName()) && !home.equals("android");
    }

    /**
     * Every other app that answers Home, the default one first.
     */
    public List<ResolveInfo> getAllHomeButtonApps(Context context) {
        String home = defaultHomePackage(context);
        List<ResolveInfo> apps = new ArrayList<ResolveInfo>();
        // MATCH_DEFAULT_ONLY keeps only activities that declare CATEGORY_DEFAULT, the ones Home
        // can start.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(homeIntent(), PackageManager.MATCH_DEFAULT_ONLY)) {
            String packageName = info.activityInfo.packageName;
            if (packageName.equals(context.getPackageName())) {
                continue;
            }
            // The default goes to index 0; the others keep their query order.
            apps.add(packageName.equals(home) ? 0 : apps.size(), info);
        }
        return apps;
    }

    public int getAttemptCount() {
        return mPrefs.getPrivateValue(KEY_ATTEMPT_COUNT, 0);
    }

    public void incrementAttemptCount() {
        mPrefs.editPrivateValue(KEY_ATTEMPT_COUNT, getAttemptCount() + 1, true);
    }

    public void clearAttemptCount() {
        mPrefs.editPrivateValue(KEY_ATTEMPT_COUNT, 0, true);
    }

    private String defaultHomePackage(Context context) {
        ResolveInfo info = context.getPackageManager().resolveActivity(homeIntent(), PackageManager.MATCH_DEFAULT_ONLY);
        // Null when nothing answers Home.
        return (info == null) ? null : info.activityInfo.packageName;
    }

    /**
     * The intent the Home button sends.
     */
    public static Intent homeIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
    }

    private void setAliasState(Context context, int state) {
        ComponentName alias = new ComponentName(context.getPackageName(), HOME_ALIAS);
        // DONT_KILL_APP keeps this process running while one of its own components changes state.
        context.getPackageManager().setComponentEnabledSetting(alias, state, PackageManager.DONT_KILL_APP);
    }
}
