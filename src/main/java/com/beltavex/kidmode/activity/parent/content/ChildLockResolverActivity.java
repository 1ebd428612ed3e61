package com.beltavex.kidmode.activity.parent.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.activity.BeltavexActivity;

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
      mApplication.preferences().enableChildLock(true);
      App.instance().childLock().setupHomeReplacement(App.instance());
      if (getIntent().getBooleanExtra("EXTRA_HBL_SIGNUP", false)) {
         App.instance().flurry().event("fre_lock_intent");
      }
      final Intent home = new Intent(Intent.ACTION_MAIN);
      home.addCategory(Intent.CATEGORY_HOME);
      startActivity(home);
      finish();
   }
}
