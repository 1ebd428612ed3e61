package com.beltavex.kidmode.youtube;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView that takes no touch or trackball input.
 */
public class YouTubeWebView extends WebView {
    public YouTubeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YouTubeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubeWebView(Context context) {
        super(context);
    }
    
    /**
     * Returning true marks the event handled without calling super.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // consume touch events without passing them to the page
    	return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // consume trackball events without passing them to the page
        return true;
    }
}
