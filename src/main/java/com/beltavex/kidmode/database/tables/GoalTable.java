/*
 * Stores experiment goals in the goals table until they are logged. Insert lets the database pick
 * the id and copies it onto the goal, so a later update(goal) can find the row by that id.
 * findAllUnlogged returns the goals whose logged flag is still 0.
 */
package com.beltavex.kidmode.database.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.beltavex.kidmode.database.BeltavexDatabase;
import com.beltavex.kidmode.database.BeltavexTable;
import com.beltavex.kidmode.model.experiment.Goal;

import java.util.List;

/**
 * Database client for experiment goals, kept until they are logged on the server.
 */
public class GoalTable extends BeltavexTable<Goal>
{
  public static final String TABLE_NAME = "goals";

  public static final String COLUMN_ID = "_id";
  public static final String COLUMN_EXPERIMENT_NAME = "experiment_name";
  public static final String COLUMN_NAME = "name";
  public static final String COLUMN_LOGGED = "logged";

  public GoalTable(BeltavexDatabase database)
  {
    super(database, TABLE_NAME);
  }

  @Override
  public Goal fromCursor(Cursor cursor)
  {
    Goal goal = new Goal(getStringFromCursor(cursor, COLUMN_EXPERIMENT_NAME), getStringFromCursor(cursor, COLUMN_NAME));
    goal.setId(getIntFromCursor(cursor, COLUMN_ID));
    // The logged flag has no setter here, so a stored 1 is restored by calling logGoal on the new
    // object.
    if (getBooleanFromCursor(cursor, COLUMN_LOGGED))
    {
      goal.logGoal();
    }
    return goal;
  }

  private ContentValues contentValues(Goal goal)
  {
    ContentValues values = new ContentValues();
    values.put(COLUMN_EXPERIMENT_NAME, goal.getExperimentName());
    values.put(COLUMN_NAME, goal.getName());
    values.put(COLUMN_LOGGED, goal.isLogged() ? 1 : 0);
    return values;
  }

  /**
   * The database assigns the goal's id.
   */
  @Override
  public long insert(Goal goal)
  {
    long rowId = super.insert(contentValues(goal));
    goal.setId((int) rowId);
    return rowId;
  }

  public int update(Goal goal)
  {
    // Rewrites all three columns for the row whose _id equals the goal's id.
    return update(contentValues(goal), COLUMN_ID + "=?", args(goal.getId()));
  }

  public List<Goal> findAllUnlogged()
  {
    return readAll(query(COLUMN_LOGGED + "=0"));
  }
}
