package com.beltavex.lazylist.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.beltavex.lazylist.ImageLoader;

/**
 * Cursor adapter whose rows' images load lazily through an ImageLoader; subclasses make and fill
 * the views and name each row's image URL.
 */
public abstract class LazyCursorAdapter extends CursorAdapter {

    protected ImageLoader mImageLoader;
    protected int mStubResourceId;

    public LazyCursorAdapter(Context context, Cursor c, ImageLoader loader, int stubResourceId) {
        // With autoRequery false, the adapter does not requery on its own when content changes.
        super(context, c, false);
        mImageLoader = loader;
        mStubResourceId = stubResourceId;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return createView(context, parent);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        bindData(view, cursor);
        // The image request replaces any request still pending from the row's previous use.
        mImageLoader.displayImage(getImageUrl(cursor), getImageView(view), mStubResourceId);
    }

    /**
     * Stops the loader, frees its cached images and closes the cursor.
     */
    public void destroy() {
        mImageLoader.stopThread();
        mImageLoader.recycleMemCache();
        // changeCursor closes the old cursor, unlike swapCursor.
        changeCursor(null);
    }

    protected abstract View createView(Context ctx, ViewGroup group);

    protected abstract void bindData(View view, Cursor c);

    protected abstract ImageView getImageView(View v);

    /**
     * Read at the cursor's current row; returning null shows only the stub.
     */
    protected abstract String getImageUrl(Cursor c);

}
