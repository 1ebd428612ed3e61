/*
 * Stores book readings in book_readings and keeps their pages in step through the
 * BookReadingPageTable that the shared database object hands out. Inserting a reading writes its
 * pages too, and the delete methods clear pages before readings. Upload progress lives in one
 * status column: 0 means fully uploaded and 2 means the snapshot is uploaded. Methods here move a
 * reading between these values and find those not yet at 0.
 */
package com.beltavex.kidmode.database.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.beltavex.kidmode.database.BeltavexDatabase;
import com.beltavex.kidmode.database.BeltavexTable;
import com.beltavex.kidmode.model.content.BookReading;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Database client for book readings and, through BookReadingPageTable, their pages.
 */
public class BookReadingTable extends BeltavexTable<BookReading>
{
  public static final String TABLE_NAME = "book_readings";

  public static final String COLUMN_ID = "id";
  public static final String COLUMN_KID_ID = "kid_id";
  public static final String COLUMN_BOOK_ID = "book_id";
  public static final String COLUMN_IS_DEFAULT = "is_default";
  public static final String COLUMN_IMAGE_URL = "image_url";
  public static final String COLUMN_UPLOAD_STATUS = "upload_status";

  public BookReadingTable(BeltavexDatabase database)
  {
    // Use a one day cache TTL, as the books do.
    super(database, TABLE_NAME, 24 * 60 * 60);
  }

  @Override
  public BookReading fromCursor(Cursor cursor)
  {
    BookReading reading = new BookReading();
    reading.setId(getIntFromCursor(cursor, COLUMN_ID));
    reading.setKidId(getIntFromCursor(cursor, COLUMN_KID_ID));
    reading.setBookId(getIntFromCursor(cursor, COLUMN_BOOK_ID));
    reading.setIsDefault(getBooleanFromCursor(cursor, COLUMN_IS_DEFAULT));
    reading.setSnapshotUrl(getStringFromCursor(cursor, COLUMN_IMAGE_URL));
    reading.setUploadStatus(getIntFromCursor(cursor, COLUMN_UPLOAD_STATUS));
    return reading;
  }

  /**
   * Saves the reading and its pages.
   */
  @Override
  public long insert(BookReading reading)
  {
    ContentValues values = new ContentValues();
    values.put(COLUMN_ID, reading.getId());
    values.put(COLUMN_KID_ID, reading.getKidId());
    values.put(COLUMN_BOOK_ID, reading.getBookId());
    // Booleans are stored as 1 or 0 and read back through getBooleanFromCursor.
    values.put(COLUMN_IS_DEFAULT, reading.isDefault() ? 1 : 0);
    values.put(COLUMN_IMAGE_URL, reading.getSnapshotUrl());
    values.put(COLUMN_UPLOAD_STATUS, reading.getUploadStatus());
    long row = super.insert(values);
    // Pages get this reading's id even if they carried another, and the returned value is the
    // reading's row, not anything from the page inserts.
    mDatabase.getBookReadingPageTable().insert(reading.getPages(), reading.getId());
    return row;
  }

  public void insert(List<BookReading> readings)
  {
    bulkInsert(readings);
  }

  @Override
  public int deleteAll()
  {
    // Clears every page row as well, since pages belong to readings; delete(null) then removes all
    // reading rows, and only the reading count is returned.
    mDatabase.getBookReadingPageTable().deleteAll();
    return delete(null);
  }

  /**
   * Deletes the reading and its pages.
   */
  public int deleteById(int readingId)
  {
    // Deletes the pages first; the count returned covers only the reading rows.
    mDatabase.getBookReadingPageTable().deleteByReadingId(readingId);
    return delete(COLUMN_ID + "=?", args(readingId));
  }

  /**
   * @return
   *   Readings whose snapshot or pages are not all uploaded (status 1 or 2).
   */
  public Set<BookReading> findAllNeedUploading()
  {
    // Any status but 0 counts as not done; the set collapses readings that compare equal.
    return new HashSet<BookReading>(readAll(query(COLUMN_UPLOAD_STATUS + "<>?", args(0), null)));
  }

  /**
   * Marks the reading's snapshot uploaded (status 2).
   * @return
   *   The reading as stored afterwards.
   */
  public BookReading uploadSnapshotSuccessful(BookReading reading)
  {
    setUploadStatus(reading, 2);
    // Re-reads by id so the caller sees the stored status 2 rather than its own stale copy.
    return readFirst(query(COLUMN_ID + "=?", args(reading.getId()), null));
  }

  /**
   * Marks the whole reading uploaded (status 0).
   */
  public int updateUploadDone(BookReading reading)
  {
    return setUploadStatus(reading, 0);
  }

  private int setUploadStatus(BookReading reading, int status)
  {
    ContentValues values = new ContentValues();
    values.put(COLUMN_UPLOAD_STATUS, status);
    // Returns the int that update gives back for the rows matching the reading's id.
    return update(values, COLUMN_ID + "=?", args(reading.getId()));
  }
}
