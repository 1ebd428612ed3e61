package com.beltavex.kidmode.model.content.enums;

/**
 * What an app costs, as its review states it.
 */
public enum Cost
{
    Free,
    Paid;

    public String text()
    {
        // This is the constant's own name, "Free" or "Paid", and it is not localised.
        return name();
    }
}
