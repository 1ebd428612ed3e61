package com.beltavex.kidmode.features;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * The app store: whether the device has one, and intents that open it.
 */
public class Market {

    private final Context mContext;

    public Market(Context context) {
        mContext = context;
    }

    /**
     * True when an app on the device opens store links.
     */
    public boolean isEnabled() {
        Intent intent = detailIntent(mContext.getPackageName());
        // MATCH_DEFAULT_ONLY counts only the activities that startActivity would pick for an
        // implicit intent like this one.
        return !mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public boolean isFlashAvailable() {
        return isEnabled();
    }

    /**
     * Promoted apps are installed from the store, so they need one.
     */
    public boolean promotedAppsEnabled() {
        return isEnabled();
    }

    public void openToPackageDetail(Context context, String packageName) {
        // startActivity throws ActivityNotFoundException when nothing handles the link, so callers
        // check isEnabled first.
        context.startActivity(detailIntent(packageName));
    }

    public void openToKidMode(Context context) {
        openToPackageDetail(context, context.getPackageName());
    }

    /**
     * Lists the developer's apps; the package the parent came from is not needed for the search.
     */
    public void openToDeveloperDetail(Context context, String developer, String packageName) {
        // Uri.encode escapes spaces and '&' in the developer name, so "A & B" stays one query
        // value.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + Uri.encode(developer))));
    }

    private Intent detailIntent(String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }
}
