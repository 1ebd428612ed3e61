package com.beltavex.kidmode.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.beltavex.kidmode.database.BeltavexDatabase;
import com.beltavex.kidmode.database.BeltavexTable;
import com.beltavex.kidmode.model.content.Download;
import com.beltavex.kidmode.util.ZLog;

import java.util.Date;

/**
 * Database client for the Download model.
 *
 */
public class DownloadTable extends BeltavexTable<Download>
{
  public static final String TABLE_NAME = "downloads";

  public static final String COLUMN_TABLE_NAME = "table_name";
  public static final String COLUMN_CREATED_AT = "created_at";
  public static final String COLUMN_KID_ID = "kid_id";

  /**
   * @param database
   *   An instance of the database client.
   */
  public DownloadTable(BeltavexDatabase database)
  {
    super(database, TABLE_NAME);
  }

  /**
   * Builds a WHERE statement for the table_name field along with the kid_id. This
   * will need to be built carefully since the kidId parameter is optional and
   * SQL requires explicitly checking for the null case.
   * @param tableName
   *   Name of the table to build the WHERE for.
   * @param kidId
   *   Kid ID to generate the WHERE statement for.
   * @return
   *   String value of the WHERE statement for use in queries.
   */
  protected String whereTableNameAndKidId(String tableName, Integer kidId)
  {
    StringBuilder whereStatement = new StringBuilder();
    // The table name is quoted and escaped, so any text can be passed without breaking the where
    // clause.
    String escapedTableName = DatabaseUtils.sqlEscapeString(tableName);
    whereStatement.append(COLUMN_TABLE_NAME).append("=").append(escapedTableName);
    whereStatement.append(" AND ");
    whereStatement.append(COLUMN_KID_ID);
    // SQL "= NULL" is never true, so a null kid ID needs "is null" to match rows saved with no
    // kid.
    if (kidId == null)
    {
      whereStatement.append(" is null");
    }
    else
    {
      whereStatement.append("=").append(kidId);
    }
    return whereStatement.toString();
  }

  /**
   * Builds a WHERE statement for the table_name field without bringing up the
   * kid_id.
   */
  protected String whereTableName(String tableName)
  {
    StringBuilder whereStatement = new StringBuilder();
    String escapedTableName = DatabaseUtils.sqlEscapeString(tableName);
    whereStatement.append(COLUMN_TABLE_NAME).append("=").append(escapedTableName);
    return whereStatement.toString();
  }

  @Override
  public Download fromCursor(Cursor cursor)
  {
    Download download = null;
    if (cursor != null)
    {
      String tableName = getStringFromCursor(cursor, COLUMN_TABLE_NAME);
      int secondsFromEpoch = getIntFromCursor(cursor, COLUMN_CREATED_AT);
      // Created at is stored in whole seconds; multiplying as long avoids int overflow, so
      // 1,700,000,000 s becomes 1,700,000,000,000 ms.
      Date createdAt = new Date(secondsFromEpoch * 1000L);
      Integer kidId = null;
      // A null kid ID is checked first because reading the int column would give 0 and turn an
      // all-kids download into kid 0.
      if (!getNullFromCursor(cursor, COLUMN_KID_ID))
      {
        kidId = getIntFromCursor(cursor, COLUMN_KID_ID);
      }
      download = new Download(tableName, kidId, createdAt);
    }
    return download;
  }

  @Override
  public long insert(Download download)
  {
    ContentValues values = new ContentValues();
    Integer kidId = download.getKidId();
    ZLog.d("DownloadTable", "insert : ", download);
    values.put(COLUMN_TABLE_NAME, download.getTableName());
    // Milliseconds are truncated to seconds here, matching the seconds read back in fromCursor.
    values.put(COLUMN_CREATED_AT, download.getCreatedAt().getTime() / 1000L);
    if (kidId == null)
    {
      values.putNull(COLUMN_KID_ID);
    }
    else
    {
      values.put(COLUMN_KID_ID, download.getKidId());
    }
    return super.insert(values);
  }

  public int update(Download download)
  {
    ContentValues values = new ContentValues();
    // Update only refreshes the created time to now; the table name and kid ID are used just to
    // find the rows.
    values.put(COLUMN_CREATED_AT, new Date().getTime() / 1000L);
    return update(values, buildUpdateString(download));
  }

  protected String buildUpdateString(Download download)
  {
    StringBuilder where = new StringBuilder();

    // If the supplied download has kidID, let's make sure the update
    // only hits downloads with that kid ID.
    Integer kidId = download.getKidId();
    // With no kid ID the where clause has no kid condition at all, so every download for that
    // table name is updated, unlike whereTableNameAndKidId which would match only null kid rows.
    if (kidId != null)
    {
      where.append(COLUMN_KID_ID).append("=").append(kidId.toString());
      where.append(" AND ");
    }

    where.append(COLUMN_TABLE_NAME).append("=").append(DatabaseUtils.sqlEscapeString(download.getTableName()));
    return where.toString();
  }

  public int deleteByTableNameAndKidId(String tableName, Integer kidId)
  {
    return super.delete(whereTableNameAndKidId(tableName, kidId));
  }

  public int deleteByTableName(String tableName)
  {
    return super.delete(whereTableName(tableName));
  }

  public Cursor queryByTableNameAndKidId(String tableName, Integer kidId)
  {
    return super.query(whereTableNameAndKidId(tableName, kidId));
  }

  public Download findByTableNameAndKidId(String tableName, Integer kidId)
  {
    Download download = null;
    Cursor cursor = null;
    try
    {
      cursor = queryByTableNameAndKidId(tableName, kidId);
      if (cursor.moveToFirst())
      {
        download = fromCursor(cursor);
      }
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
    }
    return download;
  }

}
