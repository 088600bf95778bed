package com.vivo.springkit.nestedScroll.nestedrefresh;

/** A load-more footer, told when loading starts and when it has completed. */
public interface LoadMoreTrigger {
    void onLoadMore();

    void onLoadMoreComplete();
}
