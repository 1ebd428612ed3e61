/*
 * Models a storybook: its descriptive text, a cover image URL, store data (ownership, SKU and
 * price), a request count, a sort position and its list of pages. It is a plain holder with
 * getters and setters and no logic of its own.
 */
package com.beltavex.kidmode.model.content;

import java.util.ArrayList;
import java.util.List;

/**
 * A storybook and its pages.
 */
public class Book
{
    protected int mId;
    protected String mTitle;
    protected String mAuthor;
    protected String mIllustrator;
    protected String mCoverUrl;
    protected boolean mIsOwned;
    protected String mSKU;
    protected int mRequestCount;
    /**
     * Kept as text rather than a number, so nothing here parses it or calculates with it.
     */
    protected String mPrice;
    /**
     * Only stored here; nothing in this class orders books or pages by it.
     */
    protected int mSortOrder;
    /**
     * Starts as an empty list, so getPages on a new book returns a list rather than null unless
     * setPages is later given null.
     */
    protected List<BookPage> mPages = new ArrayList<BookPage>();

    public int getId()
    {
        return mId;
    }

    public void setId(int id)
    {
        mId = id;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public void setTitle(String title)
    {
        mTitle = title;
    }

    public String getAuthor()
    {
        return mAuthor;
    }

    public void setAuthor(String author)
    {
        mAuthor = author;
    }

    public String getIllustrator()
    {
        return mIllustrator;
    }

    public void setIllustrator(String illustrator)
    {
        mIllustrator = illustrator;
    }

    public String getCoverUrl()
    {
        return mCoverUrl;
    }

    public void setCoverUrl(String coverUrl)
    {
        mCoverUrl = coverUrl;
    }

    public boolean isOwned()
    {
        return mIsOwned;
    }

    public void setIsOwned(boolean isOwned)
    {
        mIsOwned = isOwned;
    }

    public String getSKU()
    {
        return mSKU;
    }

    public void setSKU(String sku)
    {
        mSKU = sku;
    }

    public int getRequestCount()
    {
        return mRequestCount;
    }

    public void setRequestCount(int requestCount)
    {
        mRequestCount = requestCount;
    }

    public String getPrice()
    {
        return mPrice;
    }

    public void setPrice(String price)
    {
        mPrice = price;
    }

    public int getSortOrder()
    {
        return mSortOrder;
    }

    public void setSortOrder(int sortOrder)
    {
        mSortOrder = sortOrder;
    }

    public List<BookPage> getPages()
    {
        // Returns the stored list itself, so adding to it changes this book's pages.
        return mPages;
    }

    public void setPages(List<BookPage> pages)
    {
        // Keeps the given list reference rather than copying it.
        mPages = pages;
    }
}
