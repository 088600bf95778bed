package org.brivirel.webviewapp.view.refreshlayout.api;

/** A layout whose content can be pulled down to ask for a refresh. */
public interface RefreshLayout {
    RefreshLayout finishRefresh();

    boolean autoRefresh();
}
