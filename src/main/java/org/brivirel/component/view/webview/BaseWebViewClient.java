package org.brivirel.component.view.webview;

public class BaseWebViewClient {
}
