package com.beltavex.kidmode.util;

import android.util.Log;

import com.beltavex.kidmode.App;

/**
 * Debug log that only builds and writes its message in debug builds.
 */
public class ZLog {

    public static void d(String tag, String msg, Object... values) {
        if (App.instance().isDebug()) {
            // The builder sits inside the check so release builds skip it. Values are appended
            // without separators: d("t", "count=", 3) logs "count=3".
            StringBuilder sb = new StringBuilder(msg);
            for (Object value : values) {
                sb.append(value);
            }
            Log.d(tag, sb.toString());
        }
    }
}
