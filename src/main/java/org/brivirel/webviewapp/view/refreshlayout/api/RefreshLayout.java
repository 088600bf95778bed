package org.brivirel.webviewapp.view.refreshlayout.api;

public class RefreshLayout {
}
