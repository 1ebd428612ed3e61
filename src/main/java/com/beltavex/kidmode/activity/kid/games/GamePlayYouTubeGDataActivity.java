/*
 * Plays a game's YouTube video in a native VideoView, resolving it through YouTubeVideoTask.
 * loadGame first binds and shows the video view, spinner and message, then hands them to the task,
 * wires completion and error listeners, and runs the task with the YouTube id. Completion starts a
 * one-second timer that ends in onYouTubeComplete. Either kind of error cancels that timer,
 * reports the failure and shows the base error dialog. cleanupGameplay cancels the task and stops
 * playback.
 */
package com.beltavex.kidmode.activity.kid.games;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.R;
import com.beltavex.kidmode.activity.BeltavexActivity;
import com.beltavex.kidmode.model.content.Game;
import com.beltavex.kidmode.youtube.YouTubeFlurryEvent;
import com.beltavex.kidmode.youtube.YouTubeVideoTask;

public class GamePlayYouTubeGDataActivity extends GamePlayYouTubeBaseActivity
{
  private ProgressBar           mProgressBar;
  private TextView              mProgressMsg;
  private YouTubeVideoTask      mQueryYouTubeTask;
  private VideoView             mVideoView;

  public static void launch( BeltavexActivity activity, Game link, int tabId, int selectedGame )
  {
    Intent intent = new Intent().setClass( activity, GamePlayYouTubeGDataActivity.class );
    intent.putExtra( "EXTRA_GAME", link );
    intent.putExtra( "EXTRA_TAB_ID", tabId );
    intent.putExtra( "EXTRA_GAME_SELECTION", selectedGame );

    activity.startActivity( intent );
  }

  /**
   * Returns the layout to use.
   */
  @Override
  protected int getLayout()
  {
    if ( App.instance().deviceInfo().isTablet() ) {
      return R.layout.games_youtube_gdata_tablet;
    } else {
      return R.layout.games_youtube_gdata_phone;
    }
  }

  /**
   * Loads the game.
   */
  @Override
  protected void loadGame( Game link )
  {
    // This must run before the task is built, since the task is constructed with the three views
    // assigned here.
    setupVideoView( link );

    // Set up video queryer
    mQueryYouTubeTask = new YouTubeVideoTask( mVideoView, mProgressBar, mProgressMsg );

    // The timer field is initialized when the activity object is constructed, so it already exists
    // before this callback can start it.
    mQueryYouTubeTask.setOnCompleteListener( new YouTubeVideoTask.VideoCompleteListener()
      {
        @Override
        public void onVideoComplete()
        {
          // Complete after a short delay
          mCompletionTimer.start();
        }
      } );

    mQueryYouTubeTask.setOnYouTubeErrorListener( new VideoYouTubeErrorListener( link ) );

    // Load and play video
    mQueryYouTubeTask.execute( link.getYouTubeId() );
  }

  /**
   * Sets up the video view as well as initialization on other views
   */
  private void setupVideoView( Game link )
  {
    mVideoView = (VideoView) findViewById( R.id.game_videoview );
    mVideoView.setVisibility( View.VISIBLE );
    mVideoView.setOnErrorListener( new VideoErrorListener( link ) );

    mProgressBar = (ProgressBar) findViewById( R.id.game_please_wait );
    mProgressBar.setVisibility( View.VISIBLE );

    mProgressMsg = (TextView) findViewById( R.id.video_load_message );
    mProgressMsg.setVisibility( View.VISIBLE );

  }

  /**
   * Counts down 1000 ms with 100 ms ticks. The ticks do nothing, so its only effect is calling
   * onYouTubeComplete about one second after start. Errors cancel it so a failed video does not
   * also report success.
   */
  private CountDownTimer mCompletionTimer = new CountDownTimer( 1000, 100 )
  {
    @Override
    public void onTick( long millisUntilFinished )
    {
    }

    @Override
    public void onFinish()
    {
      onYouTubeComplete();
    }
  };

  /**
   * Cleans up any gameplay related items.
   */
  @Override
  protected void cleanupGameplay()
  {
    // Clean Up Query YouTube Task
    if ( mQueryYouTubeTask != null ) {
      // Passing true lets a query that is still running be interrupted, and clearing the field
      // makes a second cleanup skip it.
      mQueryYouTubeTask.cancel( true );
      mQueryYouTubeTask = null;
    }

    // Clean Up Video View
    if ( mVideoView != null ) {

      // Only a playing view is stopped, but the reference is dropped either way.
      if ( mVideoView.isPlaying() ) {
        mVideoView.stopPlayback();
      }

      mVideoView = null;
    }

  }

  /**
   * Class for handling YouTube error codes.
   */
  private class VideoYouTubeErrorListener implements YouTubeVideoTask.YouTubeErrorListener
  {
    private Game mLink;

    public VideoYouTubeErrorListener( Game link )
    {
      mLink = link;
    }

    @Override
    public void onYouTubeError( Exception e )
    {
      // Cancelling first keeps a pending completion from firing after the error dialog appears.
      mCompletionTimer.cancel();
      YouTubeFlurryEvent.reportYouTubeError( mApplication, e, Integer.toString( mLink.getServerId() ) );
      GamePlayYouTubeGDataActivity.this.onYouTubeError( R.string.video_error_message );
    }
  }

  /**
   * Class for handling video errors.
   */
  private class VideoErrorListener implements MediaPlayer.OnErrorListener
  {
    private Game mLink;

    public VideoErrorListener( Game link )
    {
      mLink = link;
    }

    @Override
    public boolean onError( MediaPlayer mp, int what, int extra )
    {
      mCompletionTimer.cancel();
      YouTubeFlurryEvent.reportVideoError( mApplication, mp, what, extra, Integer.toString( mLink.getServerId() ) );
      GamePlayYouTubeGDataActivity.this.onYouTubeError( R.string.video_error_message );

      // Returning true marks the error as handled, so MediaPlayer does not also call its
      // completion listener.
      return true;
    }
  };
}
