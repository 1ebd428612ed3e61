/*
 * Checks the upload of a stored book reading: its page videos and its snapshot image go to the
 * test server, and the local rows are marked done. storeReading signs in, makes a kid, takes the
 * one reading the server returns, writes a local file for each URL and stores the reading with
 * status 1. runService then launches the service and runs it. The other two tests break one input,
 * a missing file or an unknown page slug, and check what stays pending.
 */
package com.beltavex.kidmode.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.TestServer;
import com.beltavex.kidmode.database.tables.BookReadingPageTable;
import com.beltavex.kidmode.database.tables.BookReadingTable;
import com.beltavex.kidmode.io.MD5;
import com.beltavex.kidmode.model.content.BookReading;
import com.beltavex.kidmode.model.content.BookReadingPage;
import com.beltavex.kidmode.notification.Device;
import com.beltavex.stub.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookReadingUploadServiceTest
{
    private String mToken;

    @Test
    public void uploadsPagesAndSnapshotAndMarksReadingDone() throws Exception
    {
        BookReading reading = storeReading();

        runService();

        for (BookReadingPage page : reading.getPages())
        {
            assertArrayEquals(bytes(page.getPlaybackUrl()), LocalServer.file(new URL(page.getPlaybackUrl()).getPath()));
        }
        assertArrayEquals(bytes(reading.getSnapshotUrl()), LocalServer.file(new URL(reading.getSnapshotUrl()).getPath()));
        assertTrue(readings().findAllNeedUploading().isEmpty());
        for (BookReadingPage page : pages().findAllByReadingId(reading.getId()))
        {
            assertEquals(0, page.getUploadStatus());
        }
    }

    @Test
    public void readingWithMissingFileIsSkippedAndDeletedInDebugBuild() throws Exception
    {
        BookReading reading = storeReading();
        String lastPage = reading.getPages().get(reading.getPages().size() - 1).getPlaybackUrl();
        file("video", lastPage).delete();

        runService();

        // One missing page file leaves the reading at status 1 and stops the whole reading, so
        // neither its first page nor its snapshot reaches the server.
        assertEquals(1, readings().findAllNeedUploading().iterator().next().getUploadStatus());
        assertNull(LocalServer.file(new URL(reading.getPages().get(0).getPlaybackUrl()).getPath()));
        assertNull(LocalServer.file(new URL(reading.getSnapshotUrl()).getPath()));

        // The debuggable flag is set on the live ApplicationInfo, so it holds for the rest of this
        // test. With it set, the next run drops the reading and its pages locally and deletes the
        // reading on the server.
        App.instance().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        runService();

        assertTrue(readings().findAllNeedUploading().isEmpty());
        assertTrue(pages().findAllByReadingId(reading.getId()).isEmpty());
        assertFalse(LocalServer.account(mToken).readings.containsKey(reading.getId()));
    }

    @Test
    public void readingWithFailedPageUploadStaysPending() throws Exception
    {
        BookReading reading = storeReading();
        BookReadingPage failing = reading.getPages().get(0);
        // setSlug changes only the object in memory, so the page rows are deleted and inserted
        // again to store the slug "unknown", which the server has no page for.
        pages().deleteByReadingId(reading.getId());
        failing.setSlug("unknown");
        pages().insert(reading.getPages(), reading.getId());

        runService();

        // The failed page leaves the reading at status 2. That page keeps status 1, while the
        // pages that went up drop to 0.
        assertEquals(2, readings().findAllNeedUploading().iterator().next().getUploadStatus());
        for (BookReadingPage page : pages().findAllByReadingId(reading.getId()))
        {
            assertEquals(page.getId() == failing.getId() ? 1 : 0, page.getUploadStatus());
        }
    }

    /** Stores the server's reading of a new kid as recorded here: every file to upload. */
    private BookReading storeReading() throws Exception
    {
        mToken = TestServer.signIn("reader@example.com");
        int kidId = Device.kid("Ann", 10, false).getId();
        // The new kid's readings come from the server's data, and the test relies on there being
        // exactly one.
        List<BookReading> all = App.instance().getRESTGateway().getBooksAndReadings(kidId).second;
        assertEquals(1, all.size());
        BookReading reading = all.get(0);
        reading.setUploadStatus(1);
        for (BookReadingPage page : reading.getPages())
        {
            page.setUploadStatus(1);
            // Each local file sits in the external files folder "video" or "image", named by the
            // MD5 hash of its URL as file() builds it. Each page file gets distinct text taken
            // from its slug.
            Files.write(file("video", page.getPlaybackUrl()).toPath(), ("video " + page.getSlug()).getBytes());
        }
        Files.write(file("image", reading.getSnapshotUrl()).toPath(), "snapshot".getBytes());
        readings().insert(reading);
        return reading;
    }

    private void runService() throws Exception
    {
        BookReadingUploadService.launch(App.instance());
        Device.runStartedService();
    }

    private static File file(String folder, String url)
    {
        return new File(App.instance().getExternalFilesDir(folder), MD5.getHash(url));
    }

    private static byte[] bytes(String url) throws Exception
    {
        // Snapshot URLs end in .jpg and page URLs do not, so the extension picks the folder that
        // storeReading wrote to.
        return Files.readAllBytes(file(url.endsWith(".jpg") ? "image" : "video", url).toPath());
    }

    private static BookReadingTable readings()
    {
        return App.instance().getDatabase().getBookReadingTable();
    }

    private static BookReadingPageTable pages()
    {
        return App.instance().getDatabase().getBookReadingPageTable();
    }
}
