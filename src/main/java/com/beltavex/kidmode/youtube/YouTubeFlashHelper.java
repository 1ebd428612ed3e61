/*
 * Static helpers that take a WebView through one player session. setupVideoView configures the
 * settings, installs a YouTubeWebViewClient and exposes a YouTubePlayerListener to page scripts as
 * viewerActivity. startVideo then loads a server page sized to the view, and cleanUp detaches the
 * client and that same interface. Call setupVideoView before startVideo so the client and
 * interface are in place when the page loads.
 */
package com.beltavex.kidmode.youtube;

import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.SessionHandler;

public class YouTubeFlashHelper {
    
    private static StringBuilder sBuilder = new StringBuilder();
    public static void setupVideoView(YouTubeVideoActivity activity, WebView webView) {
        if (activity != null && webView != null) {
            WebSettings setting = webView.getSettings();
            // JavaScript has to stay on for page scripts to reach the viewerActivity interface
            // registered at the end of this method.
            setting.setJavaScriptEnabled(true);
            setting.setPluginState(WebSettings.PluginState.ON);
            
            /* don't allow file access */
            setting.setAllowFileAccess(false);
            
            /* allow network access */
            setting.setBlockNetworkImage(false);
            setting.setBlockNetworkLoads(false);
            
            /* Lower memory settings */
            setting.setLoadsImagesAutomatically(false);
            setting.setDatabaseEnabled(false);
            setting.setDomStorageEnabled(false);
            setting.setLightTouchEnabled(false);
            setting.setLoadWithOverviewMode(false);
            setting.setNeedInitialFocus(false);
            setting.setSupportMultipleWindows(false);
            setting.setSupportZoom(false);
            setting.setBuiltInZoomControls(false);
            
            // attach our controlling WebViewClient 
            WebViewClient webViewClient = new YouTubeWebViewClient();
            webView.setWebViewClient(webViewClient);
            
            // RPC interface
            webView.addJavascriptInterface(new YouTubePlayerListener(activity), "viewerActivity");
        }
    }
    
    public static void startVideo(final App app, final WebView webView, final String ytId) {
        if (app != null && webView != null) {
            // Posting runs loadContent later on the UI thread through the view's message queue, so
            // the width and height are read after this call returns rather than during it; a view
            // not yet laid out reports 0 for both.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    loadContent(app, webView, ytId);
                }
            });
        }
    }
    
    /**
     * Example: ytId abc on a 640 by 360 view builds /api/html/youtube/abc/default/640/360, which
     * urlFor turns into the address to load. A null ytId is appended as the text null. The static
     * builder is reset with setLength(0) and reused on each call.
     */
    protected static void loadContent(App app, WebView webView, String ytId) {
        // path: /api/html/youtube/<id>/default/<width>/<height>
        SessionHandler sessionHandler = app.getSessionHandler();
        sBuilder.setLength(0);
        sBuilder.append("/api/html/youtube");
        sBuilder.append("/");
        sBuilder.append(ytId);
        sBuilder.append("/");
        sBuilder.append("default");
        sBuilder.append("/");
        sBuilder.append(Integer.toString(webView.getWidth()));
        sBuilder.append("/");
        sBuilder.append(Integer.toString(webView.getHeight()));
        String url = sessionHandler.urlFor(sBuilder.toString(), true);
        webView.loadUrl(url);
    }
    
    public static void cleanUp(WebView webView) {
        if (webView != null) {
            webView.setWebViewClient(null);
            // removeJavascriptInterface exists only from Honeycomb on, so older versions rebind
            // the viewerActivity name to null instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.removeJavascriptInterface("viewerActivity");
            } else {
                webView.addJavascriptInterface(null, "viewerActivity");
            }
            webView.loadUrl("");
        }
    }
}
