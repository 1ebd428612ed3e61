/*
 * Checks the parent's kid list. Two kids are made on the server, one with a photo and one without,
 * and both must appear as rows by name, with either the photo or the default drawable. Tapping a
 * row or add must open the edit or add screen with the kid count.
 */
package com.beltavex.kidmode.activity.parent.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.R;
import com.beltavex.kidmode.TestServer;
import com.beltavex.kidmode.model.content.Kid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class FamilySelectionActivityTest
{
    /** A kid born on May 1st four years ago, created on the server. */
    static Kid createKid(String name, Bitmap photo) throws Exception
    {
        Kid kid = new Kid();
        kid.setName(name);
        // The birthday is built from the current year, e.g. in year Y the kid is born on
        // (Y-4)-05-01.
        kid.setBirthday((Calendar.getInstance().get(Calendar.YEAR) - 4) + "-05-01");
        // Created through the app's REST gateway with the photo and the cache dir; the photo may
        // be null.
        return App.instance().getRESTGateway().createKid(kid, photo, App.instance().getCacheDir());
    }

    private static int placeholder(View row)
    {
        // The resource id the row's drawable was made from tells the default drawable apart from a
        // loaded photo.
        return shadowOf(((ImageView) row.findViewById(R.id.chevron_photo)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsKidsAndOpensEditAndAdd() throws Exception
    {
        TestServer.signIn("list@example.com");
        Kid ann = createKid("Ann", Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
        // a kid without a photo reads as null photo
        assertNull(createKid("Bob", null).getPhoto());
        FamilySelectionActivity activity = Robolectric.setupActivity(FamilySelectionActivity.class);
        ListView list = activity.findViewById(R.id.list_items);
        // Rows and the photo load asynchronously, so the test first waits for both rows and then
        // for the first row's image to become a bitmap.
        TestServer.await(() -> list.getChildCount() == 2);
        View row = list.getChildAt(0);
        TestServer.await(() -> ((ImageView) row.findViewById(R.id.chevron_photo)).getDrawable() instanceof BitmapDrawable);
        assertEquals("Ann", ((TextView) row.findViewById(R.id.chevron_photo_title)).getText().toString());
        assertEquals("Bob", ((TextView) list.getChildAt(1).findViewById(R.id.chevron_photo_title)).getText().toString());
        assertEquals(R.drawable.g_kid_default, placeholder(list.getChildAt(1)));
        // Ann's row reused for Bob shows the placeholder again, not Ann's photo
        assertEquals(R.drawable.g_kid_default, placeholder(list.getAdapter().getView(1, row, list)));

        // The first row opens edit for that kid and passes the total of two kids.
        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(KidEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(ann.getId(), ((Kid) edit.getParcelableExtra("EXTRA_KID")).getId());
        assertEquals(2, edit.getIntExtra("EXTRA_KID_COUNT", 0));

        // Add passes the same total.
        activity.findViewById(R.id.list_add).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(KidAddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(2, add.getIntExtra("EXTRA_KID_COUNT", 0));
    }
}
