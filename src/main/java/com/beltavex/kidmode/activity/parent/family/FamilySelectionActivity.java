/*
 * Lists the account's kids in the pd_list layout and leads to the add and edit screens. onResume
 * asks the data broker for the kids, and KidListener puts the returned cursor into the adapter.
 * onPause takes the cursor out again, so the adapter holds one only while the screen is resumed.
 * onDestroy cancels the listener, so the broker skips a result that lands later and then closes
 * that orphaned cursor itself.
 */
package com.beltavex.kidmode.activity.parent.family;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavex.kidmode.R;
import com.beltavex.kidmode.activity.parent.BaseActivity;
import com.beltavex.kidmode.broker.BaseDataListener;
import com.beltavex.kidmode.gateway.exception.GatewayException;
import com.beltavex.kidmode.model.content.Kid;

/**
 * The account's kids; a tap edits that kid and Add opens the form for a new one. The list is
 * loaded again on every resume, so it shows the result of an edit.
 */
public class FamilySelectionActivity extends BaseActivity
{
   private KidListAdapter mAdapter;
   /**
    * One listener serves every resume, and it is cancelled only in onDestroy.
    */
   private KidListener mKidListener;

   public static void launch(Context ctx)
   {
      Intent intent = new Intent().setClass(ctx, FamilySelectionActivity.class);
      ctx.startActivity(intent);
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.pd_list);
      mApplication.flurry().event("kid_list_displayed");
      ((TextView) findViewById(R.id.list_title)).setText(R.string.parent_dashboard_family_title);

      mAdapter = new KidListAdapter(this);
      mKidListener = new KidListener();
      ListView list = (ListView) findViewById(R.id.list_items);
      list.setAdapter(mAdapter);
      list.setOnItemClickListener(new KidClickListener());

      View add = findViewById(R.id.list_add);
      add.setVisibility(View.VISIBLE);
      add.setOnClickListener(new View.OnClickListener()
      {
         public void onClick(View v)
         {
            // Passes the number of rows now listed along with the launch.
            KidAddActivity.launch(FamilySelectionActivity.this, mAdapter.getCount());
         }
      });
   }

   @Override
   protected void onResume()
   {
      super.onResume();
      // Each call queues a new reader with this same listener. If two loads overlap, both deliver,
      // and the cursor from the one that finishes last stays in the adapter.
      mApplication.getDataBroker().getKids(mKidListener);
   }

   @Override
   protected void onPause()
   {
      super.onPause();
      // changeCursor closes the old cursor; onResume loads a new one.
      mAdapter.changeCursor(null);
   }

   @Override
   protected void onDestroy()
   {
      // Cancelling first stops any pending getKids result from reaching an adapter that is being
      // released.
      mKidListener.cancel();
      mAdapter.destroy();
      super.onDestroy();
   }

   private class KidClickListener implements AdapterView.OnItemClickListener
   {
      public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
      {
         Cursor cursor = mAdapter.getCursor();
         // Cursor rows follow list positions, so moving to pos puts fromCursor on the tapped kid.
         cursor.moveToPosition(pos);
         Kid kid = mDatabase.getKidsTable().fromCursor(cursor);
         KidEditActivity.launch(FamilySelectionActivity.this, kid, mAdapter.getCount());
      }
   }

   private class KidListener extends BaseDataListener<Cursor>
   {
      @Override
      public void onSuccess(Cursor cursor)
      {
         mAdapter.changeCursor(cursor);
      }

      @Override
      public void onFailure(GatewayException exception)
      {
         onServiceFailed(exception);
      }
   }
}
