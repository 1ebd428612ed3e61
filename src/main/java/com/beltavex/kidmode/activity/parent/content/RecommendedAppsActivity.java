/*
 * Shows a kid's recommended apps in a list under a header naming the kid. Data is requested once
 * from the data broker on the first resume, and AppListener passes the result to onAppsLoaded,
 * which sorts and shows it or hands failures to onServiceFailed. onDestroy cancels the listener
 * and releases the adapter.
 */
package com.beltavex.kidmode.activity.parent.content;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.beltavex.kidmode.R;
import com.beltavex.kidmode.activity.parent.BaseActivity;
import com.beltavex.kidmode.broker.BaseDataListener;
import com.beltavex.kidmode.broker.DataBroker;
import com.beltavex.kidmode.gateway.exception.GatewayException;
import com.beltavex.kidmode.i18n.I18nTextView;
import com.beltavex.kidmode.model.content.Kid;
import com.beltavex.kidmode.model.content.NativeApp;
import com.beltavex.kidmode.model.content.SuggestedApp;

import java.util.Collections;
import java.util.List;

/**
 * Shows the apps recommended for a kid
 */
public class RecommendedAppsActivity extends BaseActivity
{
    public static void launch(Context context, Kid kid)
    {
        Intent intent = new Intent().setClass(context, RecommendedAppsActivity.class);
        intent.putExtra("EXTRA_KID", kid);
        context.startActivity(intent);
    }

    protected Kid mKid;
    protected AppViewAdapter<SuggestedApp> mAdapter;
    protected BaseDataListener<List<SuggestedApp>> mListener;
    protected ListView mListView;

    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.pd_native_apps_rcmd);

        // No view factory is passed, unlike the native apps screen, so these rows have no check
        // listener.
        mAdapter = new AppViewAdapter<SuggestedApp>(this, null);
        // Read before createHeaderView, which puts the kid's name into the header text.
        mKid = getIntent().getParcelableExtra("EXTRA_KID");
        mListView = (ListView) findViewById(android.R.id.list);
        // The header is added before setAdapter, as ListView requires on older platform releases.
        createHeaderView();
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The listener stays set after the first request, so later resumes do not reload or show
        // the progress dialog again.
        if (mListener == null)
        {
            showProgress(R.string.app_progress);
            mListener = new AppListener();
            DataBroker broker = mApplication.getDataBroker();
            broker.appRecommendations(mListener, mKid, true);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancelling stops the listener delivering results to this activity after it is destroyed.
        if (mListener != null)
            mListener.cancel();

        if (mAdapter != null)
            mAdapter.destroy();
    }

    protected void createHeaderView()
    {
        View header = getLayoutInflater().inflate(R.layout.pd_native_apps_rcmd_list_header, null);
        I18nTextView headerText = (I18nTextView) header.findViewById(R.id.kid_native_apps_rcmd_header);
        headerText.setSafeText(getResources().getString(R.string.kid_native_apps_rcmd_header, mKid.getName()));
        I18nTextView summary = (I18nTextView) header.findViewById(R.id.kid_native_apps_rcmd_summary);
        summary.setSafeText(getResources().getString(R.string.kid_native_apps_rcmd_summary, mKid.getName()));
        mListView.addHeaderView(header);
    }

    protected void onAppsLoaded(List<SuggestedApp> apps)
    {
        // Sorts the list it was given in place with the review comparator before the adapter
        // receives it.
        Collections.sort(apps, new NativeApp.ReviewComparator());
        dismissProgress();
        mAdapter.setItems(apps);
    }

    protected class AppListener extends BaseDataListener<List<SuggestedApp>>
    {
        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(Object object)
        {
            // The broker result arrives as a plain Object and is cast to the list type this
            // listener was registered for.
            onAppsLoaded((List<SuggestedApp>) object);
        }

        @Override
        public void onFailure(GatewayException ex)
        {
            onServiceFailed(ex);
        }
    }
}
