/*
 * Holds one pairing of a kid with an app package, plus a display name, and gives it value equality
 * on kid id and package so it can be found in sets and used as a map key.
 */
package com.beltavex.kidmode.model.content;

/**
 * An app allowed for (or opted out for) one kid. Two allowed apps are equal when their kid and
 * package are.
 */
public class AllowedApp
{
    protected int mKidId;
    protected String mName;
    protected String mPackage;

    public AllowedApp()
    {
    }

    public AllowedApp(int kidId, String name, String pkg)
    {
        mKidId = kidId;
        mName = name;
        mPackage = pkg;
    }

    public int getKidId()
    {
        return mKidId;
    }

    public void setKidId(int kidId)
    {
        mKidId = kidId;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public String getPackage()
    {
        return mPackage;
    }

    public void setPackage(String pkg)
    {
        mPackage = pkg;
    }

    @Override
    public boolean equals(Object o)
    {
        boolean result = false;
        if (o instanceof AllowedApp)
        {
            AllowedApp other = (AllowedApp) o;
            // The name takes no part in equality, so one package stored under two names counts as
            // one entry. mPackage is dereferenced here, so it must be set before an AllowedApp is
            // compared.
            result = mKidId == other.mKidId && mPackage.equals(other.mPackage);
        }
        return result;
    }

    @Override
    public int hashCode()
    {
        // Combines the same two fields that equals compares, so equal apps always share a hash.
        // For example, kid 2 adds 62 to the package's hash.
        return 31 * mKidId + mPackage.hashCode();
    }
}
