/*
 * Builds the parent dashboard: two grids of feature tiles (basic and premium), a column of fixed
 * links and a version line. Which tiles appear depends on locale, device, preferences and premium
 * status. Every tile shares one click listener, which looks up the tile's Feature tag in mClickMap
 * to find its handler. Per-child features go through launchActivity, which works from the kid
 * cursor that DataBroker delivers after each onResume. The activity owns that cursor: a new load
 * closes the old one, and onPause and onDestroy release it, so the kid list is only usable between
 * a successful load and the next pause.
 */
package com.beltavex.kidmode.activity.parent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.R;
import com.beltavex.kidmode.activity.parent.content.ArtActivity;
import com.beltavex.kidmode.activity.parent.content.BlockShowsActivity;
import com.beltavex.kidmode.activity.parent.content.BlockSitesActivity;
import com.beltavex.kidmode.activity.parent.content.ChildLockActivity;
import com.beltavex.kidmode.activity.parent.content.NativeAppsActivity;
import com.beltavex.kidmode.activity.parent.content.PromoteSubjectsActivity;
import com.beltavex.kidmode.activity.parent.content.StorybookActivity;
import com.beltavex.kidmode.activity.parent.content.VideoMailActivity;
import com.beltavex.kidmode.activity.parent.content.ViolenceFilterActivity;
import com.beltavex.kidmode.activity.parent.family.FamilySelectionActivity;
import com.beltavex.kidmode.activity.parent.family.KidAddActivity;
import com.beltavex.kidmode.activity.parent.family.KidListAdapter;
import com.beltavex.kidmode.activity.signup.TermsOfServiceActivity;
import com.beltavex.kidmode.broker.BaseDataListener;
import com.beltavex.kidmode.broker.DataBroker;
import com.beltavex.kidmode.database.tables.KidsTable;
import com.beltavex.kidmode.features.LocaleHelper;
import com.beltavex.kidmode.gateway.exception.GatewayException;
import com.beltavex.kidmode.i18n.I18nTextView;
import com.beltavex.kidmode.model.content.Game;
import com.beltavex.kidmode.model.content.Kid;
import com.beltavex.kidmode.model.helper.GameHelper;
import com.beltavex.kidmode.service.BookReadingUploadService;
import com.beltavex.kidmode.util.EmailUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tile grids are rebuilt on every resume rather than once. This lets changes made in screens
 * opened from here, such as toggling the child lock or buying premium, show on return.
 */
public class ParentDashboardActivity extends BaseActivity
{
    /**
     * Handed to the broker on each resume so the result arrives in onKidsLoaded; it is cancelled
     * in onDestroy.
     */
    protected BaseDataListener<Cursor> mKidListener;
    /**
     * Created lazily by the first kid selection and reused afterwards; its list is backed by
     * mAdapter, so it always shows the most recently loaded kids.
     */
    protected AlertDialog       mKidDialog;
    protected KidListAdapter    mAdapter;
    /**
     * One shared instance whose launcher is replaced every time the selection dialog is shown, so
     * a tap runs the feature that opened the dialog.
     */
    protected KidSelectedListener mKidSelectedListener;
    protected KidsTable         mKidsTable;
    /**
     * Filled once in onCreate and read by FeatureClickListener; every Feature constant gets an
     * entry, so any tile built from Feature values resolves to a handler.
     */
    protected Map<Feature, View.OnClickListener> mClickMap;
    /**
     * The kid cursor currently given to mAdapter, or null before the first load and after
     * closeCursors.
     */
    protected Cursor mCursor;

    public static void launch(Context ctx)
    {
        Intent intent = new Intent().setClass(ctx, ParentDashboardActivity.class);
        ctx.startActivity(intent);
    }

    public static void launchForResult(Activity activity)
    {
        launchForResult(activity, false);
    }

    /**
     * Starts the dashboard with request code 4, which the caller's onActivityResult receives; the
     * single-argument overload passes false for the native-apps flag.
     */
    public static void launchForResult(Activity activity, boolean launchNativeApps)
    {
    	Intent intent = new Intent().setClass(activity, ParentDashboardActivity.class);
    	intent.putExtra("EXTRA_NATIVE_APP", launchNativeApps);
    	activity.startActivityForResult(intent, 4);
    }

    /**
     * Fields are created before the list items and click listeners are set up, because the
     * listener setup fills mClickMap, which the tiles built later in onResume depend on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pd_main);

        mClickMap = new HashMap<Feature, View.OnClickListener>();
        mKidListener = new KidListener();
        mKidSelectedListener = new KidSelectedListener();
        mAdapter = new KidListAdapter(this);
        mKidsTable = mDatabase.getKidsTable();

        initializeListItems();
        initializeClickListeners();

        // The upload service is started on every creation of the dashboard, not on every resume.
        BookReadingUploadService.launch(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mApplication.flurry().event("pd");

        // Both grids are rebuilt here so a changed preference or premium state picks the right
        // tiles. Basic runs before premium, and premiumFeatures may hide the premium section.
        buildFeatureTable(R.id.parent_dashboard_basic_table, basicFeatures());
        buildFeatureTable(R.id.parent_dashboard_premium_table, premiumFeatures());

        App app = App.instance();
        DataBroker broker = app.getDataBroker();
        // The kid list is requested again on every resume because onPause closed the previous
        // cursor.
        broker.getKids(mKidListener);
    }

    @Override
    protected void onPause() 
    {
    	super.onPause();
    	// Releasing the cursor here means kid-based features report no children until the next
    	// load completes.
    	closeCursors();
    }

    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	// Cancelling the listener keeps a late broker answer from calling onKidsLoaded on a
    	// torn-down activity.
    	mKidListener.cancel();
        mAdapter.destroy();
        closeCursors();
    }

    /**
     * Clears the table, then lays the features out in rows of three in list order. With 7
     * features, pos takes 0, 3 and 6, giving rows of 3, 3 and 1 tiles. An empty list leaves the
     * table with no rows.
     */
    protected void buildFeatureTable(int resId, List<Feature>  features)
    {
        TableLayout table = (TableLayout) this.findViewById(resId);
        // Removing the old rows first keeps repeated onResume calls from stacking duplicate grids.
        table.removeAllViews();

        View v;
        TableRow row;
        int pos = 0;
        int c = 0;
        int top = 0;
        int numColumns = 3;
        TextView title;
        ImageView image;
        Feature feature;

        // A single listener serves every tile; it tells tiles apart by the Feature stored as each
        // view's tag.
        FeatureClickListener listener = new FeatureClickListener();

        while (pos < features.size())
        {
            row = new TableRow(this);
            // top is the exclusive end of the current row; the inner loop also stops at the list
            // size, so a final partial row is allowed.
            top = pos + numColumns;
            c = pos;
            while (c < top && c < features.size())
            {
                feature = features.get(c);
                v = getLayoutInflater().inflate(R.layout.pd_feature, null);
                title = (TextView) v.findViewById(R.id.feature_title);
                title.setText(feature.titleResource());
                image = (ImageView) v.findViewById(R.id.feature_image);
                image.setImageResource(feature.imageResource());
                // The tag is the key FeatureClickListener uses to look up the handler in
                // mClickMap.
                v.setTag(feature);
                v.setOnClickListener(listener);
                row.addView(v);
                ++c;
            }
            table.addView(row);
            pos += numColumns;
        }
    }

    /**
     * Without billing support, it hides the whole premium section and returns an empty list so the
     * premium table is cleared. Otherwise premium users keep Billing and lose LearnMore and
     * Upgrade, and other users lose Billing. A non-premium user therefore gets 6 tiles in two rows
     * of 3; a premium user gets 5, in rows of 3 and 2.
     */
    protected List<Feature> premiumFeatures()
    {
    	List<Feature> premiums;
        if (!LocaleHelper.supportsBilling())
        {
    		findViewById(R.id.parent_dashboard_premium_features).setVisibility(View.GONE);
            premiums = new ArrayList<Feature>();
    	}
        else
        {
            // premiums() returns a new mutable list on every call, so the removals below do not
            // affect later calls.
            premiums = Feature.premiums();
            if (App.instance().getSessionHandler().getUser().isPremium())
            {
                premiums.remove(Feature.LearnMore);
                premiums.remove(Feature.Upgrade);
            }
            else
            {
                premiums.remove(Feature.Billing);
            }
        }
        return premiums;
    }

    /**
     * Drops tiles for content the locale does not offer. When the device can lock the home screen,
     * it keeps exactly one of the two child-lock tiles: ChildLockOn while the lock is enabled,
     * ChildLockOff otherwise. If the device cannot lock, the Apps tile goes too. With everything
     * supported and the lock off, 7 tiles remain: Family, Storybooks, Apps, ChildLockOff,
     * VideoMail, Art, Settings.
     */
    protected List<Feature> basicFeatures()
    {
        final boolean canLockHome = App.instance().deviceInfo().supportsChildLock();
        List<Feature> basics = Feature.basics();
        if (!LocaleHelper.supportsStorybooks())
        {
            basics.remove(Feature.Storybooks);
        }

        if (!LocaleHelper.supportsVideoMail())
        {
            basics.remove(Feature.VideoMail);
        }

        if (canLockHome)
        {
            if (App.instance().preferences().childLockEnabled())
            {
                basics.remove(Feature.ChildLockOff);
            }
            else
            {
                basics.remove(Feature.ChildLockOn);
            }
        }
        else
        {
            // just can't lock ...
            basics.remove(Feature.Apps);
            basics.remove(Feature.ChildLockOn);
            basics.remove(Feature.ChildLockOff);
        }
        return basics;
    }

    /**
     * The fixed links get listeners directly on their views, while tile features are only placed
     * in mClickMap for FeatureClickListener to dispatch. The two child-lock tiles share one
     * listener, as do Billing and Upgrade, since each pair leads to the same screen.
     */
    private void initializeClickListeners()
    {
        registerClickListener(R.id.email_feedback_item, new EmailFeedbackListener());
        registerClickListener(R.id.rate_us_item, new GoToMarketListener());
        registerClickListener(R.id.facebook_like_us_item, new FacebookLikeUsListener());
        registerClickListener(R.id.support_item, new EmailSupportListener());
        registerClickListener(R.id.terms_of_service_item, new TermsOfServiceListener());

        mClickMap.put(Feature.Family, new DisplayFamilyListener());
        mClickMap.put(Feature.Storybooks, new StorybooksListener());

        View.OnClickListener lockListener = new ChildLockListener();
        mClickMap.put(Feature.ChildLockOn, lockListener);
        mClickMap.put(Feature.ChildLockOff, lockListener);

        mClickMap.put(Feature.Apps, new AppsListener());
        mClickMap.put(Feature.VideoMail, new VideoMailListener());
        mClickMap.put(Feature.Settings, new SettingsListener());
        mClickMap.put(Feature.Art, new ArtListener());
        mClickMap.put(Feature.PromoteSubjects, new PromoteSubjectsListener());
        mClickMap.put(Feature.ViolenceFilter, new ViolenceFilterListener());
        mClickMap.put(Feature.BlockCharacters, new BlockCharactersListener());
        mClickMap.put(Feature.BlockSites, new BlockSitesListener());

        mClickMap.put(Feature.LearnMore, new UpsellListener());
        View.OnClickListener upgrade = new UpgradeListener();
        mClickMap.put(Feature.Billing, upgrade);
        mClickMap.put(Feature.Upgrade, upgrade);


        View.OnClickListener backListener = new BackListener();
        registerClickListener(R.id.back_icon, backListener);
    }

    /**
     * findViewById returns null for an id missing from the layout, so registering an unknown id
     * throws NullPointerException.
     */
    private void registerClickListener(int viewid, View.OnClickListener listener) {
        View v = findViewById(viewid);
        v.setOnClickListener(listener);
    }

    /**
     * Each fixed link is an included view with its own chevron_title text. The rate-us link and
     * its separator are hidden together when the market is disabled, so no stray divider is left.
     */
    protected void initializeListItems()
    {
        initializeListItem(R.id.email_feedback_item, R.string.parent_dashboard_feedback_email);
        initializeListItem(R.id.facebook_like_us_item, R.string.parent_dashboard_facebook_like_us);
        initializeListItem(R.id.rate_us_item, R.string.parent_dashboard_rate_us);
        initializeListItem(R.id.support_item, R.string.parent_dashboard_support_email);
        initializeListItem(R.id.terms_of_service_item, R.string.fre_terms_of_service);
        initializeVersion();
        int visibility = App.instance().market().isEnabled() ? View.VISIBLE : View.GONE;
        findViewById(R.id.rate_us_item).setVisibility(visibility);
        findViewById(R.id.rate_us_separator).setVisibility(visibility);
    }

    /**
     * Builds the text "<app name> <version>[ debug] ( <status> )". The status is either the plain
     * "current" string or the single-line upgrade prompt, styled as a link. Tapping the line opens
     * the market in both cases, not only when an upgrade is offered.
     */
    private void initializeVersion() {
        final App app = App.instance();
        I18nTextView version = (I18nTextView) findViewById(R.id.parent_dashboard_version);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(getString(R.string.app_name));
        sb.append(" ");
        sb.append(app.deviceInfo().getAppVersion());
        sb.append(app.isDebug() ? " debug" : "");
        sb.append(" ( ");
        if (app.appVersionCurrent())
        {
            sb.append(getString(R.string.app_current));
        }
        else
        {
            final String upgrade = getString(R.string.parent_dashboard_upgrade_now_single_line);
            SpannableString span = new SpannableString(upgrade);
            // Each span covers the whole prompt, from 0 to its length, and the three spans
            // together make it underlined, bold and link-coloured.
            span.setSpan(new UnderlineSpan(), 0, upgrade.length(), 0);
            span.setSpan(new StyleSpan(Typeface.BOLD), 0, upgrade.length(), 0); //bold
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.z_dark_blue_link)), 0, upgrade.length(), 0);
            sb.append(span);
        }
        sb.append(" )");
        version.setSafeText(sb);
        version.setOnClickListener(new GoToMarketListener());

    }

    private void initializeListItem(int itemid, int stringId)
    {
        View view = findViewById(itemid);
        TextView item = (TextView) view.findViewById(R.id.chevron_title);
        item.setText(stringId);
    }

    /**
     * Only request code 6 is handled. A result without data, or whose link id is missing (default
     * -1) or not positive, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 6)
        {
            if (data != null)
            {
                int linkId = data.getIntExtra("EXTRA_DEBUG_LINK_ID", -1);
                if (linkId > 0)
                {
                    launchDebugLink(data);
                }
            }
        }
    }

    /**
     * The analytics event is logged before the billing screen opens, so it counts displays rather
     * than purchases.
     */
    protected void upgrade()
    {
        App.instance().flurry().event("billing_displayed");
        BillingActivity.launch(this);
    }

    protected void support()
    {
        // Support and feedback differ only in the address passed to EmailUtils and in the subject
        // string.
        EmailUtils.sendEmail(this, "support+android", getString(R.string.email_support_subject));
    }

    protected void feedback()
    {
        EmailUtils.sendEmail(this, "support+feedback", getString(R.string.email_feedback_subject));
    }

    protected void rateUs()
    {
        App.instance().market().openToKidMode(this);
    }

    protected void likeUs()
    {
        LikeUsActivity.launch(this);
    }

    protected void upsell()
    {
        UpsellActivity.launch(this);
    }

    protected void childLock()
    {
        ChildLockActivity.launchForResult(this);
    }

    protected void settings()
    {
        SettingsActivity.launchForResult(this);
    }

    protected void displayChildren()
    {
        FamilySelectionActivity.launch(this);
    }

    protected void launchBlockSites(Kid kid) {
        BlockSitesActivity.launch(this, kid);
    }

    protected void launchBlockChar(Kid kid) {
        BlockShowsActivity.launch(this, kid);
    }

    protected void launchFilterViolence(Kid kid) {
        ViolenceFilterActivity.launch(this, kid);
    }

    protected void launchPromoteSubjects(Kid kid) {
        PromoteSubjectsActivity.launch(this, kid);
    }

    protected void launchVideoMail(Kid kid) {
        VideoMailActivity.launch(this, kid);
    }

    protected void launchApps(Kid kid) {
    	NativeAppsActivity.launch(this, kid);
    }

    protected void launchArt(Kid kid) {
        ArtActivity.launch(this, kid);
    }

    /**
     * StorybookActivity takes a list of kids, so the chosen kid is wrapped in a one-element list.
     */
    protected void launchStorybooks(Kid kid)
    {
        ArrayList<Kid> kids = new ArrayList<Kid>();
        kids.add(kid);
        StorybookActivity.launch(this, kids);
    }

    protected void showTermsOfService()
    {
        TermsOfServiceActivity.launch(this);
    }

    /**
     * The launcher is set before the dialog is shown, so a tap always runs the feature that opened
     * it. The dialog is built on first use; later calls show the same dialog again, and its list
     * still reads mAdapter, so it reflects the latest cursor.
     */
    protected void showKidSelectionDialog(KidActivityLauncher launcher)
    {
        mKidSelectedListener.setLauncher(launcher);
        if (mKidDialog == null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.kid_select_dialog_title);
            View content = getLayoutInflater().inflate(R.layout.pd_kid_select_list_dialog, null);
            ListView kidList = (ListView) content.findViewById(R.id.kid_list);
            kidList.setAdapter(mAdapter);
            kidList.setOnItemClickListener(mKidSelectedListener);
            builder.setView(content);
            mKidDialog = builder.show();
        }
        else
        {
            mKidDialog.show();
        }
    }

    /**
     * Reads the same extra that onActivityResult checked and looks the game up by server id. If no
     * game matches, a toast is shown and the dashboard stays open. If one is found, the game is
     * launched and the dashboard finishes.
     */
    private void launchDebugLink(Intent data)
    {
        int serverId = data.getIntExtra("EXTRA_DEBUG_LINK_ID", -1);
        Game game = App.instance().getDatabase().getGamesTable().findByServerId(serverId);
        if (game == null)
        {
            Toast.makeText(this, "Link does not exist for ID " + serverId, Toast.LENGTH_LONG).show();
        }
        else
        {
            GameHelper.launchActivityForGame(this, game, App.instance(), R.id.games, 0);
            finish();
        }
    }

    /**
     * Picks one of three paths. With no kids, meaning no cursor or an empty one (for example
     * before the broker answers or after onPause), it offers to add a child. With exactly one kid,
     * it launches directly. Otherwise it asks which kid to use.
     */
    protected void launchActivity(KidActivityLauncher launcher)
    {
        if (!hasChildren())
        {
            showNoChildrenDialog();
        }
        else if (mAdapter.getCount() == 1)
        {
            // Because hasChildren already ruled out a null or empty cursor, this path runs only
            // with exactly one row.
            launcher.launch(getFirstKid());
        }
        else
        {
            showKidSelectionDialog(launcher);
        }
    }

    /**
     * Moves the shared adapter cursor to its first row and maps that row to a Kid; the cursor
     * position stays changed afterwards.
     */
    private Kid getFirstKid()
    {
        Cursor cursor = mAdapter.getCursor();
        cursor.moveToFirst();
        return mKidsTable.fromCursor(cursor);
    }

    protected boolean hasChildren()
    {
        Cursor cursor = mAdapter.getCursor();
        return cursor != null && cursor.getCount() > 0;
    }

    /**
     * "Yes" opens the add-kid screen with 0 as its argument; "No" has no listener, so it only
     * dismisses the dialog.
     */
    protected void showNoChildrenDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.parent_dashboard_no_children_dialog_title);
        builder.setMessage(R.string.parent_dashboard_no_children_dialog_message);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                KidAddActivity.launch(ParentDashboardActivity.this, 0);
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.show();
    }

    /**
     * The previous cursor is closed before the new one is adopted, so each resume's load replaces
     * the last one instead of leaking it.
     */
    protected void onKidsLoaded(Cursor cursor)
    {
 	   	closeCursors();	// clean up before taking any more
 	   	mCursor = cursor;
        mAdapter.changeCursor(mCursor);
    }

    /**
     * Detaches the adapter first so the list never reads a closed cursor, then closes the held
     * cursor if it is still open. It can run repeatedly, as in onPause followed by onDestroy; the
     * second run finds mCursor null.
     */
    protected void closeCursors()
    {
    	if (mAdapter != null)
    	{
    		mAdapter.changeCursor(null);
    	}

    	// The isClosed check skips a cursor that is already closed.
    	if (mCursor != null &&
    		! mCursor.isClosed())
    	{
    		mCursor.close();
    	}

    	mCursor = null;
    }

    protected class UpgradeListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            upgrade();
        }
    }

    protected class FeatureClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // The tag is the Feature set in buildFeatureTable; since every Feature has an entry in
            // mClickMap, the lookup finds a listener for any tile built from those values.
            View.OnClickListener listener = mClickMap.get(v.getTag());
            listener.onClick(v);
        }
    }

    protected class TermsOfServiceListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            showTermsOfService();
        }
    }

    protected class BackListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            finish();
        }
    }

    protected class UpsellListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            upsell();
        }
    }

    protected class BlockSitesListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Per-child features pass a launcher to launchActivity, which decides whether to
            // launch at once, ask for a kid, or offer to add one.
            launchActivity(new KidActivityLauncher()
            {
                @Override
                public void launch(Kid kid)
                {
                    launchBlockSites(kid);
                }
            });
        }
    }

    protected class BlockCharactersListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            launchActivity(new KidActivityLauncher()
            {
                @Override
                public void launch(Kid kid)
                {
                    launchBlockChar(kid);
                }
            });
        }
    }

    protected class ViolenceFilterListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            launchActivity(new KidActivityLauncher()
            {
                @Override
                public void launch(Kid kid)
                {
                    launchFilterViolence(kid);
                }
            });
        }
    }

    protected class PromoteSubjectsListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            launchActivity(new KidActivityLauncher()
            {
                @Override
                public void launch(Kid kid)
                {
                    launchPromoteSubjects(kid);
                }
            });
        }
    }

    protected class SettingsListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            settings();
        }
    }

    protected class VideoMailListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            launchActivity(new KidActivityLauncher()
            {
                @Override
                public void launch(Kid kid)
                {
                    launchVideoMail(kid);
                }
            });
        }
    }

    /**
     * The lock tiles do not need a kid, so this handler opens the lock screen directly.
     */
    protected class ChildLockListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            childLock();
        }
    }

    protected class AppsListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            launchActivity(new KidActivityLauncher()
            {
                @Override
                public void launch(Kid kid)
                {
                    launchApps(kid);
                }
            });
        }
    }


    protected class ArtListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            launchActivity(new KidActivityLauncher()
            {
                @Override
                public void launch(Kid kid)
                {
                    launchArt(kid);
                }
            });
        }
    }

    protected class StorybooksListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            launchActivity(new KidActivityLauncher()
            {
                @Override
                public void launch(Kid kid)
                {
                    launchStorybooks(kid);
                }
            });
        }
    }

    protected class DisplayFamilyListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            displayChildren();
        }
    }

    protected class EmailSupportListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            support();
        }

    }

    protected class FacebookLikeUsListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            likeUs();
        }
    }

    protected class GoToMarketListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            rateUs();
        }
    }

    protected class EmailFeedbackListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            feedback();
        }

    }

    protected class KidSelectedListener implements AdapterView.OnItemClickListener
    {
        private KidActivityLauncher mLauncher;

        public void setLauncher(KidActivityLauncher launcher)
        {
            mLauncher = launcher;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
        {
            // The dialog is dismissed before the launch, so it is already gone when the next
            // screen opens or when the dashboard is shown again.
            mKidDialog.dismiss();
            CursorAdapter adapter = (CursorAdapter) parent.getAdapter();
            Cursor cursor = adapter.getCursor();
            // read the row that was tapped, not the last one bound by the list
            cursor.moveToPosition(pos);

            KidsTable kidsTable = App.instance().getDatabase().getKidsTable();
            Kid kid = (Kid) kidsTable.fromCursor(cursor);
            // With no launcher set, a tap only closes the dialog.
            if (mLauncher != null)
            {
                mLauncher.launch(kid);
            }
        }
    }

    /**
     * Passes a successful result to onKidsLoaded. A failure is ignored, so the adapter keeps
     * whatever it had; after onPause that is no cursor, and kid features then report no children.
     */
    private class KidListener extends BaseDataListener<Cursor>
    {
        @Override
        public void onSuccess(Cursor cursor)
        {
            onKidsLoaded(cursor);
        }

        @Override
        public void onFailure(GatewayException exception)
        {}
    }

    /**
     * Callback that the listeners give to launchActivity; it receives the chosen or only kid.
     */
    protected interface KidActivityLauncher
    {
        void launch(Kid kid);
    }

    /**
     * Pairs each tile's image with its title. ChildLockOn and ChildLockOff share a title and
     * differ only in image. Tiles appear in the order of basics() and premiums(), not in the order
     * the constants are declared.
     */
    public enum Feature
    {
        Family(R.drawable.pd_family, R.string.parent_dashboard_family_title),
        Storybooks(R.drawable.pd_storybooks, R.string.parent_dashboard_storybooks_title),
        Apps(R.drawable.pd_apps, R.string.parent_dashboard_apps_title),
        ChildLockOn(R.drawable.pd_child_lock_on, R.string.parent_dashboard_child_lock_title),
        ChildLockOff(R.drawable.pd_child_lock_off, R.string.parent_dashboard_child_lock_title),
        VideoMail(R.drawable.pd_video_mail, R.string.parent_dashboard_video_mail_title),
        Art(R.drawable.pd_art, R.string.parent_dashboard_art_title),
        Settings(R.drawable.pd_settings, R.string.parent_dashboard_settings_title),

        BlockSites(R.drawable.pd_block_sites, R.string.parent_dashboard_block_sites_title),
        LearnMore(R.drawable.pd_learn_more, R.string.parent_dashboard_learn_more_title),
        Upgrade(R.drawable.pd_upgrade_now, R.string.parent_dashboard_upgrade_now_title),
        Billing(R.drawable.pd_billing, R.string.parent_dashboard_billing_title),
        PromoteSubjects(R.drawable.pd_promote_subjects, R.string.parent_dashboard_promote_subjects_title),
        ViolenceFilter(R.drawable.pd_violence_filter, R.string.parent_dashboard_violence_filter_title),
        BlockCharacters(R.drawable.pd_block_characters, R.string.parent_dashboard_block_characters_title);

        private final int mImageResId;
        private final int mTitleResId;

        /**
         * Returns a new ArrayList on every call, so callers can remove entries without changing
         * the base set.
         */
        public static List<Feature> premiums()
        {
            return new ArrayList<Feature>(Arrays.asList(PromoteSubjects, ViolenceFilter, BlockCharacters, BlockSites, LearnMore, Upgrade, Billing));
        }

        public static List<Feature> basics()
        {
            return new ArrayList<Feature>(Arrays.asList(Family, Storybooks, Apps, ChildLockOn, ChildLockOff, VideoMail, Art, Settings));
        }

        Feature(int imageResId, int titleResId)
        {
            mImageResId = imageResId;
            mTitleResId = titleResId;
        }

        public int imageResource()
        {
            return mImageResId;
        }

        public int titleResource()
        {
            return mTitleResId;
        }
    }
}
