package com.beltavex.kidmode.broker;

import com.beltavex.kidmode.broker.reader.DataReader;

import java.util.List;

/**
 * Links data readers with the listeners waiting on their results in the broker's request queue.
 */
public interface DataListenerQueue {

    /**
     * This method searchs the internal data request queue for any requests that are still active.
     * Returns these as a list, or an empty list if no requests are still active.
     * @param reader The reader that will do it's work here to get data
     * @return A list of still queued listeners associated with the DataReader param.
     */
    public List<DataListener<?>> getListeners(DataReader<?> reader);

    /**
     * This method will take a reader and listener and incorporate into the 
     * DataBroker queue for dispatching a request.  The reader will be assigned for a data request
     * and the listener is interested in receiving a callback when the data request is fufilled.
     * 
     * @param reader Assigned DataReader for the data request
     * @param listener The callback requestor for when data is fufilled.
     * @return True if successfully queued, else false.
     */
    public boolean queueRequest(DataReader<?> reader, DataListener<?> listener);

}
