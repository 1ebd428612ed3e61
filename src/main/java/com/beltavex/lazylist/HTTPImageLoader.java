/*
 * Implements loadImage by keeping a disk copy of each image. The first request for a URL downloads
 * it into the external image-cache folder, in a file named by url.hashCode(). Later requests
 * decode that file without using the network, and ImageUtils scales the decoded image to the size
 * asked for. When a download fails, the partial file is removed, the optional ErrorHandler is
 * told, and null is returned.
 */
package com.beltavex.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.beltavex.lazylist.util.ExternalStorage;
import com.beltavex.lazylist.util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads images over HTTP into the external image cache, named by the URL's hash, and decodes
 * them from there.
 */
public class HTTPImageLoader extends ImageLoader {

    /**
     * Told of each image that could not be downloaded.
     */
    public interface ErrorHandler {
        void onImageLoadError(String url, Exception e);
    }

    private final Context mContext;
    private final ErrorHandler mErrorHandler;

    public HTTPImageLoader(Context context) {
        this(context, null);
    }

    public HTTPImageLoader(Context context, ErrorHandler errorHandler) {
        this(context, true, errorHandler);
    }

    /**
     * @param useMemCache False leaves each bitmap to the view it is shown in.
     * @param errorHandler May be null.
     */
    public HTTPImageLoader(Context context, boolean useMemCache, ErrorHandler errorHandler) {
        super(useMemCache);
        mContext = context;
        mErrorHandler = errorHandler;
    }

    @Override
    protected Bitmap loadImage(String url, int size) {
        File folder = ExternalStorage.findExternalFileFolder(mContext, ExternalStorage.IMAGE_CACHE);
        File file = new File(folder, String.valueOf(url.hashCode()));
        try {
            if (!file.exists()) {
                download(url, file);
            }
        } catch (IOException e) {
            // A file that exists is never downloaded again, so a partial file left here would be
            // decoded as if it were cached.
            file.delete();
            if (mErrorHandler != null) {
                mErrorHandler.onImageLoadError(url, e);
            }
            return null;
        }
        return ImageUtils.loadScaledFullImage(mContext, Uri.fromFile(file), size);
    }

    private void download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // getInputStream throws an IOException on an HTTP error status, before the file is
            // opened.
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                // Copies 8 KB at a time until read returns -1 at the end of the stream.
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

}
