package com.beltavex.kidmode.model.gateway;

/**
 * The signed-in account: its email, whether it is premium, and the newest version code of the app.
 */
public class User
{
    /**
     * Until the setters run, the fields hold the Java defaults: a null email, not premium and
     * version 0.
     */
    private String email;
    private boolean premium;
    private int latestVersion;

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

    public int getLatestVersion()
    {
        return latestVersion;
    }

    public void setLatestVersion(final int latestVersion)
    {
        this.latestVersion = latestVersion;
    }
}
