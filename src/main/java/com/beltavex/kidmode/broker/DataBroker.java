package com.beltavex.kidmode.broker;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Pair;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.BeltavexAsyncTask;
import com.beltavex.kidmode.broker.reader.DataReader;
import com.beltavex.kidmode.broker.reader.GamesReader;
import com.beltavex.kidmode.database.BeltavexDatabase;
import com.beltavex.kidmode.database.BeltavexTable;
import com.beltavex.kidmode.database.tables.BookReadingTable;
import com.beltavex.kidmode.database.tables.BookTable;
import com.beltavex.kidmode.database.tables.KidsTable;
import com.beltavex.kidmode.database.tables.SuggestedAppTable;
import com.beltavex.kidmode.gateway.RESTGateway;
import com.beltavex.kidmode.gateway.exception.GatewayException;
import com.beltavex.kidmode.model.content.AppReview;
import com.beltavex.kidmode.model.content.Book;
import com.beltavex.kidmode.model.content.BookReading;
import com.beltavex.kidmode.model.content.Kid;
import com.beltavex.kidmode.model.content.NativeApp;
import com.beltavex.kidmode.model.content.SuggestedApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands out the app's data. Each request's reader runs on a background task; its result goes to
 * the request's listeners on the main thread, skipping the cancelled ones.
 */
public class DataBroker implements DataListenerQueue {

    protected BeltavexDatabase mDatabase;
    protected RESTGateway mGateway;
    /**
     * Listeners per running reader. Each request builds its own reader, so an entry holds at most
     * one listener and is removed when that reader's task delivers.
     */
    protected Map<DataReader<?>, List<DataListener<?>>> mQueue = new HashMap<DataReader<?>, List<DataListener<?>>>();
    /** Reviews by package; null for an app the server has no review of. */
    protected Map<String, AppReview> mReviews = Collections.synchronizedMap(new HashMap<String, AppReview>());

    public DataBroker(App app) {
        mDatabase = app.getDatabase();
        mGateway = app.getRESTGateway();
    }

    /**
     * The account's kids, read from the server into the kids table; the result is a cursor over them.
     */
    public void getKids(DataListener<Cursor> listener) {
        // The gateway is read before the delete. A gateway failure throws with the old rows still
        // in place, and kids removed on the server vanish on success.
        queueRequest(new DataReader<Cursor>() {
            @Override
            public Cursor getData() throws GatewayException {
                List<Kid> kids = mGateway.getKids();
                KidsTable table = mDatabase.getKidsTable();
                table.deleteAll();
                table.insert(kids);
                return table.queryAll();
            }
        }, listener);
    }

    /**
     * Creates the kid, with its photo when there is one; the result is the kid as stored.
     */
    public void createKid(final Kid kid, final Bitmap photo, final File cacheDir, DataListener<Kid> listener) {
        queueRequest(new DataReader<Kid>() {
            @Override
            public Kid getData() throws GatewayException {
                return storeKid(mGateway.createKid(kid, photo, cacheDir));
            }
        }, listener);
    }

    public void updateKid(final Kid kid, final Bitmap photo, final File cacheDir, DataListener<Kid> listener) {
        queueRequest(new DataReader<Kid>() {
            @Override
            public Kid getData() throws GatewayException {
                return storeKid(mGateway.updateKid(kid, photo, cacheDir));
            }
        }, listener);
    }

    /**
     * The kids table replaces on a conflicting _id, so storing an updated kid overwrites its row
     * instead of failing.
     */
    protected Kid storeKid(Kid kid) {
        mDatabase.getKidsTable().insert(kid);
        return kid;
    }

    /**
     * The kid's games, from the server once per games-table TTL; the result is a cursor over them.
     */
    public void getGames(int kidId, DataListener<Cursor> listener) {
        // Runs before queueing so that the reader's freshness check sees the invalidation of a
        // forcing listener.
        forceDownload(listener, mDatabase.getGamesTable());
        queueRequest(new GamesReader(mDatabase, mGateway, kidId), listener);
    }

    /**
     * The books with their pages and the kid's readings with theirs, from the server once per
     * book-table and reading-table TTL; the result is a cursor over the books with the kid's readings.
     */
    public void getBooksAndReadings(final int kidId, DataListener<Cursor> listener) {
        final BookTable books = mDatabase.getBookTable();
        final BookReadingTable readings = mDatabase.getBookReadingTable();
        forceDownload(listener, books);
        queueRequest(new DataReader<Cursor>() {
            @Override
            public Cursor getData() throws GatewayException {
                // Both tables are downloaded together, so if either one is stale both are fetched
                // again.
                if (!mDatabase.hasBeenDownloaded(books, kidId) || !mDatabase.hasBeenDownloaded(readings, kidId)) {
                    Pair<List<Book>, List<BookReading>> content = mGateway.getBooksAndReadings(kidId);
                    books.insert(content.first);
                    readings.insert(content.second);
                    // Touched only after both inserts succeed. After a failed download both tables
                    // stay stale, and the next request retries.
                    mDatabase.touch(books, kidId);
                    mDatabase.touch(readings, kidId);
                }
                return books.queryAndOrderByOwnedAndRequestCountWithReadings(kidId);
            }
        }, listener);
    }

    /**
     * A forcing listener drops the table's download records for every kid, not only the kid being
     * requested.
     */
    protected void forceDownload(DataListener<?> listener, BeltavexTable<?> table) {
        if (listener != null && listener.force()) {
            mDatabase.invalidate(table);
        }
    }

    /**
     * Asks the server to mail the PIN code to the account's address.
     */
    public void requestPinCode(final int pinCode, DataListener<Void> listener) {
        queueRequest(new DataReader<Void>() {
            @Override
            public Void getData() throws GatewayException {
                mGateway.requestPinCode(pinCode);
                return null;
            }
        }, listener);
    }

    /**
     * The apps the server promotes for the kid; they replace the kid's stored suggested apps.
     */
    public void getPromotedApps(DataListener<List<SuggestedApp>> listener, final Kid kid) {
        queueRequest(new DataReader<List<SuggestedApp>>() {
            @Override
            public List<SuggestedApp> getData() throws GatewayException {
                List<SuggestedApp> apps = mGateway.getPromotedApps(kid.getId());
                SuggestedAppTable table = mDatabase.getSuggestedAppTable();
                // Removing first makes the kid's stored list match the server's exactly; download
                // records are not touched here.
                table.removeByKidId(kid.getId());
                table.insert(apps);
                return apps;
            }
        }, listener);
    }

    /**
     * Sets each app's review, asking the server only for apps not asked about before; the result is
     * the same list.
     */
    public void appReview(DataListener<List<? extends NativeApp>> listener, final List<? extends NativeApp> apps) {
        queueRequest(new DataReader<List<? extends NativeApp>>() {
            @Override
            public List<? extends NativeApp> getData() throws GatewayException {
                List<NativeApp> unknown = new ArrayList<NativeApp>();
                for (NativeApp app : apps) {
                    // containsKey, not get: a package stored with a null review was already asked
                    // about and is not sent again.
                    if (!mReviews.containsKey(app.getPackage())) unknown.add(app);
                }
                if (!unknown.isEmpty()) {
                    Map<String, AppReview> reviews = mGateway.appReview(unknown);
                    // Packages missing from the server's map are stored as null, so they count as
                    // asked.
                    for (NativeApp app : unknown) mReviews.put(app.getPackage(), reviews.get(app.getPackage()));
                }
                // Sets the review on the caller's own app objects; the list returned is the one
                // passed in.
                for (NativeApp app : apps) app.setReview(mReviews.get(app.getPackage()));
                return apps;
            }
        }, listener);
    }

    /**
     * The apps the server recommends for the kid, always read from the server.
     */
    public void appRecommendations(DataListener<List<SuggestedApp>> listener, final Kid kid, final boolean force) {
        queueRequest(new DataReader<List<SuggestedApp>>() {
            @Override
            public List<SuggestedApp> getData() throws GatewayException {
                return mGateway.appRecommendations(kid.getId());
            }
        }, listener);
    }

    @Override
    public synchronized List<DataListener<?>> getListeners(DataReader<?> reader) {
        // A new list, so onPostExecute can iterate it after the lock is released.
        List<DataListener<?>> active = new ArrayList<DataListener<?>>();
        List<DataListener<?>> queued = mQueue.get(reader);
        if (queued != null) {
            for (DataListener<?> listener : queued) {
                if (!listener.cancelled()) active.add(listener);
            }
        }
        return active;
    }

    /**
     * Starts the reader's task; a null listener only runs the reader.
     */
    @Override
    public synchronized boolean queueRequest(DataReader<?> reader, DataListener<?> listener) {
        // A reader is new for each request, so putting it never drops another request's listeners.
        List<DataListener<?>> listeners = new ArrayList<DataListener<?>>();
        if (listener != null) listeners.add(listener);
        mQueue.put(reader, listeners);
        new ReaderTask(reader).executeInParallel();
        return true;
    }

    protected synchronized void dequeue(DataReader<?> reader) {
        mQueue.remove(reader);
    }

    protected class ReaderTask extends BeltavexAsyncTask<Void, Void, Object> {

        protected DataReader<?> mReader;
        protected GatewayException mException;

        public ReaderTask(DataReader<?> reader) {
            mReader = reader;
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                // Only GatewayException is caught. It is kept for onPostExecute, which reports it
                // on the main thread.
                return mReader.getData();
            } catch (GatewayException e) {
                mException = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // Read before dequeue, with cancelled listeners already left out.
            List<DataListener<?>> listeners = getListeners(mReader);
            dequeue(mReader);
            // A cursor nobody is left to receive is closed here.
            if (listeners.isEmpty() && result instanceof Cursor) ((Cursor) result).close();
            for (DataListener<?> listener : listeners) {
                // A Void request succeeds with a null result.
                if (mException == null) listener.onSuccess(result);
                else listener.onFailure(mException);
            }
        }
    }

}
