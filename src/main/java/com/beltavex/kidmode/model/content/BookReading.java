/*
 * Holds one recorded reading of a book by a kid, linked by kid id and book id, with a snapshot
 * URL, an upload status and the recorded pages. The upload status takes the three values listed on
 * the class, and the class itself neither checks nor advances them.
 */
package com.beltavex.kidmode.model.content;

import java.util.ArrayList;
import java.util.List;

/**
 * A recorded reading of a book for a kid. Upload status: 0 done, 1 snapshot and pages to upload,
 * 2 snapshot uploaded.
 */
public class BookReading
{
    protected int mId;
    protected int mKidId;
    protected int mBookId;
    /**
     * Only stored here; the code that builds the reading decides its value.
     */
    protected boolean mIsDefault;
    protected String mSnapshotUrl;
    protected int mUploadStatus;
    /**
     * Starts empty, so a reading made with no pages still returns a list from getPages.
     */
    protected List<BookReadingPage> mPages = new ArrayList<BookReadingPage>();

    public int getId()
    {
        return mId;
    }

    public void setId(int id)
    {
        mId = id;
    }

    public int getKidId()
    {
        return mKidId;
    }

    public void setKidId(int kidId)
    {
        mKidId = kidId;
    }

    public int getBookId()
    {
        return mBookId;
    }

    public void setBookId(int bookId)
    {
        mBookId = bookId;
    }

    public boolean isDefault()
    {
        return mIsDefault;
    }

    public void setIsDefault(boolean isDefault)
    {
        mIsDefault = isDefault;
    }

    public String getSnapshotUrl()
    {
        return mSnapshotUrl;
    }

    public void setSnapshotUrl(String snapshotUrl)
    {
        mSnapshotUrl = snapshotUrl;
    }

    public int getUploadStatus()
    {
        return mUploadStatus;
    }

    public void setUploadStatus(int uploadStatus)
    {
        mUploadStatus = uploadStatus;
    }

    public List<BookReadingPage> getPages()
    {
        return mPages;
    }

    public void setPages(List<BookReadingPage> pages)
    {
        // Stores the given list itself, so later changes to that list show here.
        mPages = pages;
    }
}
