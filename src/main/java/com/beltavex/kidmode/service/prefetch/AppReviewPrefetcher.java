/*
 * Prefetches app review data: fetch builds a NativeAppHelper from the given context and hands its
 * installed-app list, with a null first argument, to the shared DataBroker's appReview call.
 */
package com.beltavex.kidmode.service.prefetch;

import android.content.Context;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.broker.DataBroker;
import com.beltavex.kidmode.model.helper.NativeAppHelper;

public class AppReviewPrefetcher implements Prefetcher {

    @Override
    public void fetch(Context context, String url) {
        DataBroker broker = App.instance().getDataBroker();
        NativeAppHelper appHelper = new NativeAppHelper(context);
        broker.appReview(null, appHelper.getInstalledApps(true));
    }

}
