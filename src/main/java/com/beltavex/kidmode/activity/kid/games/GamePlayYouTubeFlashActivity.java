/*
 * Plays a game's YouTube video inside a WebView through YouTubeFlashHelper. launch packs the game,
 * tab id and selection into the intent extras. loadGame binds the WebView, prepares it and starts
 * the video by its YouTube id. cleanupGameplay and onDestroy then release that same view.
 */
package com.beltavex.kidmode.activity.kid.games;

import android.content.Intent;
import android.webkit.WebView;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.R;
import com.beltavex.kidmode.activity.BeltavexActivity;
import com.beltavex.kidmode.model.content.Game;
import com.beltavex.kidmode.youtube.YouTubeFlashHelper;

public class GamePlayYouTubeFlashActivity extends GamePlayYouTubeBaseActivity
{
  private WebView mWebView;

  /**
   * Uses the same three extra keys as the GData launcher, so both video activities receive
   * identical launch data.
   */
  public static void launch( BeltavexActivity activity, Game link, int tabId, int selectedGame )
  {
    Intent intent = new Intent().setClass( activity, GamePlayYouTubeFlashActivity.class );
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
    // Tablets and phones get separate layouts, and both must contain youtube_flash_webview, which
    // loadGame looks up by id.
    if ( App.instance().deviceInfo().isTablet() ) {
      return R.layout.games_youtube_flash_tablet;
    } else {
      return R.layout.games_youtube_flash_phone;
    }
  }

  /**
   * Loads the game.
   */
  @Override
  protected void loadGame( Game link )
  {
    // The view must be set up before startVideo, because startVideo plays into this same WebView.
    mWebView = (WebView) findViewById( R.id.youtube_flash_webview );
    YouTubeFlashHelper.setupVideoView( this, mWebView );
    YouTubeFlashHelper.startVideo( mApplication, mWebView, link.getYouTubeId() );
    
    mApplication.flurry().event( "playground_play_video_flash" );

  }

  /**
   * Cleans up any gameplay related items.
   */
  @Override
  protected void cleanupGameplay()
  {
    YouTubeFlashHelper.cleanUp( mWebView );
  }

  @Override
  public void onDestroy()
  {
    // Releases the WebView and drops the reference before the superclass finishes destroying the
    // activity.
    cleanupWebView( mWebView );
    mWebView = null;
    super.onDestroy();
  }

}
