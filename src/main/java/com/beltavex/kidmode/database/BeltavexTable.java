/*
 * Generic base for each per-table client. A subclass supplies insert(T) and usually fromCursor,
 * and builds its queries on the protected helpers here, which all run on the owning helper's
 * writable database under this table's name. The stored cache TTL is what BeltavexDatabase reads
 * when judging a download fresh, while readAll and readFirst turn cursors into objects and close
 * them.
 */
package com.beltavex.kidmode.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the database clients: one table, its cache TTL and the query helpers.
 */
public abstract class BeltavexTable<T>
{
  /** Cache TTL in seconds of tables that do not set one. */
  protected static final int DEFAULT_CACHE_TTL = 60 * 60;

  protected BeltavexDatabase mDatabase;
  protected String mTableName;
  /**
   * Kept in seconds; BeltavexDatabase multiplies it by 1000 to compare it with download ages in
   * milliseconds.
   */
  protected int mCacheTTL;

  public BeltavexTable(BeltavexDatabase database, String tableName)
  {
    this(database, tableName, DEFAULT_CACHE_TTL);
  }

  /**
   * @param cacheTTL
   *   Seconds a download of this table stays fresh.
   */
  public BeltavexTable(BeltavexDatabase database, String tableName, int cacheTTL)
  {
    mDatabase = database;
    mTableName = tableName;
    mCacheTTL = cacheTTL;
  }

  public BeltavexDatabase getDatabase()
  {
    return mDatabase;
  }

  public String getTableName()
  {
    return mTableName;
  }

  public int getCacheTTL()
  {
    return mCacheTTL;
  }

  /**
   * Reads the row the cursor is on; tables that read rows another way leave this null.
   */
  public T fromCursor(Cursor cursor)
  {
    // For a table that keeps this default, readAll collects one null per row, and readFirst
    // returns null even when rows exist.
    return null;
  }

  public abstract long insert(T item);

  /**
   * Reads every row of the cursor with fromCursor(Cursor), then closes it.
   */
  protected List<T> readAll(Cursor cursor)
  {
    List<T> items = new ArrayList<T>();
    try
    {
      // The cursor is closed in finally even if fromCursor throws, so callers must not use it
      // after this returns.
      while (cursor.moveToNext())
      {
        items.add(fromCursor(cursor));
      }
    }
    finally
    {
      cursor.close();
    }
    return items;
  }

  /**
   * @return The cursor's first row read with fromCursor(Cursor), or null; the cursor is closed.
   */
  protected T readFirst(Cursor cursor)
  {
    List<T> items = readAll(cursor);
    return items.isEmpty() ? null : items.get(0);
  }

  protected SQLiteDatabase db()
  {
    // SQLiteOpenHelper opens the database on the first call and returns the same open instance
    // after that, so calling this for each operation costs little.
    return mDatabase.getWritableDatabase();
  }

  protected long insert(ContentValues values)
  {
    // SQLiteDatabase.insert reports a failed row by returning -1 instead of throwing.
    return db().insert(mTableName, null, values);
  }

  /**
   * Inserts every item with insert(T) in one transaction.
   */
  protected void bulkInsert(List<T> items)
  {
    SQLiteDatabase db = db();
    db.beginTransaction();
    try
    {
      for (T item : items)
      {
        insert(item);
      }
      // If any insert throws before this mark, endTransaction rolls back the whole batch.
      db.setTransactionSuccessful();
    }
    finally
    {
      db.endTransaction();
    }
  }

  protected int update(ContentValues values, String where)
  {
    return update(values, where, null);
  }

  protected int update(ContentValues values, String where, String[] args)
  {
    return db().update(mTableName, values, where, args);
  }

  protected int delete(String where)
  {
    return delete(where, null);
  }

  protected int delete(String where, String[] args)
  {
    return db().delete(mTableName, where, args);
  }

  public int deleteAll()
  {
    // A null where clause deletes every row.
    return delete(null);
  }

  protected Cursor query(String where)
  {
    return query(where, null, null);
  }

  protected Cursor query(String where, String orderBy)
  {
    return query(where, null, orderBy);
  }

  protected Cursor query(String where, String[] args, String orderBy)
  {
    return db().query(mTableName, null, where, args, null, null, orderBy);
  }

  protected Cursor rawQuery(String sql, String[] args)
  {
    return db().rawQuery(sql, args);
  }

  protected int count(String where)
  {
    return count(where, null);
  }

  protected int count(String where, String[] args)
  {
    return (int) DatabaseUtils.queryNumEntries(db(), mTableName, where, args);
  }

  protected String whereEquals(String column, int value)
  {
    // The number is written straight into the SQL, so whereEquals("kid_id", 7) gives kid_id=7.
    return column + "=" + value;
  }

  protected String whereEquals(String column, String value)
  {
    // sqlEscapeString quotes the value and doubles any inner quotes, so a value a'b gives
    // column='a''b'.
    return column + "=" + DatabaseUtils.sqlEscapeString(value);
  }

  protected static String[] args(Object... values)
  {
    String[] args = new String[values.length];
    for (int i = 0; i < values.length; i++)
    {
      // String.valueOf turns a null entry into the text null, so args(3, null) gives {"3",
      // "null"}.
      args[i] = String.valueOf(values[i]);
    }
    return args;
  }

  protected int getIntFromCursor(Cursor cursor, String column)
  {
    // getColumnIndexOrThrow throws IllegalArgumentException when the column is absent from the
    // cursor.
    return cursor.getInt(cursor.getColumnIndexOrThrow(column));
  }

  protected String getStringFromCursor(Cursor cursor, String column)
  {
    return cursor.getString(cursor.getColumnIndexOrThrow(column));
  }

  protected boolean getBooleanFromCursor(Cursor cursor, String column)
  {
    return getIntFromCursor(cursor, column) != 0;
  }

  protected boolean getNullFromCursor(Cursor cursor, String column)
  {
    // Lets callers spot SQL NULL before reading a value with the getters above.
    return cursor.isNull(cursor.getColumnIndexOrThrow(column));
  }
}
