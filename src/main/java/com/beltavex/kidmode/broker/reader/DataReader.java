package com.beltavex.kidmode.broker.reader;

import com.beltavex.kidmode.gateway.exception.GatewayException;

/**
 * Does the work of one broker request; getData runs on a background task.
 */
public interface DataReader<T> {

    /**
     * Runs off the main thread; a GatewayException thrown here reaches the listeners' onFailure.
     */
    public T getData() throws GatewayException;

}
