package com.vivo.springkit.nestedScroll.nestedrefresh;

/** The app's listener for a pull to load more. */
public interface LoadMoreListener {
    void onLoadMore();
}
