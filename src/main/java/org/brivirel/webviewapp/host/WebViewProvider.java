/*
 * Lets an implementing class hand out its QaWebView.
 */
package org.brivirel.webviewapp.host;

import org.brivirel.webviewapp.app.QaWebView;

public interface WebViewProvider {

    QaWebView getWebView();
}
