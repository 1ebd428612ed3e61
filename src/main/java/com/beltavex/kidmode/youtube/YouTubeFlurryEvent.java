/*
 * Builds string maps of playback details and sends them as named events through app.flurry(). Each
 * method does nothing when app is null, and reportYouTubeSuccess also skips a null or blank link
 * ID.
 */
package com.beltavex.kidmode.youtube;

import android.media.MediaPlayer;

import com.beltavex.kidmode.App;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports video playback errors and successful YouTube completions to Flurry.
 */
public class YouTubeFlurryEvent {
    
    public static void reportVideoError(App app, MediaPlayer mp, int what, int extra, String linkId) {
        if (app != null) {
            Map<String, String> arguments = new HashMap<String, String>();
            arguments.put("link_id", linkId);
            arguments.put("err_what", Integer.toString(what));
            arguments.put("err_extra", Integer.toString(extra));
            // The player's current position in milliseconds records how far the video got before
            // the error.
            arguments.put("mp_pos", Integer.toString(mp.getCurrentPosition()));
            
            app.flurry().event("video_error", arguments);
        }
    }
    
    public static void reportYouTubeError(App app, Exception e, String linkId) {
        if (app != null) {
            Map<String, String> arguments = new HashMap<String, String>();
            arguments.put("link_id", linkId);
            // Only the exception's simple class name and localized message are sent, not its stack
            // trace.
            arguments.put("exception", e.getClass().getSimpleName());
            arguments.put("msg", e.getLocalizedMessage());
            app.flurry().event("video_youtube_error", arguments);
        }
    }
    
    public static void reportYouTubeSuccess(App app, String linkId) {
        // trim() makes a link ID made only of spaces count as blank.
        if (app != null && linkId != null && !linkId.trim().equals("")) {
            Map<String, String> arguments = new HashMap<String, String>();
            arguments.put("link_id", linkId);
            app.flurry().event("video_youtube_complete_success", arguments);
        }
    }
    
}
