/*
 * Robolectric tests of the parent settings screen, driven the way a parent would use it. open()
 * starts the screen for result from a plain caller activity, tap() clicks an entry in the
 * preference list and idles the main looper, and press() or typeAndConfirm() answer the dialog
 * that follows. The tests then check what each entry did to shared application state: session
 * token and host, the kid table, cache folders, preferences, the new-app receiver's enabled state,
 * and the result handed back to the caller. openDebug() sets the debuggable flag before opening,
 * so the debug entries are present. assertExited() groups the checks that a reset cleared the
 * kids, went Home and closed the screen.
 */
package com.beltavex.kidmode.activity.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.R;
import com.beltavex.kidmode.TestServer;
import com.beltavex.kidmode.activity.kid.TipActivity;
import com.beltavex.kidmode.activity.signup.IntroNativeAppsActivity;
import com.beltavex.kidmode.activity.signup.IntroUpsellActivity;
import com.beltavex.kidmode.media.SoundFiles;
import com.beltavex.kidmode.model.content.InstalledApp;
import com.beltavex.kidmode.model.content.Kid;
import com.beltavex.kidmode.notification.Device;
import com.beltavex.kidmode.notification.NewAppInstallReceiver;
import com.beltavex.kidmode.notification.NotificationService;
import com.beltavex.lazylist.util.ExternalStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest
{
    /**
     * The shared application instance, whose database, session and package manager every test
     * reads and changes.
     */
    private final App mApp = App.instance();

    /**
     * Goes through the screen's own launchForResult, so the test uses the intent the app builds,
     * then builds the settings activity from that intent.
     */
    private SettingsActivity open()
    {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SettingsActivity.launchForResult(caller);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** Taps the entry in the settings list, as the parent does. */
    private static void tap(SettingsActivity settings, String key)
    {
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            // Compares by identity with the preference object, so the right list position is found
            // whatever headers come before it.
            if (adapter.getItem(i) == settings.findPreference(key))
            {
                list.performItemClick(null, i, i);
                // Idles the looper so work the click posts, such as showing a dialog, has run
                // before the caller goes on.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test when the entry is missing from the visible list, for example when a key
        // is not offered on this device.
        throw new AssertionError(key + " not shown");
    }

    /**
     * Clicks one dialog button, then idles the looper so its posted effects are finished.
     */
    private static void press(AlertDialog dialog, int button)
    {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Stores one kid, so a test that clears data has a row to remove and assertExited can show the
     * table became empty.
     */
    private void storeKid()
    {
        Kid kid = new Kid();
        kid.setId(7);
        kid.setName("Ada");
        kid.setBirthday("2008-01-01");
        mApp.getDatabase().getKidsTable().insert(kid);
    }

    /** The database is empty, Home was started and the screen closed. */
    private void assertExited(SettingsActivity settings)
    {
        assertEquals(0, mApp.getDatabase().getKidsTable().queryAll().getCount());
        // Going Home is read from the application's started activities, not from the settings
        // screen's.
        assertTrue(shadowOf(mApp).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void logoutShowsTheEmailThenLogsOutClearsAndExits() throws Exception
    {
        TestServer.signIn("parent@example.com");
        // Loads the user from the REST gateway into the session, so the logout entry can show the
        // email in its summary.
        mApp.getSessionHandler().setUser(mApp.getRESTGateway().getUser());
        storeKid();
        SettingsActivity settings = open();
        assertEquals(mApp.getString(R.string.prefs_key_logout_exit_summary, "parent@example.com"),
            settings.findPreference("PREFS_KEY_LOGOUT_EXIT").getSummary());

        // A single tap logs out with no dialog, then the token, the stored email and the kid table
        // are all gone.
        tap(settings, "PREFS_KEY_LOGOUT_EXIT");

        assertFalse(mApp.getSessionHandler().hasToken());
        assertNull(mApp.getSessionHandler().getUser().getEmail());
        assertExited(settings);
    }

    @Test
    public void clearDataEmptiesTheContentAndImageCache() throws Exception
    {
        File cache = ExternalStorage.findExternalFileFolder(mApp, ExternalStorage.IMAGE_CACHE);
        // A file placed in the image cache folder shows whether clearing empties it.
        assertTrue(new File(cache, "f").createNewFile());
        storeKid();
        SettingsActivity settings = open();

        tap(settings, "PREFS_KEY_CLEAR_APP_DATA");
        // Clearing finishes asynchronously, so the test waits for the completion toast before
        // checking the table and the folder.
        TestServer.await(() -> ShadowToast.getLatestToast() != null);

        assertEquals(mApp.getString(R.string.prefs_clear_data), ShadowToast.getTextOfLatestToast());
        assertEquals(0, mApp.getDatabase().getKidsTable().queryAll().getCount());
        assertEquals(0, cache.list().length);
    }

    /** Moves the slider to value and returns the value it showed when opened. */
    private static int slide(SettingsActivity settings, String key, int value)
    {
        tap(settings, key);
        // The slider dialog exists only after the entry is tapped, and its content view is the
        // seek bar.
        AlertDialog dialog = (AlertDialog) ((DialogPreference) settings.findPreference(key)).getDialog();
        SeekBar bar = (SeekBar) shadowOf(dialog).getView();
        int shown = bar.getProgress();
        bar.setProgress(value);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        return shown;
    }

    @Test
    public void volumeSlidersKeepDefaultAtOrBelowMax()
    {
        SettingsActivity settings = open();

        // Max opens at 90 after default was set to 90, and default opens at 30 after max was
        // lowered to 30, so default never stays above max.
        slide(settings, "PREFS_KEY_DEFAULT_VOLUME", 90);
        assertEquals(90, slide(settings, "PREFS_KEY_MAX_VOLUME", 30));
        assertEquals(30, slide(settings, "PREFS_KEY_DEFAULT_VOLUME", 30));
    }

    @Test
    public void deviceEntriesOnlyWhereSupported()
    {
        SettingsActivity plain = open();
        // Without the home-screen feature, neither the incoming-calls entry nor the video-quality
        // entry is shown.
        assertNull(plain.findPreference("PREFS_KEY_ALLOW_INCOMING_CALLS"));
        assertNull(plain.findPreference("PREFS_KEY_VIDEO_QUALITY"));

        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_HOME_SCREEN, true);
        // With a home screen, the calls entry appears but stays disabled while child lock is off.
        assertFalse(open().findPreference("PREFS_KEY_ALLOW_INCOMING_CALLS").isEnabled());
        mApp.preferences().enableChildLock(true);
        // Once child lock is on and this package is installed, the calls entry is enabled and
        // video quality is offered.
        PackageInfo flash = new PackageInfo();
        flash.packageName = "com.adobe.flashplayer";
        shadowOf(mApp.getPackageManager()).installPackage(flash);
        SettingsActivity able = open();
        assertTrue(able.findPreference("PREFS_KEY_ALLOW_INCOMING_CALLS").isEnabled());
        assertNotNull(able.findPreference("PREFS_KEY_VIDEO_QUALITY"));
        // Flash was offered up to SDK 15 only.
        assertNull(able.findPreference("PREFS_KEY_INSTALL_FLASH"));
    }

    /**
     * Reads the enabled setting of the new-app-install receiver, the component that smart
     * selection turns on and off.
     */
    private int receiverState()
    {
        return mApp.getPackageManager().getComponentEnabledSetting(
            new ComponentName(mApp, NewAppInstallReceiver.class));
    }

    @Test
    public void turningSmartSelectionOffAsksFirst()
    {
        SettingsActivity settings = open();
        CheckBoxPreference smart = (CheckBoxPreference) settings.findPreference("PREFS_KEY_SMART_SELECTION");
        CheckBoxPreference newApps = (CheckBoxPreference) settings.findPreference("PREFS_KEY_NEW_APPS_ADDED");

        // Tapping the checked smart-selection entry opens a confirmation, and the new-apps entry
        // already reads unchecked while it is open.
        tap(settings, "PREFS_KEY_SMART_SELECTION");
        assertFalse(newApps.isChecked());
        // Declining keeps both boxes checked and leaves the receiver at its default state.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(smart.isChecked());
        assertTrue(newApps.isChecked());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, receiverState());

        tap(settings, "PREFS_KEY_SMART_SELECTION");
        // Confirming turns both boxes off and disables the receiver.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(smart.isChecked());
        assertFalse(newApps.isChecked());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState());
    }

    @Test
    public void turningSmartSelectionOnNotifiesOfUnapprovedApps() throws Exception
    {
        // Two launcher apps exist, but only one is stored as a native game for kid id 7, so the
        // other is the one to report.
        Device.addLauncherApp("com.example.paint", "Paint");
        Device.addLauncherApp("com.example.drums", "Drums");
        mApp.getDatabase().getGamesTable().addNativeGame(7, new InstalledApp("Paint", "com.example.paint", "Main"));
        SettingsActivity settings = open();
        // Turns smart selection off first, confirming the dialog, so the next tap turns it back
        // on.
        tap(settings, "PREFS_KEY_SMART_SELECTION");
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

        // Turning it on asks nothing: new-apps is checked again and the receiver is explicitly
        // enabled. The notification service is then started with only the package that has no
        // stored game.
        tap(settings, "PREFS_KEY_SMART_SELECTION");

        assertTrue(((CheckBoxPreference) settings.findPreference("PREFS_KEY_NEW_APPS_ADDED")).isChecked());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState());
        // The service start happens asynchronously, so the test waits for it before taking the
        // intent.
        TestServer.await(() -> shadowOf(mApp).peekNextStartedService() != null);
        Intent service = shadowOf(mApp).getNextStartedService();
        assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
        assertEquals(Arrays.asList("com.example.drums"),
            service.getStringArrayListExtra("EXTRA_PACKAGE"));
    }

    private SettingsActivity openDebug()
    {
        // Sets the debuggable flag on the shared application info, and it stays set for the rest
        // of that test.
        mApp.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        return open();
    }

    @Test
    public void switchingHostStartsOverOnTheNewHost() throws Exception
    {
        TestServer.signIn("parent@example.com");
        // A file in the sound folder shows that switching host also deletes downloaded audio.
        File sounds = SoundFiles.getAudioFileFolder(mApp);
        assertTrue(new File(sounds, "f").createNewFile());
        storeKid();
        SettingsActivity settings = openDebug();

        tap(settings, "PREFS_KEY_DEBUG_SET_HOST");
        // Item 1 of the host list is picked. The session then points at the staging host and its
        // video balancer, the token is gone, and the app resets as after a logout.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("staging.app-host.example", mApp.getSessionHandler().getHost());
        assertEquals("vidbalancer-staging.app-host.example", mApp.getSessionHandler().getVidsyncHost());
        assertFalse(mApp.getSessionHandler().hasToken());
        assertEquals(0, sounds.list().length);
        assertExited(settings);
    }

    /**
     * Fills the text field of the latest dialog and clicks its confirm view, both found by id,
     * then idles the looper.
     */
    private static void typeAndConfirm(String text, int textId, int buttonId)
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(textId)).setText(text);
        dialog.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void impersonatingSetsTheTokenAndExits() throws Exception
    {
        storeKid();
        SettingsActivity settings = openDebug();

        tap(settings, "PREFS_KEY_DEBUG_IMPERSONATE");
        // The token is typed with spaces around it, and the stored secret has them trimmed.
        typeAndConfirm(" other-token ", R.id.impersonate_token, R.id.impersonate_confirm);

        assertEquals("other-token", mApp.getSessionHandler().getToken().getSecret());
        assertExited(settings);
    }

    @Test
    public void displayLinkReturnsTheNumber()
    {
        SettingsActivity settings = openDebug();

        tap(settings, "PREFS_KEY_DEBUG_DISPLAY_LINK");
        // Confirming a link id finishes settings with RESULT_OK and returns the number as an int
        // extra, the result the dashboard acts on.
        typeAndConfirm("42", R.id.link_id_text, R.id.link_id_confirm);

        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(42, shadowOf(settings).getResultIntent().getIntExtra("EXTRA_DEBUG_LINK_ID", 0));
    }

    @Test
    public void debugEntriesOpenTheTipAndIntroScreens()
    {
        SettingsActivity settings = openDebug();

        // Parallel arrays: tapping keys[i] must start screens[i].
        String[] keys = { "PREFS_KEY_DEBUG_TIPS", "PREFS_KEY_DEBUG_FRE_UPSELL", "PREFS_KEY_DEBUG_FRE_NATIVE_APPS" };
        Class<?>[] screens = { TipActivity.class, IntroUpsellActivity.class, IntroNativeAppsActivity.class };
        for (int i = 0; i < keys.length; i++)
        {
            tap(settings, keys[i]);
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void releaseBuildHasNoDebugSection()
    {
        // Without the debuggable flag, the debug category itself is absent.
        assertNull(open().findPreference("PREFS_KEY_DEBUG"));
    }
}
