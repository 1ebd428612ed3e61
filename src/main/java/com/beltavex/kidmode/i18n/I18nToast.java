package com.beltavex.kidmode.i18n;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts of the app's strings, with format arguments.
 */
public class I18nToast {

    public static Toast makeText(Context context, int resId, int duration, Object[] args) {
        // The resource string is formatted with args before the toast is made.
        return Toast.makeText(context, context.getString(resId, args), duration);
    }

    /**
     * Shows the text exactly as given.
     */
    public static Toast makeSafeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
