package com.beltavex.kidmode.broker;

import com.beltavex.kidmode.gateway.exception.GatewayException;

/**
 * Callback for a broker request; it is called on the main thread, and not at all once cancelled.
 */
public interface DataListener<T> {

    /**
     * The result arrives untyped, and a Void request passes null.
     */
    public void onSuccess(Object result);

    public void onFailure(GatewayException exception);

    /**
     * @return True to read from the server even when the local copy is still fresh.
     */
    public boolean force();

    public boolean cancelled();

    public void cancel();

}
