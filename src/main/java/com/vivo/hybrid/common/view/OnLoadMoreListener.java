package com.vivo.hybrid.common.view;

/**
 * Called when a list is scrolled near its end and the next page should be loaded.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
