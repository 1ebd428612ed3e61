package com.beltavex.lazylist.source;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Images of a content provider, loaded as thumbnails of their content:// URIs.
 */
public abstract class ContentProviderSource {

    protected final Context mContext;

    public ContentProviderSource(Context context) {
        mContext = context;
    }

    /**
     * The URL is passed on as the file name, so every load returns a thumbnail.
     */
    public Bitmap loadImage(String url) {
        return loadThumbnailImage(url);
    }

    protected abstract Bitmap loadThumbnailImage(String fileName);

}
