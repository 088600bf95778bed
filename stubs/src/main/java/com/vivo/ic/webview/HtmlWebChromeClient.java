// Stand-in for com.vivo.ic.webview.HtmlWebChromeClient of the vendor web view SDK (older package).
package com.vivo.ic.webview;

import android.content.Context;
import android.webkit.WebChromeClient;

public class HtmlWebChromeClient extends WebChromeClient {

    protected Context mContext;

    public HtmlWebChromeClient(Context context) {
        mContext = context;
    }
}
