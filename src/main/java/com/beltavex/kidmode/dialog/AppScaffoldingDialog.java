/*
 * Shows an informational alert with a fixed title, an inflated content layout and one OK button
 * that closes it.
 */
package com.beltavex.kidmode.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.beltavex.kidmode.R;

public class AppScaffoldingDialog {
    

    protected Context mContext;
    
    public AppScaffoldingDialog(Context ctx) {
        mContext = ctx;  
    }
    
    /**
     * Builds a new dialog on every call and returns the shown instance so the caller can dismiss
     * it; mContext must be able to host a dialog, such as an activity.
     */
    public AlertDialog show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.kid_native_apps_scaffold_title);
        builder.setPositiveButton(R.string.ok, new AppScaffoldingDialog.OK());
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the builder attaches the view itself.
        View content = inflater.inflate(R.layout.pd_native_apps_scaffold, null);
        builder.setView(content);
        AlertDialog dialog = builder.show();
        return dialog;
    }
    
    
    
    private class OK implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
    
}
