/*
 * Indexes a single file with the system media scanner. scan() opens a connection, the connected
 * callback asks for the file built into this instance to be scanned, and the completion callback
 * closes the connection.
 */
package com.beltavex.kidmode.service;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient
{
    protected final String mFilename;
    protected final Context mContext;

    protected MediaScannerConnection mConnection;

    public MediaScanner(Context context, String filename)
    {
        mFilename = filename;
        mContext = context;
    }

    public void scan()
    {
        mConnection = new MediaScannerConnection(mContext, this);
        mConnection.connect();
    }

    @Override
    public void onMediaScannerConnected()
    {
        // A null MIME type lets the scanner infer the type from the file extension.
        mConnection.scanFile(mFilename, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri)
    {
        mConnection.disconnect();
    }
}
