package com.beltavex.kidmode.youtube;

/**
 * <pre>
 * onYouTubeComplete: call this from the UI Thread, 
 * onYouTubeCompleteFromThread: call this from any thread outside of the UI thread
 * 
 * onYouTubeError: call this from the UI Thread
 * onYouTubeErrorFromThread: call this from any thread outside of the UI Thread
 * </pre>
 */
public interface YouTubeVideoActivity {
    /**
     * Each event has a UI-thread form and a FromThread form for callers on other threads.
     */
    public void onYouTubeComplete();
    public void onYouTubeCompleteFromThread();
    public void onYouTubeError(int resId);
    public void onYouTubeErrorFromThread(int resId);
}
