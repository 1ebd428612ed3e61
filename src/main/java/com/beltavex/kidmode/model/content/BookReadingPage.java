/*
 * Holds the recording of one page within a reading: the reading it belongs to, given by id, a
 * slug, the URL it plays back from and its upload status.
 */
package com.beltavex.kidmode.model.content;

/**
 * The recorded video of one page of a reading. Upload status: 0 done, 1 to upload.
 */
public class BookReadingPage
{
    protected int mId;
    /**
     * Refers to the owning BookReading by id only; nothing here checks that such a reading exists.
     */
    protected int mReadingId;
    protected String mSlug;
    protected String mPlaybackUrl;
    /**
     * Expected to hold one of the two values in the class comment. The setter does not check it,
     * so any other int is stored as given.
     */
    protected int mUploadStatus;

    public int getId()
    {
        return mId;
    }

    public void setId(int id)
    {
        mId = id;
    }

    public int getReadingId()
    {
        return mReadingId;
    }

    public void setReadingId(int readingId)
    {
        mReadingId = readingId;
    }

    public String getSlug()
    {
        return mSlug;
    }

    public void setSlug(String slug)
    {
        mSlug = slug;
    }

    public String getPlaybackUrl()
    {
        return mPlaybackUrl;
    }

    public void setPlaybackUrl(String playbackUrl)
    {
        mPlaybackUrl = playbackUrl;
    }

    public int getUploadStatus()
    {
        return mUploadStatus;
    }

    public void setUploadStatus(int uploadStatus)
    {
        mUploadStatus = uploadStatus;
    }
}
