/*
 * Intro screen of the native-apps setup. Continue asks the data broker for the kids, and the
 * returned cursor feeds a KidSelectionDialog whose listener is this activity. The chosen kid goes
 * on to NativeAppsActivity. The listener and the current dialog are the state these steps share,
 * and onDestroy releases both.
 */
package com.beltavex.kidmode.activity.signup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beltavex.kidmode.R;
import com.beltavex.kidmode.activity.BeltavexActivity;
import com.beltavex.kidmode.activity.parent.content.NativeAppsActivity;
import com.beltavex.kidmode.broker.BaseDataListener;
import com.beltavex.kidmode.dialog.KidSelectionDialog;
import com.beltavex.kidmode.gateway.exception.GatewayException;
import com.beltavex.kidmode.model.content.Kid;

/**
 * The native-apps intro. Continue asks which kid, then opens that kid's apps for a result with
 * request code 26, and this screen closes when they return.
 */
public class IntroNativeAppsActivity extends BeltavexActivity implements KidSelectionDialog.KidSelectionDialogListener {

    protected KidListener mKidListener;
    /**
     * Null until the first kid list arrives, and replaced on each later one.
     */
    protected KidSelectionDialog mDialog;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent().setClass(activity, IntroNativeAppsActivity.class));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pd_text);
        mApplication.flurry().event("fre_apps_intro");
        ((TextView) findViewById(R.id.text_title)).setText(R.string.parent_dashboard_apps_title);
        ((TextView) findViewById(R.id.text_body)).setText(R.string.intro_native_apps_text);
        mKidListener = new KidListener();
        Button b = (Button) findViewById(R.id.text_button);
        b.setText(R.string.kid_continue);
        b.setVisibility(View.VISIBLE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap queues its own request, and each result replaces any dialog already
                // shown.
                mApplication.getDataBroker().getKids(mKidListener);
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked, so leaving the apps screen with Back also closes the
        // intro. Other request codes are ignored.
        if (requestCode == 26) {
            finish();
        }
    }
    
    @Override
    protected void onDestroy() {
        // Cancelling keeps a kid list that arrives after destruction from building a dialog on a
        // dead activity.
        mKidListener.cancel();
        if (mDialog != null) {
            mDialog.destroy();
        }
        super.onDestroy();
    }
    
    @Override
    public void onKidSelected(Kid kid) {
        // Nothing else happens here. The intro stays underneath until onActivityResult sees its
        // request code.
        NativeAppsActivity.launchForResult(this, kid);
    }
    
    @Override
    public void onDialogCancel(DialogInterface cancel) {
        // stay on the intro
    }
    
    private class KidListener extends BaseDataListener<Cursor> {
        @Override
        public void onSuccess(Cursor cursor) {
            // Destroying the old dialog first means a second Continue tap leaves one dialog, not
            // two stacked.
            if (mDialog != null) {
                mDialog.destroy();
            }
            mDialog = new KidSelectionDialog(IntroNativeAppsActivity.this, IntroNativeAppsActivity.this, cursor);
            mDialog.show();
        }
        
        @Override
        public void onFailure(GatewayException exception) {
        }
    }
}
