// Stand-in for com.vivo.ic.webkit.SslErrorHandler of the vendor web view SDK: hands on to the
// android.webkit.SslErrorHandler of the system web view.
package com.vivo.ic.webkit;

public class SslErrorHandler {

    private final android.webkit.SslErrorHandler mHandler;

    SslErrorHandler(android.webkit.SslErrorHandler handler) {
        mHandler = handler;
    }

    public void proceed() { mHandler.proceed(); }
    public void cancel() { mHandler.cancel(); }
}
