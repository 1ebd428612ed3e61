/*
 * Opens the per-kid screen titled for blocking sites; the shared base does all the work.
 */
package com.beltavex.kidmode.activity.parent.content;

import android.app.Activity;

import com.beltavex.kidmode.R;
import com.beltavex.kidmode.model.content.Kid;

public class BlockSitesActivity extends KidFeatureActivity
{
    public static void launch(Activity activity, Kid kid)
    {
        launch(activity, kid, BlockSitesActivity.class, R.string.parent_dashboard_block_sites_title);
    }
}
