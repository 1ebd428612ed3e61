/*
 * Builds the parent settings screen from R.xml.settings and adds or removes entries to suit the
 * device (plugin install, video quality, incoming calls) and whether the build is a debug build.
 * Clicks on action entries are routed through onPreferenceTreeClick, and value changes go to inner
 * listener classes that keep related preferences consistent: the default volume never exceeds the
 * max volume, and smart selection controls the new-app checkbox and the install broadcast
 * receiver. Background work (clearing content, scanning installed apps) runs in tasks that report
 * back on the main thread. Debug-only actions switch hosts or tokens, wipe local data and then
 * finish the activity.
 */
package com.beltavex.kidmode.activity.parent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.hlidskialf.android.preference.SeekBarPreference;
import com.beltavex.kidmode.App;
import com.beltavex.kidmode.R;
import com.beltavex.kidmode.SessionHandler;
import com.beltavex.kidmode.BeltavexAsyncTask;
import com.beltavex.kidmode.activity.kid.TipActivity;
import com.beltavex.kidmode.activity.signup.IntroNativeAppsActivity;
import com.beltavex.kidmode.activity.signup.IntroUpsellActivity;
import com.beltavex.kidmode.database.BeltavexDatabase;
import com.beltavex.kidmode.database.tables.GamesTable;
import com.beltavex.kidmode.features.DeviceInfo;
import com.beltavex.kidmode.i18n.I18nToast;
import com.beltavex.kidmode.media.SoundFiles;
import com.beltavex.kidmode.model.content.InstalledApp;
import com.beltavex.kidmode.model.gateway.Token;
import com.beltavex.kidmode.model.gateway.User;
import com.beltavex.kidmode.model.helper.NativeAppHelper;
import com.beltavex.kidmode.notification.NewAppInstallReceiver;
import com.beltavex.kidmode.notification.NotificationService;
import com.beltavex.kidmode.util.ExitHelper;
import com.beltavex.lazylist.util.ExternalStorage;

import java.util.ArrayList;
import java.util.Set;

public class SettingsActivity extends PreferenceActivity {

    /**
     * Application singleton, assigned at the start of init(); every other member reads it, so
     * init() must run before anything else.
     */
    private App mApp;
    /**
     * Assigned only by initializeHostPref(), so it stays null in non-debug builds.
     */
    private ListPreference mHostPref; // used only in debug mode
    /**
     * Read by MaxVolumePrefListener to reach the shared preferences that hold the default volume.
     */
    private SeekBarPreference mDefaultVolPref;
    /**
     * Read by DefaultVolumePrefListener to reach the shared preferences that holds the max volume.
     */
    private SeekBarPreference mMaxVolPref;
    protected CheckBoxPreference mNewAppsAdded;
    protected CheckBoxPreference mSmartSelection;

    /**
     * Guards against starting a second SmartSelectionTask while one is running; set in
     * onPreExecute and cleared in onPostExecute.
     */
    protected volatile boolean mIsSmartSelectionRunning = false;

    public static void launchForResult(Activity activity) {
        Intent intent = new Intent()
            .setClass(activity, SettingsActivity.class);
        // Request code 6 is what the caller sees in onActivityResult, for example when
        // launchGameForLinkId returns a link id.
        activity.startActivityForResult(intent, 6);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void onStart() {
        super.onStart();
        mApp.flurry().startSession(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reloads the app's preference object so it picks up the values edited on this screen.
        mApp.preferences().reload();
        mApp.flurry().endSession(this);
    }

    /**
     * Runs all screen setup once, from onCreate. The listeners registered at the end depend on the
     * volume fields assigned just before them.
     */
    protected void init() {
        mApp = App.instance();
        addPreferencesFromResource(R.xml.settings);

        DeviceInfo di = mApp.deviceInfo();
        PreferenceScreen prefScreen = getPreferenceScreen();
        // The install entry is added only when the device supports installing it and the market
        // reports it available.
        if (di.supportsFlashInstall() && mApp.market().isFlashAvailable()) {
            addInstallFlashPreference(prefScreen);
        }
        if (di.hasFlashInstalled()) {
            addVideoQualityPreference(prefScreen);
        }

        Preference signoutPref = prefScreen.findPreference("PREFS_KEY_LOGOUT_EXIT");
        SessionHandler session = mApp.getSessionHandler();
        User user = session.getUser();
        String summary;
        // A user with no email gets the not-signed-in summary, as does no user at all.
        if (user != null && !TextUtils.isEmpty(user.getEmail())) {
            summary = getResources().getString(R.string.prefs_key_logout_exit_summary, user.getEmail());
        } else {
            summary = getResources().getString(R.string.prefs_key_logout_exit_summary_not_signed_in);
        }
        signoutPref.setSummary(summary);

        PreferenceGroup deviceGroup = (PreferenceGroup)prefScreen.findPreference("PREFS_KEY_DEVICE_OPTIONS");

        // Incoming calls preference
        Preference incomingCallsPref = prefScreen.findPreference("PREFS_KEY_ALLOW_INCOMING_CALLS");
        // The incoming-calls option stays only when the device supports child lock and has a
        // phone. When it stays, it is greyed out until child lock is enabled.
        if (!di.supportsChildLock() || !di.hasPhone(mApp)) {
            deviceGroup.removePreference(incomingCallsPref);
        }
        else {
            incomingCallsPref.setEnabled(mApp.preferences().childLockEnabled());
        }

        if (mApp.isDebug()) {
            initializeHostPref();
        }
        else {
            // Removing the whole debug category keeps the debug keys out of reach in release
            // builds.
            prefScreen.removePreference(prefScreen.findPreference("PREFS_KEY_DEBUG"));
        }

        Preference titlePref = prefScreen.findPreference("PREFS_KEY_TITLE");
        SpannableString titleStr = new SpannableString(titlePref.getTitle());
        // Applies the lts text style to the whole title; the span covers 0 to the title's length.
        titleStr.setSpan(new TextAppearanceSpan(this, R.style.lts), 0, titleStr.length(), 0);
        titlePref.setTitle(titleStr);

        //Volume settings
        mMaxVolPref = (SeekBarPreference)prefScreen.findPreference("PREFS_KEY_MAX_VOLUME");
        prefScreen.findPreference("PREFS_KEY_DEFAULT_VOLUME")
            .setOnPreferenceChangeListener(new DefaultVolumePrefListener());
        mDefaultVolPref = (SeekBarPreference)prefScreen.findPreference("PREFS_KEY_DEFAULT_VOLUME");
        prefScreen.findPreference("PREFS_KEY_MAX_VOLUME")
            .setOnPreferenceChangeListener(new MaxVolumePrefListener());

        // Native app notification stuff
        mNewAppsAdded = (CheckBoxPreference)prefScreen.findPreference("PREFS_KEY_NEW_APPS_ADDED");
        mNewAppsAdded.setOnPreferenceChangeListener(new OnNewAppsAddedNotificationChangeListener());
        mSmartSelection = (CheckBoxPreference)prefScreen.findPreference("PREFS_KEY_SMART_SELECTION");
        mSmartSelection.setOnPreferenceChangeListener(new SmartSelectionChangeListener());
        // Ties the new-apps checkbox to smart selection, so it is disabled while smart selection
        // is unchecked.
        mNewAppsAdded.setDependency("PREFS_KEY_SMART_SELECTION");
    }

    /**
     * Adds a click-only entry that opens the market detail page of the plugin package and logs a
     * flurry event.
     */
    private void addInstallFlashPreference(PreferenceScreen prefScreen) {
        PreferenceCategory deviceOptions = (PreferenceCategory)prefScreen.findPreference("PREFS_KEY_DEVICE_OPTIONS");

        Preference flashPref = new Preference(this);
        flashPref.setKey("PREFS_KEY_INSTALL_FLASH");
        flashPref.setTitle(R.string.prefs_key_install_flash_title);
        flashPref.setSummary(R.string.prefs_key_install_flash_summary);
        flashPref.setDefaultValue("");
        // Order 0 puts this entry ahead of the category's other entries with higher order values.
        flashPref.setOrder(0);
        flashPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                mApp.flurry().event("flash_installed");
                mApp.market().openToPackageDetail(SettingsActivity.this, "com.adobe.flashplayer");
                return true;
            }
        });
        deviceOptions.addPreference(flashPref);

    }

    /**
     * Stored values for the video quality list, matched by position to the three localized labels
     * in addVideoQualityPreference.
     */
    private static final String[] sWifiValues = { "ALWAYS", "WIFI", "NEVER" };

    /**
     * The labels are localized, but the persisted value is always one of sWifiValues, defaulting
     * to WIFI when nothing has been saved yet.
     */
    private void addVideoQualityPreference(PreferenceScreen prefScreen) {
        CharSequence[] videoQualityOptions = new CharSequence[] {
            getString(R.string.prefs_video_quality_always),
            getString(R.string.prefs_video_quality_wifi),
            getString(R.string.prefs_video_quality_never)
        };

        PreferenceCategory deviceOptions = (PreferenceCategory)prefScreen.findPreference("PREFS_KEY_DEVICE_OPTIONS");

        ListPreference qualityPref = new ListPreference(this);
        qualityPref.setKey("PREFS_KEY_VIDEO_QUALITY");
        qualityPref.setTitle(R.string.prefs_key_video_quality_title);
        qualityPref.setSummary(R.string.prefs_key_video_quality_summary);
        qualityPref.setEntries(videoQualityOptions);
        qualityPref.setEntryValues(sWifiValues);
        qualityPref.setPersistent(true);
        qualityPref.setDefaultValue("WIFI");
        qualityPref.setOrder(11);
        deviceOptions.addPreference(qualityPref);

    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        boolean handled = true; //by default, we will set this to true.  Each item may override.
        String key = preference.getKey();

        if (key.equals("PREFS_KEY_LOGOUT_EXIT")) {
            logout();
        }
        else if (key.equals("PREFS_KEY_CLEAR_APP_DATA")) {
            invalidateData();
        }
        else if (App.instance().isDebug()) {
            // Handle debug menu items
            if (key.equals("PREFS_KEY_DEBUG_TIPS")) {
                TipActivity.launchForResult(this);
            }
            else if (key.equals("PREFS_KEY_DEBUG_IMPERSONATE")) {
                impersonateUser();
            }
            else if (key.equals("PREFS_KEY_DEBUG_DISPLAY_LINK")) {
                displayLink();
            }
            else if (key.equals("PREFS_KEY_DEBUG_FRE_UPSELL")) {
                openUpsell();
            }
            else if (key.equals("PREFS_KEY_DEBUG_FRE_NATIVE_APPS")) {
                openNativeApps();
            }
            else {
                // Doesn't have to be a debug menu option, might be device capabilities option
                handled = super.onPreferenceTreeClick(preferenceScreen, preference);
            }
        }
        else {
            // Doesn't have to be a debug menu option, might be device capabilities option
            handled = super.onPreferenceTreeClick(preferenceScreen, preference);
        }

        return handled;
    }

    // ///////////////////////////////////////////////////////////////////////
    // Invalidate Content / Clear App Data
    // ///////////////////////////////////////////////////////////////////////

    protected void invalidateData() {
        // The database is passed as the task argument rather than read inside the background
        // thread.
        new InvalidateDataTask().execute(mApp.getDatabase());
    }

    private class InvalidateDataTask extends AsyncTask<BeltavexDatabase, Void, Void> {
        @Override
        protected Void doInBackground(BeltavexDatabase... db) {
            BeltavexDatabase database = db[0];
            database.invalidateContent();
            ExternalStorage.clearAllCache(SettingsActivity.this);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Toast.makeText(SettingsActivity.this, R.string.prefs_clear_data, Toast.LENGTH_LONG).show();
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    // Log out and Exit App
    // ///////////////////////////////////////////////////////////////////////

    private class FinalExitListener implements ExitHelper.ExitCompleteListener {
        @Override
        public void onExitComplete() {
            finish();
        }
    }

    protected void logout() {
        ExitHelper.logout(new FinalExitListener());
    }

    // ///////////////////////////////////////////////////////////////////////
    // Intro screens
    // ///////////////////////////////////////////////////////////////////////

    protected void openUpsell() {
        IntroUpsellActivity.launchForResult(this);
    }
    protected void openNativeApps() {
        IntroNativeAppsActivity.launch(this);
    }

    // ///////////////////////////////////////////////////////////////////////
    // Set Host -- only available in Debug Mode
    // ///////////////////////////////////////////////////////////////////////

    private void setHost(int index) {
        switch (index) {
            case 0:
                setHosts("www.app-host.example", "vidbalancer.app-host.example");
                break;
            case 1:
                setHosts("staging.app-host.example", "vidbalancer-staging.app-host.example");
                break;
            case 2:
                setHosts("localhost.app-host.example", "vidbalancer-staging.app-host.example");
                break;
        }
    }

    /**
     * Works out the list index from the current host string. An unrecognized host falls back to
     * index 0 and is labelled Production, so these branches must match the strings in setHost.
     */
    private void initializeHostPref() {
        PreferenceScreen prefScreen = getPreferenceScreen();

        String host = mApp.getSessionHandler().getHost();

        int index = 0;
        String hostString = "Production";
        mHostPref = (ListPreference)prefScreen.findPreference("PREFS_KEY_DEBUG_SET_HOST");
        mHostPref.setOnPreferenceChangeListener(new HostPrefListener());

        if (host.equals("staging.app-host.example")) {
            index = 1;
            hostString = "Staging";
        }
        else if (host.equals("localhost.app-host.example")) {
            index = 2;
            hostString = "Development";
        }

        // The value is stored as a numeric string such as "1", which HostPrefListener later parses
        // back into an int.
        mHostPref.setDefaultValue(Integer.toString(index));
        mHostPref.setValueIndex(index);
        mHostPref.setSummary("Currently: " + hostString);
    }

    /**
     * Order matters: the hosts are switched first, then the session is logged out. Next the cached
     * sound files, database content and experiments from the old host are wiped, and finally the
     * app is logged out and this screen finished.
     */
    protected void setHosts(String appHost, String vidsyncHost) {
        // Show a little toast to confirm the switch
        showHost(appHost);

        // Switch hosts
        SessionHandler sessionHandler = mApp.getSessionHandler();
        sessionHandler.setHosts(appHost, vidsyncHost, false);
        sessionHandler.logout(false); // logout from current host

        // Delete cached sound files
        ExternalStorage.deleteAll(SoundFiles.getAudioFileFolder(mApp));
        // Clean db
        mApp.cleanDb(false);
        // Reset Experiments
        mApp.experimentManager().clear();
        // Now exit
        ExitHelper.logout(new FinalExitListener());
    }

    private void showHost(String host) {
        Toast msg = I18nToast.makeSafeText(this.getApplicationContext(), host, Toast.LENGTH_LONG);
        // Centers the toast and halves its default offsets.
        msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
        msg.show();
    }

    /**
     * Shows a dialog that takes a numeric link id. Surrounding spaces are trimmed, so " 42 "
     * becomes 42. Empty input, non-numeric text and values outside the int range all close the
     * dialog without launching anything.
     */
    protected void displayLink() {
        final Dialog d = new Dialog(this);
        Window w = d.getWindow();
        w.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        d.setTitle(R.string.debug_display_link);
        d.setContentView(R.layout.debug_link_id_dialog);

        Button b = (Button) d.findViewById(R.id.link_id_confirm);
        final EditText et = (EditText) d.findViewById(R.id.link_id_text);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                String linkId = et.getText().toString().trim();
                if (!TextUtils.isEmpty(linkId)) {
                    try {
                        launchGameForLinkId(Integer.parseInt(linkId));
                    } catch (NumberFormatException e) {
                        // not a link id: the dialog closes and nothing is launched
                    }
                }
            }
        });
        d.show();
    }

    /**
     * Returns the id to the caller through the activity result; for id 42 the result is RESULT_OK
     * with EXTRA_DEBUG_LINK_ID set to 42.
     */
    protected void launchGameForLinkId(int id) {
        setResult(RESULT_OK, new Intent().putExtra("EXTRA_DEBUG_LINK_ID", id));
        finish();
    }

    /**
     * Shows a dialog for a raw token string, which is trimmed and passed to impersonateResetToken
     * once confirmed.
     */
    protected void impersonateUser() {
        final Dialog d = new Dialog(this);
        Window w = d.getWindow();
        w.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        d.setTitle(R.string.debug_impersonate_user);
        d.setContentView(R.layout.debug_impersonate_dialog);

        Button b = (Button) d.findViewById(R.id.impersonate_confirm);
        final EditText et = (EditText) d.findViewById(R.id.impersonate_token);

        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                impersonateResetToken(et.getText().toString().trim());
            }
        });
        d.show();
    }

    /**
     * Log out of current host and log in as the given token
     * @param token
     */
    private void impersonateResetToken(String token) {
        // Log out of current user
        SessionHandler sessionHandler = mApp.getSessionHandler();
        sessionHandler.logout(false);
        Token newToken = new Token(token);
        sessionHandler.setToken(newToken, false);

        // Clean db
        mApp.cleanDb(false);

        // Now exit
        ExitHelper.exit(new FinalExitListener());
    }

    // ///////////////////////////////////////////////////////////////////////
    // Enable/Disable BroadcastReceiver
    // ///////////////////////////////////////////////////////////////////////
    protected void enableNotificationBroadcastReceiver(boolean enable) {
        int state = enable ?
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        ComponentName component = new ComponentName(mApp.getPackageName(), NewAppInstallReceiver.class.getName());
        getPackageManager().setComponentEnabledSetting(component, state, PackageManager.DONT_KILL_APP);
    }
    /**
     * Confirms turning smart selection off. Continue completes the change through
     * OnContinueButtonListener. Cancel re-checks both checkboxes, undoing the uncheck that the
     * change listener already accepted. The dialog can't be dismissed without choosing.
     */
    protected void showSmartSelectionAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final String src = getResources().getString(R.string.new_app_smart_selection_dialog_message);
        SpannableString msg = createSTBMessage(src);
        builder.setTitle(R.string.prefs_key_smart_selection_title)
            .setMessage(msg)
            .setCancelable(false)
            .setPositiveButton(R.string.kid_continue, new OnContinueButtonListener())
            .setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mSmartSelection.setChecked(true);
                    mNewAppsAdded.setChecked(true);
                    dialog.cancel();
                }
            })
            .show();
    }
    // Dialog helper for adding style spans (bold/larger text) to the display message.
    protected SpannableString createSTBMessage(String src) {
        SpannableString str = new SpannableString(src);
        int length = str.length();

        // Set the size
        int st = getResources().getDimensionPixelSize(R.dimen.st);
        AbsoluteSizeSpan size = new AbsoluteSizeSpan(st);
        str.setSpan(size, 0, length, 0);

        // Set the weight
        StyleSpan bold = new StyleSpan(Typeface.BOLD);
        str.setSpan(bold, 0, length, 0);

        return str;
    }

    /**
     * Checking the box starts a scan unless one is already running, checks new-apps and enables
     * the receiver. Unchecking clears new-apps and asks for confirmation. Returning true always
     * accepts the new value.
     */
    protected class SmartSelectionChangeListener implements Preference.OnPreferenceChangeListener {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            Boolean enable = (Boolean)newValue;
            if (!enable) {
                mNewAppsAdded.setChecked(false);
                showSmartSelectionAlertDialog();
            }
            else {
                if (!mIsSmartSelectionRunning) {
                    // The empty Integer array matches the task's parameter type; doInBackground
                    // ignores its parameters.
                    new SmartSelectionTask().executeInParallel(new Integer[0]);
                }
                mNewAppsAdded.setChecked(true);
                enableNotificationBroadcastReceiver(true);
            }
            return true;
        }
    }

    /**
     * Runs only when the parent confirms turning smart selection off: logs the event, disables the
     * install receiver and keeps new-apps unchecked.
     */
    private class OnContinueButtonListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mApp.flurry().event("apps_autoadd_off");
            enableNotificationBroadcastReceiver(false);
            mNewAppsAdded.setChecked(false);
        }
    }

    /**
     * Only records a flurry event when notifications are turned off; returning true lets the
     * checkbox store the new value.
     */
    protected class OnNewAppsAddedNotificationChangeListener implements Preference.OnPreferenceChangeListener {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            Boolean enable = (Boolean)newValue;
            if (!enable) {
                mApp.flurry().event("apps_notifs_off");
            }
            return true;
        }
    }

    /**
     * Finds installed apps that are not yet approved games and hands their package names to
     * NotificationService.
     */
    protected class SmartSelectionTask extends BeltavexAsyncTask<Integer, String, ArrayList<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mIsSmartSelectionRunning = true;
        }

        @Override
        protected ArrayList<String> doInBackground(Integer... params) {
            // Collect installed apps that are not yet approved and report their packages
            NativeAppHelper appHelper = new NativeAppHelper(mApp);
            // The cast needs getInstalledApps to return an ArrayList.
            ArrayList<InstalledApp> installedApps = (ArrayList<InstalledApp>)appHelper.getInstalledApps(true);

            // Drop apps that are already approved native games
            GamesTable table = mApp.getDatabase().getGamesTable();
            Set<InstalledApp> approvedApps = table.findAllNativeGames();
            // removeAll matches apps through the set's contains, so the filtering depends on how
            // InstalledApp defines equality.
            installedApps.removeAll(approvedApps);

            ArrayList<String> packages = new ArrayList<String>();
            for (InstalledApp app: installedApps) {
                packages.add(app.getPackage());
            }
            return packages;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            super.onPostExecute(result);

            mIsSmartSelectionRunning = false;
            // Starts the notification service only when at least one unapproved package was found;
            // null or empty results do nothing.
            if (result != null && !result.isEmpty()) {
                NotificationService.start(SettingsActivity.this, result);
            }
        }
    }

// ///////////////////////////////////////////////////////////////////////
    // Volume-related
    // ///////////////////////////////////////////////////////////////////////
    protected class DefaultVolumePrefListener implements Preference.OnPreferenceChangeListener {
        @Override
        public boolean onPreferenceChange(Preference pref, Object value) {
            int newDefaultVol = (Integer) value;
            SharedPreferences sharedPref = mMaxVolPref.getSharedPreferences();
            int maxVol = sharedPref.getInt("PREFS_KEY_MAX_VOLUME",newDefaultVol);
            if (newDefaultVol > maxVol) {
                maxVol = newDefaultVol;
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("PREFS_KEY_MAX_VOLUME", maxVol);
                editor.commit();
            }
            //Return true so the OS saves for us too
            return true;
        }
    }
    /**
     * Mirrors DefaultVolumePrefListener: lowering the max below the stored default pulls the
     * default down too. With the default at 7 and a new max of 4, the default becomes 4.
     */
    private final class MaxVolumePrefListener implements Preference.OnPreferenceChangeListener {
        @Override
        public boolean onPreferenceChange(Preference pref, Object value) {
            int newMaxVol = (Integer) value;
            SharedPreferences sharedPref = mDefaultVolPref.getSharedPreferences();
            int defaultVol = sharedPref.getInt("PREFS_KEY_DEFAULT_VOLUME",newMaxVol);
            if (newMaxVol < defaultVol) {
                defaultVol = newMaxVol;
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("PREFS_KEY_DEFAULT_VOLUME", defaultVol);
                editor.commit();
            }
            //Return true so the OS saves for us too
            return true;
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    // Listeners
    // ///////////////////////////////////////////////////////////////////////
    protected class HostPrefListener implements Preference.OnPreferenceChangeListener {
        @Override
        public boolean onPreferenceChange(Preference pref, Object value) {
            setHost(Integer.parseInt((String) value));
            return true;
        }
    }
}
