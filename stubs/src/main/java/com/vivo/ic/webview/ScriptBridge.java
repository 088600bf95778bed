// Stand-in for com.vivo.ic.webview.ScriptBridge of the vendor web view SDK (older package): the
// JavaScript interface an ad page calls, handed on to a WebViewListener.
package com.vivo.ic.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class ScriptBridge {

    private final Context mContext;
    private final WebViewListener mListener;

    public ScriptBridge(Context context, WebViewListener listener) {
        mContext = context;
        mListener = listener;
    }

    @JavascriptInterface
    public void onPageReady() {
        if (mListener != null) {
            mListener.onPageReady();
        }
    }

    @JavascriptInterface
    public void onPageError() {
        if (mListener != null) {
            mListener.onPageError();
        }
    }

    @JavascriptInterface
    public void onWebClick(int type) {
        if (mListener != null) {
            mListener.onWebClick(type);
        }
    }

    @JavascriptInterface
    public void onProgressChanged(int progress) {
        if (mListener != null) {
            mListener.onProgressChanged(progress);
        }
    }
}
