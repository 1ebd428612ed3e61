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
        mApplication = App.instance();
        mSessionHandler = mApplication.getSessionHandler();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mApplication.flurry().startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mApplication.flurry().endSession(this);
    }
}
