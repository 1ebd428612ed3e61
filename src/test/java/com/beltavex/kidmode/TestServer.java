package com.beltavex.kidmode;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.beltavex.kidmode.model.gateway.Token;
import com.beltavex.stub.LocalServer;

import java.util.concurrent.Callable;

/**
 * Points the app at the local server (through the proxy setting) and signs in a new account.
 */
public final class TestServer
{
    private TestServer()
    {
    }

    /** Starts the server once and returns the new account's token, now the session's. */
    public static String signIn(String email) throws Exception
    {
        // This is the port that plain HTTP requests will use as their proxy.
        int port = LocalServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        String token = LocalServer.createAccount(email);
        App.instance().getSessionHandler().setToken(new Token(token), false);
        return token;
    }

    /** Runs the main looper until the condition holds (background tasks run on real threads). */
    public static void await(Callable<Boolean> condition) throws Exception
    {
        // The wait gives up after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        // Idling before the first check delivers work that background threads have already posted.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out");
            }
            // The sleep lets worker threads run, and idling after it delivers what they posted.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
