package org.brivirel.webviewapp.view.refreshlayout.listener;

import org.brivirel.webviewapp.view.refreshlayout.api.RefreshLayout;

/** Told when the user pulled far enough to refresh (or autoRefresh was called). */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
