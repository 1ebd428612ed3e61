/*
 * Robolectric tests of the parent dashboard. Each test signs in against the test server, then
 * opens the dashboard with open(), which waits until the screen's cursor is set. The tests then
 * check which feature tiles it lays out, where its rows, tiles and version line lead, and how
 * per-kid tiles pick a kid. Tiles are found by their Feature tag: tiles() reads a table's tags row
 * by row, and click() taps the view carrying a tag. follow() turns the last started intent into a
 * running activity, so a test can also check the screen that comes next. Premium, child lock,
 * locale, the home-screen feature and the debuggable flag are changed between calls to open(), so
 * each new dashboard reflects the state set before it.
 */
package com.beltavex.kidmode.activity.parent;

import static com.beltavex.kidmode.activity.parent.ParentDashboardActivity.Feature.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.R;
import com.beltavex.kidmode.TestServer;
import com.beltavex.kidmode.activity.kid.exit.ExitActivity;
import com.beltavex.kidmode.activity.kid.games.GamePlayYouTubeGDataActivity;
import com.beltavex.kidmode.activity.parent.ParentDashboardActivity.Feature;
import com.beltavex.kidmode.activity.parent.content.ChildLockActivity;
import com.beltavex.kidmode.activity.parent.content.NativeAppsActivity;
import com.beltavex.kidmode.activity.parent.family.FamilySelectionActivity;
import com.beltavex.kidmode.activity.parent.family.KidAddActivity;
import com.beltavex.kidmode.model.content.Kid;
import com.beltavex.kidmode.model.gateway.User;
import com.beltavex.kidmode.notification.Device;
import com.beltavex.kidmode.service.BookReadingUploadService;
import com.beltavex.stub.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ParentDashboardActivityTest
{
    private App mApp;
    /**
     * Session token from sign-in; the version test hands it to the local server to raise the
     * latest version code for this account.
     */
    private String mToken;

    /**
     * Runs before every test: signs in, keeps the token and marks the device as having a home
     * screen, the setting the first tile lists are checked under.
     */
    @Before
    public void signIn() throws Exception
    {
        mToken = TestServer.signIn("parent@example.com");
        mApp = App.instance();
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_HOME_SCREEN, true);
    }

    @Test
    public void tilesFollowLocaleLockAndPremium() throws Exception
    {
        ParentDashboardActivity pd = open();
        // Lists are compared whole, so tile order matters; without premium or child lock, the
        // premium table ends with the learn-more and upgrade tiles.
        assertEquals(Arrays.asList(Family, Storybooks, Apps, ChildLockOff, VideoMail, Art, Settings), tiles(pd, R.id.parent_dashboard_basic_table));
        assertEquals(Arrays.asList(PromoteSubjects, ViolenceFilter, BlockCharacters, BlockSites, LearnMore, Upgrade), tiles(pd, R.id.parent_dashboard_premium_table));
        // Opening the dashboard also starts the book-reading upload service, read as the
        // application's next started service.
        assertEquals(BookReadingUploadService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());

        // With child lock on and a premium user, the lock tile shows its on state and a single
        // billing tile replaces learn-more and upgrade.
        mApp.preferences().enableChildLock(true);
        setPremium();
        pd = open();
        assertEquals(Arrays.asList(Family, Storybooks, Apps, ChildLockOn, VideoMail, Art, Settings), tiles(pd, R.id.parent_dashboard_basic_table));
        assertEquals(Arrays.asList(PromoteSubjects, ViolenceFilter, BlockCharacters, BlockSites, Billing), tiles(pd, R.id.parent_dashboard_premium_table));

        // A French default locale together with no home-screen feature leaves three basic tiles,
        // no premium tiles and the whole premium section hidden; the test does not separate which
        // change drops which tile.
        Locale.setDefault(Locale.FRENCH);
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_HOME_SCREEN, false);
        pd = open();
        assertEquals(Arrays.asList(Family, Art, Settings), tiles(pd, R.id.parent_dashboard_basic_table));
        assertEquals(0, tiles(pd, R.id.parent_dashboard_premium_table).size());
        assertEquals(View.GONE, pd.findViewById(R.id.parent_dashboard_premium_features).getVisibility());
    }

    @Test
    public void rowsOpenMailMarketLikeUsAndTerms() throws Exception
    {
        ParentDashboardActivity pd = open();
        // With no app market installed, both the rate-us row and its separator are gone.
        assertEquals(View.GONE, pd.findViewById(R.id.rate_us_item).getVisibility());
        assertEquals(View.GONE, pd.findViewById(R.id.rate_us_separator).getVisibility());

        Device.installMarket();
        // A fresh dashboard is opened after the market is installed, and only this one shows the
        // rate-us row.
        pd = open();
        assertEquals(View.VISIBLE, pd.findViewById(R.id.rate_us_separator).getVisibility());
        // rows and targets are parallel arrays: clicking rows[i] must start an activity whose data
        // string equals targets[i].
        int[] rows = { R.id.email_feedback_item, R.id.support_item, R.id.rate_us_item };
        String[] targets = { "mailto:support+feedback@app-host.example", "mailto:support+android@app-host.example",
            "market://details?id=com.beltavex.kidmode" };
        for (int i = 0; i < rows.length; i++)
        {
            pd.findViewById(rows[i]).performClick();
            assertEquals(targets[i], shadowOf(pd).getNextStartedActivity().getDataString());
        }

        pd.findViewById(R.id.facebook_like_us_item).performClick();
        // Like-us goes through an intermediate screen, which starts a VIEW intent and is already
        // finishing once set up.
        Activity likeUs = follow(pd);
        assertEquals(Intent.ACTION_VIEW, shadowOf(likeUs).getNextStartedActivity().getAction());
        assertTrue(likeUs.isFinishing());
        pd.findViewById(R.id.terms_of_service_item).performClick();
        // Terms of service opens a text screen whose body is the terms string resource.
        assertEquals(pd.getString(R.string.terms_of_service_text), text(follow(pd), R.id.text_body));
    }

    @Test
    public void versionLineSaysCurrentOrUpgradeNow() throws Exception
    {
        // the launcher stores the newest version code from the server's account answer
        Robolectric.buildActivity(ExitActivity.class).setup();
        // Waits until the account answer has filled in the user's email, so the stored version
        // code is in place before the dashboard reads it.
        TestServer.await(() -> mApp.getSessionHandler().getUser().getEmail() != null);
        // The installed version matches the server's latest, so the line says it is up to date.
        assertEquals("Kid Mode 1.0 ( up to date )", text(open(), R.id.parent_dashboard_version));

        // Raises the server's latest version to 2 for this token; starting the launcher again
        // fetches it, and the wait ends once the app no longer considers its version current.
        LocalServer.setLatestVersion(mToken, 2);
        Robolectric.buildActivity(ExitActivity.class).setup();
        TestServer.await(() -> !mApp.appVersionCurrent());
        // The debuggable flag adds the word debug to the version line.
        mApp.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ParentDashboardActivity pd = open();
        assertEquals("Kid Mode 1.0 debug ( upgrade now )", text(pd, R.id.parent_dashboard_version));
        // When an upgrade exists, clicking the version line opens the app's market page.
        pd.findViewById(R.id.parent_dashboard_version).performClick();
        assertEquals("market://details?id=com.beltavex.kidmode", shadowOf(pd).getNextStartedActivity().getDataString());
    }

    @Test
    public void parentTilesOpenTheirScreens() throws Exception
    {
        ParentDashboardActivity pd = open();
        Class<?>[] screens = { FamilySelectionActivity.class, ChildLockActivity.class, SettingsActivity.class, BillingActivity.class };
        // Parallel arrays: tile features[i] must start screens[i], all on the non-premium
        // dashboard opened first.
        Feature[] features = { Family, ChildLockOff, Settings, Upgrade };
        for (int i = 0; i < features.length; i++)
        {
            click(pd, features[i]);
            assertEquals(screens[i].getName(), shadowOf(pd).getNextStartedActivity().getComponent().getClassName());
        }

        // Learn-more leads to an upsell screen, whose button opens a text screen with the
        // not-premium billing message.
        click(pd, LearnMore);
        Activity upsell = follow(pd);
        upsell.findViewById(R.id.text_button).performClick();
        assertEquals(pd.getString(R.string.billing_not_premium), text(follow(upsell), R.id.text_body));

        // After the user is marked premium, the billing tile opens a text screen with the premium
        // message instead.
        setPremium();
        pd = open();
        click(pd, Billing);
        assertEquals(pd.getString(R.string.billing_premium), text(follow(pd), R.id.text_body));
    }

    @Test
    public void perKidTileWithoutKidsOffersToAddOne() throws Exception
    {
        ParentDashboardActivity pd = open();
        // With no kids stored, a per-kid tile shows a dialog; its positive button must start the
        // add-kid screen.
        click(pd, Art);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work posted by the button click run before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent add = shadowOf(pd).getNextStartedActivity();
        assertEquals(KidAddActivity.class.getName(), add.getComponent().getClassName());
        // -1 is the fallback value, so this check also proves the kid-count extra is present and
        // is 0.
        assertEquals(0, add.getIntExtra("EXTRA_KID_COUNT", -1));
    }

    @Test
    public void perKidTilesOpenTheOneKidsScreens() throws Exception
    {
        // With only one kid stored, no picker appears: each per-kid tile opens straight onto that
        // kid.
        Kid kid = Device.kid("Mia", 4, false);
        ParentDashboardActivity pd = open();
        // Each of these tiles leads to a screen whose title is the feature's title resource and
        // whose body is the kid's name.
        for (Feature feature : Arrays.asList(VideoMail, Art, PromoteSubjects, ViolenceFilter, BlockCharacters, BlockSites))
        {
            click(pd, feature);
            Activity screen = follow(pd);
            assertEquals(pd.getString(feature.titleResource()), text(screen, R.id.text_title));
            assertEquals("Mia", text(screen, R.id.text_body));
        }

        // The apps tile instead starts the native-apps screen with the kid as a parcelable extra,
        // matched by id.
        click(pd, Apps);
        Intent apps = shadowOf(pd).getNextStartedActivity();
        assertEquals(NativeAppsActivity.class.getName(), apps.getComponent().getClassName());
        assertEquals(kid.getId(), ((Kid) apps.getParcelableExtra("EXTRA_KID")).getId());

        click(pd, Storybooks);
        Activity books = follow(pd);
        ListView list = books.findViewById(R.id.list_items);
        // The storybook list fills asynchronously, so the test waits for its two entries before
        // building the first row; the second text line combines author and reading count.
        TestServer.await(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("The Sleepy Fox", text(row, android.R.id.text1));
        assertEquals("by Ada Marsh, 1 readings", text(row, android.R.id.text2));
    }

    @Test
    public void severalKidsAreAskedFor() throws Exception
    {
        Device.kid("Mia", 4, false);
        Device.kid("Leo", 4, false);
        ParentDashboardActivity pd = open();
        // With two kids stored, a per-kid tile asks through a list dialog, and clicking position 1
        // opens the screen for the second kid stored.
        click(pd, Art);
        ListView kids = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.kid_list);
        assertEquals(2, kids.getAdapter().getCount());
        kids.performItemClick(null, 1, 0);
        assertEquals("Leo", text(follow(pd), R.id.text_body));
    }

    @Test
    public void debugLinkOpensItsGameOrToasts() throws Exception
    {
        Kid kid = Device.kid("Mia", 4, false);
        // Copies the kid's games from the REST gateway into the games table, so debug link ids can
        // be found locally.
        mApp.getDatabase().getGamesTable().insert(mApp.getRESTGateway().getGames(kid.getId()));
        ParentDashboardActivity pd = open();
        click(pd, Settings);
        Intent settings = shadowOf(pd).getNextStartedActivity();

        // The settings result is delivered by hand; an id with no stored game only shows a toast
        // and leaves the dashboard open.
        shadowOf(pd).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("EXTRA_DEBUG_LINK_ID", 999));
        assertEquals("Link does not exist for ID 999", ShadowToast.getTextOfLatestToast());
        assertFalse(pd.isFinishing());

        // An id that matches a stored game starts the game player and finishes the dashboard.
        shadowOf(pd).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("EXTRA_DEBUG_LINK_ID", 101));
        Intent player = shadowOf(pd).getNextStartedActivity();
        assertEquals(GamePlayYouTubeGDataActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(pd.isFinishing());
    }

    /**
     * Builds and fully starts a new dashboard, then blocks until its cursor field is set, so tiles
     * and rows are read only after loading.
     */
    private ParentDashboardActivity open() throws Exception
    {
        ParentDashboardActivity pd = Robolectric.buildActivity(ParentDashboardActivity.class).setup().get();
        TestServer.await(() -> pd.mCursor != null);
        return pd;
    }

    /**
     * Puts a fresh user marked premium into the session; dashboards opened afterwards treat the
     * account as premium.
     */
    private void setPremium()
    {
        User user = new User();
        user.setPremium(true);
        mApp.getSessionHandler().setUser(user);
    }

    /**
     * Searches the whole window for the view tagged with the feature, so it works for both tables;
     * a missing tag makes performClick throw a NullPointerException.
     */
    private static void click(Activity pd, Feature feature)
    {
        pd.getWindow().getDecorView().findViewWithTag(feature).performClick();
    }

    /**
     * Takes the next started intent off the shadow, so each call uses it up, then builds the
     * activity named by its component with that intent.
     */
    private static Activity follow(Activity from) throws Exception
    {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Walks the table as rows of tile views and collects each tile's tag in row-then-column order;
     * an empty table gives an empty list.
     */
    private static List<Object> tiles(Activity pd, int table)
    {
        List<Object> tiles = new ArrayList<Object>();
        ViewGroup rows = pd.findViewById(table);
        for (int r = 0; r < rows.getChildCount(); r++)
        {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++)
            {
                tiles.add(row.getChildAt(c).getTag());
            }
        }
        return tiles;
    }

    private static String text(Activity screen, int id)
    {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Assumes the view with this id is a TextView and returns its text as a String.
     */
    private static String text(View view, int id)
    {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
