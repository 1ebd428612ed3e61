package com.beltavex.lazylist.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.beltavex.lazylist.ImageLoader;

import java.util.ArrayList;

/**
 * Subclasses of LazyAdapter.
 *
 */
public abstract class PaginatedLazyAdapter extends LazyAdapter {

    // indexes into current page data
    protected int mFirstIndex = 0;
    protected int mLastIndex = 0;

    protected int mItemsPerPage = 1;

    /**
     * Constructor optionally sets number of items per page.
     */
    public PaginatedLazyAdapter(ArrayList<? extends ImageURLProvider> data, ImageLoader loader,
                                int stubResourceId, int itemsPerPage) {
        super(data, loader, stubResourceId);
        validateAndSetPerPage(itemsPerPage);
        // Reapplies the data after mItemsPerPage is set so the page indices and preloads use the
        // validated page size.
        setData(mData);
    }

    /**
     * Helper to validate number of items is positive.  Defaults to one.
     */
    private void validateAndSetPerPage(int itemsPerPage) {
        // Zero or negative sizes fall back to one item per page, which also keeps the page-number
        // divisions from dividing by zero.
        if (itemsPerPage < 1) {
            itemsPerPage = 1;
        }
        mItemsPerPage = itemsPerPage;
    }

    /**
     * Overrides superclass to reinitialize the paging indices.
     */
    @Override
    public void setData(ArrayList<? extends ImageURLProvider> data) {
        super.setData(data);
        mFirstIndex = 0;
        // With 3 items and 5 per page, mLastIndex is 3; with 12 items it is 5.
        if (mData.size() < mItemsPerPage) {
            mLastIndex = mData.size();
        } else {
            mLastIndex = mItemsPerPage + mFirstIndex;
        }
        // Preloads the first page and the one after it so paging forward once finds images already
        // requested.
        fetchNextPage(mFirstIndex);
        fetchNextPage(mFirstIndex + mItemsPerPage);
    }

    /**
     * Returns the total number of items in the current page.
     */
    @Override
    public int getCount() {
        int nGetCount = 0;
        // The final page may be short: with 12 items, 5 per page and mFirstIndex 10, the count is
        // 2.
        if ((mLastIndex - mFirstIndex) < mItemsPerPage) {
            nGetCount = (mLastIndex - mFirstIndex);
        } else {
            nGetCount = mItemsPerPage;
        }
        return nGetCount;
    }

    /**
     * Gets the data item associated with the specified position (0-based from
     * start of the current page).
     */
    @Override
    public Object getItem(int position) {
        // Positions are page-relative; mFirstIndex turns them into indexes into mData.
        return super.getItem(mFirstIndex + position);
    }

    /**
     * Gets the data item associated with the specified absolute data position (0-based from
     * start of the list).
     */
    public Object getAbsoluteItem(int position) {
        return super.getItem(position);
    }

    /**
     * Gets the row id associated with the specified position (0-based from
     * start of the current page).
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(mFirstIndex + position);
    }

    /**
     * Gets a View that displays the data at the specified position (0-based from
     * start of the current page).
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(mFirstIndex + position, convertView, parent);
        return v;
    }

    /**
     * advance page indices by specified number of pages
     * and reset start/last indices.
     */
    private void advancePageIndices(int numPages) {
        // No upper clamp here; callers only advance within the last page, and setLastPage caps
        // mLastIndex at the data size.
        mFirstIndex += mItemsPerPage * numPages;
        setLastPage();
    }

    /**
     * decrease page indices by specified number of pages
     * and reset start/last indices.
     *
     * @param numPages  The number of pages.
     */
    private void decreasePageIndices(int numPages) {
        mFirstIndex -= mItemsPerPage * numPages;
        // Clamped so a large step back stops at the first page.
        if (mFirstIndex < 0) {
            mFirstIndex = 0;
        }
        setLastPage();
    }

    /**
     * Increments current page.
     */
    public void incrementPage() {
        if (!atLastPage()) {
            advancePageIndices(1);
            // After advancing, the page beyond the new one is preloaded to stay one page ahead.
            fetchNextPage(mFirstIndex + mItemsPerPage);
            notifyDataSetChanged();
        }
    }

    /*
     * Update last page index
     */
    private void setLastPage() {
        mLastIndex = mFirstIndex + mItemsPerPage;
        if (mLastIndex > mData.size()) {
            mLastIndex = mData.size();
        }
    }

    /**
     * Decrements current page.
     */
    public void decrementPage() {
        if (!atFirstPage()) {
            decreasePageIndices(1);
            notifyDataSetChanged();
        }
    }

    /**
     * @return Returns true if current page is the first, false otherwise.
     */
    public boolean atFirstPage() {
        return mFirstIndex <= 0;
    }

    /**
     * @return Returns true if current page is the last, false otherwise.
     */
    public boolean atLastPage() {
        // An empty list counts as the last page, so incrementPage does nothing.
        return mLastIndex >= mData.size() || mData.size() <= 0;
    }

    /**
     * Gets current page number.
     *
     * @return Returns zero-based current page number.
     */
    public int getPageNumber() {
        // Integer division already truncates, so floor changes nothing: mFirstIndex 10 at 5 per
        // page gives page 2.
        return (int) Math.floor(mFirstIndex / mItemsPerPage);
    }

    /**
     * Gets final page number.  Initial page is the zero
     *
     * @return Returns zero-based final page number.
     */
    public int getLastPageNumber() {
        // With 12 items at 5 per page, (12 - 1) / 5 gives last page 2; an empty list gives page 0.
        return (mData.size() > 0 ? (int) (Math.floor((mData.size() - 1) / mItemsPerPage)) : 0);
    }

    /**
     * Set page number manually
     *
     * @param nNewPage numerical number of new page.
     */
    public void setPageNumber(int nNewPage) {
        // Out-of-range page numbers are ignored without any change.
        if (nNewPage >= 0 && nNewPage <= getLastPageNumber()) {
            if (nNewPage < getPageNumber()) {
                decreasePageIndices(getPageNumber() - nNewPage);
            }
            if (nNewPage > getPageNumber()) {
                advancePageIndices(nNewPage - getPageNumber());
            }
            // A jump can land away from any preloaded page, so the current page is fetched too.
            fetchNextPage(mFirstIndex);
            notifyDataSetChanged();
        }
    }

    /**
     * Fetches images in the next page.
     *
     * @param starting  Index in mData of the first item in the page to be fetched.
     */
    void fetchNextPage(int starting) {
        int stopAfter = starting + mItemsPerPage;
        int i = starting;
        // Stops at the end of mData, so starting past the end preloads nothing.
        while(i < mData.size() && i < stopAfter) {
            String imgUrl = mData.get(i++).getImageUrl();
            mImageLoader.preloadImage(imgUrl);
        }
    }

}
