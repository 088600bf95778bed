// Stand-in for com.vivo.ic.multiwebview.IBridge of the vendor web view SDK: the JS bridge of a view.
package com.vivo.ic.multiwebview;

public interface IBridge {

    void addJavaHandler(String name, CallBack handler);

    void addJavaHandler(String name, CallBack2 handler);

    void callJs(String function, CallBack callBack, String data);
}
