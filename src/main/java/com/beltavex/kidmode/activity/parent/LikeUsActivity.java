/*
 * Has no layout: it hands a fixed web page address to whichever app views such links, then
 * finishes at once, so this screen never shows.
 */
package com.beltavex.kidmode.activity.parent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the app's Facebook page and closes.
 */
public class LikeUsActivity extends BaseActivity
{
    public static void launch(Context ctx)
    {
        ctx.startActivity(new Intent().setClass(ctx, LikeUsActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/beltavex")));
        finish();
    }
}
