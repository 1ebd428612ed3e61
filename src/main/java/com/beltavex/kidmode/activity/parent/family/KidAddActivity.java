package com.beltavex.kidmode.activity.parent.family;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.R;
import com.beltavex.kidmode.broker.BaseDataListener;
import com.beltavex.kidmode.broker.DataBroker;
import com.beltavex.kidmode.broker.DataListener;
import com.beltavex.kidmode.gateway.exception.GatewayException;
import com.beltavex.kidmode.i18n.I18nToast;
import com.beltavex.kidmode.model.content.Kid;
import com.beltavex.kidmode.util.ClearKeyboardListener;

/**
 * Form for creating kids. When the family has no kids yet it runs in "add another" mode, so
 * several kids can be entered before Done; otherwise it adds one kid and returns.
 */
public class KidAddActivity extends KidMgmtActivity
{
   protected int mChildCount;
   protected boolean mUseAddAnother;

   /**
    * Starts the form without expecting a result; kidCount is the number of kids that already
    * exist.
    */
   public static void launch(Activity parent, int kidCount)
   {
      Intent intent = new Intent().setClass(parent, KidAddActivity.class);
      intent.putExtra("EXTRA_KID_COUNT", kidCount);
      parent.startActivity(intent);
   }

   /**
    * Same as launch, but with request code 1, so the caller gets RESULT_OK in onActivityResult
    * once a kid is added through Done or the limit.
    */
   public static void launchForResult(Activity parent, int kidCount)
   {
      Intent intent = new Intent().setClass(parent, KidAddActivity.class);
      intent.putExtra("EXTRA_KID_COUNT", kidCount);
      parent.startActivityForResult(intent, 1);
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // A missing extra reads as zero kids, which turns on "add another" mode.
      mChildCount = getIntent().getIntExtra("EXTRA_KID_COUNT", 0);
      initialize();
      setupView();
   }

   protected void setupView()
   {
      // If there are no other children, then the user has the option make "Add another" mode
      // which allows the user to enter multiple children's names and birthdates at one sitting.
      mUseAddAnother = (mChildCount == 0);

      // Setup the done button.
      ((Button) findViewById(R.id.kid_add_done)).setOnClickListener(new AddDoneClickListener());

      // Multiple mode hides Cancel, so once the flow starts it can only be left through Done or
      // Back.
      if (mUseAddAnother)
         setupButtonsForAddMultiple();
      else
         setupButtonsForAddSingle();

      // Add and "Add Another" should have keyboard clearing if the user touches the drawer
      // (This is just to get the keyboard out of the way so the add another button isn't hidden).
      ClearKeyboardListener keyListener = new ClearKeyboardListener(
            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
      // The touch listener goes on the whole layout, so any touch outside the fields closes the
      // keyboard.
      findViewById(R.id.kid_add_layout).setOnTouchListener(keyListener);
   }

   @Override
   protected View getParentContainer()
   {
      return findViewById(R.id.kid_add_layout);
   }

   @Override
   protected int getResourceLayout()
   {
      return R.layout.pd_create_kid;
   }

   @Override
   protected void setup()
   {
      mApplication.flurry().event("kid_create_displayed");
   }

   /**
    * Resets the form to blank between kids. It runs from onCreate and again after each "add
    * another" success.
    */
   protected void initialize()
   {
      mKidName.setText("");
      mKidMonth.setSelection(0);
      // The year spinner starts at index 3, not 0; the year this gives depends on how mYears is
      // filled.
      mKidYear.setSelection(3);
      mPhotoButton.setImageDrawable(null);
      mPhoto = null;

      // Clean up the UI state. If the user has already added the max number of
      // children, then hide the "add another" button.

      if (mChildCount == 5)
         findViewById(R.id.kid_add_another).setVisibility(View.GONE);
   }

   protected void setupButtonsForAddMultiple()
   {
      findViewById(R.id.kid_add_cancel).setVisibility(View.GONE);
      ((Button) findViewById(R.id.kid_add_done)).setText(R.string.kid_done);
      findViewById(R.id.kid_add_another).setOnClickListener(new AddAnotherClickListener());
   }

   protected void setupButtonsForAddSingle()
   {
      findViewById(R.id.kid_add_another).setVisibility(View.GONE);
      findViewById(R.id.kid_add_cancel).setOnClickListener(new View.OnClickListener()
      {
         public void onClick(View v)
         {
            KidAddActivity.this.finish();
         }
      });
   }

   /**
    * The name is trimmed before it is checked, and an invalid name sends no request and shows no
    * progress. The same listener that gets the result also dismisses the progress.
    */
   protected void submitAdd(DataListener<Kid> listener)
   {
      String kidname = mKidName.getText().toString().trim();

      if (validateName(kidname))
      {
         showProgress(R.string.kid_progress);
         flurryKidAdded();

         Kid kid = new Kid();
         kid.setName(kidname);
         kid.setBirthday(getDateOfBirth());
         DataBroker broker = mApplication.getDataBroker();
         broker.createKid(kid, mPhoto, getCacheDir(), listener);
      }
   }

   protected void flurryKidAdded()
   {
      // mChildCount goes up after each "add another" success, so only the very first kid logs
      // "kid_add_first".
      if (mChildCount == 0)
         mApplication.flurry().event("kid_add_first");
      else
         mApplication.flurry().event("kid_add_next");
   }

   /** Finishes the activity when the "Done" button is pressed.
    *  Called after the name listener finishes successfully creating a kid */
   protected void childAddsDone()
   {
      setResult(Activity.RESULT_OK, null);
      finish();
   }

   /** Toasts that a new child has been added. */
   protected void toastNewChild(String kidName)
   {
      Toast t = I18nToast.makeText(this, R.string.kid_added, Toast.LENGTH_SHORT, new Object[]{kidName});
      t.setGravity(Gravity.BOTTOM, 0, 0);
      t.show();
   }

   /** Called after a child has been successfully added, but before the "Done"
    *  button is called. This function blindly resets the UI state. */
   protected void childAdded()
   {
      // If the user has hit the kid limit, finish; otherwise reset the form.
      if (mChildCount >= 6)
         childAddsDone();
      else
         initialize();
   }

   /** Preload the child's games and readings and store them in the cache */
   protected void preloadChild(Kid kid)
   {
      // Both requests pass a null listener, so nothing waits for them; they only warm the cache.
      DataBroker broker = App.instance().getDataBroker();
      broker.getGames(kid.getId(), null);
      broker.getBooksAndReadings(kid.getId(), null);
   }
   
   /**
    * Handles one "add another" request. It keeps the name as typed when clicked, so the toast
    * still has it after initialize clears the field.
    */
   protected class AddAnotherHandler extends BaseDataListener<Kid>
   {
      protected String mName;

      public AddAnotherHandler(String name)
      {
         mName = name;
      }

      public void onSuccess(Object result)
      {
         // Skips the UI work if the activity is no longer active, so a late reply does not touch a
         // finished screen.
         if (KidAddActivity.this.isActive())
         {
            Kid kid = (Kid)result;
            KidAddActivity.this.preloadChild(kid);
            KidAddActivity.this.dismissProgress();
            KidAddActivity.this.toastNewChild(mName);
            KidAddActivity.this.mChildCount++;
            KidAddActivity.this.childAdded();
         }
      }

      public void onFailure(GatewayException e)
      {
         KidAddActivity.this.onServiceFailed(e);
      }
   }

   private class AddAnotherClickListener implements View.OnClickListener
   {
      public void onClick(View v)
      {
         // This name is not trimmed, unlike the one submitAdd sends, so the toast can show extra
         // spaces.
         String name = mKidName.getText().toString();
         KidAddActivity.this.submitAdd(new AddAnotherHandler(name));
      }
   }

   /**
    * Handles a Done request: once the kid is created it preloads content and closes with
    * RESULT_OK.
    */
   protected class AddHandler extends BaseDataListener<Kid>
   {
      public void onSuccess(Object result)
      {
         if (KidAddActivity.this.isActive())
         {
            Kid kid = (Kid)result;
            KidAddActivity.this.preloadChild(kid);
            KidAddActivity.this.dismissProgress();
            KidAddActivity.this.childAddsDone();
         }
      }

      public void onFailure(GatewayException e)
      {
         KidAddActivity.this.onServiceFailed(e);
      }
   }

   private class AddDoneClickListener implements View.OnClickListener
   {
      public void onClick(View v)
      {
         KidAddActivity.this.submitAdd(new AddHandler());
      }
   }
}
