/*
 * Declares a second, smaller web view contract that overlaps ComponentWebView but does not extend
 * it. It has its own ScrollListener and adds canScrollVertically, which ComponentWebView lacks. It
 * also has onQaWebViewDestroy in place of onWebViewDestroy.
 */
package org.brivirel.webviewapp.component.web;

import android.webkit.ValueCallback;

/** Used to adapt different webview components */
public interface WebViewApi {
    void loadUrl(String url);

    String getUrl();

    void goBack();

    boolean canGoBack();

    void clearHistory();

    float getScale();

    void setTextZoom(int zoom);

    void setUseWideViewPort(boolean useWideViewPort);

    void setLayoutAlgorithm();

    void setMixedContentMode(int mode);

    void setJavaScriptEnabled(boolean enable);

    void setDomStorageEnabled(boolean enable);

    void setMediaPlaybackRequiresUserGesture(boolean require);

    void setCustomVideoViewEnabled(boolean enable);

    void clearCache(boolean includeDiskFiles);

    void clearFormData();

    void clearMatches();

    void evaluateJavascript(String script, ValueCallback<String> result);

    void addJavascriptInterface(Object object, String name);

    void removeJavascriptInterface(String name);

    void scrollBy(int x, int y);

    void scrollTo(int x, int y);

    void flingScroll(int velocityX, int velocityY);

    int getScrollYCompat();

    /**
     * The only query here that ComponentWebView does not declare.
     */
    boolean canScrollVertically(int i);

    int getContentHeight();

    void destroy();

    void onResume();

    void onPause();

    /**
     * Takes this interface's ScrollListener, which is not ComponentWebView.ScrollChangedListener,
     * so a listener written for one does not fit the other.
     */
    void setOnScrollChangedListener(ScrollListener listener);

    /**
     * Typed as Object, so the caller must pass the client type the implementation expects.
     */
    void setWebViewClient(Object webviewclient);

    void setWebChromeClient(Object webchromeclient);

    void onQaWebViewDestroy();

    interface ScrollListener {
        void onScrollChanged(int scrollX, int scrollY);
    }
}
