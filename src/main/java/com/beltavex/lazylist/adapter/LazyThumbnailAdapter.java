/*
 * Shows the device's external media-store images as a grid of square thumbnails, newest first by
 * date added. create runs the query, chooses an image source by platform level and wraps it in an
 * ImageLoader, then passes cursor, loader and stub resource id to LazyCursorAdapter. The query
 * fetches only the image id, so getImageUrl builds each row's content URI from column 0, and the
 * loader hands that URI to the source.
 */
package com.beltavex.lazylist.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.beltavex.lazylist.ImageLoader;
import com.beltavex.lazylist.source.DonutContentProviderSource;
import com.beltavex.lazylist.source.EclairContentProviderSource;
import com.beltavex.lazylist.source.ImageSource;

/**
 * Thumbnails of the device's images, newest first, each row's URL being the image's content URI.
 */
public class LazyThumbnailAdapter extends LazyCursorAdapter {

    public static LazyThumbnailAdapter create(Context context, int stubResourceId) {
        // The projection holds only _ID, which is why getImageUrl can read the id as column 0.
        Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID }, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // Declared final so the anonymous loader below can capture it.
        final ImageSource source = Build.VERSION.SDK_INT >= 5
                ? new EclairContentProviderSource(context) : new DonutContentProviderSource(context);
        // Thumbnails are many, so each view keeps its own and none stay in memory.
        ImageLoader loader = new ImageLoader(false) {
            @Override
            protected Bitmap loadImage(String url, int size) {
                // The requested size is ignored; the source alone decides how the image is scaled.
                return source.loadImage(url);
            }
        };
        return new LazyThumbnailAdapter(context, c, loader, stubResourceId);
    }

    private LazyThumbnailAdapter(Context context, Cursor c, ImageLoader loader, int stubResourceId) {
        super(context, c, loader, stubResourceId);
    }

    @Override
    protected View createView(Context ctx, ViewGroup group) {
        ImageView view = new ImageView(ctx);
        // 96 dp in pixels, truncated by the cast: density 1.5 gives a 144x144 cell.
        int size = (int) (96 * ctx.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new GridView.LayoutParams(size, size));
        // CENTER_CROP fills the whole square and crops the longer side instead of letterboxing.
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return view;
    }

    /**
     * Left empty because a row shows nothing but its image.
     */
    @Override
    protected void bindData(View view, Cursor c) {
    }

    @Override
    protected ImageView getImageView(View v) {
        // The cast holds because createView makes every row view a bare ImageView.
        return (ImageView) v;
    }

    @Override
    public String getImageUrl(Cursor c) {
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getString(0)).toString();
    }

}
