/*
 * Uploads locally recorded book readings that the database marks as needing upload. For each
 * reading it checks that the snapshot image and every pending page video exist in external
 * storage. It then uploads the page videos through ServiceGateway and the snapshot through
 * RESTGateway, and marks the reading done once everything has gone up. Files are found by the MD5
 * hash of their URL, in the "video" and "image" external folders. A reading with a missing file is
 * reported and, in debug builds, deleted locally and on the server. Work runs on the IntentService
 * worker thread one launch at a time, and anything left unfinished is picked up by a later launch.
 */
package com.beltavex.kidmode.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.database.BeltavexDatabase;
import com.beltavex.kidmode.database.tables.BookReadingPageTable;
import com.beltavex.kidmode.database.tables.BookReadingTable;
import com.beltavex.kidmode.gateway.RESTGateway;
import com.beltavex.kidmode.gateway.exception.GatewayException;
import com.beltavex.kidmode.io.MD5;
import com.beltavex.kidmode.model.content.BookReading;
import com.beltavex.kidmode.model.content.BookReadingPage;
import com.beltavex.lazylist.util.ExternalStorage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

public class BookReadingUploadService extends IntentService
{
    protected ServiceGateway mServiceGateway;
    protected RESTGateway mGateway;

    /**
     * The intent carries no data because each pass rereads the database. Starting the service
     * while it is busy queues one more pass on the worker thread.
     */
    public static void launch(Context context)
    {
        Intent intent = new Intent(context, BookReadingUploadService.class);

        context.startService(intent);
    }

    public BookReadingUploadService()
    {
        super("BookReadingUploadService");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Both gateways are built once per service instance, before any intent is handled, and
        // reused for every reading.
        App app = App.instance();
        mServiceGateway = new ServiceGateway(app.getSessionHandler(), app.deviceInfo());
        mGateway = App.instance().getRESTGateway();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        File videoFileFolder = ExternalStorage.findExternalFileFolder(this, "video");
        File imageFileFolder = ExternalStorage.findExternalFileFolder(this, "image");
        BeltavexDatabase database = App.instance().getDatabase();
        BookReadingTable bookReadingTable = database.getBookReadingTable();

        BookReadingPageTable bookReadingPageTable = database.getBookReadingPageTable();

        Set<BookReading> readings = bookReadingTable.findAllNeedUploading();

        for (BookReading reading : readings)
        {
            int readingId = reading.getId();
            boolean badReading = false;
            // Holds the pages with upload status 1 whose video file exists. It is filled only when
            // the reading passes the checks below, and its size is the target that uploadCnt must
            // reach.
            ArrayList<BookReadingPage> needToUpload = new ArrayList<BookReadingPage>();

            // Status 1 on the reading means its snapshot still has to go up, so the image file
            // must be present before anything is uploaded.
            if (reading.getUploadStatus() == 1)
            {
                // check snapshot
                String snapshotHash = MD5.getHash(reading.getSnapshotUrl());
                File snapshotFile = new File(imageFileFolder, snapshotHash);
                if (!snapshotFile.exists())
                {
                    badReading = true;
                }
            }

            if (!badReading)
            {
                // check each page
                for (BookReadingPage page : bookReadingPageTable.findAllByReadingId(reading.getId()))
                {
                    if (page.getUploadStatus() == 1)
                    {
                        String hash = MD5.getHash(page.getPlaybackUrl());
                        File videoFile = new File(videoFileFolder, hash);

                        if (!videoFile.exists())
                        {
                            badReading = true;
                            break;
                        }

                        needToUpload.add(page);
                    }
                }
            }

            if (badReading)
            {
                Log.i("BookReadingUploadService", "Found bad reading, reading id:" + readingId);
                App.instance().flurry().event("book_upload_bad_reading");

                // Only debug builds remove the bad reading. Otherwise it stays in the table and is
                // found and reported again on every launch.
                if (App.instance().isDebug())
                {
                    bookReadingTable.deleteById(readingId);
                    database.invalidate(bookReadingTable);

                    try
                    {
                        mGateway.deleteReading(readingId);
                    }
                    catch (GatewayException e)
                    {
                        Log.i("BookReadingUploadService", e.getMessage(), e);
                    }
                }
                continue;
            }

            // Counts pages whose stored row reads status 0 after a successful upload. Example:
            // three pages to upload and one throws an IOException, so uploadCnt ends at 2. The
            // reading is then not marked done, and the next launch retries the one remaining page.
            int uploadCnt = 0;

            for (BookReadingPage page : needToUpload)
            {
                String hash = MD5.getHash(page.getPlaybackUrl());
                File videoFile = new File(videoFileFolder, hash);

                boolean success = false;
                try
                {
                    success = mServiceGateway.uploadReadingVideo(page.getSlug(), videoFile.getAbsolutePath());
                    if (success)
                    {
                        // The returned page, not the local one, is checked, because the table
                        // decides the new status.
                        BookReadingPage updatedPage = bookReadingPageTable.updateUploadSuccessful(page, readingId);
                        if (updatedPage.getUploadStatus() == 0)
                        {
                            ++uploadCnt;
                        }
                    }
                }
                catch (GatewayException e)
                {
                    Log.i("BookReadingUploadService", e.getMessage(), e);
                }
                catch (IOException e)
                {
                    Log.i("BookReadingUploadService", e.getMessage(), e);
                }
            }

            // The snapshot goes up after the pages, and a failed page does not stop it. A failed
            // snapshot leaves reading unchanged, so the final check fails for a reading that was
            // at status 1.
            if (reading.getUploadStatus() == 1)
            {
                try
                {
                    String snapshotHash = MD5.getHash(reading.getSnapshotUrl());
                    File snapshotFile = new File(imageFileFolder, snapshotHash);

                    boolean success = mGateway.uploadBookReadingSnapshot(readingId, snapshotFile.getAbsolutePath());
                    if (success)
                    {
                        // Replaced with the table's returned reading so the status check below
                        // sees the stored status.
                        reading = bookReadingTable.uploadSnapshotSuccessful(reading);
                    }
                }
                catch (GatewayException e)
                {
                    Log.i("BookReadingUploadService", e.getMessage(), e);
                }
            }

            // With no pages to upload, 0 equals 0, so a reading at status 2 is finished on its
            // snapshot alone.
            if ((reading.getUploadStatus() == 2) &&
                    (uploadCnt == needToUpload.size()))
            {
                // all done. update the status
                bookReadingTable.updateUploadDone(reading);
            }
        }
    }
}
