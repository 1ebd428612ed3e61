/*
 * Template for one REST call: run calls the subclass's executeRESTMethod, then records either a
 * success code or, through fail, the exception and a failure code. run returns the code, and
 * getException gives the matching exception afterwards.
 */
package com.beltavex.kidmode.gateway;

import android.util.Log;

import com.beltavex.kidmode.gateway.exception.AuthFailedException;
import com.beltavex.kidmode.gateway.exception.GatewayException;

import java.util.HashMap;
import java.util.Map;

public abstract class RESTMethodTemplate
{
    protected static final String TAG = "RESTMethodTemplate";

    protected GatewayException mException = null;
    protected int mMessageCode;

    public int run()
    {
        try
        {
            Map<String,String> pathParams = new HashMap<String, String>();

            // The map is created empty for each run, and the subclass fills or reads it.
            executeRESTMethod(pathParams);

            // Reached only when executeRESTMethod returns without throwing, and it overwrites any
            // code set earlier.
            mMessageCode = GatewayMessageCodes.MSG_TASK_SUCCESS;

        }
        catch (final Exception e)
        {
            // Every exception type, checked or not, is wrapped and routed through fail.
            fail(GatewayException.create(e));
        }

        return mMessageCode;
    }

    public GatewayException getException()
    {
        return mException;
    }

    protected abstract void executeRESTMethod(final Map<String, String> pathParams) throws GatewayException;

    protected void fail(final GatewayException e)
    {
        mException = e;
        // A null exception is not an instance of anything, so it counts as an ordinary failure.
        mMessageCode = (e instanceof AuthFailedException)
                       ? GatewayMessageCodes.MSG_AUTH_FAILURE
                       : GatewayMessageCodes.MSG_TASK_FAILURE;

        if (e != null)
        {
            Log.e(TAG, "exception", e);
        }
        else
        {
            Log.e(TAG, "null exception");
        }
    }
}
