/*
 * Lists kids from a cursor, one chevron row per kid, showing the "name" column as the row title
 * and loading the URL in the "photo" column into the row's image through the image loader.
 */
package com.beltavex.kidmode.activity.parent.family;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beltavex.kidmode.R;
import com.beltavex.kidmode.i18n.I18nTextView;
import com.beltavex.lazylist.HTTPImageLoader;
import com.beltavex.lazylist.ImageLoader;
import com.beltavex.lazylist.adapter.LazyCursorAdapter;

public class KidListAdapter extends LazyCursorAdapter
{
   public KidListAdapter(Context ctx)
   {
      this(ctx, new HTTPImageLoader(ctx, false, null));
   }

   public KidListAdapter(Context ctx, ImageLoader loader)
   {
      // The adapter starts with no cursor, so no rows appear until one is supplied. The
      // one-argument constructor builds the HTTPImageLoader itself.
      super(ctx, null, loader, -1000);
   }

   @Override
   protected View createView(Context ctx, ViewGroup group)
   {
      return LayoutInflater.from(ctx).inflate(R.layout.g_chevron_list_item_with_photo, null);
   }

   @Override
   protected void bindData(View view, Cursor c)
   {
      I18nTextView title = (I18nTextView) view.findViewById(R.id.chevron_photo_title);
      title.setSafeText(c.getString(c.getColumnIndex("name")));
   }

   @Override
   protected ImageView getImageView(View v)
   {
      return (ImageView) v.findViewById(R.id.chevron_photo);
   }

   @Override
   protected String getImageUrl(Cursor c)
   {
      return c.getString(c.getColumnIndex("photo"));
   }
}
