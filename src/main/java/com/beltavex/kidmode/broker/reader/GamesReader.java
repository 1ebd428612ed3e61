package com.beltavex.kidmode.broker.reader;

import android.database.Cursor;

import com.beltavex.kidmode.database.BeltavexDatabase;
import com.beltavex.kidmode.database.tables.GamesTable;
import com.beltavex.kidmode.gateway.RESTGateway;
import com.beltavex.kidmode.gateway.exception.GatewayException;

/**
 * Reads one kid's games, downloading them first unless they were downloaded within the games
 * table's TTL.
 */
public class GamesReader implements DataReader<Cursor> {

    protected BeltavexDatabase mDatabase;
    protected RESTGateway mGateway;
    protected GamesTable mTable;
    protected int mKidId;

    public GamesReader(BeltavexDatabase database, RESTGateway gateway, int kidId) {
        mDatabase = database;
        mGateway = gateway;
        mTable = database.getGamesTable();
        mKidId = kidId;
    }

    @Override
    public Cursor getData() throws GatewayException {
        // Freshness is kept per kid, so one kid's download does not make another kid's games
        // fresh.
        if (!mDatabase.hasBeenDownloaded(mTable, mKidId)) {
            // The download replaces the kid's game links; its native games stay.
            mTable.removeLinksForKid(mKidId);
            mTable.insert(mGateway.getGames(mKidId));
            // Touched only after the insert succeeds, so a failed download is retried on the next
            // read.
            mDatabase.touch(mTable, mKidId);
        }
        return mTable.queryByKidId(mKidId);
    }

}
