package com.beltavex.kidmode;

import android.os.AsyncTask;
import android.os.Build;

/**
 * AsyncTask that can run beside other tasks instead of waiting behind them.
 */
public abstract class BeltavexAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeInParallel(Params... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From Honeycomb on, execute() runs tasks one after another; this pool lets them
            // overlap.
            return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
        }
        // Before Honeycomb, execute already runs tasks side by side.
        return execute(params);
    }
}
