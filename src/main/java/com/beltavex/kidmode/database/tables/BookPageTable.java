/*
 * Maps book pages between BookPage objects and rows of the book_pages table, one column per field.
 * It reads rows through the base class's cursor helpers and writes them through ContentValues.
 * Pages are saved in bulk under one book, which first stamps that book's id on each page, and are
 * read back for a book sorted by page number.
 */
package com.beltavex.kidmode.database.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.beltavex.kidmode.database.BeltavexDatabase;
import com.beltavex.kidmode.database.BeltavexTable;
import com.beltavex.kidmode.model.content.BookPage;

import java.util.List;

/**
 * Database client for the pages of books.
 */
public class BookPageTable extends BeltavexTable<BookPage>
{
  public static final String TABLE_NAME = "book_pages";

  public static final String COLUMN_ID = "_id";
  public static final String COLUMN_BOOK_ID = "book_id";
  public static final String COLUMN_NUMBER = "number";
  public static final String COLUMN_IMAGE_URL = "image_url";

  public BookPageTable(BeltavexDatabase database)
  {
    super(database, TABLE_NAME);
  }

  @Override
  public BookPage fromCursor(Cursor cursor)
  {
    BookPage page = new BookPage();
    page.setId(getIntFromCursor(cursor, COLUMN_ID));
    page.setBookId(getIntFromCursor(cursor, COLUMN_BOOK_ID));
    page.setNumber(getIntFromCursor(cursor, COLUMN_NUMBER));
    page.setImageUrl(getStringFromCursor(cursor, COLUMN_IMAGE_URL));
    return page;
  }

  @Override
  public long insert(BookPage page)
  {
    ContentValues values = new ContentValues();
    // The _id value comes from the page object itself.
    values.put(COLUMN_ID, page.getId());
    values.put(COLUMN_BOOK_ID, page.getBookId());
    values.put(COLUMN_NUMBER, page.getNumber());
    values.put(COLUMN_IMAGE_URL, page.getImageUrl());
    return super.insert(values);
  }

  /**
   * Saves the pages under the given book.
   */
  public void insert(List<BookPage> pages, int bookId)
  {
    // Overwrites each page's book id in place, so the caller's objects change too and any book id
    // they held before is lost.
    for (BookPage page : pages)
    {
      page.setBookId(bookId);
    }
    bulkInsert(pages);
  }

  /**
   * @return
   *   The book's pages in page order.
   */
  public List<BookPage> findAllByBookId(int bookId)
  {
    // Sorting on number gives pages 1, 2, 3 whatever order they were inserted in.
    return readAll(query(COLUMN_BOOK_ID + "=?", args(bookId), COLUMN_NUMBER + " ASC"));
  }
}
