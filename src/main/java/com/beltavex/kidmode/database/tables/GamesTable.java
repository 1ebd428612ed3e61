package com.beltavex.kidmode.database.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.beltavex.kidmode.database.BeltavexDatabase;
import com.beltavex.kidmode.database.BeltavexTable;
import com.beltavex.kidmode.model.content.Game;
import com.beltavex.kidmode.model.content.InstalledApp;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Database client for a kid's games: the server's game links, and the device's apps approved for
 * the kid (native games, the rows with a package).
 */
public class GamesTable extends BeltavexTable<Game>
{
  public static final String TABLE_NAME = "games";

  public static final String COLUMN_KID_ID = "kid_id";
  public static final String COLUMN_SERVER_ID = "server_id";
  public static final String COLUMN_NAME = "name";
  public static final String COLUMN_YOUTUBE_ID = "youtube_id";
  public static final String COLUMN_PACKAGE = "package";
  public static final String COLUMN_ACTIVITY = "activity";

  /**
   * Rows with a null package are server game links; rows with a package are native apps. Every
   * query here splits on this.
   */
  private static final String WHERE_KID = COLUMN_KID_ID + "=?";
  private static final String WHERE_KID_LINKS = WHERE_KID + " AND " + COLUMN_PACKAGE + " IS NULL";
  private static final String WHERE_KID_NATIVE = WHERE_KID + " AND " + COLUMN_PACKAGE + " IS NOT NULL";

  public GamesTable(BeltavexDatabase database)
  {
    // Use a one day cache TTL.
    super(database, TABLE_NAME, 24 * 60 * 60);
  }

  @Override
  public Game fromCursor(Cursor cursor)
  {
    Game game = new Game();
    // Package and activity are not read here; native rows are read through nativeGames instead.
    game.setServerId(getIntFromCursor(cursor, COLUMN_SERVER_ID));
    game.setKidId(getIntFromCursor(cursor, COLUMN_KID_ID));
    game.setName(getStringFromCursor(cursor, COLUMN_NAME));
    game.setYouTubeId(getStringFromCursor(cursor, COLUMN_YOUTUBE_ID));
    return game;
  }

  @Override
  public long insert(Game game)
  {
    ContentValues values = new ContentValues();
    // No package is written, so every row this insert makes counts as a link.
    values.put(COLUMN_KID_ID, game.getKidId());
    values.put(COLUMN_SERVER_ID, game.getServerId());
    values.put(COLUMN_NAME, game.getName());
    values.put(COLUMN_YOUTUBE_ID, game.getYouTubeId());
    return super.insert(values);
  }

  public void insert(List<Game> games)
  {
    bulkInsert(games);
  }

  /**
   * @return
   *   Cursor over the kid's game links and native games.
   *   DON'T FORGET TO CLOSE THIS CURSOR!
   */
  public Cursor queryByKidId(int kidId)
  {
    // Returns links and native games together; use queryLinksByKidId for links alone.
    return query(WHERE_KID, args(kidId), null);
  }

  /**
   * @return
   *   Cursor over the kid's game links.
   *   DON'T FORGET TO CLOSE THIS CURSOR!
   */
  public Cursor queryLinksByKidId(int kidId)
  {
    return query(WHERE_KID_LINKS, args(kidId), null);
  }

  public int removeLinksForKid(int kidId)
  {
    // Only links are removed; the kid's native games stay.
    return delete(WHERE_KID_LINKS, args(kidId));
  }

  /**
   * @return
   *   The game link with this server id, or null.
   */
  public Game findByServerId(int serverId)
  {
    // The package filter keeps native rows out; with several kids sharing a server id, only one
    // row is returned.
    return readFirst(query(COLUMN_SERVER_ID + "=? AND " + COLUMN_PACKAGE + " IS NULL", args(serverId), null));
  }

  /**
   * No server id or YouTube id is written; the package is what marks the row native.
   */
  public long addNativeGame(int kidId, InstalledApp app)
  {
    ContentValues values = new ContentValues();
    values.put(COLUMN_KID_ID, kidId);
    values.put(COLUMN_NAME, app.getName());
    values.put(COLUMN_PACKAGE, app.getPackage());
    values.put(COLUMN_ACTIVITY, app.getActivityName());
    return super.insert(values);
  }

  public void addNativeGames(int kidId, List<InstalledApp> apps)
  {
    // One insert per app with no check for an existing row, so adding an app twice gives two rows.
    for (InstalledApp app : apps)
    {
      addNativeGame(kidId, app);
    }
  }

  /**
   * Removes the app from every kid.
   */
  public int removeNativeGame(String pkg)
  {
    // No kid filter, so the app goes from every kid at once.
    return delete(COLUMN_PACKAGE + "=?", new String[] { pkg });
  }

  public int removeNativeGamesForKid(int kidId)
  {
    return delete(WHERE_KID_NATIVE, args(kidId));
  }

  /**
   * @return
   *   The native games of every kid.
   */
  public Set<InstalledApp> findAllNativeGames()
  {
    return nativeGames(query(COLUMN_PACKAGE + " IS NOT NULL"));
  }

  public Set<InstalledApp> findNativeGamesByKidId(int kidId)
  {
    return nativeGames(query(WHERE_KID_NATIVE, args(kidId), null));
  }

  /**
   * The cursor is closed here even when reading throws, so callers hand over a cursor they must
   * not use again.
   */
  private Set<InstalledApp> nativeGames(Cursor cursor)
  {
    Set<InstalledApp> apps = new HashSet<InstalledApp>();
    try
    {
      while (cursor.moveToNext())
      {
        apps.add(new InstalledApp(getStringFromCursor(cursor, COLUMN_NAME),
          getStringFromCursor(cursor, COLUMN_PACKAGE), getStringFromCursor(cursor, COLUMN_ACTIVITY)));
      }
    }
    finally
    {
      cursor.close();
    }
    return apps;
  }
}
