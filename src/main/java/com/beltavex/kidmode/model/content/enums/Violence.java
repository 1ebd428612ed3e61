package com.beltavex.kidmode.model.content.enums;

import android.content.res.Resources;

import com.beltavex.kidmode.R;

/**
 * How much violence an app shows, as its review states it.
 */
public enum Violence
{
    /**
     * Parcels store these by name, so renaming a constant breaks reading parcels written before
     * the rename.
     */
    None(R.string.app_violence_none),
    Mild(R.string.app_violence_mild),
    Moderate(R.string.app_violence_moderate),
    Strong(R.string.app_violence_strong);

    private final int mTextId;

    Violence(int textId)
    {
        mTextId = textId;
    }

    public String text(Resources res)
    {
        // The label comes from the current resources, so it follows the device language.
        return res.getString(mTextId);
    }
}
