/*
 * Creates each QaWebView on the runtime's shared context, not on a context passed in by the
 * caller.
 */
package com.vivo.hybrid.main.adapter;

import org.brivirel.webviewapp.app.QaWebView;
import org.brivirel.webviewapp.host.QaWebViewFactory;

public class QaWebViewProvider implements QaWebViewFactory {
    @Override
    public QaWebView createWebView() {
        return new QaWebView(org.brivirel.runtime.Runtime.getInstance().getContext());
    }
}
