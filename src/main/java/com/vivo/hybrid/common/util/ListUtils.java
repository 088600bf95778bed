/*
 * Null-safe emptiness test: a null list or a size of zero counts as empty.
 */
package com.vivo.hybrid.common.util;

import java.util.List;

public class ListUtils {

    public static boolean isEmpty(List dataList) {
        return dataList == null || dataList.size() <= 0;
    }

}
