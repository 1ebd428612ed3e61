/*
 * Tests the image picker screen against Media, a fake media provider registered under the
 * authority "media". Media answers every query with ids 11 to 13, so the grid shows three cells,
 * and it records the arg of any call in mScanned. The tap test checks the result URI built from
 * the tapped row's id. The cancel test runs without the provider and checks only the result code.
 */
package com.beltavex.kidmode.activity.parent.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.GridView;

import com.beltavex.kidmode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KidImageSelectActivityTest
{
    /** The media store: the device's images, ids 11, 12 and 13, newest first; keeps the file it is asked to scan. */
    public static class Media extends ContentProvider
    {
        /**
         * Holds the arg of the latest call. It stays null until call runs.
         */
        public volatile String mScanned;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
        {
            // There is only the _id column. query ignores uri, projection, selection and order, so
            // every query gets the same three rows.
            MatrixCursor c = new MatrixCursor(new String[] {"_id"});
            for (int id = 11; id <= 13; id++)
            {
                c.addRow(new Object[] {id});
            }
            return c;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras)
        {
            mScanned = arg;
            return new Bundle();
        }

        @Override
        public boolean onCreate()
        {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri)
        {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args)
        {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args)
        {
            return 0;
        }
    }

    @Test
    public void tapReturnsTheTappedImage()
    {
        Robolectric.setupContentProvider(Media.class, "media");
        KidImageSelectActivity activity = Robolectric.setupActivity(KidImageSelectActivity.class);
        GridView grid = activity.findViewById(R.id.kid_image_select);
        assertEquals(3, grid.getCount());

        grid.performItemClick(null, 1, 12);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("content://media/external/images/media/12", shadowOf(activity).getResultIntent().getDataString());
    }

    @Test
    public void cancelReturnsCanceled()
    {
        // No provider is registered here, and cancel is still expected to finish with
        // RESULT_CANCELED.
        KidImageSelectActivity activity = Robolectric.setupActivity(KidImageSelectActivity.class);
        activity.findViewById(R.id.kid_image_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
