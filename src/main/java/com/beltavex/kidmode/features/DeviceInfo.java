/*
 * Answers questions about the device from the platform: SDK level, the app's version name, screen
 * size class and density, and which hardware or system features and packages are present. Most
 * methods use the context given at construction; supportsPinLock, hasPhone and
 * hasNetworkConnection query the context passed to them instead.
 */
package com.beltavex.kidmode.features;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * What this device is and can do.
 */
public class DeviceInfo {

    private static final String FLASH_PACKAGE = "com.adobe.flashplayer";

    private final Context mContext;

    public DeviceInfo(Context context) {
        mContext = context;
    }

    public int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public String getAppVersion() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is expected to be found, so a miss is turned into an unchecked
            // exception instead of a fallback value.
            throw new IllegalStateException(e);
        }
    }

    public boolean isTablet() {
        // The mask keeps only the size bits; large and xlarge both pass the >= test.
        int size = mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public int convertDpToPixel(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The lock replaces the Home screen, which devices before SDK 18 always allow and later
     * devices allow when they have the home screen feature.
     */
    public boolean supportsChildLock() {
        return getSDKVersion() < 18 || mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_HOME_SCREEN);
    }

    /**
     * The PIN is typed on the on-screen keypad.
     */
    public boolean supportsPinLock(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
    }

    public boolean hasPhone(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any phone type other than none, such as GSM or CDMA, counts as a phone.
        return tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    public boolean hasNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, which counts as not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Flash Player was offered for SDK 8 to 15.
     */
    public boolean supportsFlashInstall() {
        return getSDKVersion() >= 8 && getSDKVersion() <= 15;
    }

    public boolean hasFlashInstalled() {
        try {
            // Only the lookup's success matters; the package info itself is discarded.
            mContext.getPackageManager().getPackageInfo(FLASH_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
