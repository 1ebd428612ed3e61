package com.beltavex.kidmode.youtube;

import com.beltavex.kidmode.R;

import java.lang.ref.WeakReference;

/**
 * JavaScript bridge; holds the activity weakly so the WebView does not keep it alive, and drops
 * calls once it is gone.
 */
public class YouTubePlayerListener {
    
    private WeakReference<YouTubeVideoActivity> mActivityReference;
    
    public YouTubePlayerListener(YouTubeVideoActivity activity) {
        mActivityReference = new WeakReference<YouTubeVideoActivity>(activity);
    }
    
    public YouTubeVideoActivity getYouTubeVideoActivity() {
        return mActivityReference.get();
    }
    
    /**
     * <pre>
     * Playback complete MUST call from threads outside of the UI thread
     * </pre>
     */
    public void onPlaybackComplete() {
        YouTubeVideoActivity activity = getYouTubeVideoActivity();
        if (activity != null) {
            activity.onYouTubeCompleteFromThread();
        }
    }
    
    /**
     * <pre>
     * Playback Error MUST call from threads outside of the UI thread
     * Error codes:
     *   100 -- The video requested was not found.
     *   
     *   101, 150 -- The video may not be played in embedded players.
     *   
     *   anything else -- generic error message.
     * </pre>
     */
    public void onPlaybackError(String errorCode) {
        YouTubeVideoActivity activity = getYouTubeVideoActivity();
        if (activity != null) {
            int txtId = R.string.video_error_message;
            // Codes arrive as strings from the page, so they are compared as strings.
            if ("100".equals(errorCode)) {
                txtId = R.string.video_not_found;
            } else if ("101".equals(errorCode) || "150".equals(errorCode)) {
                txtId = R.string.video_no_embed;
            }
            activity.onYouTubeErrorFromThread(txtId);
        }
    }
    
}
