package com.beltavex.kidmode.broker;

import android.database.Cursor;

/**
 * Listener that keeps its own cancelled state and never forces a server read. Listeners of cursor
 * results may override onSuccess(Cursor) instead of onSuccess(Object).
 */
public abstract class BaseDataListener<T> implements DataListener<T> {

    protected boolean mCancelled;

    @Override
    public void onSuccess(Object result) {
        // Every result is cast to Cursor, so a listener for any other result type must override
        // onSuccess(Object).
        onSuccess((Cursor) result);
    }

    public void onSuccess(Cursor cursor) {
    }

    @Override
    public boolean force() {
        return false;
    }

    @Override
    public boolean cancelled() {
        return mCancelled;
    }

    @Override
    public void cancel() {
        mCancelled = true;
    }

}
