package com.beltavex.kidmode;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.beltavex.kidmode.model.gateway.Token;
import com.beltavex.kidmode.model.gateway.User;

/**
 * The session with the server: the hosts, the account's token and user, and whether this is the
 * app's first run. The async flags write in the background instead of right away.
 */
public class SessionHandler {

    /**
     * These hosts are used until setHosts() stores others.
     */
    private static final String DEFAULT_HOST = "www.app-host.example";
    private static final String DEFAULT_VIDSYNC_HOST = "vidbalancer.app-host.example";

    private static final String KEY_FIRST_RUN = "FIRST_RUN";
    private static final String KEY_HOST = "HOST";
    private static final String KEY_VIDSYNC_HOST = "VIDSYNC_HOST";
    private static final String KEY_TOKEN = "TOKEN";
    private static final String KEY_EMAIL = "EMAIL";
    private static final String KEY_PREMIUM = "PREMIUM";
    private static final String KEY_CHILD_LOCK_LAST_SESSION = "CHILD_LOCK_LAST_SESSION";

    private final SharedPreferences mPrefs;
    private final boolean mFirstRun;

    /**
     * The first run lasts as long as the first process of the app.
     */
    public SessionHandler(Context context) {
        mPrefs = context.getSharedPreferences("session", Context.MODE_PRIVATE);
        // Only the presence of the key matters. The stored false value is never read.
        mFirstRun = !mPrefs.contains(KEY_FIRST_RUN);
        if (mFirstRun) {
            // Committed at once (async false), so later runs never count as first, even if this
            // process dies soon after.
            save(mPrefs.edit().putBoolean(KEY_FIRST_RUN, false), false);
        }
    }

    public boolean isFirstRun() {
        return mFirstRun;
    }

    public String getHost() {
        return mPrefs.getString(KEY_HOST, DEFAULT_HOST);
    }

    public String getVidsyncHost() {
        return mPrefs.getString(KEY_VIDSYNC_HOST, DEFAULT_VIDSYNC_HOST);
    }

    public void setHosts(String appHost, String vidsyncHost, boolean async) {
        save(mPrefs.edit().putString(KEY_HOST, appHost).putString(KEY_VIDSYNC_HOST, vidsyncHost), async);
    }

    public boolean hasToken() {
        // True only while the key exists; logout() removes it.
        return mPrefs.contains(KEY_TOKEN);
    }

    public Token getToken() {
        // Null without a stored token, so callers must check.
        return hasToken() ? new Token(mPrefs.getString(KEY_TOKEN, null)) : null;
    }

    public void setToken(Token token, boolean async) {
        // Only the token's secret is stored; token must not be null.
        save(mPrefs.edit().putString(KEY_TOKEN, token.getSecret()), async);
    }

    /**
     * Never null: without a stored account it is one without an email, not premium.
     */
    public User getUser() {
        User user = new User();
        user.setEmail(mPrefs.getString(KEY_EMAIL, null));
        user.setPremium(mPrefs.getBoolean(KEY_PREMIUM, false));
        return user;
    }

    public void setUser(User user) {
        // Always committed, so the account is on disk when this returns.
        save(mPrefs.edit().putString(KEY_EMAIL, user.getEmail()).putBoolean(KEY_PREMIUM, user.isPremium()), false);
    }

    /**
     * Forgets the token and the account; the hosts stay.
     */
    public void logout(boolean async) {
        // After this, hasToken() is false and getUser() returns an account with no email, not
        // premium.
        save(mPrefs.edit().remove(KEY_TOKEN).remove(KEY_EMAIL).remove(KEY_PREMIUM), async);
    }

    public void setChildLockLastSession(boolean locked) {
        save(mPrefs.edit().putBoolean(KEY_CHILD_LOCK_LAST_SESSION, locked), false);
    }

    public String urlFor(String relativeUrl, boolean withToken) {
        return urlFor(getHost(), relativeUrl, withToken);
    }

    /**
     * For example host "h", "/api/kids" and a token "t" give http://h/api/kids?token=t; the token
     * is only added when asked for and one exists.
     */
    public String urlFor(String host, String relativeUrl, boolean withToken) {
        // relativeUrl must start with "/", since it is joined straight onto the host.
        String url = "http://" + host + relativeUrl;
        if (withToken && hasToken()) {
            // Uri.encode keeps characters such as & or = in the secret from splitting the query. A
            // relativeUrl "/a?p=2" gives "/a?p=2&token=...".
            url += (relativeUrl.contains("?") ? "&" : "?") + "token=" + Uri.encode(getToken().getSecret());
        }
        return url;
    }

    /**
     * Here true means apply() and false means commit(), the opposite sense of the flag in
     * Preferences.save().
     */
    private void save(SharedPreferences.Editor editor, boolean async) {
        if (async) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
}
