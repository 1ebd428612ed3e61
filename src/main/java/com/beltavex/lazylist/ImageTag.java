package com.beltavex.lazylist;

import android.widget.ImageView;

/**
 * Tag of an ImageView shown through an ImageLoader: the URL it was last asked to show, and whether
 * the bitmap in it belongs to the view (and so may be recycled with it).
 */
public class ImageTag {

    private final String mId;
    private boolean mBitmapOurs;

    public ImageTag(String id) {
        mId = id;
    }

    public static ImageTag getTag(ImageView imageView) {
        Object tag = imageView.getTag();
        return tag instanceof ImageTag ? (ImageTag) tag : null;
    }

    public static String getId(ImageView imageView) {
        ImageTag tag = getTag(imageView);
        return tag != null ? tag.mId : null;
    }

    public void ownBitmap() {
        mBitmapOurs = true;
    }

    public void disownBitmap() {
        mBitmapOurs = false;
    }

    public boolean isBitmapOurs() {
        return mBitmapOurs;
    }

}
