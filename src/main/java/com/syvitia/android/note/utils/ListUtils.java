/*
 * Null-tolerant emptiness check for any collection, so callers skip a separate null test.
 */
package com.syvitia.android.note.utils;

import java.util.Collection;

/**
 * Collection helpers.
 */
public final class ListUtils {

    private ListUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
