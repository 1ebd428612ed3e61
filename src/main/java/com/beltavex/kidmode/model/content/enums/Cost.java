package com.beltavex.kidmode.model.content.enums;

/**
 * What an app costs, as its review states it.
 */
public enum Cost
{
    Free("Free"),
    Paid("Paid");

    private final String mText;

    Cost(String text)
    {
        mText = text;
    }

    public String text()
    {
        return mText;
    }
}
