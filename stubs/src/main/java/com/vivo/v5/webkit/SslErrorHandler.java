// Stand-in for com.vivo.v5.webkit.SslErrorHandler of the vendor V5 web view kernel (not present here): hands on to the
// android.webkit.SslErrorHandler of the system web view.
package com.vivo.v5.webkit;

public class SslErrorHandler {

    private final android.webkit.SslErrorHandler mHandler;

    SslErrorHandler(android.webkit.SslErrorHandler handler) {
        mHandler = handler;
    }

    public void proceed() { mHandler.proceed(); }
    public void cancel() { mHandler.cancel(); }
}
