/*
 * Wraps any value as a TypedItem. wrapAll wraps a list element by element and keeps the order.
 */
package com.vivo.hybrid.common.adapter;

import java.util.ArrayList;
import java.util.List;

public class ItemWrapper<T> implements TypedItem {
    private T data;
    /**
     * Stays -1 unless it is set from within this package, so getItemType reports -1 by default.
     */
    int itemType = -1;

    public ItemWrapper(T data) {
        this.data = data;
    }

    @Override
    public T getData() {
        return data;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public static <T> ItemWrapper<T> wrap(T data) {
        return new ItemWrapper<>(data);
    }

    public static <T> List<ItemWrapper<T>> wrapAll(List<T> data) {
        if (data == null) {
            // A null list yields an empty result instead of throwing.
            data = new ArrayList<T>(0);
        }

        List<ItemWrapper<T>> result = new ArrayList<>(data.size());
        for (T t : data) {
            result.add(wrap(t));
        }

        return result;
    }
}
