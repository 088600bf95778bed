package org.brivirel.webviewapp.view.refreshlayout.constant;

/** Where a pull-down refresh stands. */
public enum RefreshState {
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    Refreshing,
    RefreshFinish
}
