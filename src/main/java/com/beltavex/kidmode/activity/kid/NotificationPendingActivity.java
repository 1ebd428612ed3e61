package com.beltavex.kidmode.activity.kid;

import android.os.Bundle;

import com.beltavex.kidmode.activity.BeltavexActivity;

/**
 * Started by a tap on a new-apps notification: the kid's unseen apps count as seen, and the app
 * opens at its launcher, so the parent area stays behind the exit action.
 */
public class NotificationPendingActivity extends BeltavexActivity
{
  @Override
  public void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    int kidId = getIntent().getIntExtra( "EXTRA_KID_ID", -1 );
    if ( kidId >= 0 ) {
      mApplication.getDatabase().getNotificationHistoryTable().markExpiredByKidId( kidId );
    }
    startActivity( getPackageManager().getLaunchIntentForPackage( getPackageName() ) );
    finish();
  }
}
