package com.beltavex.kidmode.activity.kid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.beltavex.kidmode.R;
import com.beltavex.kidmode.activity.BeltavexActivity;
import com.beltavex.kidmode.i18n.I18nTextView;
import com.beltavex.kidmode.model.KidChooserTip;

/**
 * Debug screen for the kid chooser's tips: it shows one and moves on to the next on each tap.
 */
public class TipActivity extends BeltavexActivity
{
  private KidChooserTip   mTip;
  private I18nTextView    mText;
  private NextTipListener mListener;

  public static void launchForResult( Activity activity )
  {
    Intent intent = new Intent().setClass( activity, TipActivity.class );
    // 25 is the request code; a caller's onActivityResult sees it.
    activity.startActivityForResult( intent, 25 );
  }

  @Override
  public void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.pd_text );
    ( (TextView) findViewById( R.id.text_title ) ).setText( R.string.prefs_debug_tips );
    mTip = new KidChooserTip( mApplication.preferences() );
    // One object serves as both the span inside each tip and the text's click listener. Tapping
    // the link or anywhere on the text moves on.
    mListener = new NextTipListener();
    mText = (I18nTextView) findViewById( R.id.text_body );
    mText.setOnClickListener( mListener );
    // The first tip shows as soon as the screen opens.
    showNextTip();
  }

  private void showNextTip()
  {
    mText.setSafeText( mTip.getNextMessage( mListener ) );
  }

  /**
   * Both the tip's clickable span and the click listener of its text.
   */
  private class NextTipListener extends ClickableSpan implements View.OnClickListener
  {
    @Override
    public void onClick( View v )
    {
      showNextTip();
    }
  }
}
