/*
 * Runs GatewayTask four times and records which listener callback each outcome reaches. The REST
 * method either returns or throws the given exception. A normal return gives onSuccess, a
 * GatewayException gives onFailure and an AuthFailedException gives onAuthFailure. A
 * RuntimeException is also expected to arrive as onFailure. The callbacks may land after get()
 * returns, so the test waits for all four before comparing the order.
 */
package com.beltavex.kidmode.gateway;

import static org.junit.Assert.assertEquals;

import com.beltavex.kidmode.TestServer;
import com.beltavex.kidmode.gateway.exception.AuthFailedException;
import com.beltavex.kidmode.gateway.exception.GatewayException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GatewayTaskTest
{
    private final List<String> mCalls = new ArrayList<String>();

    @Test
    public void eachOutcomeReachesItsCallback() throws Exception
    {
        run(null);
        run(new GatewayException("down"));
        run(new AuthFailedException("expired"));
        run(new IllegalStateException("bug"));
        TestServer.await(() -> mCalls.size() == 4);

        assertEquals("[success, failure down, auth expired, failure bug]", mCalls.toString());
    }

    private void run(final Exception outcome) throws Exception
    {
        new GatewayTask(new GatewayListener()
        {
            public void onFailure(GatewayException e)
            {
                // Removes everything up to the last ": ". This leaves "down" unchanged and reduces
                // a prefixed message from the runtime exception to "bug".
                mCalls.add("failure " + e.getMessage().replaceAll(".*: ", ""));
            }

            public void onAuthFailure(AuthFailedException e)
            {
                mCalls.add("auth " + e.getMessage());
            }

            public void onSuccess()
            {
                mCalls.add("success");
            }
        }).execute(new RESTMethodTemplate()
        {
            @Override
            protected void executeRESTMethod(Map<String, String> pathParams) throws GatewayException
            {
                // Instances of GatewayException, including any subclass, are thrown as they are.
                // Any other non-null outcome is cast to RuntimeException.
                if (outcome instanceof GatewayException)
                {
                    throw (GatewayException) outcome;
                }
                if (outcome != null)
                {
                    throw (RuntimeException) outcome;
                }
            }
        }).get();
    }
}
