/*
 * Shows a grid of thumbnails from LazyThumbnailAdapter and returns the one the user taps as the
 * data URI of a RESULT_OK intent, or RESULT_CANCELED when the cancel image is pressed. Every exit
 * path, whether a selection, a cancel or onDestroy, runs cleanUp and then an explicit garbage
 * collection request.
 */
package com.beltavex.kidmode.activity.parent.family;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.beltavex.kidmode.R;
import com.beltavex.kidmode.activity.BeltavexActivity;
import com.beltavex.lazylist.adapter.LazyThumbnailAdapter;

public class KidImageSelectActivity  extends BeltavexActivity
{
   public static void launchForResult(Activity parent)
   {
      Intent intent = new Intent().setClass(parent, KidImageSelectActivity.class);
      // Request code 2 is what the caller's onActivityResult receives for this picker.
      parent.startActivityForResult(intent, 2);
   }

   private LazyThumbnailAdapter mAdapter;
   private GridView mGridView;

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.pd_kid_image_select);
      mGridView = (GridView) findViewById(R.id.kid_image_select);
      initializeGridView();
   }

   @Override
   protected void onDestroy()
   {
      cleanUp();
      System.gc();
      super.onDestroy();
   }

   private void initializeGridView()
   {
      mAdapter = LazyThumbnailAdapter.create(this, R.drawable.kid_photo_select_default);
      mGridView.setAdapter(mAdapter);
      mGridView.setOnItemClickListener(new ThumbnailClickedListener());
      ((ImageView) findViewById(R.id.kid_image_cancel)).setOnClickListener(new CancelClickedListener());
      // The grid gives way to this empty view whenever the adapter has no items.
      mGridView.setEmptyView(findViewById(R.id.kid_image_empty));
   }

   private void onSelectedResult(Uri data)
   {
      cleanUp();
      System.gc();
      Intent intent = new Intent(null, data);
      setResult(RESULT_OK, intent);
      finish();
   }

   private void onCancel()
   {
      setResult(RESULT_CANCELED);
      cleanUp();
      System.gc();
      finish();
   }

   // Detaches and destroys the thumbnail adapter.
   private void cleanUp()
   {
      // Both fields are nulled at the end, so a second call, such as onDestroy after a selection
      // or cancel, finds nothing left to release.
      if (mGridView != null)
         mGridView.setAdapter(null);

      if (mAdapter != null)
         mAdapter.destroy();

      mAdapter = null;
      mGridView = null;
   }

   private class CancelClickedListener implements View.OnClickListener
   {
      public void onClick(View v)
      {
         KidImageSelectActivity.this.onCancel();
      }
   }

   private class ThumbnailClickedListener implements AdapterView.OnItemClickListener
   {
      public void onItemClick(AdapterView<?> parent, View v, int position, long id)
      {
         LazyThumbnailAdapter adapter = (LazyThumbnailAdapter) parent.getAdapter();
         Cursor c = adapter.getCursor();
         // read the row that was tapped, not the last one bound by the grid
         c.moveToPosition(position);
         // The URL is read while the cursor sits on the tapped row; onSelectedResult then tears
         // down the adapter and finishes before the cursor is closed.
         KidImageSelectActivity.this.onSelectedResult(Uri.parse(adapter.getImageUrl(c)));
         c.close();
      }
   }
}
