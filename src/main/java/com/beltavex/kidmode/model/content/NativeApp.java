/*
 * Forms the shared base for device apps and server-suggested apps: a name, a package and an
 * optional AppReview, with a parcel format that subclasses extend. A subclass's Parcel constructor
 * calls the one here first, and its writeToParcel calls super first, so the base fields always
 * lead the parcel. Two comparators let lists be sorted by name or by rating.
 */
package com.beltavex.kidmode.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

/**
 * An Android app, known by its package, with the server's review when one was loaded.
 */
public abstract class NativeApp implements Parcelable
{
    protected String mName;
    protected String mPackage;
    protected AppReview mReview;

    public NativeApp()
    {
    }

    protected NativeApp(Parcel in)
    {
        mName = in.readString();
        mPackage = in.readString();
        // The review is nested as a Parcelable. AppReview's class loader is passed so the class
        // can be found when the parcel is read, and a review written as null reads back as null.
        mReview = in.readParcelable(AppReview.class.getClassLoader());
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

    public AppReview getReview()
    {
        return mReview;
    }

    public void setReview(AppReview review)
    {
        mReview = review;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(mName);
        out.writeString(mPackage);
        out.writeParcelable(mReview, flags);
    }

    /**
     * Orders apps by name, ignoring case.
     */
    public static class NameComparator implements Comparator<NativeApp>
    {
        @Override
        public int compare(NativeApp a, NativeApp b)
        {
            // Names that differ only in case compare as equal, so their relative order is left to
            // the sort.
            return String.CASE_INSENSITIVE_ORDER.compare(a.getName(), b.getName());
        }
    }

    /**
     * Orders apps by review rating, best first; apps without a review come last.
     */
    public static class ReviewComparator implements Comparator<NativeApp>
    {
        @Override
        public int compare(NativeApp a, NativeApp b)
        {
            // An app with no review gets -1, so it sorts after any app rated above -1.
            float ratingA = a.getReview() == null ? -1 : a.getReview().getRating();
            float ratingB = b.getReview() == null ? -1 : b.getReview().getRating();
            // The arguments are swapped so that high ratings come first. For example, a rated 4.5
            // and b rated 3.0 give Float.compare(3.0, 4.5) = -1, which puts a first.
            return Float.compare(ratingB, ratingA);
        }
    }
}
