/*
 * Wraps the Flurry analytics agent behind event-name and parameter-key constants and a few guarded
 * calls: session start and end, event logging and error logging. Each call first checks
 * App.instance().isDebug() and, in a debug build, does nothing and returns false. Otherwise it
 * forwards to FlurryAgent and returns true. Events share a per-instance default parameter map,
 * which gains the MD5 hash of the session token the first time a token is present and is merged
 * into each event's parameters. The one- and three-argument event overloads all funnel into
 * event(String, Map).
 */
package com.beltavex.kidmode.util;

import android.content.Context;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.beltavex.kidmode.App;
import com.beltavex.kidmode.SessionHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * State lives in each instance rather than in statics, so two Flurry objects each build and keep
 * their own default id entry.
 */
public class Flurry {

    /**
     * Event names for the exit, home-screen and settings flows; any of them can be passed as the
     * event argument of event().
     */
    public final static String DISPLAY_EXIT             = "exit_displayed";
    public final static String EXIT_APP                 = "exit_confirmed";
    public final static String ABORT_EXIT               = "exit_returned";
    public final static String ENTRY_POINT              = "entry_point";
    public final static String LOCATION                 = "location";
    public final static String DECLINE_HOME             = "home_decline_block";
    public final static String OTHER_HOME               = "home_warn_other";
    public final static String HOME_LEARN_MORE          = "home_learn_more";
    public final static String DISPLAY_SETTINGS         = "settings_displayed";
    public final static String ACCESS_SETTINGS          = "settings_enter";
    public final static String DECLINE_SETTINGS         = "settings_declined";

    public final static String INTRO                    = "intro_displayed";
    public final static String COMPLETE_INTRO_VIDEO     = "intro_complete_video";
    public final static String SKIP_INTRO_VIDEO         = "intro_skip_video";
    public final static String PLAY_VIDEO               = "playground_play_video";
    public final static String PLAY_VIDEO_HQ            = "playground_play_video_flash";
    public final static String PLAY_GAME                = "playground_play_game";

    public final static String EXIT_PIN_CODE            = "exit_pin_code";
    public final static String EXIT_DRAW_Z              = "exit_draw_z";
    public final static String EXIT_BIRTH_YEAR          = "exit_birth_year";

    public final static String PD                       = "pd";
    public final static String PD_APPS                  = "pd_apps";
    public final static String PLAYGROUND               = "playground";
    public final static String PACKAGE                  = "package";

    // ********************************************
    //
    //             Application Events
    //
    // ********************************************

    // Landing Pages Events
    public final static String FIRST_RUN                    = "intro_first_run";
    public final static String PARENT_TIP                   = "parent_tip";
    public final static String PLAY_INTRO_VIDEO             = "intro_play_video";
    public final static String PLAY_INTRO_FLASH_VIDEO       = "intro_play_flash";

    // Login & Create Account Events
    public final static String DISPLAY_LOGIN                = "login_displayed";
    public final static String DISPLAY_CREATE_ACCOUNT       = "account_create_displayed";
    public final static String SUBMIT_LOGIN                 = "login_submit";
    public final static String CREATE_ACCOUNT               = "account_create_submit";
    public final static String CREATE_ACCOUNT_SUCCESS       = "account_create_success";
    public final static String FACEBOOK_START               = "facebook_start";
    public final static String FACEBOOK_ERROR               = "facebook_error";
    public final static String FACEBOOK_SUCCESS             = "facebook_success";

    // Kid Events
    public final static String DISPLAY_LIST_KID             = "kid_list_displayed";
    public final static String DISPLAY_CREATE_KID           = "kid_create_displayed";
    public final static String ADD_FIRST_KID                = "kid_add_first";
    public final static String ADD_NEXT_KID                 = "kid_add_next";
    public final static String UPDATE_KID                   = "kid_update";
    public final static String DELETE_KID                   = "kid_delete";

    public final static String TAKE_KID_PHOTO               =  "kid_take_photo";
    public final static String DISPLAY_EDIT_KID             =  "kid_edit_displayed";
    public final static String PHOTO_SUCCESS                =  "kid_photo_success";
    public final static String PHOTO_FAIL                   =  "kid_photo_failure";

    // Chooser Events
    public final static String DISPLAY_CHOOSER              = "chooser_displayed";
    public final static String DISPLAY_HOME                 = "home_display_block";
    public final static String BLOCK_HOME                   = "home_accept_block";
    public final static String DECLINE_HOME_WARN            = "home_decline_block_warn";

    // Playground Events
    public final static String DISPLAY_PLAYGROUND           = "playground_displayed";
    public final static String LAUNCHER_BLOCK_ENABLED       = "launcher_block_enabled";
    public final static String LAUNCHER_PD_ICON             = "launcher_pd_icon";

    public final static String PLAYGROUND_GAMES             = "playground_games_tab";
    public final static String PLAYGROUND_ART               = "playground_art_tab";
    public final static String PLAYGROUND_BOOKS             = "playground_books_tab";
    public final static String PLAYGROUND_FAVORITES         = "playground_favorites_tab";
    public final static String PLAYGROUND_MAIL              = "playground_mail_tab";


    // Specific Playground Events
    public final static String LAUNCHER_CONNECTION_3G       = "launcher_connection_3G";
    public final static String LAUNCHER_CONNECTION_WIFI     = "launcher_connection_wifi";

    // ART Events
    public static final String ART_GALLERY_SELECTED         = "art_gallery_selected";
    public static final String ART_DRAWING_SAVED            = "art_drawing_saved";

    // Mail Events
    public final static String MAIL_NEW_MESSAGE             = "mail_new_message";
    public final static String MAIL_VIEW_MESSAGE            = "mail_view_message";
    public final static String MAIL_NEXT_MESSAGE            = "mail_next_message";
    public final static String MAIL_PREVIOUS_MESSAGE        = "mail_previous_message";
    public final static String MAIL_REPLY_MESSAGE           = "mail_reply_message";
    public final static String MAIL_RECORD_MESSAGE          = "mail_record_message";
    public final static String MAIL_STOP_RECORD_MESSAGE     = "mail_stop_recording";
    public final static String MAIL_SEND_MESSAGE            = "mail_send_message";
    public final static String MAIL_DISCARD_MESSAGE         = "mail_discard_message";
    public final static String MAIL_ABANDON_MESSAGE         = "mail_abandon_message";

    // App Events
    public final static String APPS_ENTRY                   = "apps_entry";
    public final static String APPS_ENTRY_EDIT              = "apps_entry_edit";
    public final static String APPS_MANUAL_ADD              = "apps_manual_add";
    public final static String APPS_NOTIFS_OFF              = "apps_notifs_off";
    public final static String APPS_AUTOADD_OFF             = "apps_autoadd_off";
    public final static String APPS_AUTOADD_REMOVE          = "apps_autoadd_remove";
    public final static String APPS_REVIEW                  = "apps_review";
    public final static String APP_INSTALL_INTENT           = "app_install_intent";
    public final static String APP_LIST                     = "app_list";
    public final static String APP_REVIEW                   = "app_review";

    // First Run Funnel Events
    public final static String FRE_WELCOME                  = "fre_welcome";
    public final static String FRE_SIGN_IN                  = "fre_sign_in";
    public final static String FRE_APPS_INTRO               = "fre_apps_intro";
    public final static String FRE_APPS_EDIT                = "fre_apps_edit";
    public final static String FRE_APPS_ADDED               = "fre_apps_added";
    public final static String FRE_APPS_EDIT_AGAIN          = "fre_apps_edit_again";
    public final static String FRE_ACCOUNT_NEW              = "fre_account_new";
    public final static String FRE_ACCOUNT_START            = "fre_account_start";
    public final static String FRE_LOCK_TUTORIAL            = "fre_lock_tutorial";
    public final static String FRE_LOCK_INTENT              = "fre_lock_intent";
    public final static String FRE_LOCK_ATTEMPT             = "fre_lock_attempt";
    public final static String FRE_LOCK_SUCCESS             = "fre_lock_success";

    // Story Book Events
    public final static String STORYBOOK_SELECTED           = "storybook_selected";
    public final static String STORYBOOK_PAGE_NEXT          = "storybook_page_next";
    public final static String STORYBOOK_PAGE_PREVIOUS      = "storybook_page_previous";
    public final static String STORYBOOK_END                = "storybook_end";

    // Book Events
    public final static String BOOK_PURCHASE_REQUESTED              = "book_purchase_requested";
    public final static String BOOK_RECORD_LAUNCHED                 = "book_record_launched";
    public final static String BOOK_PURCHASE_DISPLAYED              = "book_purchase_displayed";
    public final static String BOOK_PURCHASE_WANTS_TO_RECORD        = "book_purchase_wants_to_record";
    public final static String BOOK_PURCHASE_UPGRADE                = "book_purchase_upgrade";
    public final static String BOOK_PURCHASE_BILLING_NOT_SUPPORTED  = "book_purchase_billing_not_supported";
    public final static String BOOK_RECORD_START                    = "book_record_start";
    public final static String BOOK_PAGE_RECORD_START               = "book_page_record_start";
    public final static String BOOK_RECORD_ABORT                    = "book_record_abort";
    public final static String BOOK_RECORD_COMPLETE                 = "book_record_complete";
    public final static String BOOK_UPLOAD_BAD_READING              = "book_upload_bad_reading";

    // Upsell Events
    public final static String BILLING_DISPLAYED                    = "billing_displayed";
    public final static String BLOCK_SITES_UPGRADE_DISPLAYED        = "block_sites_upgrade_displayed";
    public final static String BLOCK_SHOWS_UPGRADE_DISPLAYED        = "block_shows_upgrade_displayed";
    public final static String FILTER_VIOLENCE_UPGRADE_DISPLAYED    = "filter_violence_upgrade_displayed";
    public final static String PROMOTE_SUBJECTS_UPGRADE_DISPLAYED   = "promote_subjects_upgrade_displayed";

    public final static String BLOCK_SITES_UPGRADE_OK               = "block_sites_upgrade_ok";
    public final static String BLOCK_SHOWS_UPGRADE_OK               = "block_shows_upgrade_ok";
    public final static String FILTER_VIOLENCE_UPGRADE_OK           = "filter_violence_upgrade_ok";
    public final static String PROMOTE_SUBJECTS_UPGRADE_OK          = "promote_subjects_upgrade_ok";

    public final static String BLOCK_SITES_UPGRADE_CANCEL           = "block_sites_upgrade_cancel";
    public final static String BLOCK_SHOWS_UPGRADE_CANCEL           = "block_shows_upgrade_cancel";
    public final static String FILTER_VIOLENCE_UPGRADE_CANCEL       = "filter_violence_upgrade_cancel";
    public final static String PROMOTE_SUBJECTS_UPGRADE_CANCEL      = "promote_subjects_upgrade_cancel";

    public final static String BLOCK_SITES_DISPLAYED                = "block_sites_displayed";
    public final static String FILTER_VIOLENCE_DISPLAYED            = "filter_violence_displayed";
    public final static String PROMOTE_SUBJECTS_DISPLAYED           = "promote_subjects_displayed";
    public final static String BLOCK_SHOWS_DISPLAYED                = "block_shows_displayed";

    public final static String BLOCK_SITES_SAVED                    = "block_sites_saved";
    public final static String FILTER_VIOLENCE_SAVED                = "filter_violence_saved";
    public final static String PROMOTE_SUBJECTS_SAVED               = "promote_subjects_saved";
    public final static String BLOCK_SHOWS_SAVED                    = "block_shows_saved";

    /**
     * Keys for the extra maps given to event(); none of them equals ARGUMENT_ID, so the default id
     * entry never overwrites them.
     */
    public final static String PARAM_BOOK_ID          = "book_id";
    public final static String PARAM_FROM_WHERE       = "from_where";
    public final static String PARAM_PAGE_NUMBER      = "page_number";
    public final static String PARAM_LOCK_ATTEMPT_COUNT = "attempt_count";
    public final static String PARAM_APPS_PULLED      = "apps_pulled";
    public final static String PARAM_APPS_ADDED       = "apps_added";
    public final static String PARAM_MULTIPLE         = "multiple";

    public final static String PARAM_NO_EMAIL         = "no_email";
    public final static String PARAM_EXISTING         = "existing";

    // Book From Where Options
    public final static String FROM_BOOK_LIST = "book_list";
    public final static String FROM_DEFAULT_READING = "default_reading";


    // *** Exceptions ***

    public final static String UNCAUGHT_ANDROID_EXCEPTION = "uncaught_android_exception";
    public final static String YOUTUBE_COMPLETE_SUCCESS   = "video_youtube_complete_success";
    public final static String YOUTUBE_ERROR              = "video_youtube_error";
    public final static String INSTALL_FLASH              = "flash_installed";

    public final static String IMAGELOADER_ERROR       = "imageloader_error";
    public final static String VIDEO_ERROR             = "video_error";

    // Debug Exceptions
    public final static String DEBUG_SCREEN_LOCKED      = "debug_screen_locked";
    public final static String DEBUG_KID_NULL           = "debug_kid_null";


    /**
     * Key under which the hashed session token is stored in mParams and attached to every event
     * sent once a token has been seen.
     */
    public static final String ARGUMENT_ID = "id";
    /**
     * Key passed to FlurryAgent.onStartSession on each non-debug session start.
     */
    public static final String API_KEY = "YOUR_FLURRY_API_KEY";

    /**
     * Default parameters for every event from this instance; it starts empty and only ever gains
     * the ARGUMENT_ID entry, so events sent before a token exists carry no id.
     */
    protected Map<String, String> mParams = new HashMap<String, String>();

    /**
     * Opens a Flurry session for the given context unless the app is a debug build; the return
     * value tells callers whether the agent was actually called or the start was skipped.
     */
    public boolean startSession(Context context) {
        boolean started = false;
        if (!App.instance().isDebug()) {
            // Flurry's own uncaught-exception capture is switched off, and this is set before
            // onStartSession so it is already in place when the session begins.
            FlurryAgent.setCaptureUncaughtExceptions(false);
            FlurryAgent.onStartSession(context, API_KEY);
            started = true;
        }
        return started;
    }

    /**
     * Mirrors startSession with the same debug check, so a session is ended only in builds where
     * one could have been started, keeping the two calls paired.
     */
    public boolean endSession(Context context) {
        boolean ended = false;
        if (!App.instance().isDebug()) {
            FlurryAgent.onEndSession(context);
            ended = true;
        }
        return ended;
    }

    /**
     * Sends one event only when all three guards pass: not a debug build, a non-empty name
     * (TextUtils.isEmpty rejects null too) and an existing SessionHandler. If any guard fails, it
     * returns false without touching FlurryAgent.
     */
    public boolean event(String event, Map<String, String> params) {
        boolean result = false;
        // Read before the guard so the null check can sit in the same condition as the others; a
        // null handler means nothing is sent.
        SessionHandler session = App.instance().getSessionHandler();

        if (!App.instance().isDebug() && !TextUtils.isEmpty(event) && session != null) {
            // Putting data in key value fashion
            if (session.hasToken() && !mParams.containsKey(ARGUMENT_ID)) {
                mParams.put(ARGUMENT_ID, session.getToken().getMD5Hash());
            }
            // Without extra params only the default parameters are sent
            Map<String, String> toSend = mParams;
            if (params != null) {
                // Default parameters take precedence over the given ones
                toSend = params;
                toSend.putAll(mParams);
            }
            FlurryAgent.onEvent(event, toSend);
            // True only reports that onEvent was called after every guard passed.
            result = true;
        }
        return result;
    }

    // Simple event with no extra params
    public boolean event(String event) {
        return event(event, null);
    }

    // Event with arguments
    public boolean event(String event, String key, String value) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        return event(event, params);
    }

    // Tracks an error occurrence
    public boolean error(String errorName, String msg, String rawErrorData) {
        boolean result = false;
        if (!App.instance().isDebug() && !TextUtils.isEmpty(errorName)) {
            FlurryAgent.onError(errorName, msg, rawErrorData);
            result = true;
        }
        return result;
    }
}
