package com.beltavex.kidmode.util;

/**
 * Told to turn the page when a view sees a horizontal fling.
 */
public interface ChangePageListener {

    /**
     * Each call turns the page by one.
     */
    public void incrementPage();

    public void decrementPage();
}
