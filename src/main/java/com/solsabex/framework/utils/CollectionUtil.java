/*
 * Treats a null collection the same as an empty one, so callers need no separate null check.
 */
package com.solsabex.framework.utils;

import java.util.Collection;

/**
 * Collection helpers.
 */
public class CollectionUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
