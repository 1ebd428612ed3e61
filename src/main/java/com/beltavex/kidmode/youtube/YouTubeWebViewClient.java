/*
 * Locks a WebView to its player page. Key events are kept from the page and link navigation is
 * refused. Pages with certificate errors are cancelled, and load errors are logged and reported to
 * the hosting activity.
 */
package com.beltavex.kidmode.youtube;

import android.net.http.SslError;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beltavex.kidmode.R;

public class YouTubeWebViewClient extends WebViewClient {
    
    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        // keep key events away from the page
        return true;
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        // do nothing
    }
    
    /**
     * Returning true tells the WebView that the host handled the URL, and since nothing loads it,
     * the current page stays.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // block navigation away from the player page
        return true;
    }
    
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The WebView must be created with a YouTubeVideoActivity as its context, or this cast
        // throws ClassCastException.
        final YouTubeVideoActivity activity = (YouTubeVideoActivity) view.getContext();
        final String msg = String.format("Video failed to load, error ID %d, %s", errorCode, failingUrl);
        Log.e(YouTubeWebViewClient.class.getSimpleName(), msg);
        activity.onYouTubeError(R.string.video_error_message);
    }
    
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // reject pages with invalid certificates
        handler.cancel();
    }
    
}
