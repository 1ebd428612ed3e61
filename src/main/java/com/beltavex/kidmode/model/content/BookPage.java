/*
 * Holds one page of a book: its own id, the id of the book it belongs to, its page number and the
 * URL of its picture.
 */
package com.beltavex.kidmode.model.content;

/**
 * One page of a storybook.
 */
public class BookPage
{
    protected int mId;
    /**
     * The owning book is referred to by id only, not by object.
     */
    protected int mBookId;
    protected int mNumber;
    protected String mImageUrl;

    public int getId()
    {
        return mId;
    }

    public void setId(int id)
    {
        mId = id;
    }

    public int getBookId()
    {
        return mBookId;
    }

    public void setBookId(int bookId)
    {
        mBookId = bookId;
    }

    public int getNumber()
    {
        return mNumber;
    }

    public void setNumber(int number)
    {
        mNumber = number;
    }

    public String getImageUrl()
    {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        mImageUrl = imageUrl;
    }
}
