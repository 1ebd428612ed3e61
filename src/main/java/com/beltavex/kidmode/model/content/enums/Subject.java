package com.beltavex.kidmode.model.content.enums;

import android.content.res.Resources;

import com.beltavex.kidmode.R;

/**
 * The subjects an app review weighs, each with its colour in the review's pie.
 */
public enum Subject
{
    /**
     * An EnumMap of weights iterates in this declaration order, so reordering these constants
     * reorders anything built from that iteration.
     */
    Math(R.color.subject_math),
    Reading(R.color.subject_reading),
    Science(R.color.subject_science),
    Life(R.color.subject_life),
    Social(R.color.subject_social),
    Creative(R.color.subject_creative),
    Cognitive(R.color.subject_cognitive);

    private final int mColorId;

    Subject(int colorId)
    {
        mColorId = colorId;
    }

    public int color(Resources res)
    {
        // This resolves the colour resource to an ARGB int.
        return res.getColor(mColorId);
    }
}
