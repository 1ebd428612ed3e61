/*
 * Serves as the ErrorHandler of an HTTPImageLoader, so each failed download reaches the app's
 * Flurry error log with its URL and exception text.
 */
package com.beltavex.kidmode.util;

import com.beltavex.kidmode.App;
import com.beltavex.lazylist.HTTPImageLoader;

/**
 * Reports images that could not be downloaded to analytics.
 */
public class ImageLoaderErrorHandler implements HTTPImageLoader.ErrorHandler {

    private final App mApp;

    public ImageLoaderErrorHandler(App app) {
        mApp = app;
    }

    @Override
    public void onImageLoadError(String url, Exception e) {
        mApp.flurry().error(Flurry.IMAGELOADER_ERROR, url, e.toString());
    }
}
