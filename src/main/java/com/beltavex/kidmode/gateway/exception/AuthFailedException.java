package com.beltavex.kidmode.gateway.exception;

/**
 * The server refused the session token (HTTP 401).
 */
public class AuthFailedException extends GatewayException
{
    /**
     * This is a subclass of GatewayException, so a catch for it must come before one for
     * GatewayException.
     */
    public AuthFailedException(final String message)
    {
        super(message);
    }
}
