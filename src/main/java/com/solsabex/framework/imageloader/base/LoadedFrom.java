package com.solsabex.framework.imageloader.base;

/**
 * Where a displayed image came from.
 */
public enum LoadedFrom {
    /**
     * From slowest source to fastest: network, then disc file, then memory.
     */
    NETWORK, DISC_CACHE, MEMORY_CACHE
}
