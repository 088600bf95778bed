package org.brivirel.webviewapp.view.refreshlayout.listener;

public class OnRefreshListener {
}
