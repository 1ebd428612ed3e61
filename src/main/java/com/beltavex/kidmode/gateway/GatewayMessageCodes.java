/*
 * Integer result codes that RESTMethodTemplate.run returns and GatewayTask maps to listener
 * callbacks.
 */
package com.beltavex.kidmode.gateway;

public interface GatewayMessageCodes
{
    static final int MSG_TASK_UNEXECUTED   = 0;
    static final int MSG_TASK_SUCCESS      = 1;
    static final int MSG_TASK_FAILURE      = 2;
    static final int MSG_AUTH_FAILURE      = 3;
}
