/*
 * Tests for the add-kid screen. start() opens it with a kid count, add() types a name and presses
 * a button, and pickPhoto() answers the photo picker's intent with a chosen result. The first test
 * follows a new kid from photo pick and server creation through to the preloaded games and books
 * tables, then empties the server's copy so the following reads can only come from those tables.
 * The rest cover adding kids in a row, name length limits and a failed pick.
 */
package com.beltavex.kidmode.activity.parent.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.R;
import com.beltavex.kidmode.TestServer;
import com.beltavex.kidmode.broker.BaseDataListener;
import com.beltavex.kidmode.database.BeltavexDatabase;
import com.beltavex.kidmode.gateway.exception.GatewayException;
import com.beltavex.stub.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KidAddActivityTest
{
    private static KidAddActivity start(int kidCount)
    {
        // The kid count arrives as an extra, as the kid list sends it; each test picks its own.
        Intent intent = new Intent(App.instance(), KidAddActivity.class).putExtra("EXTRA_KID_COUNT", kidCount);
        return Robolectric.buildActivity(KidAddActivity.class, intent).setup().get();
    }

    private static void add(Activity activity, String name, int button)
    {
        ((EditText) activity.findViewById(R.id.kid_name)).setText(name);
        activity.findViewById(button).performClick();
    }

    private static void pickPhoto(Activity activity, int resultCode, Intent data)
    {
        activity.findViewById(R.id.kid_add_photo_text).performClick();
        // The picker intent the click started is answered directly with the given result and data,
        // which may be null.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), resultCode, data);
    }

    private static long count(String table)
    {
        return DatabaseUtils.queryNumEntries(App.instance().getDatabase().getReadableDatabase(), table);
    }

    @Test
    public void doneCreatesKidWithPhotoAndPreloadsItsContentReadLocallyWithinTheTTL() throws Exception
    {
        String token = TestServer.signIn("add@example.com");
        KidAddActivity activity = start(1);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri image = Uri.parse("content://media/external/images/media/7");
        // A real 30 by 20 PNG is served for a media content URI through the shadow resolver, so
        // the screen decodes it as a picked photo.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(image, () -> new ByteArrayInputStream(png.toByteArray()));

        pickPhoto(activity, Activity.RESULT_OK, new Intent(null, image));
        assertNotNull(((ImageView) activity.findViewById(R.id.kid_add_photo)).getDrawable());
        // The spaces around the name are trimmed before it reaches the server.
        add(activity, "  Mia ", R.id.kid_add_done);
        TestServer.await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject kid = LocalServer.account(token).kids.values().iterator().next();
        assertEquals("Mia", kid.getString("name"));
        // No birthday is typed, yet the server gets January 1st three years back, e.g. (Y-3)-01-01
        // in year Y.
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 3) + "-01-01", kid.getString("birthday"));
        // The photo URL's path must name a file the local server stored.
        assertNotNull(LocalServer.file(Uri.parse(kid.getString("photo_url")).getPath()));
        BeltavexDatabase db = App.instance().getDatabase();
        // Preloading may end after the screen finishes, so the test waits until games and books
        // are both marked downloaded for the new kid's id.
        TestServer.await(() -> db.hasBeenDownloaded(db.getGamesTable(), kid.getInt("id"))
                               && db.hasBeenDownloaded(db.getBookTable(), kid.getInt("id")));
        // Three years old: two games, two books of 3 and 4 pages, three readings.
        assertEquals(2, count("games"));
        assertEquals(2, count("books"));
        // The 7 pages are the 3 and 4 of the two books.
        assertEquals(7, count("book_pages"));
        assertEquals(3, count("book_readings"));
        assertEquals(10, count("book_reading_pages"));

        // The server forgets the kid, so a read within the TTL can only come from the tables.
        LocalServer.account(token).kids.clear();
        List<Integer> counts = new ArrayList<Integer>();
        // One listener serves both reads: a success records the row count and closes the cursor,
        // and a failure records -1, so a failed read shows in the list.
        BaseDataListener<Cursor> listener = new BaseDataListener<Cursor>()
        {
            public void onSuccess(Cursor cursor) { counts.add(cursor.getCount()); cursor.close(); }
            public void onFailure(GatewayException e) { counts.add(-1); }
        };
        App.instance().getDataBroker().getGames(kid.getInt("id"), listener);
        App.instance().getDataBroker().getBooksAndReadings(kid.getInt("id"), listener);
        // Both results must be in before comparing; 2 and 2 match the table counts above.
        TestServer.await(() -> counts.size() == 2);
        assertEquals(List.of(2, 2), counts);
    }

    @Test
    public void addAnotherAddsSeveralKidsWithAToastEach() throws Exception
    {
        String token = TestServer.signIn("another@example.com");
        KidAddActivity activity = start(0);
        for (String name : new String[] {"Ann", "Bob"})
        {
            // Add another keeps the screen open: each name gets its own toast, and the name field
            // is cleared for the next one.
            add(activity, name, R.id.kid_add_another);
            TestServer.await(() -> (name + " was added.").equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("", ((EditText) activity.findViewById(R.id.kid_name)).getText().toString());
        }
        assertEquals(2, LocalServer.account(token).kids.size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void nameOutOfBoundsIsRefusedWithAToast() throws Exception
    {
        String token = TestServer.signIn("bounds@example.com");
        KidAddActivity activity = start(1);
        // A name that is blank after trimming is refused; 65 characters are too long, while 64 are
        // accepted and finish the screen, so 64 is the limit.
        add(activity, "   ", R.id.kid_add_done);
        assertEquals("Please enter a name.", ShadowToast.getTextOfLatestToast());
        add(activity, "x".repeat(65), R.id.kid_add_done);
        assertEquals("That name is too long.", ShadowToast.getTextOfLatestToast());
        add(activity, "x".repeat(64), R.id.kid_add_done);
        TestServer.await(activity::isFinishing);
        assertEquals(1, LocalServer.account(token).kids.size());
    }

    @Test
    public void failedPhotoResultToasts()
    {
        // A canceled pick with no data shows a toast instead of setting a photo.
        pickPhoto(start(1), Activity.RESULT_CANCELED, null);
        assertEquals("The photo could not be loaded.", ShadowToast.getTextOfLatestToast());
    }
}
