package org.brivirel.webviewapp.host;

import org.brivirel.webviewapp.app.QaWebView;

/** Makes the web views of web-view apps; the host registers one as the "webview" provider. */
public interface QaWebViewFactory {
    QaWebView createWebView();
}
