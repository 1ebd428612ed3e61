/*
 * Describes an app found on the device by its name, package and launch activity, plus a per-kid
 * approval flag. It extends NativeApp's parcel format with those two extra fields. Equality and
 * hashing use the package alone.
 */
package com.beltavex.kidmode.model.content;

import android.os.Parcel;

/**
 * An app installed on the device, and whether it is approved for the kid at hand. Two installed
 * apps are equal when their packages are.
 */
public class InstalledApp extends NativeApp
{
    protected String mActivityName;
    protected boolean mApproved;

    public InstalledApp(String name, String pkg, String activityName)
    {
        // Sets the inherited fields directly, so the review stays null until setReview is called.
        mName = name;
        mPackage = pkg;
        mActivityName = activityName;
    }

    protected InstalledApp(Parcel in)
    {
        // The parent's fields are read first, matching the order writeToParcel writes them, and
        // this class's two fields follow.
        super(in);
        mActivityName = in.readString();
        // The flag is written as an int with writeInt, 1 for true and 0 for false, so any non-zero
        // value reads back as true.
        mApproved = in.readInt() != 0;
    }

    public String getActivityName()
    {
        return mActivityName;
    }

    public boolean isApproved()
    {
        return mApproved;
    }

    public void setApproved(boolean approved)
    {
        mApproved = approved;
    }

    @Override
    public boolean equals(Object o)
    {
        // Name, activity, review and approval are ignored, so two entries for one package are
        // equal even when only one of them is approved.
        return (o instanceof InstalledApp) && mPackage.equals(((InstalledApp) o).mPackage);
    }

    @Override
    public int hashCode()
    {
        return mPackage.hashCode();
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);
        out.writeString(mActivityName);
        out.writeInt(mApproved ? 1 : 0);
    }

    public static final Creator<InstalledApp> CREATOR = new Creator<InstalledApp>()
    {
        public InstalledApp createFromParcel(Parcel in)
        {
            return new InstalledApp(in);
        }

        public InstalledApp[] newArray(int size)
        {
            return new InstalledApp[size];
        }
    };
}
