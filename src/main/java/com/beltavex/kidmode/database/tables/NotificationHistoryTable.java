package com.beltavex.kidmode.database.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.beltavex.kidmode.database.BeltavexDatabase;
import com.beltavex.kidmode.database.BeltavexTable;
import com.beltavex.kidmode.model.content.AllowedApp;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Database client for the new-app notification history: the apps added for each kid (expired once
 * the kid's notification is seen or dismissed), and the packages whose check failed (rows without
 * a kid).
 */
public class NotificationHistoryTable extends BeltavexTable<AllowedApp>
{
  public static final String TABLE_NAME = "notification_history";

  public static final String COLUMN_KID_ID = "kid_id";
  public static final String COLUMN_NAME = "name";
  public static final String COLUMN_PACKAGE = "package";
  public static final String COLUMN_EXPIRED = "expired";

  /**
   * Failure rows have a null kid id and share the package column with kid rows.
   */
  private static final String WHERE_FAILURE = COLUMN_KID_ID + " IS NULL";
  private static final String WHERE_KID = COLUMN_KID_ID + "=?";

  public NotificationHistoryTable(BeltavexDatabase database)
  {
    super(database, TABLE_NAME);
  }

  @Override
  public AllowedApp fromCursor(Cursor cursor)
  {
    return new AllowedApp(getIntFromCursor(cursor, COLUMN_KID_ID), getStringFromCursor(cursor, COLUMN_NAME),
      getStringFromCursor(cursor, COLUMN_PACKAGE));
  }

  @Override
  public long insert(AllowedApp app)
  {
    ContentValues values = new ContentValues();
    values.put(COLUMN_KID_ID, app.getKidId());
    values.put(COLUMN_NAME, app.getName());
    values.put(COLUMN_PACKAGE, app.getPackage());
    // Every new row starts unexpired, so it shows in the next queryByKidId.
    values.put(COLUMN_EXPIRED, 0);
    return super.insert(values);
  }

  public void insert(List<AllowedApp> apps)
  {
    bulkInsert(apps);
  }

  /**
   * @return
   *   Packages whose check failed.
   */
  public Set<String> queryFailureHistory()
  {
    Set<String> packages = new HashSet<String>();
    // Only failure rows, since kid rows never have a null kid id.
    Cursor cursor = query(WHERE_FAILURE);
    try
    {
      while (cursor.moveToNext())
      {
        packages.add(getStringFromCursor(cursor, COLUMN_PACKAGE));
      }
    }
    finally
    {
      cursor.close();
    }
    return packages;
  }

  public int removeFailureHistory()
  {
    return delete(WHERE_FAILURE);
  }

  public void insertFailNotification(List<String> packages)
  {
    for (String pkg : packages)
    {
      ContentValues values = new ContentValues();
      // An explicit null is what makes the row match WHERE_FAILURE rather than a kid's history.
      values.putNull(COLUMN_KID_ID);
      values.put(COLUMN_PACKAGE, pkg);
      values.put(COLUMN_EXPIRED, 0);
      super.insert(values);
    }
  }

  /**
   * @return
   *   The kid's apps not yet seen in a notification.
   */
  public List<AllowedApp> queryByKidId(int kidId)
  {
    // Expired rows are hidden here but still counted by exist().
    return readAll(query(WHERE_KID + " AND " + COLUMN_EXPIRED + "=0", args(kidId), null));
  }

  public int removeNotificationHistoryByKidId(int kidId)
  {
    // Removes seen and unseen rows of the kid; failure rows never match "kid_id=?" and stay.
    return delete(WHERE_KID, args(kidId));
  }

  public int markExpiredByKidId(int kidId)
  {
    ContentValues values = new ContentValues();
    values.put(COLUMN_EXPIRED, 1);
    // Rows are flagged, not deleted, so exist() still finds the app and it is not offered again.
    return update(values, WHERE_KID, args(kidId));
  }

  /**
   * Removes the package from every kid's history and from the failures.
   */
  public int removeApp(String pkg)
  {
    // No kid filter, so failure rows for the package go too.
    return delete(COLUMN_PACKAGE + "=?", new String[] { pkg });
  }

  /**
   * @return
   *   True when the app was added for the kid, seen or not.
   */
  public boolean exist(int kidId, String pkg)
  {
    // Ignores the expired flag, so an app already seen still counts.
    return count(WHERE_KID + " AND " + COLUMN_PACKAGE + "=?", args(kidId, pkg)) > 0;
  }
}
