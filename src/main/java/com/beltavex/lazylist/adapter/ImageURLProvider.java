package com.beltavex.lazylist.adapter;

/**
 * An item of a lazy adapter: the URL of its image.
 */
public interface ImageURLProvider {

    /**
     * May return null; the loader then keeps the stub and queues nothing.
     */
    String getImageUrl();

}
