package com.beltavex.kidmode.database.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.beltavex.kidmode.database.BeltavexDatabase;
import com.beltavex.kidmode.database.BeltavexTable;
import com.beltavex.kidmode.model.content.Kid;

import java.util.List;

/**
 * Database client for kids. The _id column is the kid's server id, so list ids are kid ids; a kid
 * inserted again replaces its row.
 */
public class KidsTable extends BeltavexTable<Kid>
{
  public static final String TABLE_NAME = "kids";

  public static final String COLUMN_ID = "_id";
  public static final String COLUMN_NAME = "name";
  public static final String COLUMN_BIRTHDAY = "birthday";
  public static final String COLUMN_PHOTO = "photo";

  public KidsTable(BeltavexDatabase database)
  {
    super(database, TABLE_NAME);
  }

  @Override
  public Kid fromCursor(Cursor cursor)
  {
    Kid kid = new Kid();
    kid.setId(getIntFromCursor(cursor, COLUMN_ID));
    kid.setName(getStringFromCursor(cursor, COLUMN_NAME));
    kid.setBirthday(getStringFromCursor(cursor, COLUMN_BIRTHDAY));
    kid.setPhoto(getStringFromCursor(cursor, COLUMN_PHOTO));
    return kid;
  }

  @Override
  public long insert(Kid kid)
  {
    ContentValues values = new ContentValues();
    // The kid's server id is stored as _id, which is why a kid inserted again replaces its row.
    values.put(COLUMN_ID, kid.getId());
    values.put(COLUMN_NAME, kid.getName());
    values.put(COLUMN_BIRTHDAY, kid.getBirthday());
    values.put(COLUMN_PHOTO, kid.getPhoto());
    return super.insert(values);
  }

  public void insert(List<Kid> kids)
  {
    bulkInsert(kids);
  }

  /**
   * @return
   *   Cursor over every kid, oldest first.
   *   DON'T FORGET TO CLOSE THIS CURSOR!
   */
  public Cursor queryAll()
  {
    // Ascending _id is what this treats as oldest first, since ids are server ids.
    return query(null, COLUMN_ID + " ASC");
  }

  /**
   * @return
   *   The kid, or null when it is not stored.
   */
  public Kid findById(int kidId)
  {
    // Looks up by the server id held in _id.
    return readFirst(query(COLUMN_ID + "=?", args(kidId), null));
  }
}
