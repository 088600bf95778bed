/*
 * Contract for list items that expose their data and a view type.
 */
package com.vivo.hybrid.common.adapter;

/**
 * 有类型的Item
 */
public interface TypedItem<T> {

    T getData();

    int getItemType();
}
