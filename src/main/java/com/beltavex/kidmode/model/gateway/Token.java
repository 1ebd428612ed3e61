package com.beltavex.kidmode.model.gateway;

import com.beltavex.kidmode.io.MD5;

/**
 * The session token the server handed out for an account.
 */
public class Token
{
    private final String secret;

    public Token(final String secret)
    {
        // The secret is final, so getMD5Hash always gives the same 32 hex characters for this
        // token.
        this.secret = secret;
    }

    public String getSecret()
    {
        return secret;
    }

    /**
     * The hash identifies the account in analytics without revealing the token.
     */
    public String getMD5Hash()
    {
        return MD5.getHash(secret);
    }
}
