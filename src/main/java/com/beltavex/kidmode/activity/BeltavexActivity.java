package com.beltavex.kidmode.activity;

import android.app.Activity;
import android.os.Bundle;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.SessionHandler;

/**
 * Base of the app's screens: holds the application and the session, and keeps an analytics
 * session open while the screen is visible.
 */
public class BeltavexActivity extends Activity {

    protected App mApplication;
    protected SessionHandler mSessionHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application.onCreate() runs before any activity is created, so this is not null.
        mApplication = App.instance();
        mSessionHandler = mApplication.getSessionHandler();
    }

    /**
     * False once the screen is finishing, so late replies and callbacks leave it alone.
     */
    public boolean isActive() {
        return !isFinishing();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with endSession() in onStop(): one analytics session per visible stretch.
        mApplication.flurry().startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mApplication.flurry().endSession(this);
    }
}
