/*
 * Loads a thumbnail for a content URI string by asking MediaStore for a micro thumbnail by numeric
 * id, then falling back to ImageUtils scaled thumbnail and full-image loads.
 */
package com.beltavex.lazylist.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.beltavex.lazylist.util.ImageUtils;

/**
 * Used for data of type Content://
 */
public class EclairContentProviderSource extends ContentProviderSource implements ImageSource {
    public EclairContentProviderSource(Context context) {
        super(context);
    }

    @Override
    protected Bitmap loadThumbnailImage(String fileName) {
        Bitmap bitmap;

        // The id is the text after the last '/', so ".../images/media/42" yields 42; a non-numeric
        // tail makes parseInt throw NumberFormatException.
        int originalImageId =
                Integer.parseInt(fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length()));

        bitmap = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(),
                originalImageId, MediaStore.Images.Thumbnails.MICRO_KIND, null);

        // Each fallback runs only when the step before it returned null.
        if (bitmap == null) {
            Uri uri = Uri.parse(fileName);

            bitmap = ImageUtils.loadScaledThumbnailImage(mContext, uri, 96);

            if (bitmap == null) {
                bitmap = ImageUtils.loadScaledFullImage(mContext, uri, 96);
            }
        }

        return bitmap;
    }

}
