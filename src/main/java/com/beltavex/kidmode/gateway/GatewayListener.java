/*
 * Callbacks that GatewayTask calls on the UI thread, at most one per job, chosen by the job's
 * result code.
 */
package com.beltavex.kidmode.gateway;

import com.beltavex.kidmode.gateway.exception.AuthFailedException;
import com.beltavex.kidmode.gateway.exception.GatewayException;

public interface GatewayListener
{
    void onFailure(GatewayException exception);
    void onAuthFailure(AuthFailedException exception);
    void onSuccess();
}
