/*
 * Checks the PIN action and the gate's forgotten-PIN link. With no stored PIN any four digits pass
 * and three fail; once 1234 is stored, only it passes. forgot opens the gate on the PIN action,
 * waits for the user's email, runs a setup step, taps the link and returns the message of the
 * dialog that appears. The local server keeps each account's mails, so the sent PIN mail can be
 * read back. An unknown token and a lost network both end in the same support message.
 */
package com.beltavex.kidmode.activity.kid.exit.action;

import static com.beltavex.kidmode.activity.kid.exit.action.ExitBaseActionTest.enter;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.beltavex.kidmode.App;
import com.beltavex.kidmode.R;
import com.beltavex.kidmode.TestServer;
import com.beltavex.kidmode.activity.kid.exit.ExitActivity;
import com.beltavex.kidmode.model.gateway.Token;
import com.beltavex.stub.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExitPinCodeActionTest
{
    @Test
    public void theStoredPinOrWithoutAStoredPinAnyFourDigits()
    {
        // This runs before the test stores any PIN.
        assertEquals("approved", enter(new ExitPinCodeAction(), "4321"));
        assertEquals("not approved", enter(new ExitPinCodeAction(), "432"));
        App.instance().preferences().setExitPinCode(1234);
        assertEquals("approved", enter(new ExitPinCodeAction(), "1234"));
        assertEquals("not approved", enter(new ExitPinCodeAction(), "8675"));
        assertEquals("Wrong PIN.", ShadowToast.getTextOfLatestToast());
    }

    /** Taps "Forgot your PIN?" on the exit gate; returns the message of the dialog it shows. */
    private static String forgot(Runnable beforeTap) throws Exception
    {
        App.instance().preferences().setExitAction(3);
        Activity gate = Robolectric.buildActivity(ExitActivity.class).setup().get();
        TestServer.await(() -> App.instance().getSessionHandler().getUser().getEmail() != null);
        beforeTap.run();
        // Kept so the wait below can tell a newly shown dialog from one left over; the comparison
        // is by reference.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        gate.findViewById(R.id.forgot_pin_link).performClick();
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void forgotPinMailsIt() throws Exception
    {
        String token = TestServer.signIn("parent@example.com");
        // Stored as the int 42; the dialog and mail show it padded to four digits, 0042.
        App.instance().preferences().setExitPinCode(42);
        assertEquals("We sent your PIN by email to parent@example.com.", forgot(() -> { }));
        // The first mail recorded for this account is the PIN mail.
        assertEquals("to: parent@example.com\nsubject: Your PIN code\nYour PIN code is 0042.",
            LocalServer.account(token).mails.get(0));
    }

    @Test
    public void forgotPinWithoutNetworkOrFailingAsksByEmail() throws Exception
    {
        String unconnected = "No connection. Email support to get your PIN.";
        TestServer.signIn("parent@example.com");
        // The token is swapped only after the user is fetched, so the gate opens normally and the
        // server then refuses the mail request; that failure gives the no-connection message.
        assertEquals(unconnected, forgot(() -> App.instance().getSessionHandler().setToken(new Token("unknown"), false)));
        ConnectivityManager cm = (ConnectivityManager) App.instance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device counts as offline, and the same message must appear
        // without a request.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(unconnected, forgot(() -> { }));
    }
}
