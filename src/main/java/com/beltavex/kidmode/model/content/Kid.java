/*
 * Holds one kid of the account and passes it between components as a Parcelable. The birthday is
 * kept as the text it arrived in and is turned into a Calendar only on request, through the shared
 * BIRTHDAY_FORMAT pattern. Parcelling writes and reads id, name, birthday and photo in that order.
 */
package com.beltavex.kidmode.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A kid of the account; the id is the kid's server id.
 */
public class Kid implements Parcelable
{
    /**
     * A single format instance shared by every Kid, with a year-month-day pattern. Locale.US keeps
     * the parsed digits and rules the same whatever the device locale is.
     */
    public static final DateFormat BIRTHDAY_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    protected int mId;
    protected String mName;
    protected String mBirthday;
    protected String mPhoto;

    public Kid()
    {
    }

    public int getId()
    {
        return mId;
    }

    public void setId(int id)
    {
        mId = id;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
    }

    /**
     * The birthday as written by BIRTHDAY_FORMAT.
     */
    public String getBirthday()
    {
        return mBirthday;
    }

    public void setBirthday(String birthday)
    {
        mBirthday = birthday;
    }

    /**
     * An unreadable birthday gives today.
     */
    public Calendar getBirthdayAsCalendar()
    {
        // The calendar starts at the current time, and that value is what is returned when parsing
        // fails.
        Calendar calendar = Calendar.getInstance();
        try
        {
            // Only a day is parsed, so the time fields come out as midnight in the formatter's
            // default time zone.
            calendar.setTime(BIRTHDAY_FORMAT.parse(mBirthday));
        }
        catch (ParseException e)
        {
        }
        return calendar;
    }

    /**
     * URL of the kid's photo.
     */
    public String getPhoto()
    {
        return mPhoto;
    }

    public void setPhoto(String photo)
    {
        mPhoto = photo;
    }

    public String getImageUrl()
    {
        // Returns the same photo URL as getPhoto.
        return mPhoto;
    }

    public static final Creator<Kid> CREATOR = new Creator<Kid>()
    {
        public Kid createFromParcel(Parcel in)
        {
            Kid kid = new Kid();
            // Reads follow writeToParcel's order: id, name, birthday, photo.
            kid.mId = in.readInt();
            kid.mName = in.readString();
            kid.mBirthday = in.readString();
            kid.mPhoto = in.readString();
            return kid;
        }

        public Kid[] newArray(int size)
        {
            return new Kid[size];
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
        out.writeInt(mId);
        out.writeString(mName);
        out.writeString(mBirthday);
        out.writeString(mPhoto);
    }
}
