/*
 * Stores per-kid app suggestions in suggested_apps, flattening the promoted and recommended flags
 * to 1 or 0. The optional review becomes a byte blob made by marshalling it through an Android
 * Parcel. Reading reverses both steps, and suggestions can be removed by kid id or read back for a
 * kid when either flag is set.
 */
package com.beltavex.kidmode.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

import com.beltavex.kidmode.database.BeltavexDatabase;
import com.beltavex.kidmode.database.BeltavexTable;
import com.beltavex.kidmode.model.content.AppReview;
import com.beltavex.kidmode.model.content.SuggestedApp;

import java.util.List;

/**
 * Database client for the apps the server promotes or recommends for each kid, with the review the
 * server sent for each, kept as its parcel.
 */
public class SuggestedAppTable extends BeltavexTable<SuggestedApp>
{
  public static final String TABLE_NAME = "suggested_apps";

  public static final String COLUMN_KID_ID = "kid_id";
  public static final String COLUMN_NAME = "name";
  public static final String COLUMN_PACKAGE = "package";
  public static final String COLUMN_ICON = "icon";
  public static final String COLUMN_PROMOTED = "promoted";
  public static final String COLUMN_RECOMMENDED = "recommended";
  public static final String COLUMN_REVIEW = "review";

  public SuggestedAppTable(BeltavexDatabase database)
  {
    super(database, TABLE_NAME);
  }

  @Override
  public SuggestedApp fromCursor(Cursor cursor)
  {
    SuggestedApp app = new SuggestedApp();
    app.setKidId(getIntFromCursor(cursor, COLUMN_KID_ID));
    app.setName(getStringFromCursor(cursor, COLUMN_NAME));
    app.setPackage(getStringFromCursor(cursor, COLUMN_PACKAGE));
    app.setIcon(getStringFromCursor(cursor, COLUMN_ICON));
    app.setPromoted(getBooleanFromCursor(cursor, COLUMN_PROMOTED));
    app.setRecommended(getBooleanFromCursor(cursor, COLUMN_RECOMMENDED));
    byte[] review = cursor.getBlob(cursor.getColumnIndexOrThrow(COLUMN_REVIEW));
    // A null blob means no review was stored, and the review is left unset.
    if (review != null)
    {
      Parcel parcel = Parcel.obtain();
      parcel.unmarshall(review, 0, review.length);
      // unmarshall leaves the read position at the end of the data, so it is moved back to 0
      // before the review is read.
      parcel.setDataPosition(0);
      app.setReview(AppReview.CREATOR.createFromParcel(parcel));
      // recycle returns the Parcel to the pool that obtain draws from, so it must not be used
      // afterwards.
      parcel.recycle();
    }
    return app;
  }

  @Override
  public long insert(SuggestedApp app)
  {
    ContentValues values = new ContentValues();
    values.put(COLUMN_KID_ID, app.getKidId());
    values.put(COLUMN_NAME, app.getName());
    values.put(COLUMN_PACKAGE, app.getPackage());
    values.put(COLUMN_ICON, app.getIcon());
    values.put(COLUMN_PROMOTED, app.isPromoted() ? 1 : 0);
    values.put(COLUMN_RECOMMENDED, app.isRecommended() ? 1 : 0);
    // With no review the column is simply not written.
    if (app.getReview() != null)
    {
      Parcel parcel = Parcel.obtain();
      app.getReview().writeToParcel(parcel, 0);
      values.put(COLUMN_REVIEW, parcel.marshall());
      parcel.recycle();
    }
    return super.insert(values);
  }

  public void insert(List<SuggestedApp> apps)
  {
    bulkInsert(apps);
  }

  public int removeByKidId(int kidId)
  {
    return delete(COLUMN_KID_ID + "=?", args(kidId));
  }

  public List<SuggestedApp> findByPromotedOrRecommended(int kidId)
  {
    // The parentheses matter: AND binds tighter than OR, so without them recommended apps of every
    // kid would match.
    String where = COLUMN_KID_ID + "=? AND (" + COLUMN_PROMOTED + "=1 OR " + COLUMN_RECOMMENDED + "=1)";
    return readAll(query(where, args(kidId), null));
  }
}
