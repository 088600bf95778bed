// Stand-in for com.vivo.ic.webview.IBridge of the vendor web view SDK (older package).
package com.vivo.ic.webview;

public interface IBridge {

    void addJavaHandler(String name, CallBack handler);

    void callJs(String function, CallBack callBack, String data);
}
