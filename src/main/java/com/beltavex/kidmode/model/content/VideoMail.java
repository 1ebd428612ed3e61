/*
 * Holds the id and slug the server returned for a video mail upload.
 */
package com.beltavex.kidmode.model.content;

/**
 * The server's receipt for a started video mail upload.
 */
public class VideoMail
{
    protected int mId;
    protected String mSlug;

    public int getId()
    {
        return mId;
    }

    public void setId(int id)
    {
        mId = id;
    }

    public String getSlug()
    {
        return mSlug;
    }

    public void setSlug(String slug)
    {
        mSlug = slug;
    }

    @Override
    public String toString()
    {
        // Gives text such as id = 7 slug = abc, and a missing slug prints as null.
        return "id = " + mId + " slug = " + mSlug;
    }
}
