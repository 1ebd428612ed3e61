/*
 * Reads the game links stored for one kid, reusing the GamesReader setup and overriding only the
 * query.
 */
package com.beltavex.kidmode.broker.reader;

import android.database.Cursor;

import com.beltavex.kidmode.database.BeltavexDatabase;
import com.beltavex.kidmode.gateway.RESTGateway;

public class GameLinksReader extends GamesReader {
    
    public GameLinksReader(BeltavexDatabase database, RESTGateway gateway, int kidId) {
        super(database, gateway, kidId);
    }
    
    @Override
    public Cursor getData() {
        Cursor c = mTable.queryLinksByKidId(mKidId);
        if (c != null) {
            // Moves a non-empty cursor to its first row; a null cursor is returned as it is.
            c.moveToFirst();
        }
        
        return c;
    }
    
}
