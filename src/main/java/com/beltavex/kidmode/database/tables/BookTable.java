package com.beltavex.kidmode.database.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.beltavex.kidmode.database.BeltavexDatabase;
import com.beltavex.kidmode.database.BeltavexTable;
import com.beltavex.kidmode.model.content.Book;
import com.beltavex.kidmode.model.content.BookPage;
import com.beltavex.kidmode.util.ZLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Database client for Book instances.
 */
public class BookTable extends BeltavexTable<Book>
{
  public static final String TABLE_NAME = "books";

  public static final String COLUMN_ID = "_id";
  public static final String COLUMN_TITLE = "title";
  public static final String COLUMN_AUTHOR = "author";
  public static final String COLUMN_ILLUSTRATOR = "illustrator";
  public static final String COLUMN_COVER_URL = "cover_url";
  public static final String COLUMN_SKU = "sku";
  public static final String COLUMN_READING_COUNT = "reading_count";
  public static final String COLUMN_READING_ID = "reading_id";
  public static final String COLUMN_DEFAULT_READING_ID = "default_reading_id";
  public static final String COLUMN_READING_URL = "reading_url";
  public static final String COLUMN_REQUEST_COUNT = "request_count";
  public static final String COLUMN_PRICE = "price";
  public static final String COLUMN_OWNED = "owned";
  public static final String COLUMN_SORT_ORDER = "sort_order";

  /**
   * @param database
   *   An instance of the database client.
   */
  public BookTable(BeltavexDatabase database)
  {
    // Use a one day cache TTL.
    super(database, TABLE_NAME, 24 * 60 * 60);
  }

  @Override
  public Book fromCursor(Cursor cursor)
  {
    // Returns null for a null cursor; callers must have moved the cursor to a row first.
    Book book = null;
    if (cursor != null)
    {
      book = new Book();
      // Reading count, reading ID and reading URL from the joined query are not copied into the
      // Book.
      book.setId(getIntFromCursor(cursor, COLUMN_ID));
      book.setTitle(getStringFromCursor(cursor, COLUMN_TITLE));
      book.setAuthor(getStringFromCursor(cursor, COLUMN_AUTHOR));
      book.setIllustrator(getStringFromCursor(cursor, COLUMN_ILLUSTRATOR));
      book.setCoverUrl(getStringFromCursor(cursor, COLUMN_COVER_URL));
      // Owned is stored as 1 or 0 by bookToContentValues and read back as a boolean here.
      book.setIsOwned(getBooleanFromCursor(cursor, COLUMN_OWNED));
      book.setSKU(getStringFromCursor(cursor, COLUMN_SKU));
      book.setRequestCount(getIntFromCursor(cursor, COLUMN_REQUEST_COUNT));
      book.setPrice(getStringFromCursor(cursor, COLUMN_PRICE));
      book.setSortOrder(getIntFromCursor(cursor, COLUMN_SORT_ORDER));
    }
    return book;
  }

  /**
   * This will be used in the insert / update methods when supplied a model.
   * @param book
   *   Book instance to save into the database.
   * @return
   *   Instance of ContentValues.
   */
  protected ContentValues bookToContentValues(Book book)
  {
    ContentValues values = new ContentValues();
    values.put(COLUMN_ID, book.getId());
    values.put(COLUMN_TITLE, book.getTitle());
    values.put(COLUMN_OWNED, book.isOwned() ? 1 : 0);
    values.put(COLUMN_AUTHOR, book.getAuthor());
    values.put(COLUMN_ILLUSTRATOR, book.getIllustrator());
    values.put(COLUMN_COVER_URL, book.getCoverUrl());
    values.put(COLUMN_SKU, book.getSKU());
    values.put(COLUMN_REQUEST_COUNT, book.getRequestCount());
    values.put(COLUMN_PRICE, book.getPrice());
    values.put(COLUMN_SORT_ORDER, book.getSortOrder());
    return values;
  }

  @Override
  public int deleteAll()
  {
    BeltavexDatabase db = getDatabase();
    // Pages go first so none are left behind pointing at deleted books; a null where clause in
    // delete removes every row.
    db.getBookPageTable().deleteAll();
    return delete(null);
  }

  /**
   * Save the book and all of it's associated pages into the database.
   * @param book
   *   Book instance to persist into the database.
   * @return
   *   Row ID of the book record in the database.
   */
  @Override
  public long insert(Book book)
  {
    // Pages are saved under the ID read from the book model, not under the row ID returned by the
    // insert, so the model's ID must already be set.
    BookPageTable bookPageTable = mDatabase.getBookPageTable();
    List<BookPage> pages = book.getPages();
    int bookId = book.getId();
    ZLog.d("BookTable", "insert : ", book);
    long bookRow = super.insert(bookToContentValues(book));
    // Pages are inserted even when the book insert returns -1 on failure.
    bookPageTable.insert(pages, bookId);
    return bookRow;
  }

  /**
   * Save the provided list of books into the database using the bulkInsert
   * method.
   * @param books
   *   List of books to overwrite into the existing book records.
   */
  public void insert(List<Book> books)
  {
    // bulkInsert saves each book through insert(Book), pages included.
    bulkInsert(books);
  }

  /**
   * Persist changes to a book record but not to the pages.
   */
  public int update(Book book)
  {
    ZLog.d("BookTable", "update : ", book);
    // Matches on the model's ID, so a book whose ID is not yet stored updates zero rows.
    String where = COLUMN_ID + "=" + Integer.toString(book.getId());
    return update(bookToContentValues(book), where);
  }

  /**
   * Get books as a cursor, owned first.
   * @return
   *   Cursor with all books in it.
   *   DON'T FORGET TO CLOSE THIS CURSOR!
   */
  public Cursor queryAndOrderByOwnedAndRequestCount()
  {
    String orderBy = COLUMN_OWNED + " DESC, " + COLUMN_REQUEST_COUNT + " DESC";
    return query(null, orderBy);
  }

  /**
   * @param kidId
   *   Kid ID for filtering readings.
   * @return
   *   Cursor with all books and their associated readings in it.
   *   DON'T FORGET TO CLOSE THIS CURSOR!
   */
  public Cursor queryAndOrderByOwnedAndRequestCountWithReadings(int kidId)
  {
    // Both book_readings subqueries take the same kid ID, so the two "?" placeholders are filled
    // by the two identical entries in args, in order.
    StringBuilder queryBuilder = new StringBuilder(128);
    // With GROUP BY b._id, reading_url comes from one of possibly several non-default readings, so
    // it need not belong to the row whose id is reading_id.
    queryBuilder.append("SELECT b.*, r.").append("image_url AS " + COLUMN_READING_URL);
    // count(r.id) is taken over the product of the two joins, so a book with 2 non-default and 3
    // default readings for this kid reports 6, not 2.
    queryBuilder.append(", count(r.id) AS " + COLUMN_READING_COUNT);
    queryBuilder.append(", max(r.id) AS " + COLUMN_READING_ID);
    // Reading ID and default reading ID are both max() values, so each is null for a book with no
    // matching reading of that kind rather than dropping the book.
    queryBuilder.append(", max(r2.id) AS " + COLUMN_DEFAULT_READING_ID);
    queryBuilder.append(" FROM ").append(TABLE_NAME).append(" b");
    queryBuilder.append(" LEFT JOIN ").append("    (SELECT * FROM book_readings");
    queryBuilder.append("     WHERE kid_id = ?");
    queryBuilder.append("     AND is_default = 0) r");
    queryBuilder.append("     ON b._id = r.book_id");
    queryBuilder.append(" LEFT JOIN ").append("    (SELECT * FROM book_readings");
    queryBuilder.append("     WHERE kid_id = ?");
    queryBuilder.append("     AND is_default = 1) r2");
    queryBuilder.append("     ON b._id = r2.book_id");
    queryBuilder.append(" GROUP BY b._id");
    // Request count sorts first, so a popular unowned book comes before an owned one with fewer
    // requests, unlike queryAndOrderByOwnedAndRequestCount which puts owned first.
    queryBuilder.append(" ORDER BY b." + COLUMN_REQUEST_COUNT + " DESC");
    queryBuilder.append(", " + COLUMN_OWNED + " DESC");
    queryBuilder.append(", " + COLUMN_READING_ID + " DESC");
    queryBuilder.append(", " + COLUMN_SORT_ORDER + " ASC");
    String query = queryBuilder.toString();
    String[] args = new String[] { String.valueOf(kidId), String.valueOf(kidId) };

    ZLog.d("BookTable", "queryAndOrderByOwnedAndRequestCountWithReadings : ", queryBuilder + " \nKid ID: " + kidId);
    return rawQuery(query, args);
  }

  /**
   * @param bookId
   *   Book ID to query by.
   * @return
   *   Cursor with a single book in it (or nothing at all).
   *   DON'T FORGET TO CLOSE THIS CURSOR!
   */
  public Cursor queryById(int bookId)
  {
    String where = whereEquals(COLUMN_ID, bookId);
    return query(where);
  }

  /**
   * @param sku
   *   Book SKU to query by.
   * @return
   *   Cursor with a single book in it (or nothing at all).
   *   DON'T FORGET TO CLOSE THIS CURSOR!
   */
  public Cursor queryBySKU(String sku)
  {
    String where = whereEquals(COLUMN_SKU, sku);
    return query(where);
  }

  /**
   * @param bookId
   *   Book ID to query by.
   * @param includePages
   *   Flag indicating whether to include pages.
   */
  public Book findById(int bookId, boolean includePages)
  {
    Book book;
    BookPageTable bookPageTable = mDatabase.getBookPageTable();
    Cursor cursor = queryById(bookId);
    try
    {
      book = null;
      // Book stays null when no row matches, so callers must handle a null result.
      if (cursor.moveToFirst())
      {
        book = fromCursor(cursor);
        if (includePages)
        {
          book.setPages(bookPageTable.findAllByBookId(bookId));
        }
      }
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
    }
    return book;
  }
  /**
   * @param sku
   *   Book SKU to query by.
   */
  public Book findBySKU(String sku)
  {
    Book book;
    Cursor cursor = queryBySKU(sku);
    try
    {
      book = null;
      if (cursor.moveToFirst())
      {
        book = fromCursor(cursor);
      }
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
    }
    return book;
  }

  /**
   * @param includePages
   *   Flag indicating whether to include pages.
   */
  public List<Book> findAll(boolean includePages)
  {
    List<Book> books = new ArrayList<Book>();
    BookPageTable bookPageTable = mDatabase.getBookPageTable();
    Cursor cursor = query(null);
    try
    {
      if (cursor.moveToFirst())
      {
        do
        {
          Book book = fromCursor(cursor);
          if (includePages)
          {
            // One extra page query per book when pages are requested.
            book.setPages(bookPageTable.findAllByBookId(book.getId()));
          }
          books.add(book);
        } while(cursor.moveToNext());
      }
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
    }
    return books;
  }

}
