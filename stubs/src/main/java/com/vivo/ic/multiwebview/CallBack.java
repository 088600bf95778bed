// Stand-in for com.vivo.ic.multiwebview.CallBack of the vendor web view SDK: a Java handler the page
// calls through the bridge, with the call's data and the page's callback name.
package com.vivo.ic.multiwebview;

public interface CallBack {
    void onCallBack(String data, String responseCallback);
}
