/*
 * Opens the per-kid screen titled for blocking characters; the shared base does the rest.
 */
package com.beltavex.kidmode.activity.parent.content;

import android.app.Activity;

import com.beltavex.kidmode.R;
import com.beltavex.kidmode.model.content.Kid;

public class BlockShowsActivity extends KidFeatureActivity
{
    public static void launch(Activity activity, Kid kid)
    {
        launch(activity, kid, BlockShowsActivity.class, R.string.parent_dashboard_block_characters_title);
    }
}
