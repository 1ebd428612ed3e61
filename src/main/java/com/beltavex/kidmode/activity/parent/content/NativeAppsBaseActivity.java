/*
 * Lets a parent choose which installed apps a kid may use, shows how many are approved, and saves
 * the choice. onCreate builds the list, and subclasses supply the optional header and call
 * onAllLoadsComplete once their loads finish, which fills the adapter and seeds mApprovedCount.
 * Checkbox changes reach onNativeAppChecked through NativeCheckListener and keep the count in
 * step. Save starts three background tasks on the same approved list: one rewrites the kid's games
 * table and reports new approvals, one updates the opt-out table, and one sends analytics and
 * clears the kid's notification history.
 */
package com.beltavex.kidmode.activity.parent.content;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.R;
import com.beltavex.kidmode.BeltavexAsyncTask;
import com.beltavex.kidmode.activity.parent.BaseActivity;
import com.beltavex.kidmode.database.BeltavexDatabase;
import com.beltavex.kidmode.database.tables.GamesTable;
import com.beltavex.kidmode.database.tables.NotificationHistoryTable;
import com.beltavex.kidmode.database.tables.ParentOptOutTable;
import com.beltavex.kidmode.dialog.AppScaffoldingDialog;
import com.beltavex.kidmode.gateway.RESTGateway;
import com.beltavex.kidmode.i18n.I18nTextView;
import com.beltavex.kidmode.model.content.AllowedApp;
import com.beltavex.kidmode.model.content.InstalledApp;
import com.beltavex.kidmode.model.content.Kid;
import com.beltavex.kidmode.model.content.NativeApp;
import com.beltavex.kidmode.model.helper.NativeAppHelper;
import com.beltavex.kidmode.view.AppViewFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class NativeAppsBaseActivity extends BaseActivity
{
    protected static final String SAVE_INSTANCE_APPS = "SAVE_INSTANCE_APPS";

    protected Kid mKid;
    protected ListView mListView;
    protected AppViewAdapter<InstalledApp> mAdapter;
    protected NativeCheckListener mCheckListener;
    protected NativeAppHelper mHelper;
    /**
     * Holds the apps currently ticked, so its size is the number shown in the count text; being a
     * set, ticking an app already in it does not raise the count.
     */
    protected Set<NativeApp> mApprovedCount;
    protected long totalStart;
    protected long reviewStart;
    protected long promotedStart;
    protected long totalEnd;
    protected long reviewEnd;
    protected long promotedEnd;
    /**
     * Apps that were approved before this screen opened; getNewlyApprovedApps and getOptOutApps
     * compare the current choice against it.
     */
    protected ArrayList<InstalledApp> mSaveInstanceApps;
    protected Set<InstalledApp> mPreviouslyApprovedApps;
    protected AppViewFactory mViewFactory;

    @Override
    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);

        mKid = getIntent().getParcelableExtra("EXTRA_KID");
        mHelper = new NativeAppHelper(this);
        mApprovedCount = new HashSet<NativeApp>();
        setContentView(R.layout.pd_native_apps);

        mCheckListener = new NativeCheckListener();
        mViewFactory = new AppViewFactory(this, null, mCheckListener);
        mListView = (ListView) findViewById(R.id.kid_native_app_list);
        mPreviouslyApprovedApps = new HashSet<InstalledApp>();

        View headerView = createHeaderView();
        if (headerView != null)
            mListView.addHeaderView(headerView);

        mAdapter = createAppViewAdapter();
        mListView.setAdapter(mAdapter);

        findViewById(R.id.kid_native_apps_cancel).setOnClickListener(new CancelListener());
        findViewById(R.id.kid_native_apps_save).setOnClickListener(new SaveListener());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mAdapter != null)
        {
            mAdapter.destroy();
            mAdapter = null;
        }
    }

    protected AppViewAdapter<InstalledApp> createAppViewAdapter()
    {
        return new AppViewAdapter<InstalledApp>(this, mViewFactory);
    }

    /**
     * Subclasses that return a view must include the kid_native_apps_count view, since
     * updateInstalledAppCount finds it inside the list.
     */
    protected View createHeaderView()
    {
        return null;
    }

    /**
     * The preference is cleared before the dialog shows, so the scaffolding appears only while the
     * preference is set and not again on later visits.
     */
    protected Dialog showScaffolding()
    {
        Dialog dialog = null;
        if (App.instance().preferences().showAppsScaffold())
        {
            App.instance().preferences().clearAppsScaffold();
            dialog = new AppScaffoldingDialog(this).show();
        }
        return dialog;
    }

    protected void updateInstalledAppCount()
    {
        // The count view is found inside the list's view tree, so it has to come from the header
        // view a subclass adds.
        final I18nTextView count = (I18nTextView) mListView.findViewById(R.id.kid_native_apps_count);
        int approved = mApprovedCount.size();
        // Picks the singular string only for exactly one app: with 1 approved the singular text is
        // used, and with 0 or 3 the plural one.
        count.setText(approved == 1 ? R.string.kid_native_apps_count_singular : R.string.kid_native_apps_count_plural, approved);
    }

    protected void onAllLoadsComplete(List<InstalledApp> installedGames)
    {
        // The adapter gets the helper's sorted order, while the count is built from the unsorted
        // list; order does not matter to the set.
        mAdapter.setItems(mHelper.sort(installedGames));
        for (InstalledApp app : installedGames)
        {
            if (app.isApproved())
                mApprovedCount.add(app);
        }

        updateInstalledAppCount();
        dismissProgress();
        showScaffolding();
    }

    /**
     * Reads the approved flag from the adapter's items rather than from mApprovedCount, so the
     * saved list follows each item's own state.
     */
    private ArrayList<InstalledApp> getApprovedApps()
    {
        ArrayList<InstalledApp> approvedApps = new ArrayList<InstalledApp>();
        for (InstalledApp app : mAdapter.getItems())
            if (app.isApproved())
                approvedApps.add(app);

        return approvedApps;
    }

    /**
     * Leaves the list passed in as it is. With null it returns an empty list, so the caller sees
     * nothing new.
     */
    protected List<InstalledApp> getNewlyApprovedApps(List<InstalledApp> selectedApps)
    {
        // Always works on a copy, so removeAll below never alters the caller's list; for example
        // selected [A, B, C] with previously approved {B} returns [A, C].
        if (selectedApps == null)
            selectedApps = new ArrayList<InstalledApp>();
        else
            selectedApps = new ArrayList<InstalledApp>(selectedApps);

        // remove any previously approved apps
        selectedApps.removeAll(mPreviouslyApprovedApps);
        return selectedApps;
    }

    private void onNativeAppChecked(CompoundButton btn, boolean isChecked)
    {
        // The checkbox tag holds the app that row shows, so the view factory must set it when it
        // binds the row.
        NativeApp app = (NativeApp) btn.getTag();
        if (isChecked)
            mApprovedCount.add(app);
        else
            mApprovedCount.remove(app);

        updateInstalledAppCount();
        // Refreshes the rows so their views redraw against the new approval state.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The three tasks run in parallel with no ordering between them, and each reads the same
     * approvedApps list, which none of them changes.
     */
    protected void saveData()
    {
        showProgress(R.string.app_save_progress);

        // during DB save we want to get a list of things that were added, and a
        // list of things that were removed
        List<InstalledApp> approvedApps = getApprovedApps();
        // Computed before the tasks start, from the same snapshot of approved apps that all three
        // tasks receive.
        List<InstalledApp> optoutApps = getOptOutApps(approvedApps);

        SaveAppTask saveTask = new SaveAppTask();
        saveTask.executeInParallel(approvedApps);

        SaveOptOutApps optoutTask = new SaveOptOutApps();
        optoutTask.executeInParallel(optoutApps, approvedApps);

        new SendApprovedAndOptoutAppsEvent().executeInParallel(approvedApps, optoutApps);
    }

    /**
     * Calculates which apps need to be opted out: the previously approved apps
     * that are no longer approved.
     *
     * @param approvedApps
     *            current selected apps
     * @return apps that need to be opted out
     */
    protected List<InstalledApp> getOptOutApps(List<InstalledApp> approvedApps)
    {
        // Copies the set into a list, so removing the approved apps leaves mPreviouslyApprovedApps
        // as it was; previously {A, B} with approved [B, C] gives [A].
        List<InstalledApp> previousSaveApps = new ArrayList<InstalledApp>();
        previousSaveApps.addAll(mPreviouslyApprovedApps);

        // keep only the apps that are no longer approved
        previousSaveApps.removeAll(approvedApps);

        return previousSaveApps;
    }

    /**
     * Only SaveAppTask calls this, so the screen closes once the games table is written and the
     * server report is done or has failed.
     */
    protected void onAppsSaved()
    {
        dismissProgress();
        finish();
    }

    protected class SendApprovedAndOptoutAppsEvent
        extends BeltavexAsyncTask<List<InstalledApp>, Void, Boolean>
    {
        /**
         * These fields are set when the task is built on the calling thread, so the kid id is read
         * before the background work begins.
         */
        protected NotificationHistoryTable mTable = mApplication.getDatabase().getNotificationHistoryTable();
        protected Map<String, String> mFlurryParam = new HashMap<String, String>(1);
        protected int mKidId = mKid.getId();
        public SendApprovedAndOptoutAppsEvent()
        {
        }

        @Override
        protected Boolean doInBackground(List<InstalledApp>... params)
        {
            // Expects approved apps first and opted-out apps second; any other number of lists
            // skips all the work.
            if (params.length == 2)
            {
                flurryManualAddApps(params[0]);
                flurryAutoAddRemoveApps(params[1]);
                // History is cleared only after both checks, because each check asks the same
                // table whether a package is already recorded for the kid.
                mTable.removeNotificationHistoryByKidId(mKidId);
            }
            return null;
        }

        protected void flurryAutoAddRemoveApps(List<InstalledApp> apps)
        {
            boolean exist;
            // The map is shared by both methods and cleared first, and every match uses the key
            // "package", so the event carries only the last matching package.
            mFlurryParam.clear();
            for (InstalledApp app : apps)
            {
                exist = mTable.exist(mKidId, app.getPackage());
                if (exist)
                    mFlurryParam.put("package", app.getPackage());
            }

            if (!mFlurryParam.isEmpty())
                mApplication.flurry().event("apps_autoadd_remove", mFlurryParam);
        }

        /**
         * Reports approved apps that have no notification history entry for the kid, that is, ones
         * the parent added by hand.
         */
        protected void flurryManualAddApps(List<InstalledApp> approvedApps)
        {
            boolean exist;
            mFlurryParam.clear();
            for (InstalledApp app : approvedApps)
            {
                exist = mTable.exist(mKidId, app.getPackage());
                if (!exist)
                    mFlurryParam.put("package", app.getPackage());
            }

            if (!mFlurryParam.isEmpty())
                mApplication.flurry().event("apps_manual_add", mFlurryParam);
        }
    }

    protected class ViewMoreListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            RecommendedAppsActivity.launch(NativeAppsBaseActivity.this, mKid);
        }
    }

    /**
     * Save apps to disk
     */
    protected class SaveAppTask extends BeltavexAsyncTask<List<InstalledApp>, Void, Void>
    {
        @Override
        protected Void doInBackground(List<InstalledApp>... params)
        {
            // With no list passed, an empty list is used, so the kid's native games are removed
            // and none are added back.
            List<InstalledApp> games = params.length > 0 ? params[0] : new ArrayList<InstalledApp>();
            App beltavexApp = App.instance();

            BeltavexDatabase database = beltavexApp.getDatabase();
            GamesTable gamesTable = database.getGamesTable();
            // Deletes all of the kid's native games and inserts the current list, replacing the
            // saved selection rather than merging with it.
            gamesTable.removeNativeGamesForKid(mKid.getId());
            gamesTable.addNativeGames(mKid.getId(), games);

            // report newly approved apps to the server
            List<InstalledApp> newlySaved = getNewlyApprovedApps(games);
            if (newlySaved.size() > 0)
            {
                RESTGateway gateway = beltavexApp.getRESTGateway();
                try
                {
                    // Any exception is caught so onPostExecute still runs and the screen closes
                    // even when the report fails.
                    gateway.appsApproved(mKid, newlySaved);
                }
                catch (Exception e)
                {
                    // failures to report are ignored
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            onAppsSaved();
        }
    }

    /**
     * Opts out apps from auto-whitelisting
     */
    protected class SaveOptOutApps extends BeltavexAsyncTask<List<InstalledApp>, Void, Void>
    {

        @Override
        protected Void doInBackground(List<InstalledApp>... installedLists)
        {
            BeltavexDatabase database = mApplication.getDatabase();
            ParentOptOutTable optoutTable = database.getParentOptOutTable();
            int kidId = mKid.getId();

            // handle new optout apps
            List<AllowedApp> optoutApps = new ArrayList<AllowedApp>();
            // The first list holds apps to opt out and the second the approved apps; both must be
            // passed, since the second index is read.
            if (!installedLists[0].isEmpty())
            {
                for (InstalledApp installedGame : installedLists[0])
                    optoutApps.add(new AllowedApp(kidId, installedGame.getName(), installedGame.getPackage()));

                // replace these apps' opt-out rows, keeping the kid's earlier opt-outs
                optoutTable.delete(optoutApps);
                // Deleting before inserting keeps a single row per opted-out app, even if a row
                // for it already existed.
                optoutTable.insert(optoutApps);
            }

            // handle removal of previously selected optouts
            if (!installedLists[1].isEmpty())
            {
                // The same list is cleared and reused to hold the approved apps, whose opt-out
                // rows are removed so approving an app lifts its opt-out.
                optoutApps.clear();
                for (InstalledApp installedGames : installedLists[1])
                    optoutApps.add(new AllowedApp(kidId, installedGames.getName(), installedGames.getPackage()));

                optoutTable.delete(optoutApps);
            }

            return null;
        }

    }

    protected class NativeCheckListener implements CompoundButton.OnCheckedChangeListener
    {
        @Override
        public void onCheckedChanged(CompoundButton btn, boolean isChecked)
        {
            onNativeAppChecked(btn, isChecked);
        }
    }

    protected class CancelListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            finish();
        }
    }

    protected class SaveListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            saveData();
        }
    }
}
