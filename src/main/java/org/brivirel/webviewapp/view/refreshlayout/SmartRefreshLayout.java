package org.brivirel.webviewapp.view.refreshlayout;

public class SmartRefreshLayout {
}
