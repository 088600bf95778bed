// Stand-in for com.vivo.ic.webview.HtmlWebViewClient of the vendor web view SDK (older package): a
// system WebViewClient bound to the view and its bridge; pages load in the view itself.
package com.vivo.ic.webview;

import android.content.Context;
import android.webkit.WebViewClient;

public class HtmlWebViewClient extends WebViewClient {

    protected Context mContext;
    protected IBridge mBridge;
    protected CommonWebView mWebView;

    public HtmlWebViewClient(Context context, IBridge bridge, CommonWebView webView) {
        mContext = context;
        mBridge = bridge;
        mWebView = webView;
    }
}
