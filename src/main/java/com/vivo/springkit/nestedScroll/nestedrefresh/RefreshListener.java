package com.vivo.springkit.nestedScroll.nestedrefresh;

/** The app's listener for a pull to refresh. */
public interface RefreshListener {
    void onRefresh();
}
