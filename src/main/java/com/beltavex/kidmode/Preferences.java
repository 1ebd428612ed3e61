package com.beltavex.kidmode;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings: the shared ones the settings screen edits, and private ones it does not
 * show (child lock, exit action, PIN, one-time prompts).
 */
public class Preferences {

    /**
     * The private values live in this file. Renaming it loses every value stored under the old
     * name.
     */
    private static final String PRIVATE_NAME = "kidmode_private";

    private static final String KEY_CHILD_LOCK = "PREFS_KEY_CHILD_LOCK";
    private static final String KEY_EXIT_ACTION = "PREFS_KEY_EXIT_ACTION";
    private static final String KEY_EXIT_PIN_CODE = "PREFS_KEY_EXIT_PIN_CODE";
    private static final String KEY_APPS_SCAFFOLD = "PREFS_KEY_APPS_SCAFFOLD";

    private final Context mContext;
    private SharedPreferences mShared;
    /**
     * Neither field is final, because reload() replaces both.
     */
    private SharedPreferences mPrivate;

    public Preferences(Context context) {
        mContext = context;
        reload();
    }

    /**
     * Fetches both preference objects again; every getter reads the ones fetched last.
     */
    public void reload() {
        mShared = PreferenceManager.getDefaultSharedPreferences(mContext);
        mPrivate = mContext.getSharedPreferences(PRIVATE_NAME, Context.MODE_PRIVATE);
    }

    public SharedPreferences getSharedPrefs() {
        return mShared;
    }

    public void editSharedValue(String key, boolean value, boolean commit) {
        // Only boolean values can be written to the shared settings this way.
        save(mShared.edit().putBoolean(key, value), commit);
    }

    public int getPrivateValue(String key, int defValue) {
        return mPrivate.getInt(key, defValue);
    }

    public void editPrivateValue(String key, int value, boolean commit) {
        save(mPrivate.edit().putInt(key, value), commit);
    }

    public boolean childLockEnabled() {
        return mPrivate.getBoolean(KEY_CHILD_LOCK, false);
    }

    public void enableChildLock(boolean enable) {
        // The child lock is always committed, so it is on disk when this returns.
        save(mPrivate.edit().putBoolean(KEY_CHILD_LOCK, enable), true);
    }

    /**
     * 1 draw a Z (the default), 2 birth year, 3 PIN code.
     */
    public int exitAction() {
        return mPrivate.getInt(KEY_EXIT_ACTION, 1);
    }

    public void setExitAction(int action) {
        editPrivateValue(KEY_EXIT_ACTION, action, true);
    }

    /**
     * @return The stored PIN, or -1 when none is set.
     */
    public int exitPinCode() {
        // -1 is the "no PIN" marker, so -1 itself can never be stored as a PIN.
        return mPrivate.getInt(KEY_EXIT_PIN_CODE, -1);
    }

    public void setExitPinCode(int pinCode) {
        editPrivateValue(KEY_EXIT_PIN_CODE, pinCode, true);
    }

    /**
     * True until clearAppsScaffold() is called, so the apps scaffolding shows once.
     */
    public boolean showAppsScaffold() {
        return mPrivate.getBoolean(KEY_APPS_SCAFFOLD, true);
    }

    public void clearAppsScaffold() {
        save(mPrivate.edit().putBoolean(KEY_APPS_SCAFFOLD, false), true);
    }

    /**
     * commit writes now; otherwise the write is applied in the background.
     */
    private void save(SharedPreferences.Editor editor, boolean commit) {
        if (commit) {
            // commit() blocks until written; its success result is ignored here. apply() returns
            // at once.
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
