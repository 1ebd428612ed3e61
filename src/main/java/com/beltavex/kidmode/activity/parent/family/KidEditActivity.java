/*
 * Lets a parent edit or delete one existing kid, passed in as a parcelable extra along with the
 * family's kid count. onCreate reads the kid and fills the shared form through initialize, and
 * setup wires the Cancel, Done and Delete controls. Done validates the form and sends the changes
 * through the data broker, while delete asks for confirmation and goes straight to the REST
 * gateway. Both success paths dismiss the progress indicator, toast the kid's name and finish
 * without setting a result. The kid count decides whether deletion is offered at all, both as a
 * button and as menu item 105.
 */
package com.beltavex.kidmode.activity.parent.family;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.beltavex.kidmode.R;
import com.beltavex.kidmode.broker.BaseDataListener;
import com.beltavex.kidmode.broker.DataBroker;
import com.beltavex.kidmode.gateway.GatewayListener;
import com.beltavex.kidmode.gateway.RESTGateway;
import com.beltavex.kidmode.gateway.exception.AuthFailedException;
import com.beltavex.kidmode.gateway.exception.GatewayException;
import com.beltavex.kidmode.i18n.I18nAlertDialogBuilder;
import com.beltavex.kidmode.i18n.I18nTextView;
import com.beltavex.kidmode.i18n.I18nToast;
import com.beltavex.kidmode.model.content.Kid;
import com.beltavex.kidmode.util.ClearKeyboardListener;
import com.beltavex.kidmode.util.ImageLoaderErrorHandler;
import com.beltavex.lazylist.HTTPImageLoader;
import com.beltavex.lazylist.ImageLoader;

import java.util.Calendar;

public class KidEditActivity extends KidMgmtActivity
{
   /**
    * Family kid count from EXTRA_KID_COUNT, read in setup; deletion is offered only when it
    * exceeds 1.
    */
   private int mChildCount;
   /**
    * Created lazily the first time a remote photo URL has to be shown, then reused; stopped and
    * released in onDestroy.
    */
   private ImageLoader mImageLoader;

   /**
    * Starts the editor with startActivity, so the caller gets no result back when it finishes.
    */
   public static void launch(Activity parent, Kid kid, int kidCount)
   {
      Intent intent = new Intent().setClass(parent, KidEditActivity.class);
      intent.putExtra("EXTRA_KID", kid);
      intent.putExtra("EXTRA_KID_COUNT", kidCount);
      parent.startActivity(intent);
   }

   /**
    * The kid being edited; submitUpdate overwrites its fields in place and the update listener
    * then replaces it with the object the broker returns.
    */
   protected Kid mKid;
   /**
    * A single listener instance serves every update request made from this activity and is
    * cancelled in onDestroy.
    */
   protected EditKidListener mEditHandler;

   /** Called when the activity is first created. */
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // getParcelableExtra returns null when the extra is absent, and initialize then leaves the
      // form as it is.
      mKid = (Kid) getIntent().getParcelableExtra("EXTRA_KID");
      mEditHandler = new EditKidListener();
      initialize();
   }

   @Override
   public void onResume()
   {
      super.onResume();

      if (mKid == null)
      {
      }
   }

   public void onStart()
   {
      super.onStart();

      if (mKid == null)
      {
      }
   }

   protected void onDestroy()
   {
      // Stops the loader's thread and frees its memory cache before the activity goes away;
      // nulling the field keeps a second pass from repeating this.
      if (mImageLoader != null)
      {
         mImageLoader.stopThread();
         mImageLoader.recycleMemCache();
         mImageLoader = null;
      }

      // Asks the shared update listener to cancel before the activity is torn down.
      if (mEditHandler != null)
         mEditHandler.cancel();
      super.onDestroy();
   }

   @Override
   protected View getParentContainer()
   {
      return findViewById(R.id.kid_edit_layout);
   }

   @Override
   protected int getResourceLayout()
   {
      return R.layout.pd_kid_edit;
   }

   @Override
   protected void setup()
   {
      mChildCount = getIntent().getIntExtra("EXTRA_KID_COUNT", 0);
      mApplication.flurry().event("kid_edit_displayed");

      findViewById(R.id.kid_edit_cancel).setOnClickListener(new View.OnClickListener()
      {
         public void onClick(View v)
         {
            KidEditActivity.this.finish();
         }
      });

      ((Button) findViewById(R.id.kid_edit_done)).setOnClickListener(new EditDoneClickListener());

      TextView deleteButton = (TextView) findViewById(R.id.kid_edit_delete);
      // With a count of 1 the button is made INVISIBLE rather than GONE, so it still holds its
      // place in the layout; a count of 2 or more shows it and routes taps to the confirmation
      // dialog.
      if (mChildCount > 1)
      {
         deleteButton.setVisibility(View.VISIBLE);
         deleteButton.setOnClickListener(new DeleteClickListener());
      }
      else
      {
         deleteButton.setVisibility(View.INVISIBLE);
      }

      // Clear the keyboard if the drawer is touched.
      ClearKeyboardListener keyListener = new ClearKeyboardListener(
            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
      findViewById(R.id.kid_edit_layout).setOnTouchListener(keyListener);

      // Underline the "Delete kid" button.
      ((I18nTextView) findViewById(R.id.kid_edit_delete)).underline();
   }

   protected void initialize()
   {
      if (mKid != null)
      {
         mKidName.setText(mKid.getName());

         // Calendar.MONTH is zero-based, so a March birthday selects month position 2.
         Calendar calendar = mKid.getBirthdayAsCalendar();
         mKidMonth.setSelection(calendar.get(Calendar.MONTH));
         String year = Integer.toString(calendar.get(Calendar.YEAR));

         // Years are matched as strings against mYears; if the birth year is not in the list, the
         // year selection is left as it was.
         for (int i = 0; i < mYears.size(); i++)
         {
            if (mYears.get(i).equals(year))
            {
               mKidYear.setSelection(i);
               break;
            }
         }

         String photoURL = mKid.getImageUrl();
         // A non-empty URL wins: the loader fetches it into the photo button, with g_kid_default
         // given as the placeholder drawable. A locally held bitmap is shown only when the URL is
         // empty.
         if (!"".equals(photoURL))
         {
            if (mImageLoader == null)
               mImageLoader = new HTTPImageLoader(getApplicationContext(), new ImageLoaderErrorHandler(mApplication));
            mImageLoader.displayImage(photoURL, mPhotoButton, R.drawable.g_kid_default);
         }
         else if (mPhoto != null)
            mPhotoButton.setImageBitmap(mPhoto);

         I18nTextView title = (I18nTextView) findViewById(R.id.kid_edit_header);
         title.setText(R.string.kid_edit_header, mKid.getName());
      }
   }

   protected void submitUpdate()
   {
      // Trimming means "  Ana " is validated and saved as "Ana"; if validateName rejects the name,
      // nothing is changed or sent.
      String kidName = mKidName.getText().toString().trim();

      if (validateName(kidName))
      {
         // The kid object is changed before the request is made, so these fields stay changed even
         // if the update later fails.
         mKid.setName(kidName);
         mKid.setBirthday(getDateOfBirth());
         mApplication.flurry().event("kid_update");
         showProgress(R.string.kid_edit_progress);
         DataBroker b = mApplication.getDataBroker();
         b.updateKid(mKid, mPhoto, getCacheDir(), mEditHandler);
      }
   }

   private class EditKidListener extends BaseDataListener<Kid>
   {
      public void onSuccess(Object kid)
      {
         // The returned kid replaces mKid, and its name, not the typed one, is the one toasted.
         mKid = (Kid) kid;
         KidEditActivity.this.dismissProgress();
         toastEditChild(mKid.getName());
         childEditsDone();
      }

      public void onFailure(GatewayException e)
      {
         KidEditActivity.this.onServiceFailed(e);
      }
   }

   /** Finishes the activity when the "Done" button is pressed. */
   protected void childEditsDone()
   {
      finish();
   }

   /** Toasts that a child has been deleted */
   private void toastDeletedChild(String kidName)
   {
      I18nToast.makeText(this, R.string.kid_deleted, Toast.LENGTH_LONG, new Object[]{kidName}).show();
   }

   /** Toasts a message center bottom when a child has been updated */
   protected void toastEditChild(String name)
   {
      Toast t = I18nToast.makeText(this, R.string.kid_updated, Toast.LENGTH_SHORT, new Object[]{name});
      t.setGravity(Gravity.BOTTOM, 0, 0);
      t.show();
   }

   public boolean onCreateOptionsMenu(Menu menu)
   {
      super.onCreateOptionsMenu(menu);
      // Item id 105 ties this entry to onPrepareOptionsMenu and onOptionsItemSelected.
      menu.add(Menu.NONE, 105, Menu.NONE, R.string.kid_menu_delete);
      return true;
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {
      super.onPrepareOptionsMenu(menu);
      MenuItem menuItem = menu.findItem(105);

      // Same rule as the Delete button: the item is enabled only when the family has more than one
      // kid.
      if (mChildCount > 1)
         menuItem.setEnabled(true);
      else
         menuItem.setEnabled(false);
      
      return true;
   }

   public boolean onOptionsItemSelected(MenuItem item)
   {
      boolean result = true;
      switch (item.getItemId())
      {
         case 105:
            onMenuDelete();
            break;
         default:
            // Any other item falls through to the superclass, and its answer is returned.
            result = super.onOptionsItemSelected(item);
            break;
      }

      return result;
   }

   private void deleteKid()
   {
      mApplication.flurry().event("kid_delete");
      showProgress(R.string.kid_delete);
      // Deletion skips the data broker and calls the REST gateway directly with the kid's id.
      RESTGateway gw = mApplication.getRESTGateway();
      // The name is captured now so the success toast can still show it after the request returns.
      gw.deleteKid(mKid.getId(), new DeleteHandler(mKid.getName()));
   }

   private void onMenuDelete()
   {
      // Both the Delete button and menu item 105 end up here; only OK goes on to deleteKid, while
      // Cancel just closes the dialog.
      I18nAlertDialogBuilder ad = new I18nAlertDialogBuilder(this);
      ad.setTitle(R.string.kid_confirm_delete_title);
      ad.setMessage(R.string.kid_confirm_delete_message, mKid.getName());

      ad.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            deleteKid();
         }
      });

      ad.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int which)
         {
            // Nothing must be done here.
         }
      });

      ad.show();
   }

   /**
    * Unlike the update listener, this one gets auth failures as a separate callback and hands them
    * to authFailed instead of onServiceFailed.
    */
   private class DeleteHandler implements GatewayListener
   {
      private String mKidName;

      public DeleteHandler(String kidName)
      {
         mKidName = kidName;
      }

      /**
       * On success the progress indicator is dismissed, the captured name is toasted and the
       * editor finishes.
       */
      public void onSuccess()
      {
         KidEditActivity.this.dismissProgress();
         toastDeletedChild(mKidName);
         childEditsDone();
      }

      public void onFailure(GatewayException e)
      {
         onServiceFailed(e);
      }

      @Override
      public void onAuthFailure(AuthFailedException e)
      {
         authFailed(e);
      }
   }

   private class DeleteClickListener implements View.OnClickListener
   {
      public void onClick(View v)
      {
         onMenuDelete();
      }
   }

   private class EditDoneClickListener implements View.OnClickListener
   {
      public void onClick(View v)
      {
         KidEditActivity.this.submitUpdate();
      }
   }
}
