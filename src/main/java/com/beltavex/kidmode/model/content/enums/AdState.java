package com.beltavex.kidmode.model.content.enums;

import android.content.res.Resources;

import com.beltavex.kidmode.R;

/**
 * How many ads an app shows, as its review states it.
 */
public enum AdState
{
    /**
     * Parcels store these by name, so renaming a constant breaks reading parcels written before
     * the rename.
     */
    None(R.string.app_ads_none),
    Some(R.string.app_ads_some),
    Many(R.string.app_ads_many);

    private final int mTextId;

    AdState(int textId)
    {
        mTextId = textId;
    }

    public String text(Resources res)
    {
        // The label comes from the current resources, so it follows the device language.
        return res.getString(mTextId);
    }
}
