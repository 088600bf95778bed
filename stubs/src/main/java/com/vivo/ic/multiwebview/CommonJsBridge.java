// Stand-in for com.vivo.ic.multiwebview.CommonJsBridge of the vendor web view SDK: the page's calls
// for login, share, back, exit and full screen. The owner overrides what it serves; full screen and
// back act on the view's activity here, the rest are "not supported".
package com.vivo.ic.multiwebview;

import android.app.Activity;
import android.util.Log;
import android.view.WindowManager;

public class CommonJsBridge {

    private static final String TAG = "CommonJsBridge";

    protected CommonWebView mWebView;

    void attach(CommonWebView webView) {
        mWebView = webView;
    }

    private Activity activity() {
        return mWebView == null ? null : mWebView.getActivity();
    }

    public void login(String succeed, String fail) {
        Log.w(TAG, "login not supported");
        if (mWebView != null && fail != null) {
            mWebView.callJs(fail, null, "");
        }
    }

    public void share(String succeed, String fail) {
        Log.w(TAG, "share not supported");
        if (mWebView != null && fail != null) {
            mWebView.callJs(fail, null, "");
        }
    }

    public void webViewFull(String succeed, String fail) {
        Activity activity = activity();
        if (activity == null) {
            if (mWebView != null && fail != null) {
                mWebView.callJs(fail, null, "");
            }
            return;
        }
        activity.runOnUiThread(() -> {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (succeed != null) {
                mWebView.callJs(succeed, null, "");
            }
        });
    }

    public void webBackPress(String succeed, String fail) {
        if (mWebView == null) {
            return;
        }
        mWebView.post(() -> {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else if (activity() != null) {
                activity().onBackPressed();
            }
        });
    }

    public void exit(String succeed, String fail) {
        Activity activity = activity();
        if (activity != null) {
            activity.runOnUiThread(activity::finish);
        }
    }

    // Names of the page's back-press handlers, called in place of going back while any are set.
    // The stand-in takes no registration from the page, so it stays empty.
    protected final java.util.List<String> mCallBackList = new java.util.ArrayList<>();
}
