/*
 * Persists the runtime state of experiments in the experiments table and copies it back into
 * Experiment objects. Writes go through contentValues, which stores the name, the selected
 * hypothesis's name, and the active and initialized flags as 1 or 0. Reads never construct
 * experiments: they fill an instance passed in or, in findAll, instances looked up by name from
 * the app's ExperimentManager.
 */
package com.beltavex.kidmode.database.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.database.BeltavexDatabase;
import com.beltavex.kidmode.database.BeltavexTable;
import com.beltavex.kidmode.model.experiment.Experiment;
import com.beltavex.kidmode.model.experiment.ExperimentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Take in experiment objects and persist them into the database. This allows for retrieval and syncing of experiments.
 */
public class ExperimentTable extends BeltavexTable<Experiment> {

    public static final String TABLE_NAME = "experiments";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_SELECTED_HYPOTHESIS = "selected_hypothesis";
    public static final String COLUMN_ACTIVE = "active";
    public static final String COLUMN_INITIALIZED = "initialized";

    /**
     * Construct the experiments table.
     *
     * @param database
     *            An instance of the database client.
     */
    public ExperimentTable(BeltavexDatabase database) {
        super(database, TABLE_NAME);
    }
    
    /**
     * The id column is never written here; insert learns the id from the returned row ID, and
     * update uses it only in the WHERE clause.
     */
    public ContentValues contentValues(Experiment exp) {

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, exp.getName());
        // The hypothesis is stored by its name, or as null when none is selected.
        values.put(COLUMN_SELECTED_HYPOTHESIS, exp
                .getSelectedHypothesis() != null ? exp
                .getSelectedHypothesis().getName() : null);
        values.put(COLUMN_ACTIVE, exp.isActive() ? 1 : 0);
        values.put(COLUMN_INITIALIZED, exp.isInitialized() ? 1 : 0);

        return values;
    }

    @Override
    public long insert(Experiment exp) {

        long rowId = super.insert(contentValues(exp));
        // Storing the new row ID on the experiment lets a later update find this row by id.
        exp.setId((int) rowId);
        return rowId;
    }

    public void insert(List<Experiment> experiments) {
        if (experiments != null) {
            for (Experiment exp : experiments) {
                insert(exp);
            }
        }
    }

    public void update(Experiment exp) {
        String where = whereEquals(COLUMN_ID, exp.getId());
        super.update(contentValues(exp), where);
    }

    /**
     * Does not close the cursor, this must be done by the calling application.
     */
    public void fromCursor(Cursor cursor, Experiment exp) {
        // Copies the current row into the given experiment; the name is not read back, and the
        // hypothesis is set from its stored name.
        if (cursor != null && exp != null) {
            exp.setId(getIntFromCursor(cursor, COLUMN_ID));
            exp.setActive(getIntFromCursor(cursor, COLUMN_ACTIVE) != 0);
            exp.setInitialized(getIntFromCursor(cursor, COLUMN_INITIALIZED) != 0);
            exp.setSelectedHypothesis(getStringFromCursor(cursor, COLUMN_SELECTED_HYPOTHESIS));
        }
    }

    public void findByExperiment(Experiment exp) {
        // Rows are matched by name, not id, and the experiment's fields come from the first
        // matching row.
        String where = whereEquals(COLUMN_NAME, exp.getName());

        Cursor cursor = null;
        try {
            cursor = query(where);
            cursor.moveToFirst();
            fromCursor(cursor, exp);
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean contains(String experimentName) {
        String where = whereEquals(COLUMN_NAME, experimentName);
        // Returns true when at least one row has this name.
        return count(where) != 0;
    }

    public List<Experiment> findAll() {

        List<Experiment> result = new ArrayList<Experiment>();
        Cursor cursor = null;

        ExperimentManager expManager = App.instance().experimentManager();
        try {

            cursor = query(null);
            cursor.moveToFirst();

            // On an empty table, moveToFirst leaves the cursor after the last row, so the loop
            // body never runs.
            while (!cursor.isAfterLast()) {

                String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
                // Rows whose name has no experiment in the manager are skipped, so the result
                // holds only experiments the manager knows.
                Experiment exp = expManager.experimentForName(name);
                if (exp != null) {
                    fromCursor(cursor, exp);
                    result.add(exp);
                }
                cursor.moveToNext();
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
