// Stand-in for com.vivo.ic.multiwebview.HtmlWebChromeClient of the vendor web view SDK: hands
// progress and title on to the view's WebCallBack.
package com.vivo.ic.multiwebview;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import com.vivo.ic.webkit.WebChromeClient;
import com.vivo.ic.webkit.WebView;

public class HtmlWebChromeClient extends WebChromeClient {

    protected Context mContext;

    public HtmlWebChromeClient(Context context) {
        mContext = context;
    }

    protected WebCallBack mWebCallBack;

    public void setWebCallBack(WebCallBack webCallBack) {
        mWebCallBack = webCallBack;
    }

    private WebCallBack callBack(WebView view) {
        if (mWebCallBack != null) {
            return mWebCallBack;
        }
        return view instanceof CommonWebView ? ((CommonWebView) view).getWebCallBack() : null;
    }

    /** The URI a camera capture is written to for the page's file chooser. */
    public Uri generateFileUri(File image) {
        return Uri.fromFile(image);
    }

    /** Whether a camera permission request had to be started (the capture waits for it). */
    public boolean checkCameraPermission() {
        return false;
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
