// Stand-in for com.vivo.ic.multiwebview.WebCallBack of the vendor web view SDK: the page events
// HtmlWebViewClient and HtmlWebChromeClient hand on to the view's owner.
package com.vivo.ic.multiwebview;

import com.vivo.ic.webkit.WebView;

public interface WebCallBack {

    boolean onVideoStart(String url);

    void onPageStarted(String url);

    void onPageFinished(String url);

    void onGoBack();

    void onProgressChanged(int newProgress);

    boolean shouldHandleUrl(String url);

    boolean shouldOverrideUrlLoading(WebView webView, String url);

    void onBackToLastEmptyPage();

    void onReceivedTitle(String title);

    void onReceiverdError(String url);
}
