/*
 * Carries one app's review data and passes it between Android components as a Parcelable. Plain
 * setters fill it field by field. createFromParcel rebuilds it from the exact sequence
 * writeToParcel emits: three strings, a float, two ints, then four Serializable values. The
 * subject weights live in an EnumMap keyed by Subject, so they iterate in the enum's declared
 * order.
 */
package com.beltavex.kidmode.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.beltavex.kidmode.model.content.enums.AdState;
import com.beltavex.kidmode.model.content.enums.Cost;
import com.beltavex.kidmode.model.content.enums.Subject;
import com.beltavex.kidmode.model.content.enums.Violence;

import java.util.EnumMap;
import java.util.Map;

/**
 * The server's review of an app: rating, ages, cost, safety and how much each subject it teaches
 * weighs.
 */
public class AppReview implements Parcelable
{
    protected String mName;
    protected String mDeveloper;
    protected String mDescription;
    protected float mRating;
    protected int mMinAge;
    protected int mMaxAge;
    protected Cost mCost;
    protected Violence mViolence;
    protected AdState mAdState;
    /**
     * Starts empty rather than null, so setWeight and getWeights work on a new review. Subjects
     * never set are simply absent keys.
     */
    protected EnumMap<Subject, Integer> mWeights = new EnumMap<Subject, Integer>(Subject.class);

    public AppReview()
    {
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public String getDeveloper()
    {
        return mDeveloper;
    }

    public void setDeveloper(String developer)
    {
        mDeveloper = developer;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public void setDescription(String description)
    {
        mDescription = description;
    }

    public float getRating()
    {
        return mRating;
    }

    public void setRating(float rating)
    {
        mRating = rating;
    }

    public int getMinAge()
    {
        return mMinAge;
    }

    public void setMinAge(int minAge)
    {
        mMinAge = minAge;
    }

    public int getMaxAge()
    {
        return mMaxAge;
    }

    public void setMaxAge(int maxAge)
    {
        mMaxAge = maxAge;
    }

    public Cost getCost()
    {
        return mCost;
    }

    public void setCost(Cost cost)
    {
        mCost = cost;
    }

    public Violence getViolence()
    {
        return mViolence;
    }

    public void setViolence(Violence violence)
    {
        mViolence = violence;
    }

    public AdState getAdState()
    {
        return mAdState;
    }

    public void setAdState(AdState adState)
    {
        mAdState = adState;
    }

    public boolean hasAds()
    {
        // A missing ad state counts as no ads, the same as AdState.None, so only Some and Many
        // give true.
        return mAdState != null && mAdState != AdState.None;
    }

    public Map<Subject, Integer> getWeights()
    {
        // Returns the live map, not a copy, so changes made through it alter this review.
        return mWeights;
    }

    public void setWeight(Subject subject, int weight)
    {
        // Putting a subject a second time replaces its earlier weight.
        mWeights.put(subject, weight);
    }

    public static final Creator<AppReview> CREATOR = new Creator<AppReview>()
    {
        @SuppressWarnings("unchecked")
        public AppReview createFromParcel(Parcel in)
        {
            AppReview review = new AppReview();
            // Reads must follow writeToParcel's order exactly. Moving or adding a field on one
            // side only would shift every later read onto the wrong value.
            review.mName = in.readString();
            review.mDeveloper = in.readString();
            review.mDescription = in.readString();
            review.mRating = in.readFloat();
            review.mMinAge = in.readInt();
            review.mMaxAge = in.readInt();
            review.mCost = (Cost) in.readSerializable();
            review.mViolence = (Violence) in.readSerializable();
            review.mAdState = (AdState) in.readSerializable();
            // The cast is unchecked because readSerializable returns Object. The map was written
            // as an EnumMap, so it comes back as one.
            review.mWeights = (EnumMap<Subject, Integer>) in.readSerializable();
            return review;
        }

        public AppReview[] newArray(int size)
        {
            return new AppReview[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(mName);
        out.writeString(mDeveloper);
        out.writeString(mDescription);
        out.writeFloat(mRating);
        out.writeInt(mMinAge);
        out.writeInt(mMaxAge);
        out.writeSerializable(mCost);
        out.writeSerializable(mViolence);
        out.writeSerializable(mAdState);
        // The weights go last, matching the final read in createFromParcel.
        out.writeSerializable(mWeights);
    }
}
