package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the Flurry analytics agent (com.flurry.android.FlurryAgent), which no package
 * registry serves. It sends nothing; it keeps what it is handed so tests can read it.
 */
public final class FlurryAgent {

    public static boolean sCaptureUncaughtExceptions = true;
    public static String sApiKey;
    /** Contexts whose session is open. */
    public static final List<Context> sSessions = new ArrayList<Context>();
    public static final List<String> sEvents = new ArrayList<String>();
    /** The parameters of each event in sEvents, copied when it was sent. */
    public static final List<Map<String, String>> sEventParams = new ArrayList<Map<String, String>>();
    /** Each error as { name, message, data }. */
    public static final List<String[]> sErrors = new ArrayList<String[]>();

    /**
     * Only records the flag; unlike Flurry, this installs no handler that reports uncaught
     * exceptions.
     */
    public static void setCaptureUncaughtExceptions(boolean capture) {
        sCaptureUncaughtExceptions = capture;
    }

    public static void onStartSession(Context context, String apiKey) {
        sApiKey = apiKey;
        sSessions.add(context);
    }

    public static void onEndSession(Context context) {
        sSessions.remove(context);
    }

    public static void onEvent(String event, Map<String, String> params) {
        sEvents.add(event);
        sEventParams.add(new HashMap<String, String>(params));
    }

    public static void onError(String name, String message, String data) {
        sErrors.add(new String[] { name, message, data });
    }
}
