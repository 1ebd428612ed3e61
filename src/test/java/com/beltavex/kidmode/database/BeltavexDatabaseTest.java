/*
 * Exercises the app's real database through App.instance(). The first test covers download records
 * keyed by table name and kid id. The second covers the hasBeenDownloaded freshness check built on
 * those records and the table's TTL. The third stores books with their pages and counts one kid's
 * readings per book. book and reading build the rows with ids chosen so that page ids and reading
 * owners are predictable.
 */
package com.beltavex.kidmode.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.database.tables.BookTable;
import com.beltavex.kidmode.database.tables.DownloadTable;
import com.beltavex.kidmode.model.content.Book;
import com.beltavex.kidmode.model.content.BookPage;
import com.beltavex.kidmode.model.content.BookReading;
import com.beltavex.kidmode.model.content.Download;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class BeltavexDatabaseTest
{
    private final BeltavexDatabase mDatabase = App.instance().getDatabase();

    @Test
    public void downloadsMatchTheirKidAndKeepSeconds()
    {
        DownloadTable downloads = new DownloadTable(mDatabase);
        // The date is 1700000000999 ms, but it is read back as 1700000000000, so createdAt keeps
        // whole seconds and drops the 999 ms.
        downloads.insert(new Download("games", 7, new Date(1700000000999L)));

        assertNull(downloads.findByTableNameAndKidId("games", null));
        downloads.insert(new Download("games", null, new Date(1700000005000L)));
        Download all = downloads.findByTableNameAndKidId("games", null);
        assertNull(all.getKidId());
        assertEquals(1700000005000L, all.getCreatedAt().getTime());
        assertEquals(1700000000000L, downloads.findByTableNameAndKidId("games", 7).getCreatedAt().getTime());
    }

    @Test
    public void downloadCountsOnlyWithinTheTableTTL()
    {
        BookTable books = mDatabase.getBookTable();
        assertFalse(mDatabase.hasBeenDownloaded(books, 3));

        // touch records a download now for the book table and kid 3. The check is per kid, so kid
        // 4 stays false.
        mDatabase.touch(books, 3);
        assertTrue(mDatabase.hasBeenDownloaded(books, 3));
        assertFalse(mDatabase.hasBeenDownloaded(books, 4));

        // getCacheTTL counts seconds, so this timestamp lies TTL + 1 seconds in the past, one
        // second outside the window. For example, a TTL of 3600 gives 3601000 ms ago.
        long expired = System.currentTimeMillis() - (books.getCacheTTL() + 1) * 1000L;
        DownloadTable downloads = new DownloadTable(mDatabase);
        // Removes the fresh row that touch wrote, so the expired row is the only record for kid 3.
        downloads.deleteAll();
        downloads.insert(new Download(books.getTableName(), 3, new Date(expired)));
        assertFalse(mDatabase.hasBeenDownloaded(books, 3));
    }

    @Test
    public void booksKeepTheirPagesAndCountEachKidsReadings()
    {
        BookTable books = mDatabase.getBookTable();
        books.insert(Arrays.asList(book(1, "Owl"), book(2, "Fox")));
        // Readings 10 and 11 are kid 5's on book 1. Reading 12 belongs to kid 6.
        mDatabase.getBookReadingTable().insert(Arrays.asList(reading(10, 1, 5), reading(11, 1, 5), reading(12, 1, 6)));

        // true loads the pages, so the two added by book() come back.
        assertEquals(2, books.findById(1, true).getPages().size());

        // Counted for kid 5, Owl has 2 readings and Fox has 0. Both books are returned, and kid
        // 6's reading is not counted.
        Cursor c = books.queryAndOrderByOwnedAndRequestCountWithReadings(5);
        try
        {
            int title = c.getColumnIndex(BookTable.COLUMN_TITLE);
            int count = c.getColumnIndex(BookTable.COLUMN_READING_COUNT);
            assertEquals(2, c.getCount());
            while (c.moveToNext())
            {
                assertEquals(c.getString(title).equals("Owl") ? 2 : 0, c.getInt(count));
            }
        }
        finally
        {
            c.close();
        }
    }

    private static Book book(int id, String title)
    {
        Book book = new Book();
        book.setId(id);
        book.setTitle(title);
        for (int number = 1; number <= 2; number++)
        {
            BookPage page = new BookPage();
            // The page id is book id * 100 + number, so book 1 has pages 101 and 102 and book 2
            // has 201 and 202, with no collisions.
            page.setId(id * 100 + number);
            page.setNumber(number);
            book.getPages().add(page);
        }
        return book;
    }

    private static BookReading reading(int id, int bookId, int kidId)
    {
        BookReading reading = new BookReading();
        reading.setId(id);
        reading.setBookId(bookId);
        reading.setKidId(kidId);
        return reading;
    }
}
