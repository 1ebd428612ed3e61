package com.beltavex.lazylist;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Tag of an ImageView shown through an ImageLoader: the URL it was last asked to show, the view's
 * own placeholder, and whether the bitmap in it belongs to the view (and so may be recycled with it).
 */
public class ImageTag {

    private final String mId;
    private final Drawable mPlaceholder;
    /**
     * False by default, so a new tag never claims the bitmap.
     */
    private boolean mBitmapOurs;

    public ImageTag(String id, Drawable placeholder) {
        mId = id;
        mPlaceholder = placeholder;
    }

    public static ImageTag getTag(ImageView imageView) {
        Object tag = imageView.getTag();
        // Any other tag on the view counts as none.
        return tag instanceof ImageTag ? (ImageTag) tag : null;
    }

    public static String getId(ImageView imageView) {
        ImageTag tag = getTag(imageView);
        // Null when the view has no ImageTag, so showBitmap never matches it.
        return tag != null ? tag.mId : null;
    }

    /**
     * @return The drawable the view showed before its first tag, such as its layout's image.
     */
    public static Drawable getPlaceholder(ImageView imageView) {
        ImageTag tag = getTag(imageView);
        // The first tag captures the view's drawable, and later tags copy it from the old tag, so
        // the layout's image survives rebinding.
        return tag != null ? tag.mPlaceholder : imageView.getDrawable();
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
