/*
 * Runs the exit gate as a whole. With a premium account on the local server, the gate fetches the
 * account, and a drawn Z opens the parent dashboard and finishes the gate. With the PIN action and
 * stored PIN 5309, a wrong entry shows a toast, and the right PIN typed after it still opens the
 * dashboard.
 */
package com.beltavex.kidmode.activity.kid.exit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.TestServer;
import com.beltavex.kidmode.activity.kid.exit.action.ExitBaseActionTest;
import com.beltavex.kidmode.activity.kid.exit.action.ExitDrawZActionTest;
import com.beltavex.kidmode.activity.parent.ParentDashboardActivity;
import com.beltavex.stub.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest
{
    @Test
    public void aZOpensTheDashboardAndTheAccountIsFetched() throws Exception
    {
        String token = TestServer.signIn("start@example.com");
        // Premium is set on the server before the gate starts, so isPremium turning true shows the
        // gate fetched the account after sign-in.
        LocalServer.setPremium(token, true);
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        TestServer.await(() -> App.instance().getSessionHandler().getUser().isPremium());
        assertEquals("start@example.com", App.instance().getSessionHandler().getUser().getEmail());

        // The stroke goes to the gate's own gesture overlay; stroke idles a second afterwards so
        // recognition can finish.
        ExitDrawZActionTest.stroke(exit, ExitDrawZActionTest.Z);

        assertEquals(ParentDashboardActivity.class.getName(),
            shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(exit.isFinishing());
    }

    @Test
    public void aRefusedPinLeavesAFreshEntryForTheRightOne()
    {
        // Exit action 3 selects the PIN keypad, which press below relies on.
        App.instance().preferences().setExitAction(3);
        App.instance().preferences().setExitPinCode(5309);
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        // 1111 is refused at the first OK; the dashboard opening shows 5309 went into a cleared
        // entry, not one continuing as 11115309.
        ExitBaseActionTest.press(exit, "1111K5309K");
        assertEquals("Wrong PIN.", ShadowToast.getTextOfLatestToast());
        assertEquals(ParentDashboardActivity.class.getName(),
            shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
    }
}
