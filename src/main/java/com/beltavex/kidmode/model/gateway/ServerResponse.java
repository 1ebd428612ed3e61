package com.beltavex.kidmode.model.gateway;

/**
 * The server's answer to a call that returns no data: whether it succeeded.
 */
public class ServerResponse
{
    /**
     * This is false until set, so an unset response counts as failed.
     */
    private boolean success;

    public boolean isSuccessful()
    {
        return success;
    }

    public void setSuccessful(final boolean success)
    {
        this.success = success;
    }
}
