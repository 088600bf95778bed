package com.torviria.core.shape;

import java.util.Collection;

/**
 * Safe reads of arrays and lists that may be null or short.
 */
public class ArrayUtils {

    /** The value at index, or the default when the array is null or too short. */
    public static int getOrDefault(int[] array, int index, int defaultValue) {
        if (array == null || index < 0 || index >= array.length) {
            return defaultValue;
        }
        return array[index];
    }

    public static int getIntOrDefault(int[] array, int index, int defaultValue) {
        return getOrDefault(array, index, defaultValue);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
