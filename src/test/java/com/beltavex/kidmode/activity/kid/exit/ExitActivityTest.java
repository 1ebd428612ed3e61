package com.beltavex.kidmode.activity.kid.exit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.gesture.Gesture;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.R;
import com.beltavex.kidmode.TestServer;
import com.beltavex.kidmode.activity.kid.exit.action.ExitDrawZAction;
import com.beltavex.kidmode.activity.parent.ParentDashboardActivity;
import com.beltavex.stub.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest
{
    @Test
    public void aZOpensTheDashboardAndTheAccountIsFetched() throws Exception
    {
        String token = TestServer.signIn("start@example.com");
        LocalServer.setPremium(token, true);
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        TestServer.await(() -> App.instance().getSessionHandler().getUser().isPremium());
        assertEquals("start@example.com", App.instance().getSessionHandler().getUser().getEmail());

        ArrayList<GesturePoint> points = new ArrayList<GesturePoint>();
        float[] z = { 5, 0, 100, 5, 195, 0, 110, 95, 0, 205, 95, 200, 205, 195 };
        for (int i = 0; i < z.length; i += 2)
        {
            points.add(new GesturePoint(z[i], z[i + 1], i));
        }
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(points));
        ((ExitDrawZAction) exit.mAction).gesturePerformed(gesture);

        assertEquals(ParentDashboardActivity.class.getName(),
            shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(exit.isFinishing());
    }

    @Test
    public void aRefusedPinLeavesAFreshEntryForTheRightOne()
    {
        App.instance().preferences().setExitAction(3);
        App.instance().preferences().setExitPinCode(5309);
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        int[] digits = { R.id.exit_digit_0, R.id.exit_digit_1, R.id.exit_digit_2, R.id.exit_digit_3,
            R.id.exit_digit_4, R.id.exit_digit_5, R.id.exit_digit_6, R.id.exit_digit_7,
            R.id.exit_digit_8, R.id.exit_digit_9 };
        for (String code : new String[] { "1111", "5309" })
        {
            for (char c : code.toCharArray())
            {
                exit.findViewById(digits[c - '0']).performClick();
            }
            exit.findViewById(R.id.exit_digit_OK).performClick();
        }
        assertEquals("Wrong PIN.", ShadowToast.getTextOfLatestToast());
        assertEquals(ParentDashboardActivity.class.getName(),
            shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
    }
}
