package com.beltavex.lazylist;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

/**
 * Recycles bitmaps only in views whose ImageTag marks the bitmap as ours, so stub images and views
 * without a tag are never recycled.
 */
public class ImageRecycler {

    public void ownBitmap(ImageView imageView) {
        ImageTag photoTag = ImageTag.getTag(imageView);
        if (photoTag != null)
            photoTag.ownBitmap();
    }

    public void disownBitmap(ImageView imageView) {
        ImageTag photoTag = ImageTag.getTag(imageView);
        if (photoTag != null)
            photoTag.disownBitmap();
    }

    /**
     * @param imageView The imageView to be checked.
     * @return True if the imageView owns the bitmap in it.
     * I.e. The bitmap is displayed in lieu of a stub image.
     */
    public boolean imageViewOwnsBitmap(ImageView imageView) {
        ImageTag photoTag = ImageTag.getTag(imageView);
        return photoTag != null ? photoTag.isBitmapOurs() : false;
    }

    public void recycleBitmap(ImageView imageView, Bitmap newBitmap) {
        // A null view, or one whose tag does not own its bitmap, is left untouched.
        if (imageView != null && imageViewOwnsBitmap(imageView)) {
            Bitmap bitmap = getImageViewBitmap(imageView);
            // Skipping the bitmap about to be displayed keeps a rebind with the same bitmap from
            // recycling what it is about to show.
            if (bitmap != null && bitmap != newBitmap) {
                if (bitmap.isRecycled()) {
                    Log.w("ImageRecycler", "WARNING: Recycling already recycled bitmap for imageView: " + ImageTag.getId(imageView));
                } else {
                    // These calls discard their results and have no effect on the view.
                    bitmap.getWidth();
                    bitmap.getHeight();
                    ImageTag.getId(imageView);
                    bitmap.recycle();
                    // Clearing the view after recycling keeps it from drawing a recycled bitmap.
                    imageView.setImageBitmap(null);
                }
            }
        }
    }

    /**
     * @param imageView Any ImageView whatsoever
     * @return The Bitmap of this ImageView if it has one, null if it has none.
     */
    protected Bitmap getImageViewBitmap(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        } else if (!(drawable instanceof BitmapDrawable)) {
            return null;
        } else {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            // An already recycled bitmap is reported as null, so recycleBitmap's already-recycled
            // branch is not reached through this method.
            return (bitmap != null && !bitmap.isRecycled()) ? bitmap : null;
        }
    }

}
