package com.beltavex.kidmode.activity.kid;

import android.content.Intent;
import android.os.Bundle;

import com.beltavex.kidmode.activity.BeltavexActivity;
import com.beltavex.kidmode.notification.NotificationClearService;

/**
 * Started by a tap on a new-apps notification: NotificationClearService marks the kid's unseen apps
 * seen, and the app opens at its launcher, so the parent area stays behind the exit action.
 */
public class NotificationPendingActivity extends BeltavexActivity
{
  @Override
  public void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    // The service gets all of the notification's extras as they came in.
    startService( new Intent( this, NotificationClearService.class ).putExtras( getIntent() ) );
    // The launcher opens rather than any parent screen, so reaching the parent area still needs
    // the exit action.
    startActivity( getPackageManager().getLaunchIntentForPackage( getPackageName() ) );
    // Finished at once, so this screen never stays in the back stack.
    finish();
  }
}
