// Stand-in for com.vivo.ic.webview.WebViewListener of the vendor web view SDK (older package): what
// an ad page reports through ScriptBridge.
package com.vivo.ic.webview;

public interface WebViewListener {

    void onPageReady();

    void onPageError();

    void onWebClick(int type);

    void onProgressChanged(int progress);
}
