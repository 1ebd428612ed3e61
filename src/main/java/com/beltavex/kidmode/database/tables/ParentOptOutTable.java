/*
 * Keeps kid-and-package pairs in parent_opt_outs. Pairs are written in bulk, removed pair by pair,
 * and read back all at once as a set of AllowedApp objects.
 */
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
 * Database client for the apps a parent took away from a kid, which new-app checks must not add
 * back.
 */
public class ParentOptOutTable extends BeltavexTable<AllowedApp>
{
  public static final String TABLE_NAME = "parent_opt_outs";

  public static final String COLUMN_KID_ID = "kid_id";
  public static final String COLUMN_NAME = "name";
  public static final String COLUMN_PACKAGE = "package";

  public ParentOptOutTable(BeltavexDatabase database)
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
    return super.insert(values);
  }

  public void insert(List<AllowedApp> apps)
  {
    bulkInsert(apps);
  }

  /**
   * Deletes each app's opt-out for its kid.
   */
  public void delete(List<AllowedApp> apps)
  {
    for (AllowedApp app : apps)
    {
      // Both kid and package must match, so the same package stays opted out for other kids; each
      // app costs one delete call.
      delete(COLUMN_KID_ID + "=? AND " + COLUMN_PACKAGE + "=?", args(app.getKidId(), app.getPackage()));
    }
  }

  public Set<AllowedApp> findAllOptOutApps()
  {
    // A null selection reads every row of every kid; the set drops entries that compare equal.
    return new HashSet<AllowedApp>(readAll(query(null)));
  }
}
