package com.beltavex.kidmode.model.gateway;

/**
 * The signed-in account: its email and whether it is premium.
 */
public class User
{
    private String email;
    private boolean premium;

    public String getEmail()
    {
        return email;
    }

    public void setEmail(final String email)
    {
        this.email = email;
    }

    public boolean isPremium()
    {
        return premium;
    }

    public void setPremium(final boolean premium)
    {
        this.premium = premium;
    }
}
