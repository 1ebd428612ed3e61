/*
 * Screen where the parent picks a PIN on a keypad; the chosen code goes back to the caller as the
 * result code, and any other outcome returns RESULT_OK.
 */
package com.beltavex.kidmode.activity.parent.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.beltavex.kidmode.R;
import com.beltavex.kidmode.activity.kid.exit.action.ExitBaseAction;
import com.beltavex.kidmode.activity.kid.exit.action.SetPinCodeAction;
import com.beltavex.kidmode.activity.parent.BaseActivity;

public class PinLockActivity extends BaseActivity
{
    public static void launchForResult(Activity activity)
    {
        Intent intent = new Intent().setClass(activity, PinLockActivity.class);
        activity.startActivityForResult(intent, 24);
    }

    protected SetPinCodeAction mKeypad;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pd_pin_lock);
        setupInterface(savedInstanceState);
        // Set before any input, so leaving the screen without choosing a code also reports
        // RESULT_OK.
        setResult(Activity.RESULT_OK);
    }

    private void setupInterface(Bundle icicle)
    {
        mKeypad = new SetPinCodeAction();
        mKeypad.initializeUI(this, R.string.parent_dashboard_child_lock_exit_pin_code_choose);
        // Restores what was typed before the activity was recreated; the bundle is null on a first
        // start.
        mKeypad.restoreState(icicle);
        mKeypad.setExitActionListener(new ApprovedListener());
    }

    protected void savePinCode()
    {
        // The code itself is passed as the result code, so the caller reads it from resultCode
        // rather than from an Intent.
        setResult(mKeypad.getCode());
        finish();
    }

    protected void cancel()
    {
        setResult(Activity.RESULT_OK);
        finish();
    }

    private class ApprovedListener implements ExitBaseAction.ExitActionListener
    {
        @Override
        public void onApproved()
        {
            savePinCode();
        }

        @Override
        public void onUncertain()
        {
        }

        @Override
        public void onNotApproved()
        {
            cancel();
        }

        @Override
        public void onStartApproval()
        {
        }
    }

}
