package com.beltavex.kidmode.service.prefetch;

import android.content.Context;

/**
 * Loads data ahead of the screen that shows it.
 */
public interface Prefetcher {

    /**
     * Implementations get the caller's context and the URL to load ahead of time.
     */
    public void fetch(Context context, String url);

}
