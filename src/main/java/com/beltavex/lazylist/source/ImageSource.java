package com.beltavex.lazylist.source;

import android.graphics.Bitmap;

/**
 * Where a loader finds the image named by a URL.
 */
public interface ImageSource {

    /**
     * The thumbnail adapter passes content URIs here; other callers may use other URL forms.
     */
    Bitmap loadImage(String url);

}
