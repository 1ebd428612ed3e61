/*
 * Runs one RESTMethodTemplate job on an AsyncTask worker thread and reports its result code to an
 * optional GatewayListener. doInBackground keeps the job in mJob so that onPostExecute, on the UI
 * thread, can read the job's stored exception for the failure callbacks.
 */
package com.beltavex.kidmode.gateway;

import android.os.AsyncTask;

import com.beltavex.kidmode.gateway.exception.AuthFailedException;

public class GatewayTask extends AsyncTask<RESTMethodTemplate, Void, Integer>
{
    private GatewayListener mListener;
    private RESTMethodTemplate mJob;

    GatewayTask()
    {
        this(null);
    }

    GatewayTask(final GatewayListener listener)
    {
        mListener = listener;
    }

    @Override
    protected Integer doInBackground(RESTMethodTemplate ... jobs)
    {
        // Only the first job is run; any further arguments are ignored.
        mJob = jobs[0];
        return mJob.run();
    }

    @Override
    protected void onPostExecute(final Integer resultCode)
    {
        // With no listener the result is dropped, so the task is fire-and-forget.
        if (mListener != null)
        {
            // Any code not listed here, including MSG_TASK_UNEXECUTED, produces no callback.
            switch (resultCode)
            {
                case GatewayMessageCodes.MSG_TASK_SUCCESS:
                    mListener.onSuccess();
                    break;
                case GatewayMessageCodes.MSG_TASK_FAILURE:
                    mListener.onFailure(mJob.getException());
                    break;
                case GatewayMessageCodes.MSG_AUTH_FAILURE:
                    // The cast holds because fail sets MSG_AUTH_FAILURE only when the exception is
                    // an AuthFailedException.
                    mListener.onAuthFailure((AuthFailedException) mJob.getException());
                    break;
            }
        }
    }
}
