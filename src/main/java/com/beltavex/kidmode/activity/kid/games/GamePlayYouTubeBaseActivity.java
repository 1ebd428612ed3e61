package com.beltavex.kidmode.activity.kid.games;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.beltavex.kidmode.R;
import com.beltavex.kidmode.model.content.Game;
import com.beltavex.kidmode.youtube.YouTubeFlurryEvent;
import com.beltavex.kidmode.youtube.YouTubeVideoActivity;

/**
 * A base class for YouTube based games.
 */
public abstract class GamePlayYouTubeBaseActivity extends GamePlayBaseActivity implements YouTubeVideoActivity
{
  @Override
  public void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
  }

  /**
   * Method to cleanup any gameplay relevant items as part of the overall call to cleanup.
   */
  @Override
  protected abstract void cleanupGameplay();

  @Override
  protected abstract int getLayout();

  @Override
  protected abstract void loadGame( Game game );

  /**
   * Called when the video is complete.
   */
  @Override
  public void onYouTubeComplete()
  {
    // Callbacks can arrive after the activity has stopped being active; the guard keeps a finished
    // screen from logging, reporting or navigating again.
    if ( isActive() ) {
      logGameVisitInProgress();

      // The success event is skipped when no game is loaded, but the visit is still logged and the
      // screen still exits.
      if ( mGame != null ) {
        YouTubeFlurryEvent.reportYouTubeSuccess( mApplication, Integer.toString( mGame.getServerId() ) );
      }
      exitToPlayground();
    }
  }

  /*
   * (non-Javadoc)
   * @see com.beltavex.kidmode.youtube.YouTubeVideoActivity#onYouTubeCompleteFromThread()
   */
  @Override
  public void onYouTubeCompleteFromThread()
  {
    if ( isActive() ) {
      // Player callbacks from a worker thread must hop to the UI thread, since onYouTubeComplete
      // navigates away from this screen.
      runOnUiThread( new Runnable()
        {
          @Override
          public void run()
          {
            onYouTubeComplete();
          }
        } );
    }
  }

  /**
   * Receives an error from the video player.
   * 
   * @param stringResId
   *          The string resource id for the error message
   */
  @Override
  public void onYouTubeError( int stringResId )
  {
    // Same activity guard as completion, so a late error does not show a dialog over a screen that
    // is no longer active.
    if ( isActive() ) {
      logGameVisitInProgress();

      AlertDialog.Builder ad = new AlertDialog.Builder( this );
      ad.setTitle( R.string.video_error_title );
      // Not cancelable, so dismissing with back cannot leave the user on a dead video screen; the
      // only way out is OK, which exits.
      ad.setCancelable( false );

      ad.setMessage( stringResId );
      ad.setPositiveButton( R.string.ok, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick( DialogInterface dialog, int which )
          {
            exitToPlayground();
          }
        } );
      ad.show();
    }
  }

  /*
   * (non-Javadoc)
   * @see com.beltavex.kidmode.youtube.YouTubeVideoActivity#onYouTubeErrorFromThread( int )
   */
  @Override
  public void onYouTubeErrorFromThread( final int stringResId )
  {
    if ( isActive() ) {
      // The dialog and its builder need the UI thread, so a worker-thread error is re-posted
      // there.
      runOnUiThread( new Runnable()
        {
          @Override
          public void run()
          {
            onYouTubeError( stringResId );
          }
        } );
    }
  }

}
