// Stand-in for com.vivo.ic.multiwebview.HtmlWebChromeClient of the vendor web view SDK: hands
// progress and title on to the view's WebCallBack.
package com.vivo.ic.multiwebview;

import android.content.Context;

import com.vivo.ic.webkit.WebChromeClient;
import com.vivo.ic.webkit.WebView;

public class HtmlWebChromeClient extends WebChromeClient {

    protected Context mContext;

    public HtmlWebChromeClient(Context context) {
        mContext = context;
    }

    private static WebCallBack callBack(WebView view) {
        return view instanceof CommonWebView ? ((CommonWebView) view).getWebCallBack() : null;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        WebCallBack cb = callBack(view);
        if (cb != null) {
            cb.onProgressChanged(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        WebCallBack cb = callBack(view);
        if (cb != null) {
            cb.onReceivedTitle(title);
        }
    }
}
