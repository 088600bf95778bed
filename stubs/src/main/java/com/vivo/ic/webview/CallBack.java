// Stand-in for com.vivo.ic.webview.CallBack of the vendor web view SDK (older package): a Java
// handler the page calls through the bridge.
package com.vivo.ic.webview;

public interface CallBack {
    void onCallBack(String data, String responseCallback);
}
