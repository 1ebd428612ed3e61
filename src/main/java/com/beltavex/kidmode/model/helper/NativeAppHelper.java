package com.beltavex.kidmode.model.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.model.content.InstalledApp;
import com.beltavex.kidmode.model.content.NativeApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Reads the launchable apps of the device from the package manager.
 */
public class NativeAppHelper
{
    protected Context mContext;

    public NativeAppHelper(Context context)
    {
        mContext = context;
    }

    protected PackageManager pm()
    {
        return mContext.getPackageManager();
    }

    protected static Intent launcherIntent()
    {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * One entry per package that has a launcher activity, named by that activity's label.
     *
     * @param excludeOwn
     *            leaves out this app's own packages
     */
    public List<InstalledApp> getInstalledApps(boolean excludeOwn)
    {
        List<InstalledApp> apps = new ArrayList<InstalledApp>();
        for (ResolveInfo info : pm().queryIntentActivities(launcherIntent(), 0))
        {
            ActivityInfo activity = info.activityInfo;
            // loadLabel falls back to the application label when the activity has none.
            InstalledApp app = new InstalledApp(info.loadLabel(pm()).toString(), activity.packageName, activity.name);
            // This is a prefix match, so packages whose names begin with this app's package name
            // are left out as well.
            if (!(excludeOwn && activity.packageName.startsWith(mContext.getPackageName())) && !apps.contains(app))
            {
                apps.add(app);
            }
        }
        return apps;
    }

    /**
     * The installed apps, each marked approved when it is one of the kid's native games.
     */
    public List<InstalledApp> getInstalledAndApprovedApps(int kidId)
    {
        List<InstalledApp> apps = getInstalledApps(true);
        Set<InstalledApp> approved = App.instance().getDatabase().getGamesTable().findNativeGamesByKidId(kidId);
        for (InstalledApp app : apps)
        {
            // Every installed app gets a value, so approved games that are no longer installed do
            // not appear in the result.
            app.setApproved(approved.contains(app));
        }

        return apps;
    }

    /**
     * Gives each app the approved state of the saved app with the same package.
     */
    public void restoreApprovedApps(List<InstalledApp> apps, List<InstalledApp> savedApps)
    {
        for (InstalledApp app : apps)
        {
            int saved = savedApps.indexOf(app);
            // Apps with no saved match keep the state they already have.
            if (saved >= 0)
            {
                app.setApproved(savedApps.get(saved).isApproved());
            }
        }
    }

    /**
     * Sorts the list in place by name and returns it.
     */
    public List<InstalledApp> sort(List<InstalledApp> apps)
    {
        Collections.sort(apps, new NativeApp.NameComparator());
        return apps;
    }

    /**
     * @return the class name of the package's launcher activity, or null when it has none
     */
    public String getMainActivityName(String pkg)
    {
        // Limiting the launcher query to pkg; when it has several launcher activities, the first
        // one resolved wins.
        List<ResolveInfo> infos = pm().queryIntentActivities(launcherIntent().setPackage(pkg), 0);
        return infos.isEmpty() ? null : infos.get(0).activityInfo.name;
    }

    /**
     * @return the package's label, or the package name when it is not installed
     */
    public String getAppName(String pkg)
    {
        try
        {
            // getApplicationInfo throws NameNotFoundException when pkg is not installed.
            return pm().getApplicationLabel(pm().getApplicationInfo(pkg, 0)).toString();
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return pkg;
        }
    }

    public Drawable getNativeIcon(InstalledApp app)
    {
        try
        {
            return pm().getApplicationIcon(app.getPackage());
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // The system's generic icon, so a row always has an icon.
            return pm().getDefaultActivityIcon();
        }
    }
}
