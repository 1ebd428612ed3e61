/*
 * Drives the kid edit screen under Robolectric against the local test server. Each test signs in,
 * creates kids on the server, opens the screen through start with one kid and the family's kid
 * count, then acts on its views and checks the latest toast and the account stored by LocalServer.
 * confirm presses the positive button of the newest dialog, so it must come after the click that
 * opens one. Saving and deleting finish asynchronously, so the tests wait on TestServer.await
 * before asserting.
 */
package com.beltavex.kidmode.activity.parent.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.R;
import com.beltavex.kidmode.TestServer;
import com.beltavex.kidmode.model.content.Kid;
import com.beltavex.stub.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class KidEditActivityTest
{
    /**
     * The kid and the family's kid count travel as extras. The first test passes 1 and expects the
     * delete link hidden. The others pass 2.
     */
    private static KidEditActivity start(Kid kid, int kidCount)
    {
        Intent intent = new Intent(App.instance(), KidEditActivity.class).putExtra("EXTRA_KID", kid)
                .putExtra("EXTRA_KID_COUNT", kidCount);
        // setup() runs create, start and resume, so the form is already filled from the kid when
        // start returns.
        return Robolectric.buildActivity(KidEditActivity.class, intent).setup().get();
    }

    private static void confirm()
    {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void doneSavesTheFormFilledFromTheKidAndDeleteIsHiddenForASingleKid() throws Exception
    {
        String token = TestServer.signIn("edit@example.com");
        Kid kid = FamilySelectionActivityTest.createKid("Ann", Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
        KidEditActivity activity = start(kid, 1);
        Spinner month = activity.findViewById(R.id.kid_month);
        Spinner year = activity.findViewById(R.id.kid_year);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals("Ann", ((EditText) activity.findViewById(R.id.kid_name)).getText().toString());
        // Month position 4 and year thisYear - 4 are what the spinners show for the kid createKid
        // builds, so they come from the kid rather than from defaults.
        assertEquals(4, month.getSelectedItemPosition());
        assertEquals(Integer.toString(thisYear - 4), year.getSelectedItem());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.kid_edit_delete).getVisibility());
        ImageView photo = activity.findViewById(R.id.kid_add_photo);
        // The photo loads in the background. A width of 30 matches the 30 by 20 bitmap given to
        // createKid, which shows that the kid's own photo is displayed.
        TestServer.await(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 30);

        ((EditText) activity.findViewById(R.id.kid_name)).setText(" Anna ");
        // Month positions are zero-based, so position 2 is stored as month 03. Year position 1 is
        // stored as thisYear - 1, which gives thisYear - 1 + "-03-01" with day 01.
        month.setSelection(2);
        year.setSelection(1);
        activity.findViewById(R.id.kid_edit_done).performClick();
        TestServer.await(activity::isFinishing);

        assertEquals("Anna was updated.", ShadowToast.getTextOfLatestToast());
        JSONObject stored = LocalServer.account(token).kids.get(kid.getId());
        assertEquals("Anna", stored.getString("name"));
        assertEquals((thisYear - 1) + "-03-01", stored.getString("birthday"));
    }

    @Test
    public void deleteLinkAsksThenDeletesTheKid() throws Exception
    {
        String token = TestServer.signIn("delete@example.com");
        Kid kid = FamilySelectionActivityTest.createKid("Ann", null);
        // A second kid on the server matches the count of 2, which makes the delete link visible.
        FamilySelectionActivityTest.createKid("Bob", null);
        KidEditActivity activity = start(kid, 2);

        activity.findViewById(R.id.kid_edit_delete).performClick();
        confirm();
        TestServer.await(activity::isFinishing);

        assertEquals("Ann was deleted.", ShadowToast.getTextOfLatestToast());
        assertFalse(LocalServer.account(token).kids.containsKey(kid.getId()));
    }

    @Test
    public void deleteFailureReachesOnServiceFailed() throws Exception
    {
        String token = TestServer.signIn("fail@example.com");
        Kid kid = FamilySelectionActivityTest.createKid("Ann", null);
        KidEditActivity activity = start(kid, 2);
        // Clearing the account's kids after the screen opens makes the server's delete answer 404.
        LocalServer.account(token).kids.clear();

        // Menu item 105 is clicked here instead of the link, and the test still expects a confirm
        // dialog to follow.
        shadowOf(activity).clickMenuItem(105);
        confirm();
        // The failure is expected as a toast containing "HTTP 404", with the screen left open.
        TestServer.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("HTTP 404"));
        assertFalse(activity.isFinishing());
    }
}
