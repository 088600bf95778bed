package org.brivirel.webviewapp.view.refreshlayout.api;

/** The refresh layout as its header sees it. */
public interface RefreshKernel {
    RefreshLayout getRefreshLayout();
}
