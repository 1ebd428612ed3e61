package com.beltavex.kidmode.activity.parent;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.beltavex.kidmode.activity.BeltavexActivity;
import com.beltavex.kidmode.database.BeltavexDatabase;
import com.beltavex.kidmode.gateway.exception.AuthFailedException;
import com.beltavex.kidmode.gateway.exception.GatewayException;
import com.beltavex.kidmode.i18n.I18nToast;

/**
 * Base of the parent screens: the database, a progress dialog while the server works, and the
 * handling of failed server calls.
 */
public class BaseActivity extends BeltavexActivity {

    protected BeltavexDatabase mDatabase;
    protected ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDatabase = mApplication.getDatabase();
    }

    protected void showProgress(int resId) {
        // Any earlier dialog is dismissed first, so at most one shows and none is left orphaned.
        dismissProgress();
        // Indeterminate: a spinner with no progress value.
        mProgress = ProgressDialog.show(this, null, getString(resId), true);
    }

    protected void dismissProgress() {
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
    }

    /**
     * Stops the progress and shows what went wrong.
     */
    protected void onServiceFailed(GatewayException e) {
        dismissProgress();
        I18nToast.makeSafeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * The server refused the session's token, so the session is logged out.
     */
    protected void authFailed(AuthFailedException e) {
        // logout(false) commits, so the token is gone before the message shows.
        mSessionHandler.logout(false);
        onServiceFailed(e);
    }
}
