// Stand-in for com.vivo.ic.multiwebview.CallBack2 of the vendor web view SDK: a Java handler that is
// also told the handler name it was called under.
package com.vivo.ic.multiwebview;

public interface CallBack2 {
    void onCallBack(String data, String responseCallback, String handlerName);

    default void onCallBack(String data, String responseCallback) {
    }
}
