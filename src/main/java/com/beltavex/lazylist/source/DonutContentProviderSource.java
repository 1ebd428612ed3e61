/*
 * Loads a thumbnail for a content URI string by parsing it and asking ImageUtils for a scaled
 * thumbnail, falling back to a scaled full image.
 */
package com.beltavex.lazylist.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.beltavex.lazylist.util.ImageUtils;

/**
 * Used for data of type Content://
 */
public class DonutContentProviderSource extends ContentProviderSource implements ImageSource {
    public DonutContentProviderSource(Context context) {
        super(context);
    }

    @Override
    protected Bitmap loadThumbnailImage(String fileName) {
        Bitmap bitmap;
        Uri uri = Uri.parse(fileName);
        bitmap = ImageUtils.loadScaledThumbnailImage(mContext, uri, 96);
        // The full image is loaded only when no thumbnail came back, so null is returned only when
        // both loads yield null.
        if (bitmap == null) {
            bitmap = ImageUtils.loadScaledFullImage(mContext, uri, 96);
        }
        return bitmap;
    }

}
