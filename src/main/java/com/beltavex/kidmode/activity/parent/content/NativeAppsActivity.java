/*
 * Lists a kid's installed apps for a parent, with suggested and promoted apps in a header. Each
 * resume requires child lock support and an enabled lock and otherwise launches ChildLockActivity.
 * The first resume with the lock starts a chain: promoted apps from the broker when enabled, then
 * AppTask loads installed and suggested apps off the UI thread, the header list is filled,
 * installed apps are sent for review, and onAllLoadsComplete receives the result. A non-null
 * mListener marks the chain as started, so later resumes skip reloading; onDestroy cancels both
 * listeners. Adapter items saved across recreation carry approval states back into the reload.
 */
package com.beltavex.kidmode.activity.parent.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.R;
import com.beltavex.kidmode.BeltavexAsyncTask;
import com.beltavex.kidmode.broker.BaseDataListener;
import com.beltavex.kidmode.broker.DataBroker;
import com.beltavex.kidmode.database.tables.SuggestedAppTable;
import com.beltavex.kidmode.gateway.exception.GatewayException;
import com.beltavex.kidmode.i18n.I18nTextView;
import com.beltavex.kidmode.model.content.InstalledApp;
import com.beltavex.kidmode.model.content.Kid;
import com.beltavex.kidmode.model.content.NativeApp;
import com.beltavex.kidmode.model.content.SuggestedApp;
import com.beltavex.kidmode.model.helper.NativeAppHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** 
 * Shows suggested and reviewed Apps for the current Kid.   It will also
 * display promoted apps if those are enabled.
 *
 */
public class NativeAppsActivity extends NativeAppsBaseActivity
{
    /**
     * Set once per load chain, and its presence tells onResume that loading has already begun.
     */
    protected AppListener mListener;
    protected ReviewListener mReviewListener;
    
    public static void launch(Activity activity, Kid kid)
    {
        Intent it = new Intent().setClass(activity, NativeAppsActivity.class);
        it.putExtra("EXTRA_KID", kid);
        activity.startActivity(it);
    }

    public static void launchForResult(Activity activity, Kid kid)
    {
        Intent it = new Intent().setClass(activity, NativeAppsActivity.class);
        it.putExtra("EXTRA_KID", kid);
        // Starts the list for a result with request code 26.
        activity.startActivityForResult(it, 26);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        
        mApplication.flurry().event("pd_apps");

        // Loading happens only when the device supports child lock and the preference enables it;
        // otherwise the parent is sent to the lock screen on every resume.
        if (mApplication.deviceInfo().supportsChildLock() && mApplication.preferences().childLockEnabled())
        {
            // Without this guard every return to the screen would restart both network loads.
            if (mListener == null)
            {
                loadPromotedAppsAndReviews();
            }
        }
        else
        {
            // Opens the child lock screen for a result with request code 3.
            ChildLockActivity.launchForResult(this, 3);
        }
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (mListener != null) mListener.cancel();
        if (mReviewListener != null) mReviewListener.cancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Handles only request code 19, closing this screen while the child lock preference stays
        // disabled.
        if ((requestCode == 19) &&
                !mApplication.preferences().childLockEnabled())
        {
            finish();
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Copies the adapter's current items into a new list so their approval states can be
        // restored after recreation; onRestoreInstanceState runs before onResume, so the copy is
        // back in mSaveInstanceApps before AppTask is built.
        mSaveInstanceApps = new ArrayList<InstalledApp>();
        mSaveInstanceApps.addAll(mAdapter.getItems());
        outState.putParcelableArrayList("SAVE_INSTANCE_APPS", mSaveInstanceApps);
    }
    
    protected void onRestoreInstanceState(Bundle savedInstance)
    {
        if (savedInstance != null)
        {
            mSaveInstanceApps = savedInstance.getParcelableArrayList("SAVE_INSTANCE_APPS");
        }
    }

    /**
     * Inflates the list header with the kid's name in the title and summary; the might-like text
     * and the view-more click handler are set only when promoted apps are enabled.
     */
    protected View createHeaderView()
    {
        View view = getLayoutInflater().inflate(R.layout.pd_native_apps_list_header, null);
        
        substituteKidName(view, R.string.kid_native_apps_header, R.id.kid_native_apps_header);
        substituteKidName(view, R.string.kid_native_apps_summary, R.id.kid_native_apps_summary);

        if (App.instance().market().promotedAppsEnabled())
        {
            substituteKidName(view, R.string.kid_native_apps_might_like, R.id.kid_native_apps_might_like);
            I18nTextView viewMore = (I18nTextView)view.findViewById(R.id.chevron_title);
            viewMore.setText(R.string.kid_native_apps_view_more);
            view.findViewById(R.id.kid_native_apps_view_more).setOnClickListener(new ViewMoreListener());
        }

        return view;
    }

    /**
     * Sets the given format string resource with the kid's name as its argument.
     */
    private void substituteKidName(View view, int strId, int viewId) {
        I18nTextView summary = (I18nTextView)view.findViewById(viewId);
        summary.setText(strId, mKid.getName());
    }
    
    /**
     * Shows progress and creates both listeners before any request, because the broker calls back
     * into them and their presence blocks reloads.
     */
    private void loadPromotedAppsAndReviews()
    {
        showProgress(R.string.app_progress);
        mListener = new AppListener();
        mReviewListener = new ReviewListener();
        
        DataBroker broker = mApplication.getDataBroker();
    
        // The total and promoted timings start from the same timestamp.
        totalStart = promotedStart = System.currentTimeMillis();
        if (App.instance().market().promotedAppsEnabled())
        { 
            broker.getPromotedApps(mListener, mKid);
        }
        else
        {
            // With promotions disabled the chain continues at once on this thread, with no broker
            // request.
            onPromotedAppsLoaded();
        }
    }
    
    /** Data Listener Callbacks **/
    
    protected void onPromotedAppsLoaded()
    {
        // AppTask receives mSaveInstanceApps as it stands at this moment, so restored approval
        // states reach the background load.
        promotedEnd = System.currentTimeMillis();
        (new AppTask(mHelper, mSaveInstanceApps)).execute();
    }
    
    /**
     * Called from onPostExecute on the UI thread; fills the promoted header and then requests
     * reviews for the installed apps, timing that request.
     */
    protected void onAppTaskComplete(AppListTuple tuple)
    {
        updatePromotedApps(tuple.mPromotedApps);
        
        DataBroker broker = App.instance().getDataBroker();
        reviewStart = System.currentTimeMillis();
        broker.appReview(mReviewListener, tuple.mInstalledApps);
    }
    
    /**
     * Records the end times, works out the promoted, review and total durations, then passes the
     * reviewed apps on.
     */
    protected void onAppReviewsLoaded(List<InstalledApp> apps)
    {
        totalEnd = reviewEnd = System.currentTimeMillis();
        

        long promotedTime = promotedEnd - promotedStart;
        long reviewTime = reviewEnd - reviewStart;
        long totalTime = totalEnd - totalStart;

        String what = "Promoted Time: " + promotedTime;
        
        what = "Review Time  : " + reviewTime;
        
        what = "Total Time   : " + totalTime;
        
        onAllLoadsComplete(apps);
    }
    
    // update the visibility of promoted apps based on 
    // whether the payload is empty or not.
    protected void updatePromotedApps(List<SuggestedApp> promos)
    {
        // An empty promo list hides the might-like text, the view-more row and the list; a
        // non-empty one shows all three.
        int vis = (promos.size() == 0) ? View.GONE : View.VISIBLE;
        
        mListView.findViewById(R.id.kid_native_apps_might_like).setVisibility(vis);
        mListView.findViewById(R.id.kid_native_apps_view_more).setVisibility(vis);
        
        ViewGroup list = (ViewGroup)mListView.findViewById(R.id.kid_native_apps_recommended_list);
        
        list.setVisibility(vis);
        // The list is cleared first, so a repeated call replaces the rows instead of adding to
        // them.
        list.removeAllViews();
        
        for (SuggestedApp app : promos)
        {
            View view = mViewFactory.bindView(null, app);
            list.addView(view);
            
            // Inflating with attachToRoot true adds a separator straight into the list after every
            // app, the last one included.
            getLayoutInflater().inflate(R.layout.g_separator, list, true);
        }
    }
    
    /**
     * Carries both lists from the background task to the UI thread. Field initializers run before
     * the constructor body, so mPromotedApps exists when addAll is called, and both lists are
     * fresh copies of the inputs.
     */
    protected static class AppListTuple
    {
        public AppListTuple(List<SuggestedApp> promo, List<InstalledApp> installed)
        {
            mPromotedApps.addAll(promo);

            mInstalledApps = new ArrayList<InstalledApp>();
            mInstalledApps.addAll(installed);
        }
        public final List<SuggestedApp> mPromotedApps = new ArrayList<SuggestedApp>();
        public final List<InstalledApp> mInstalledApps;
    }
    
    /**
     * Captures the helper and the saved list when constructed, so later changes to the activity's
     * fields do not reach a running task.
     */
    protected class AppTask extends BeltavexAsyncTask<Void, Void, AppListTuple>
    {
        private NativeAppHelper mHelper;
        private List<InstalledApp> mSaveInstanceApps;
        
        public AppTask(NativeAppHelper helper, List<InstalledApp> saveInstanceApps)
        {
            mHelper = helper;
            mSaveInstanceApps = saveInstanceApps;
        }
        
        @Override
        protected AppListTuple doInBackground(Void... params)
        {
            // load local installed apps
            List<InstalledApp> installedApps = mHelper.getInstalledAndApprovedApps(mKid.getId());
    
            // also fill in the local previously approved list.
            for (InstalledApp app : installedApps)
            {
                // Approved installed apps are also recorded in the inherited
                // mPreviouslyApprovedApps list, and this happens on the background thread.
                if (app.isApproved())
                {
                    mPreviouslyApprovedApps.add(app);    
                }
            }
            
            // do this if the activity state is being restored (orientation change)
            if ((mSaveInstanceApps != null) && (!mSaveInstanceApps.isEmpty())) 
            {
                // fill in the installed list with approved status of the restored
                mHelper.restoreApprovedApps(installedApps, mSaveInstanceApps);
            }
            
            // load suggest apps
            SuggestedAppTable table = App.instance().getDatabase().getSuggestedAppTable();
            // Suggested apps for this kid are read from the local table and sorted by
            // NativeApp.NameComparator before being handed back.
            List<SuggestedApp> suggested = table.findByPromotedOrRecommended(mKid.getId());
            Collections.sort(suggested, new NativeApp.NameComparator());
            
            return new AppListTuple(suggested, installedApps);
        }

        @Override
        protected void onPostExecute(AppListTuple result)
        {
            onAppTaskComplete(result);
        }
    }
    
    /**
     * The promoted-app payload itself is ignored on success; success only moves the chain forward,
     * and failure goes to onServiceFailed.
     */
    protected class AppListener extends BaseDataListener<List<SuggestedApp>>
    {
        @Override
        public void onSuccess(Object object)
        {
            onPromotedAppsLoaded();
        }

        @Override
        public void onFailure(GatewayException e)
        {
            onServiceFailed(e);
        }  
    }
    
    protected class ReviewListener extends BaseDataListener<List<? extends NativeApp>>
    {
        @Override
        public void onSuccess(Object object)
        {
            // The result is cast without a check to List<InstalledApp>, the element type of the
            // list that onAppTaskComplete passed to appReview.
            onAppReviewsLoaded((List<InstalledApp>)object);
        }

        @Override
        public void onFailure(GatewayException e)
        {
            onServiceFailed(e);
        }        
    }
}
