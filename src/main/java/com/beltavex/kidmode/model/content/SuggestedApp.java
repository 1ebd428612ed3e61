/*
 * Describes an app the server offers for a kid, with an icon URL and promoted and recommended
 * flags, on top of NativeApp's name, package and review. Its parcel form is the base fields
 * followed by the kid id, the icon and the two flags as ints. Unlike InstalledApp it does not
 * override equals, so two instances are equal only when they are the same object.
 */
package com.beltavex.kidmode.model.content;

import android.os.Parcel;

/**
 * An app the server promotes or recommends for a kid; its icon is a URL.
 */
public class SuggestedApp extends NativeApp
{
    protected int mKidId;
    protected String mIcon;
    protected boolean mPromoted;
    protected boolean mRecommended;

    public SuggestedApp()
    {
    }

    protected SuggestedApp(Parcel in)
    {
        // The base fields must be read first, because writeToParcel writes them first through
        // super.
        super(in);
        mKidId = in.readInt();
        mIcon = in.readString();
        // Any non-zero int reads as true, and writeToParcel writes only 1 or 0.
        mPromoted = in.readInt() != 0;
        mRecommended = in.readInt() != 0;
    }

    public int getKidId()
    {
        return mKidId;
    }

    public void setKidId(int kidId)
    {
        mKidId = kidId;
    }

    public String getIcon()
    {
        return mIcon;
    }

    public void setIcon(String icon)
    {
        mIcon = icon;
    }

    public boolean isPromoted()
    {
        return mPromoted;
    }

    public void setPromoted(boolean promoted)
    {
        mPromoted = promoted;
    }

    public boolean isRecommended()
    {
        return mRecommended;
    }

    public void setRecommended(boolean recommended)
    {
        mRecommended = recommended;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);
        out.writeInt(mKidId);
        out.writeString(mIcon);
        out.writeInt(mPromoted ? 1 : 0);
        // The order here is the order in which the Parcel constructor reads.
        out.writeInt(mRecommended ? 1 : 0);
    }

    public static final Creator<SuggestedApp> CREATOR = new Creator<SuggestedApp>()
    {
        public SuggestedApp createFromParcel(Parcel in)
        {
            return new SuggestedApp(in);
        }

        public SuggestedApp[] newArray(int size)
        {
            return new SuggestedApp[size];
        }
    };
}
