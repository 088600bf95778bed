package com.vivo.hybrid.common.utils;

import com.vivo.hybrid.common.util.MiscUtils;

import java.util.Collection;

/** Collection checks, as MiscUtils has them. */
public class CollectionUtils {
    public static <T> boolean isEmpty(Collection<T> collection) {
        return MiscUtils.isEmpty(collection);
    }
}
