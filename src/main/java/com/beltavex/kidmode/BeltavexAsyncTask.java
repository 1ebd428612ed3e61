package com.beltavex.kidmode;

import android.os.AsyncTask;

/**
 * AsyncTask that can run beside other tasks instead of waiting behind them.
 */
public abstract class BeltavexAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeInParallel(Params... params) {
        return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}
