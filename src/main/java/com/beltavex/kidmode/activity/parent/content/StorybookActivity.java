/*
 * Lists one kid's books from the DataBroker. onCreate sets up a cursor adapter with no cursor and
 * asks the broker for the first kid's books and readings; the listener then puts the returned
 * cursor into the list. Each row shows the title and, through AuthorBinder, the author with the
 * reading count. onDestroy cancels the listener and then closes the cursor the list holds.
 */
package com.beltavex.kidmode.activity.parent.content;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.beltavex.kidmode.R;
import com.beltavex.kidmode.activity.parent.BaseActivity;
import com.beltavex.kidmode.broker.BaseDataListener;
import com.beltavex.kidmode.database.tables.BookTable;
import com.beltavex.kidmode.gateway.exception.GatewayException;
import com.beltavex.kidmode.model.content.Kid;

import java.util.ArrayList;

/**
 * The books of the first kid passed in, each with its author and the kid's readings of it.
 */
public class StorybookActivity extends BaseActivity
{
    protected SimpleCursorAdapter mAdapter;
    protected BookListener mListener;

    public static void launch(Activity activity, ArrayList<Kid> kids)
    {
        Intent intent = new Intent().setClass(activity, StorybookActivity.class);
        intent.putParcelableArrayListExtra("EXTRA_KIDS", kids);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pd_list);
        ((TextView) findViewById(R.id.list_title)).setText(R.string.parent_dashboard_storybooks_title);

        // Starts with a null cursor, so the list is empty until the broker replies.
        mAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
                new String[] { BookTable.COLUMN_TITLE, BookTable.COLUMN_AUTHOR },
                new int[] { android.R.id.text1, android.R.id.text2 });
        mAdapter.setViewBinder(new AuthorBinder());
        ((ListView) findViewById(R.id.list_items)).setAdapter(mAdapter);

        ArrayList<Kid> kids = getIntent().getParcelableArrayListExtra("EXTRA_KIDS");
        mListener = new BookListener();
        // Only the first kid is used; the list must hold at least one, or get(0) throws.
        mApplication.getDataBroker().getBooksAndReadings(kids.get(0).getId(), mListener);
    }

    @Override
    protected void onDestroy()
    {
        mListener.cancel();
        // changeCursor closes the cursor the list holds.
        mAdapter.changeCursor(null);
        super.onDestroy();
    }

    /**
     * Shows the author together with the kid's reading count.
     */
    protected class AuthorBinder implements SimpleCursorAdapter.ViewBinder
    {
        @Override
        public boolean setViewValue(View view, Cursor cursor, int column)
        {
            if (view.getId() != android.R.id.text2)
            {
                // Returning false leaves the title column to the adapter's default text binding.
                return false;
            }
            // The reading count comes from another column of the same row; for example, an author
            // with 3 readings is formatted together through storybook_details.
            int readings = cursor.getInt(cursor.getColumnIndex(BookTable.COLUMN_READING_COUNT));
            ((TextView) view).setText(getString(R.string.storybook_details, cursor.getString(column), readings));
            return true;
        }
    }

    protected class BookListener extends BaseDataListener<Cursor>
    {
        @Override
        public void onSuccess(Cursor cursor)
        {
            // changeCursor closes any earlier cursor, so a second reply replaces the first without
            // leaving it open.
            mAdapter.changeCursor(cursor);
        }

        @Override
        public void onFailure(GatewayException exception)
        {
            onServiceFailed(exception);
        }
    }
}
