/*
 * Feeds a list widget from an ArrayList of ImageURLProvider items. getView reuses a row or has the
 * subclass create one, then asks the ImageLoader to show the item's image URL in that row's
 * ImageView.
 */
package com.beltavex.lazylist.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.beltavex.lazylist.ImageLoader;

import java.util.ArrayList;

/**
 * Adapter over a list of items whose images load lazily through an ImageLoader; subclasses make
 * and fill the views.
 */
public abstract class LazyAdapter extends BaseAdapter {

    protected ArrayList<? extends ImageURLProvider> mData;
    protected ImageLoader mImageLoader;
    protected int mStubResourceId;

    public LazyAdapter(ArrayList<? extends ImageURLProvider> data, ImageLoader loader, int stubResourceId) {
        mImageLoader = loader;
        mStubResourceId = stubResourceId;
        // Goes through setData so that observers are notified; getCount needs a non-null list.
        setData(data);
    }

    public void setData(ArrayList<? extends ImageURLProvider> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageURLProvider item = mData.get(position);
        View view = convertView != null ? convertView : createView(parent);
        // Reused rows are retagged with the new URL, so a load still pending for their old item is
        // not shown.
        mImageLoader.displayImage(item.getImageUrl(), getImageView(view), mStubResourceId);
        return view;
    }

    protected abstract View createView(ViewGroup parent);

    protected abstract ImageView getImageView(View view);

}
