/*
 * Maps the page videos of a book reading to rows of book_reading_pages and back. Pages are stored
 * in bulk under one reading, listed or deleted by reading id, and marked uploaded one at a time,
 * after which the stored row is read back for the caller.
 */
package com.beltavex.kidmode.database.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.beltavex.kidmode.database.BeltavexDatabase;
import com.beltavex.kidmode.database.BeltavexTable;
import com.beltavex.kidmode.model.content.BookReadingPage;

import java.util.List;

/**
 * Database client for the page videos of book readings.
 */
public class BookReadingPageTable extends BeltavexTable<BookReadingPage>
{
  public static final String TABLE_NAME = "book_reading_pages";

  public static final String COLUMN_ID = "_id";
  public static final String COLUMN_READING_ID = "reading_id";
  public static final String COLUMN_SLUG = "slug";
  public static final String COLUMN_PLAYBACK_URL = "playback_url";
  public static final String COLUMN_UPLOAD_STATUS = "upload_status";

  /**
   * Matching both id and reading id means a page id taken from another reading updates and returns
   * nothing.
   */
  private static final String WHERE_ID_AND_READING = COLUMN_ID + "=? AND " + COLUMN_READING_ID + "=?";

  public BookReadingPageTable(BeltavexDatabase database)
  {
    super(database, TABLE_NAME);
  }

  @Override
  public BookReadingPage fromCursor(Cursor cursor)
  {
    BookReadingPage page = new BookReadingPage();
    page.setId(getIntFromCursor(cursor, COLUMN_ID));
    page.setReadingId(getIntFromCursor(cursor, COLUMN_READING_ID));
    page.setSlug(getStringFromCursor(cursor, COLUMN_SLUG));
    page.setPlaybackUrl(getStringFromCursor(cursor, COLUMN_PLAYBACK_URL));
    page.setUploadStatus(getIntFromCursor(cursor, COLUMN_UPLOAD_STATUS));
    return page;
  }

  @Override
  public long insert(BookReadingPage page)
  {
    ContentValues values = new ContentValues();
    values.put(COLUMN_ID, page.getId());
    values.put(COLUMN_READING_ID, page.getReadingId());
    values.put(COLUMN_SLUG, page.getSlug());
    values.put(COLUMN_PLAYBACK_URL, page.getPlaybackUrl());
    values.put(COLUMN_UPLOAD_STATUS, page.getUploadStatus());
    return super.insert(values);
  }

  /**
   * Saves the pages under the given reading.
   */
  public void insert(List<BookReadingPage> pages, int readingId)
  {
    for (BookReadingPage page : pages)
    {
      // The reading id given here wins over whatever each page held, and the caller's page objects
      // are changed.
      page.setReadingId(readingId);
    }
    bulkInsert(pages);
  }

  public List<BookReadingPage> findAllByReadingId(int readingId)
  {
    // No sort order is given, so the pages come back in whatever order the database yields.
    return readAll(query(COLUMN_READING_ID + "=?", args(readingId), null));
  }

  public int deleteByReadingId(int readingId)
  {
    return delete(COLUMN_READING_ID + "=?", args(readingId));
  }

  /**
   * Marks the page's video uploaded.
   * @return
   *   The page as stored afterwards, or null when the reading has no such page.
   */
  public BookReadingPage updateUploadSuccessful(BookReadingPage page, int readingId)
  {
    String[] args = args(page.getId(), readingId);
    ContentValues values = new ContentValues();
    // Status 0 is the uploaded value, the same value BookReadingTable uses for a fully uploaded
    // reading.
    values.put(COLUMN_UPLOAD_STATUS, 0);
    update(values, WHERE_ID_AND_READING, args);

    // Reads the row again rather than returning the argument, so the caller gets the stored
    // status; the same args array serves both the update and the query.
    return readFirst(query(WHERE_ID_AND_READING, args, null));
  }
}
