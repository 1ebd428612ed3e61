package com.beltavex.kidmode.gateway.exception;

/**
 * A failed server call: a transport error, an unreadable answer or an error status.
 */
public class GatewayException extends Exception
{
    public GatewayException(final String message)
    {
        super(message);
    }

    /**
     * Exception(Throwable) uses the cause's toString() as the message.
     */
    public GatewayException(final Throwable cause)
    {
        super(cause);
    }

    /**
     * Wraps any exception, keeping a GatewayException as it is.
     */
    public static GatewayException create(final Exception e)
    {
        // An existing GatewayException, AuthFailedException included, is kept as it is so callers
        // can still tell the subtype.
        return (e instanceof GatewayException) ? (GatewayException) e : new GatewayException(e);
    }
}
