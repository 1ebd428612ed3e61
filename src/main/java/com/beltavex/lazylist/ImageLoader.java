package com.beltavex.lazylist;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Loads images on one worker thread and sets them on the main thread, on the ImageView whose tag
 * still names the URL. With the memory cache on, the cache owns the bitmaps; without it, each view
 * owns its bitmap and the ImageRecycler recycles it when the view shows another image.
 */
public abstract class ImageLoader {

    /**
     * The size in pixels asked of loadImage for queued requests.
     */
    private static final int DISPLAY_SIZE = 256;

    private final boolean mUseMemCache;
    /**
     * Guarded by its own lock, because the main thread reads it while the worker fills it.
     */
    private final HashMap<String, Bitmap> mMemCache = new HashMap<String, Bitmap>();
    private final ImageRecycler mRecycler = new ImageRecycler();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A null view marks a preload: the image is cached but shown nowhere.
     */
    private final LinkedBlockingQueue<Pair<String, ImageView>> mQueue = new LinkedBlockingQueue<Pair<String, ImageView>>();
    private Thread mThread;

    protected ImageLoader(boolean useMemCache) {
        mUseMemCache = useMemCache;
    }

    /**
     * @return The image at url, scaled down to no less than size pixels a side, or null.
     */
    protected abstract Bitmap loadImage(String url, int size);

    /**
     * Shows the stub until the image arrives; a stub id that is no resource (0 or less) shows the
     * view's own placeholder instead.
     */
    public void displayImage(String url, ImageView imageView, int stubResourceId) {
        // Lets the recycler deal with the view's old bitmap before the stub replaces it.
        mRecycler.recycleBitmap(imageView, null);
        if (stubResourceId > 0) {
            imageView.setImageResource(stubResourceId);
        } else {
            imageView.setImageDrawable(ImageTag.getPlaceholder(imageView));
        }
        displayImage(url, imageView);
    }

    /**
     * Leaves the view as it is until the image arrives.
     */
    public void displayImage(String url, ImageView imageView) {
        // The tag is set before the lookup so that showBitmap drops a pending result for the
        // view's previous URL.
        imageView.setTag(new ImageTag(url, ImageTag.getPlaceholder(imageView)));
        Bitmap bitmap = getCached(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (url != null) {
            queue(url, imageView);
        }
    }

    public void preloadImage(String url) {
        if (url != null && getCached(url) == null) {
            queue(url, null);
        }
    }

    /**
     * Loads on the calling thread, bypassing the memory cache.
     */
    public Bitmap loadImageSynchronous(String url, int size) {
        // Nothing is cached or queued, so a call that downloads must not run on the main thread.
        return loadImage(url, size);
    }

    public synchronized void stopThread() {
        if (mThread != null) {
            // A load already running still finishes, and its result may still be shown; the worker
            // then ends.
            mThread.interrupt();
            // The next queue call starts a new worker.
            mThread = null;
        }
        mQueue.clear();
    }

    public void recycleMemCache() {
        synchronized (mMemCache) {
            for (Bitmap bitmap : mMemCache.values()) {
                // Any view still showing one of these bitmaps must not be drawn again.
                bitmap.recycle();
            }
            mMemCache.clear();
        }
    }

    private Bitmap getCached(String url) {
        synchronized (mMemCache) {
            return mMemCache.get(url);
        }
    }

    /**
     * Synchronized with stopThread so that checking and starting the worker cannot interleave with
     * a stop.
     */
    private synchronized void queue(String url, ImageView imageView) {
        mQueue.add(new Pair<String, ImageView>(url, imageView));
        // The worker starts on the first request, not in the constructor.
        if (mThread == null) {
            mThread = new Thread(new Worker(), "ImageLoader");
            mThread.setDaemon(true);
            mThread.start();
        }
    }

    private void showBitmap(String url, ImageView imageView, Bitmap bitmap) {
        // The view may have been rebound to another URL while this one loaded.
        if (!url.equals(ImageTag.getId(imageView))) {
            return;
        }
        // With the cache on, the cache owns the bitmap, so the view must not recycle it.
        if (mUseMemCache) {
            imageView.setImageBitmap(bitmap);
        } else {
            // The recycler sees the view's old bitmap before it is replaced, then the view takes
            // ownership of the new one.
            mRecycler.recycleBitmap(imageView, bitmap);
            imageView.setImageBitmap(bitmap);
            mRecycler.ownBitmap(imageView);
        }
    }

    private class Worker implements Runnable {
        public void run() {
            try {
                while (!Thread.interrupted()) {
                    Pair<String, ImageView> request = mQueue.take();
                    final String url = request.first;
                    final ImageView imageView = request.second;
                    // A URL queued twice before its first load finishes is taken from the cache
                    // the second time, but only when the cache is on.
                    Bitmap cached = getCached(url);
                    final Bitmap bitmap = cached != null ? cached : loadImage(url, DISPLAY_SIZE);
                    // Only fresh loads enter the cache.
                    if (bitmap != null && cached == null && mUseMemCache) {
                        synchronized (mMemCache) {
                            mMemCache.put(url, bitmap);
                        }
                    }
                    if (bitmap != null && imageView != null) {
                        // Views are only touched on the main thread.
                        mHandler.post(new Runnable() {
                            public void run() {
                                showBitmap(url, imageView, bitmap);
                            }
                        });
                    }
                }
            } catch (InterruptedException e) {
                // stopThread
            }
        }
    }

}
