/*
 * Defines the SQLite schema and holds one client object per table, plus the download records that
 * the broker and its readers treat as a cache. A reader first asks hasBeenDownloaded for a table
 * and kid. When that is false, it fetches from the server, stores the rows and calls touch to
 * stamp the time. invalidate drops one table's records so the next read fetches again, and
 * invalidateContent also empties the cached content tables.
 */
package com.beltavex.kidmode.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beltavex.kidmode.database.tables.BookPageTable;
import com.beltavex.kidmode.database.tables.BookReadingPageTable;
import com.beltavex.kidmode.database.tables.BookReadingTable;
import com.beltavex.kidmode.database.tables.BookTable;
import com.beltavex.kidmode.database.tables.DownloadTable;
import com.beltavex.kidmode.database.tables.GamesTable;
import com.beltavex.kidmode.database.tables.GoalTable;
import com.beltavex.kidmode.database.tables.KidsTable;
import com.beltavex.kidmode.database.tables.NotificationHistoryTable;
import com.beltavex.kidmode.database.tables.ParentOptOutTable;
import com.beltavex.kidmode.database.tables.SuggestedAppTable;
import com.beltavex.kidmode.database.tables.VideoMessagesTable;
import com.beltavex.kidmode.model.content.Download;

import java.util.Date;

/**
 * The app's database: creates every table and hands out their clients. Downloaded content is
 * fresh while its download record is younger than its table's cache TTL.
 */
public class BeltavexDatabase extends SQLiteOpenHelper
{
  private static final String DATABASE_NAME = "beltavex.db";
  /**
   * SQLiteOpenHelper runs onCreate only for a new database and onUpgrade when this number rises. A
   * schema change therefore needs both a higher version and upgrade steps.
   */
  private static final int DATABASE_VERSION = 1;

  /**
   * Tables keyed by server ids declare ON CONFLICT REPLACE, so inserting a row with an id already
   * stored replaces that row. Storing an updated kid, or a fresh batch of books, relies on this
   * instead of a separate update.
   */
  private static final String[] CREATE_TABLES = {
    "CREATE TABLE books (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, title TEXT, author TEXT,"
      + " illustrator TEXT, cover_url TEXT, sku TEXT, request_count INTEGER, price TEXT,"
      + " owned INTEGER, sort_order INTEGER)",
    "CREATE TABLE book_pages (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, book_id INTEGER,"
      + " number INTEGER, image_url TEXT)",
    "CREATE TABLE book_readings (id INTEGER PRIMARY KEY ON CONFLICT REPLACE, kid_id INTEGER,"
      + " book_id INTEGER, is_default INTEGER, image_url TEXT, upload_status INTEGER)",
    "CREATE TABLE book_reading_pages (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE,"
      + " reading_id INTEGER, slug TEXT, playback_url TEXT, upload_status INTEGER)",
    "CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, table_name TEXT,"
      + " kid_id INTEGER, created_at INTEGER)",
    "CREATE TABLE experiments (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
      + " selected_hypothesis TEXT, active INTEGER, initialized INTEGER)",
    "CREATE TABLE goals (_id INTEGER PRIMARY KEY AUTOINCREMENT, experiment_name TEXT, name TEXT,"
      + " logged INTEGER)",
    "CREATE TABLE kids (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, name TEXT, birthday TEXT,"
      + " photo TEXT)",
    "CREATE TABLE games (_id INTEGER PRIMARY KEY AUTOINCREMENT, kid_id INTEGER,"
      + " server_id INTEGER, name TEXT, youtube_id TEXT, package TEXT, activity TEXT)",
    "CREATE TABLE notification_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, kid_id INTEGER,"
      + " name TEXT, package TEXT, expired INTEGER)",
    "CREATE TABLE parent_opt_outs (_id INTEGER PRIMARY KEY AUTOINCREMENT, kid_id INTEGER,"
      + " name TEXT, package TEXT)",
    "CREATE TABLE suggested_apps (_id INTEGER PRIMARY KEY AUTOINCREMENT, kid_id INTEGER,"
      + " name TEXT, package TEXT, icon TEXT, promoted INTEGER, recommended INTEGER, review BLOB)",
    "CREATE TABLE video_messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, kid_id INTEGER,"
      + " relative_id INTEGER, video_path TEXT, video_duration INTEGER, snapshot_path TEXT,"
      + " retries INTEGER, status INTEGER, receipt_id INTEGER, receipt_slug TEXT)"
  };

  /**
   * Each client is given this helper and reaches SQLite through its getWritableDatabase, so all
   * tables share the one open database.
   */
  private final BookTable mBookTable = new BookTable(this);
  private final BookPageTable mBookPageTable = new BookPageTable(this);
  private final BookReadingTable mBookReadingTable = new BookReadingTable(this);
  private final BookReadingPageTable mBookReadingPageTable = new BookReadingPageTable(this);
  /**
   * The download table has no getter. It is reached only through hasBeenDownloaded, touch and
   * invalidate, and the wipe in invalidateContent.
   */
  private final DownloadTable mDownloadTable = new DownloadTable(this);
  private final GoalTable mGoalTable = new GoalTable(this);
  private final KidsTable mKidsTable = new KidsTable(this);
  private final GamesTable mGamesTable = new GamesTable(this);
  private final NotificationHistoryTable mNotificationHistoryTable = new NotificationHistoryTable(this);
  private final ParentOptOutTable mParentOptOutTable = new ParentOptOutTable(this);
  private final SuggestedAppTable mSuggestedAppTable = new SuggestedAppTable(this);
  private final VideoMessagesTable mVideoMessagesTable = new VideoMessagesTable(this);

  public BeltavexDatabase(Context context)
  {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db)
  {
    // Runs the statements in array order on first open. None of them refers to another table, so
    // the order doesn't matter.
    for (String sql : CREATE_TABLES)
    {
      db.execSQL(sql);
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    // Only version 1 exists.
  }

  /**
   * @param kidId
   *   Kid the content was downloaded for, or null for content of every kid.
   * @return
   *   True when the table's content was downloaded within its cache TTL.
   */
  public boolean hasBeenDownloaded(BeltavexTable<?> table, Integer kidId)
  {
    Download download = mDownloadTable.findByTableNameAndKidId(table.getTableName(), kidId);
    // The TTL is in seconds and the dates in milliseconds, and multiplying by 1000L keeps the
    // product long. With the default 3600 s TTL the limit is 3,600,000 ms: a record 59 minutes old
    // is fresh and one 61 minutes old is not. With no record at all, the answer is false.
    return download != null
      && new Date().getTime() - download.getCreatedAt().getTime() < table.getCacheTTL() * 1000L;
  }

  /**
   * Records that the table's content was downloaded now.
   */
  public void touch(BeltavexTable<?> table, Integer kidId)
  {
    // The new record carries the current time. When a record for the same table and kid already
    // exists, it goes through update rather than a second insert.
    Download download = new Download(table.getTableName(), kidId, new Date());
    if (mDownloadTable.findByTableNameAndKidId(table.getTableName(), kidId) == null)
    {
      mDownloadTable.insert(download);
    }
    else
    {
      mDownloadTable.update(download);
    }
  }

  /**
   * Forgets every download of the table, so its content is downloaded again.
   */
  public void invalidate(BeltavexTable<?> table)
  {
    // No kid is passed, so forcing one kid's refresh, as getGames does through forceDownload,
    // makes every kid's content of that table download again.
    mDownloadTable.deleteByTableName(table.getTableName());
  }

  /**
   * Clears the downloaded content and every download record.
   */
  public void invalidateContent()
  {
    // Wipes the kids, games, books, readings and suggested apps plus all download records, so
    // every hasBeenDownloaded returns false afterwards. Book pages, reading pages, goals,
    // notification history, opt-outs and video messages are left as they are.
    mKidsTable.deleteAll();
    mGamesTable.deleteAll();
    mBookTable.deleteAll();
    mBookReadingTable.deleteAll();
    mSuggestedAppTable.deleteAll();
    mDownloadTable.deleteAll();
  }

  /**
   * Each getter returns the one client built with this helper, never a new instance.
   */
  public BookTable getBookTable()
  {
    return mBookTable;
  }

  public BookPageTable getBookPageTable()
  {
    return mBookPageTable;
  }

  public BookReadingTable getBookReadingTable()
  {
    return mBookReadingTable;
  }

  public BookReadingPageTable getBookReadingPageTable()
  {
    return mBookReadingPageTable;
  }

  public GoalTable getGoalTable()
  {
    return mGoalTable;
  }

  public KidsTable getKidsTable()
  {
    return mKidsTable;
  }

  public GamesTable getGamesTable()
  {
    return mGamesTable;
  }

  public NotificationHistoryTable getNotificationHistoryTable()
  {
    return mNotificationHistoryTable;
  }

  public ParentOptOutTable getParentOptOutTable()
  {
    return mParentOptOutTable;
  }

  public SuggestedAppTable getSuggestedAppTable()
  {
    return mSuggestedAppTable;
  }

  public VideoMessagesTable getVideoMessagesTable()
  {
    return mVideoMessagesTable;
  }
}
