/*
 * Hands each row to its AppViewFactory: getView passes the recycled view and the item at that
 * position to bindView, so reuse of row views is left to the factory. setItems swaps in the whole
 * list and redraws. Ids are positions, so they change when items move. destroy passes on to the
 * factory's own destroy.
 */
package com.beltavex.kidmode.activity.parent.content;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beltavex.kidmode.model.content.NativeApp;
import com.beltavex.kidmode.view.AppViewFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * List of app rows made by an AppViewFactory; with no factory given it makes one without check
 * boxes.
 */
public class AppViewAdapter<T extends NativeApp> extends BaseAdapter
{
    protected List<T> mItems = new ArrayList<T>();
    protected AppViewFactory mFactory;

    public AppViewAdapter(Context context, AppViewFactory factory)
    {
        mFactory = factory != null ? factory : new AppViewFactory(context, null, null);
    }

    public void setItems(List<T> items)
    {
        // Kept as given, not copied, so later changes the caller makes show up after the next
        // notifyDataSetChanged.
        mItems = items;
        notifyDataSetChanged();
    }

    public List<T> getItems()
    {
        return mItems;
    }

    public void destroy()
    {
        mFactory.destroy();
    }

    @Override
    public int getCount()
    {
        return mItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return mFactory.bindView(convertView, mItems.get(position));
    }
}
