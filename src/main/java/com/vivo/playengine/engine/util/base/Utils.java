package com.vivo.playengine.engine.util.base;

import java.util.Collection;

/**
 * Helpers of the play engine.
 */
public class Utils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
