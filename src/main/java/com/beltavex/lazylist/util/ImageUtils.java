package com.beltavex.lazylist.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images from content and file URIs, sampled down towards a size.
 */
public class ImageUtils {

    /**
     * @param uri A media store image URI, ending in the image id.
     * @return The media store's thumbnail of the image, scaled like loadScaledFullImage, or null
     * when it has none.
     */
    public static Bitmap loadScaledThumbnailImage(Context context, Uri uri, int size) {
        // parseId takes the image id from the URI's last path segment.
        Cursor c = MediaStore.Images.Thumbnails.queryMiniThumbnail(context.getContentResolver(),
                ContentUris.parseId(uri), MediaStore.Images.Thumbnails.MINI_KIND,
                new String[] { MediaStore.Images.Thumbnails._ID });
        if (c == null) {
            return null;
        }
        // Stays null when the image has no thumbnail row.
        Uri thumbUri = null;
        if (c.moveToFirst()) {
            thumbUri = ContentUris.withAppendedId(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, c.getLong(0));
        }
        // The cursor is closed before decoding so it is not held open during the slow part.
        c.close();
        return thumbUri != null ? loadScaledFullImage(context, thumbUri, size) : null;
    }

    /**
     * Decodes the image sampled by the largest power of two that keeps both sides at or above
     * size, so size 96 turns a 1000x800 image into 250x200.
     *
     * @return The bitmap, or null when the URI cannot be read or decoded.
     */
    public static Bitmap loadScaledFullImage(Context context, Uri uri, int size) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions and allocates no pixels.
            options.inJustDecodeBounds = true;
            decode(context, uri, options);
            int scale = 1;
            // An image with a side already below size keeps scale 1 and is decoded at full size.
            while (options.outWidth / (scale * 2) >= size && options.outHeight / (scale * 2) >= size) {
                scale *= 2;
            }
            // These are fresh options, so the bounds-only flag is off for the real decode.
            options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            return decode(context, uri, options);
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        // An unopenable URI throws FileNotFoundException, an IOException, which the caller turns
        // into null.
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            // The stream is closed even when decoding throws.
            in.close();
        }
    }

}
