/*
 * Adds a setMessage overload that formats a string resource with arguments through
 * Context.getString and returns this builder, so calls can still be chained.
 */
package com.beltavex.kidmode.i18n;

import android.app.AlertDialog;
import android.content.Context;

/**
 * AlertDialog.Builder whose message can take format arguments.
 */
public class I18nAlertDialogBuilder extends AlertDialog.Builder {

    public I18nAlertDialogBuilder(Context context) {
        super(context);
    }

    public I18nAlertDialogBuilder setMessage(int resId, Object... args) {
        setMessage(getContext().getString(resId, args));
        return this;
    }
}
