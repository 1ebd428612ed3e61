/*
 * Robolectric tests for the screen where a parent chooses which installed apps a kid may use and
 * saves that choice. setUp signs in, makes a kid, adds three launcher apps, turns the lock on and
 * clears the recorded analytics events. open() waits until the adapter has items and then drains
 * the main looper, so rows exist before any is read. Rows are found by the name in their middle
 * group, and tap() clicks a row's check box and drains the looper again. save() waits for four
 * things together: finishing, the manual add event, the PLANTS opt-out row and an idle AsyncTask
 * pool, so the asserts after it read finished writes.
 */
package com.beltavex.kidmode.activity.parent.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.R;
import com.beltavex.kidmode.TestServer;
import com.beltavex.kidmode.database.BeltavexDatabase;
import com.beltavex.kidmode.model.content.AllowedApp;
import com.beltavex.kidmode.model.content.AppReview;
import com.beltavex.kidmode.model.content.InstalledApp;
import com.beltavex.kidmode.model.content.Kid;
import com.beltavex.kidmode.notification.Device;
import com.beltavex.stub.LocalServer;
import com.flurry.android.FlurryAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class NativeAppsActivityTest
{
    /**
     * These package names serve both as the launcher entries added in setUp and as the
     * InstalledApp names that apps() builds.
     */
    private static final String LETTERS = "com.example.letterlane";
    private static final String PLANTS = "com.example.plantlab";
    private static final String DRAW = "com.example.drawpad";

    /**
     * Token from sign-in, used to read this account's approvals on the local server.
     */
    private String mToken;
    private Kid mKid;
    private BeltavexDatabase mDb;

    @Before
    public void setUp() throws Exception
    {
        mToken = TestServer.signIn("apps@example.com");
        mKid = Device.kid("Mia", 6, false);
        mDb = App.instance().getDatabase();
        Device.addLauncherApp(LETTERS, "Letter Lane");
        Device.addLauncherApp(PLANTS, "Plant Lab");
        Device.addLauncherApp(DRAW, "Draw Pad");
        Device.lockOn();
        // The recorded events are static, so they are cleared before each test; otherwise indexOf
        // in the save tests could find an earlier test's event.
        FlurryAgent.sEvents.clear();
        FlurryAgent.sEventParams.clear();
    }

    /** Opens the kid's apps and waits for the list. */
    static ActivityController<NativeAppsActivity> open(Kid kid) throws Exception
    {
        Intent intent = new Intent(App.instance(), NativeAppsActivity.class).putExtra("EXTRA_KID", kid);
        ActivityController<NativeAppsActivity> controller = Robolectric.buildActivity(NativeAppsActivity.class, intent).setup();
        // The list fills in after setup() returns, so rows are read only after await.
        await(controller.get());
        return controller;
    }

    private static void await(final NativeAppsActivity activity) throws Exception
    {
        TestServer.await(() -> !activity.mAdapter.getItems().isEmpty());
        // Runs work posted to the main thread, so the adapter's items reach the list view as rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list row {icon, {name, rating}, check box} of the app. */
    static ViewGroup row(Activity activity, String name)
    {
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.kid_native_app_list);
        for (int i = 0; i < list.getChildCount(); i++)
        {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            // Only tagged children are app rows, so untagged ones such as separators are skipped;
            // the name is child 0 of the row's second child.
            if (row.getTag() != null && name.equals(((TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(0)).getText().toString()))
                return row;
        }
        throw new AssertionError("no row " + name);
    }

    private static CheckBox check(Activity activity, String name)
    {
        return (CheckBox) row(activity, name).getChildAt(2);
    }

    private static void tap(Activity activity, String name)
    {
        check(activity, name).performClick();
        // Idling after the click lets posted updates, such as the count text, run before the test
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Set<InstalledApp> apps(String... packages)
    {
        Set<InstalledApp> apps = new HashSet<InstalledApp>();
        for (String pkg : packages)
            apps.add(new InstalledApp(pkg, pkg, pkg + ".Main"));
        return apps;
    }

    private void approve(String... packages)
    {
        // Writes approvals straight into the games table before the screen opens.
        mDb.getGamesTable().addNativeGames(mKid.getId(), new ArrayList<InstalledApp>(apps(packages)));
    }

    private Set<InstalledApp> nativeGames()
    {
        return mDb.getGamesTable().findNativeGamesByKidId(mKid.getId());
    }

    /** Saves, and waits until the save, opt-out and event tasks are seen done. */
    private void save(final NativeAppsActivity activity) throws Exception
    {
        activity.findViewById(R.id.kid_native_apps_save).performClick();
        // All conditions must hold together, since the activity can be finishing while background
        // tasks still write; an active count of zero on the AsyncTask pool means none of them is
        // running.
        TestServer.await(() -> activity.isFinishing() && FlurryAgent.sEvents.contains("apps_manual_add")
            && mDb.getParentOptOutTable().findAllOptOutApps().contains(new AllowedApp(mKid.getId(), null, PLANTS))
            && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
    }

    @Test
    public void showsTheHeaderPromotedAppsAndInstalledAppsWithApprovalsAndRatings() throws Exception
    {
        Device.installMarket();
        // PLANTS starts approved, so its box is checked and LETTERS's is not.
        approve(PLANTS);
        NativeAppsActivity activity = open(mKid).get();
        // A dialog is already showing once the list has loaded.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        assertEquals("Apps for Mia", text(activity, R.id.kid_native_apps_header));
        assertEquals("Mia might like", text(activity, R.id.kid_native_apps_might_like));
        // Letter Lane and Plant Lab, each followed by a separator
        assertEquals(4, ((ViewGroup) activity.findViewById(R.id.kid_native_apps_recommended_list)).getChildCount());
        assertTrue(check(activity, "Plant Lab").isChecked());
        assertFalse(check(activity, "Letter Lane").isChecked());
        // An installed app with a review shows its rating in the second child of the middle group;
        // an app without one hides that bar.
        assertEquals(4.2f, ((RatingBar) ((ViewGroup) row(activity, "Plant Lab").getChildAt(1)).getChildAt(1)).getRating(), 0.3f);
        assertEquals(View.GONE, ((ViewGroup) row(activity, "Draw Pad").getChildAt(1)).getChildAt(1).getVisibility());
        // a promoted row keeps the review the server sent: it shows the rating and opens the review
        ViewGroup promoted = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.kid_native_apps_recommended_list)).getChildAt(0);
        assertEquals(View.VISIBLE, ((ViewGroup) promoted.getChildAt(1)).getChildAt(1).getVisibility());
        // Tapping the promoted row starts the review screen with the row's AppReview under
        // EXTRA_NATIVE_APP_REVIEW.
        promoted.performClick();
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(NativeAppReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("Letter Lane", ((AppReview) review.getParcelableExtra("EXTRA_NATIVE_APP_REVIEW")).getName());

        // A second open must not show the non-progress dialog again: counted over every dialog
        // shown in this test, with progress dialogs excluded, there is still only one.
        open(mKid);
        int scaffolds = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            scaffolds += dialog instanceof ProgressDialog ? 0 : 1;
        assertEquals(1, scaffolds);
    }

    @Test
    public void saveStoresTheCheckedAppsReportsNewOnesAndOptsOutUncheckedOnes() throws Exception
    {
        // Starting state: PLANTS is approved with a notification history row, and DRAW is already
        // opted out.
        approve(PLANTS);
        mDb.getNotificationHistoryTable().insert(new AllowedApp(mKid.getId(), "Plant Lab", PLANTS));
        mDb.getParentOptOutTable().insert(new AllowedApp(mKid.getId(), "Draw Pad", DRAW));
        NativeAppsActivity activity = open(mKid).get();
        // These taps uncheck PLANTS and check LETTERS.
        tap(activity, "Plant Lab");
        tap(activity, "Letter Lane");

        // Plant Lab becomes an opt-out beside the earlier one
        save(activity);
        assertEquals(new HashSet<AllowedApp>(Arrays.asList(new AllowedApp(mKid.getId(), null, PLANTS), new AllowedApp(mKid.getId(), null, DRAW))),
            mDb.getParentOptOutTable().findAllOptOutApps());

        // Only LETTERS stays approved, both in the local table and for the kid on the server.
        assertEquals(apps(LETTERS), nativeGames());
        assertEquals(Collections.singleton(LETTERS), LocalServer.account(mToken).approved.get(mKid.getId()));
        // Each event's parameters sit at the same index as its name, so indexOf finds them: a
        // manual add for LETTERS and an auto-add removal for PLANTS.
        assertEquals(LETTERS, FlurryAgent.sEventParams.get(FlurryAgent.sEvents.indexOf("apps_manual_add")).get("package"));
        assertEquals(PLANTS, FlurryAgent.sEventParams.get(FlurryAgent.sEvents.indexOf("apps_autoadd_remove")).get("package"));
        // Unchecking PLANTS also drops its notification history row.
        assertFalse(mDb.getNotificationHistoryTable().exist(mKid.getId(), PLANTS));
    }

    @Test
    public void newApprovalsAndOptOutsAreCountedAgainstTheEarlierApprovals() throws Exception
    {
        // Starting state: LETTERS and PLANTS are approved and DRAW is opted out; the taps then
        // uncheck PLANTS and check DRAW.
        approve(LETTERS, PLANTS);
        mDb.getParentOptOutTable().insert(new AllowedApp(mKid.getId(), "Draw Pad", DRAW));
        NativeAppsActivity activity = open(mKid).get();
        tap(activity, "Plant Lab");
        tap(activity, "Draw Pad");
        // working out the new approvals leaves the list the other save tasks read as it is
        List<InstalledApp> approved = new ArrayList<InstalledApp>(apps(LETTERS, DRAW));
        // Measured against the earlier LETTERS and PLANTS approvals, only DRAW is new, so one app
        // comes back with a null activity, and the list passed in keeps both of its entries.
        assertEquals(Collections.singletonList(new InstalledApp(DRAW, DRAW, null)), activity.getNewlyApprovedApps(approved));
        assertEquals(2, approved.size());

        // Plant Lab becomes the only opt-out: Draw Pad's is removed
        save(activity);
        assertEquals(Collections.singleton(new AllowedApp(mKid.getId(), null, PLANTS)), mDb.getParentOptOutTable().findAllOptOutApps());

        // Locally the kid keeps LETTERS and DRAW, while the server's set holds only the new DRAW
        // approval.
        assertEquals(apps(LETTERS, DRAW), nativeGames());
        assertEquals(Collections.singleton(DRAW), LocalServer.account(mToken).approved.get(mKid.getId()));
    }

    @Test
    public void countSaysOneAppOrNAppsAndRotationKeepsTheChecksAndCancelSavesNothing() throws Exception
    {
        ActivityController<NativeAppsActivity> controller = open(mKid);
        // The count is singular only for one: 0 apps, 1 app, 2 apps.
        assertEquals("0 apps", text(controller.get(), R.id.kid_native_apps_count));
        tap(controller.get(), "Letter Lane");
        assertEquals("1 app", text(controller.get(), R.id.kid_native_apps_count));
        tap(controller.get(), "Draw Pad");
        assertEquals("2 apps", text(controller.get(), R.id.kid_native_apps_count));

        // Recreating the activity, as a rotation does, loads the list again, so it is awaited; the
        // checks and the count made before it survive.
        controller.recreate();
        await(controller.get());
        assertTrue(check(controller.get(), "Letter Lane").isChecked());
        assertEquals("2 apps", text(controller.get(), R.id.kid_native_apps_count));

        // Cancel finishes without writing any approvals to the games table.
        controller.get().findViewById(R.id.kid_native_apps_cancel).performClick();
        assertTrue(controller.get().isFinishing());
        assertTrue(nativeGames().isEmpty());
    }

    @Test
    public void withTheLockOffItAsksForTheLockAndClosesIfStillOff() throws Exception
    {
        App.instance().preferences().enableChildLock(false);
        Intent intent = new Intent(App.instance(), NativeAppsActivity.class).putExtra("EXTRA_KID", mKid);
        // With the lock off, setup starts the lock screen with its prompt state extra set to 3,
        // rather than showing the list.
        NativeAppsActivity activity = Robolectric.buildActivity(NativeAppsActivity.class, intent).setup().get();
        Intent lock = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChildLockActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(3, lock.getIntExtra("EXTRA_HBL_PROMPT_STATE", 0));
        // An OK result that arrives while the lock is still off closes the screen.
        shadowOf(activity).receiveResult(lock, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(NativeAppsActivity.class, intent).setup().get();
        // Turning the lock on before the same OK result arrives keeps the second screen open.
        App.instance().preferences().enableChildLock(true);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertFalse(activity.isFinishing());
    }
}
