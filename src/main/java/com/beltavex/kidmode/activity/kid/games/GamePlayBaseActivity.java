package com.beltavex.kidmode.activity.kid.games;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.webkit.WebView;

import com.beltavex.kidmode.activity.BeltavexActivity;
import com.beltavex.kidmode.model.content.Game;

/**
 * A base class for the game players: it reads the game from the launch extras, loads it into the
 * subclass's layout and cleans up when the screen ends.
 */
public abstract class GamePlayBaseActivity extends BeltavexActivity
{
  protected Game mGame;
  protected int  mTabId;
  protected int  mGameSelection;
  private long   mVisitStart;

  protected abstract int getLayout();

  protected abstract void loadGame( Game game );

  protected abstract void cleanupGameplay();

  @Override
  public void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    // The layout is set before loadGame(), so the subclass finds its views.
    setContentView( getLayout() );

    Intent intent = getIntent();
    // Null when the extra is missing; it is passed to loadGame() as it is.
    mGame = (Game) intent.getParcelableExtra( "EXTRA_GAME" );
    mTabId = intent.getIntExtra( "EXTRA_TAB_ID", 0 );
    mGameSelection = intent.getIntExtra( "EXTRA_GAME_SELECTION", 0 );

    // elapsedRealtime() ignores wall-clock changes and keeps counting during sleep.
    mVisitStart = SystemClock.elapsedRealtime();
    loadGame( mGame );
  }

  @Override
  public void onDestroy()
  {
    // Logged before cleanup, while the visit is still open.
    logGameVisitInProgress();
    cleanupGameplay();
    super.onDestroy();
  }

  /**
   * Logs the time played so far, once per visit.
   */
  protected void logGameVisitInProgress()
  {
    // 0 marks the visit as already logged. A start time read after boot is above 0.
    if ( mVisitStart > 0 ) {
      // Integer division drops the remainder: 1999 ms counts as 1 second.
      long seconds = ( SystemClock.elapsedRealtime() - mVisitStart ) / 1000;
      mApplication.flurry().event( "playground_play_game", "seconds", Long.toString( seconds ) );
      mVisitStart = 0;
    }
  }

  /**
   * This version has no playground, so leaving the game just closes the screen.
   */
  protected void exitToPlayground()
  {
    finish();
  }

  protected void cleanupWebView( WebView webView )
  {
    if ( webView != null ) {
      // Loading is stopped before the WebView is destroyed.
      webView.stopLoading();
      webView.destroy();
    }
  }
}
