package com.beltavex.kidmode.util;

import android.content.Intent;

import com.beltavex.kidmode.App;

/**
 * Leaves the app: the child lock is turned off, Home goes back to the device's own launcher and
 * the caller is told so it can close its screen.
 */
public class ExitHelper {

    public interface ExitCompleteListener {
        public void onExitComplete();
    }

    public static void exit(ExitCompleteListener listener) {
        App app = App.instance();
        // This must come before removeHomeReplacement, which keeps the alias while the preference
        // is on.
        app.preferences().enableChildLock(false);
        app.getSessionHandler().setChildLockLastSession(false);
        app.childLock().removeHomeReplacement(app);
        // NEW_TASK is required to start an activity from the application context.
        app.startActivity(ChildLock.homeIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        listener.onExitComplete();
    }

    /**
     * Logs the account out and clears its data before leaving.
     */
    public static void logout(ExitCompleteListener listener) {
        App app = App.instance();
        app.getSessionHandler().logout(false);
        // Runs after logout so that exit works on an account that is already cleared.
        app.cleanDb(false);
        exit(listener);
    }
}
