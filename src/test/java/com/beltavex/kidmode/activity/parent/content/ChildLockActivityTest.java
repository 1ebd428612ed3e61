/*
 * Robolectric tests of the child lock screen, which shows a different header and set of controls
 * depending on four things: whether the device can use child lock, whether it is on, which prompt
 * code it was opened with, and whether another Home app is held as preferred. Each test starts
 * from a device with a home screen and a touchscreen, opens the screen for result through its own
 * launcher, and drives it by clicking views. Changes made elsewhere, such as the PIN editor's
 * result or the Home preference being cleared, reach the screen through pause and resume. The
 * shared preferences hold the child lock flag, the exit action and the exit PIN that the tests
 * read back.
 */
package com.beltavex.kidmode.activity.parent.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Checkable;
import android.widget.TextView;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.Preferences;
import com.beltavex.kidmode.R;
import com.beltavex.kidmode.activity.kid.exit.action.ExitBaseActionTest;
import com.flurry.android.FlurryAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChildLockActivityTest
{
    private PackageManager mPm;
    private Preferences mPrefs;
    /**
     * Controller of the screen under test, kept so tests can pause and resume it after changing
     * outside state.
     */
    private ActivityController<ChildLockActivity> mScreen;

    @Before
    public void setUp()
    {
        mPm = App.instance().getPackageManager();
        mPrefs = App.instance().preferences();
        shadowOf(mPm).setSystemFeature(PackageManager.FEATURE_HOME_SCREEN, true);
        shadowOf(mPm).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
    }

    /**
     * Launches through launchForResult with the given prompt code, then builds the screen from the
     * intent it produced.
     */
    private void open(int prompt)
    {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ChildLockActivity.launchForResult(caller, prompt);
        mScreen = Robolectric.buildActivity(ChildLockActivity.class, shadowOf(caller).getNextStartedActivityForResult().intent).setup();
    }

    private String text(int id)
    {
        return ((TextView) mScreen.get().findViewById(id)).getText().toString();
    }

    private String title()
    {
        return text(R.id.parent_dashboard_child_lock_header);
    }

    private void click(int id)
    {
        mScreen.get().findViewById(id).performClick();
    }

    /**
     * Accepts the latest alert dialog and idles the looper so the choice takes effect.
     */
    private static void confirm()
    {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks PIN with none set, accepts the warning, types the keys in the PIN editor, comes back. */
    private void choosePin(String keys)
    {
        click(R.id.parent_dashboard_child_lock_exit_pin_code);
        confirm();
        ShadowActivity.IntentForResult started = shadowOf(mScreen.get()).getNextStartedActivityForResult();
        // The PIN editor is started for result with request code 24.
        assertEquals(24, started.requestCode);
        PinLockActivity editor = Robolectric.buildActivity(PinLockActivity.class, started.intent).setup().get();
        ExitBaseActionTest.press(editor, keys);
        // The screen is paused before the result arrives and resumed after it, the same order as a
        // real return from another activity.
        mScreen.pause();
        shadowOf(mScreen.get()).receiveResult(started.intent, shadowOf(editor).getResultCode(), null);
        mScreen.resume();
    }

    @Test
    public void unavailableContinueCloses()
    {
        // Removing the home-screen feature makes child lock unavailable, and continue just closes
        // the screen.
        shadowOf(mPm).setSystemFeature(PackageManager.FEATURE_HOME_SCREEN, false);
        open(ChildLockActivity.PROMPT_DEFAULT);
        assertEquals("Child lock is not available on this device", title());
        click(R.id.parent_dashboard_child_lock_continue_button);
        assertTrue(mScreen.get().isFinishing());
    }

    @Test
    public void disabledShowsThePromptOfItsState()
    {
        String[] titles = { "Turn on child lock", "Turn child lock back on", "Apps need child lock", "Child lock is still off",
            "Home button cleared" };
        // Prompt codes 1 to 5 each give their own header while child lock is off; titles[state -
        // 1] is the header for that code.
        for (int state = 1; state <= 5; state++)
        {
            open(state);
            assertEquals(titles[state - 1], title());
        }
    }

    @Test
    public void turnOnThenDoneStoresTheExitAction()
    {
        // A stored PIN lets the PIN option be chosen directly, with no editor.
        mPrefs.setExitPinCode(1234);
        open(ChildLockActivity.PROMPT_DEFAULT);
        // Enabling counts one attempt and starts the resolver screen; building it with that intent
        // turns the lock on, which the screen shows after resuming.
        click(R.id.parent_dashboard_child_lock_enable_button);
        assertEquals(1, App.instance().childLock().getAttemptCount());
        Robolectric.buildActivity(ChildLockResolverActivity.class, shadowOf(mScreen.get()).getNextStartedActivity()).setup();
        mScreen.pause().resume();
        assertEquals("Child lock is on", title());
        click(R.id.parent_dashboard_child_lock_exit_pin_code);
        click(R.id.parent_dashboard_child_lock_done_button);
        // Done stores exit action 3 and keeps the PIN, logs the exit_pin_code analytics event
        // last, and closes the screen.
        assertEquals(3, mPrefs.exitAction());
        assertEquals(1234, mPrefs.exitPinCode());
        assertEquals("exit_pin_code", FlurryAgent.sEvents.get(FlurryAgent.sEvents.size() - 1));
        assertTrue(mScreen.get().isFinishing());
    }

    @Test
    public void turnOffAsksThenShowsDisabled()
    {
        // Building the resolver turns child lock on before the screen opens.
        Robolectric.buildActivity(ChildLockResolverActivity.class).setup();
        open(ChildLockActivity.PROMPT_DEFAULT);
        // The disable link only asks: the lock stays on until the dialog is confirmed, then the
        // header goes back to the off state.
        click(R.id.parent_dashboard_child_lock_disable_link);
        assertTrue(mPrefs.childLockEnabled());
        confirm();
        assertFalse(mPrefs.childLockEnabled());
        assertEquals("Turn on child lock", title());
    }

    @Test
    public void aNewPinShowsPaddedAndIsStoredOnDoneAnAbandonedOneRestoresTheChoice()
    {
        // Exit action 2 is stored beforehand, and the screen shows it as the birth-year option.
        mPrefs.setExitAction(2);
        Robolectric.buildActivity(ChildLockResolverActivity.class).setup();
        open(ChildLockActivity.PROMPT_DEFAULT);
        // Typing only "<" returns no new PIN, and the earlier birth-year option is checked again.
        choosePin("<");
        assertTrue(((Checkable) mScreen.get().findViewById(R.id.parent_dashboard_child_lock_exit_birth_year)).isChecked());
        // The PIN typed as 0042 is shown with its leading zeros, while the stored value is the int
        // 42.
        choosePin("0042K");
        assertEquals("0042", text(R.id.parent_dashboard_child_lock_exit_pin_code_value));
        click(R.id.parent_dashboard_child_lock_done_button);
        assertEquals(3, mPrefs.exitAction());
        assertEquals(42, mPrefs.exitPinCode());
    }

    @Test
    public void clearOpensTheHomeAppsSettingsAndItsSuccessFiresOnce()
    {
        // Registers another app as the preferred Home activity, which turns the screen into its
        // clear-Home flow naming that app's label.
        ComponentName other = new ComponentName("com.other.home", "com.other.home.Launcher");
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(mPm).addActivityIfNotPresent(other).nonLocalizedLabel = "Other Home";
        shadowOf(mPm).addIntentFilterForActivity(other, home);
        mPm.addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, null, other);
        open(ChildLockActivity.PROMPT_DEFAULT);
        assertEquals("Clear the Home button", title());
        assertTrue(text(R.id.parent_dashboard_child_lock_clear_home_summary).startsWith("Other Home runs"));
        // Clear opens the system app-details settings for the other Home package.
        click(R.id.parent_dashboard_child_lock_clear_button);
        Intent settings = shadowOf(mScreen.get()).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.other.home", settings.getDataString());
        // back with Home still held: that return spends the clear flow
        mScreen.pause().resume();
        assertEquals("Clear the Home button", title());
        // When the preference is cleared outside the clear flow, the next resume shows the plain
        // off header, not the cleared one.
        mPm.clearPackagePreferredActivities("com.other.home");
        mScreen.pause().resume();
        assertEquals("Turn on child lock", title());
        mPm.addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, null, other);
        mScreen.pause().resume();
        // A fresh clear followed by the preference going away shows the cleared header.
        click(R.id.parent_dashboard_child_lock_clear_button);
        mPm.clearPackagePreferredActivities("com.other.home");
        mScreen.pause().resume();
        assertEquals("Home button cleared", title());
    }
}
