package com.beltavex.kidmode.activity.parent.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.beltavex.kidmode.activity.BeltavexActivity;
import com.beltavex.kidmode.util.ChildLock;

/**
 * Turns the child lock on and lets the parent choose this app for the Home button through the
 * system chooser. It has no screen of its own.
 */
public class ChildLockResolverActivity extends BeltavexActivity {
   
   public static void launch(Activity activity, boolean inSignup) {
      final Intent i = new Intent().setClass(activity, ChildLockResolverActivity.class);
      i.putExtra("EXTRA_HBL_SIGNUP", inSignup);
      activity.startActivity(i);
   }
   
   @Override
   public void onCreate(Bundle savedInstance) {
      super.onCreate(savedInstance);
      // The lock is turned on before the chooser opens, and stays on even if the parent backs out
      // of it.
      mApplication.preferences().enableChildLock(true);
      mApplication.childLock().setupHomeReplacement(mApplication);
      if (getIntent().getBooleanExtra("EXTRA_HBL_SIGNUP", false)) {
         // Logged only when opened during signup.
         mApplication.flurry().event("fre_lock_intent");
      }
      startActivity(ChildLock.homeIntent());
      // Finished right away; the Home chooser is all the user sees.
      finish();
   }
}
