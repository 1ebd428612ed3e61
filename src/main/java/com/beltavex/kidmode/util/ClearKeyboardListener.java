package com.beltavex.kidmode.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard when the view it is set on is touched, and lets the touch go on.
 */
public class ClearKeyboardListener implements View.OnTouchListener {

    private final InputMethodManager mInputManager;

    public ClearKeyboardListener(InputMethodManager inputManager) {
        mInputManager = inputManager;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Flag 0 hides the keyboard even when the user opened it explicitly.
        mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        // Returning false leaves the touch unconsumed, so the view's own handling still runs.
        return false;
    }
}
