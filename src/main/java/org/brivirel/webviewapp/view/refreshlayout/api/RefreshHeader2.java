package org.brivirel.webviewapp.view.refreshlayout.api;

public interface RefreshHeader2 {
}
