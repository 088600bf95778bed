/*
 * Declares what a web view wrapper must offer to its owner: page loading and back navigation,
 * settings toggles, script evaluation and bridge objects, scrolling, lifecycle calls, and a link
 * to a NativeComponent. The event side is a set of single-method listener interfaces, each
 * registered through a matching setOn... method, so there is one setter per event kind. The
 * interface holds no state of its own. Clients and settings are typed as Object, which leaves
 * their concrete type to the implementation.
 */
package org.brivirel.webviewapp.component.web;

import android.view.View;
import android.webkit.ValueCallback;

import org.brivirel.webviewapp.component.NativeComponent;
import org.json.JSONArray;

/** Used to adapt different webview components */
public interface ComponentWebView {

    interface ScrollChangedListener {
        void onScrollChanged(int l, int t);
    }

    interface ProgressListener {
        void onProgressChanged(View webView, int progress);

        void onProgressReset();
    }

    interface MessageListener {
        void onMessage(String type, String data);
    }

    interface ErrorListener {
        /**
         * The message is typed Object rather than String, so listeners must check its type before
         * using it.
         */
        void onError(String url, Object message, String type);
    }

    interface PageStartListener {
        void onPageStart(String url);
    }

    interface PageFinishListener {
        /**
         * Along with the URL, the two flags let the listener tell a finished load apart and decide
         * whether a message should go to the page.
         */
        void onPageFinish(String url, boolean mIsFinished, boolean mNeedSendMessageToJs);
    }

    interface PageLoadSuccessListener {
        void onPageLoadSuccess(String url);
    }

    interface TitleListener {
        void onTitleReceived(String title);
    }

    /**
     * The title listener is the only one whose setter is not named setOn...Listener in the same
     * pattern as the others.
     */
    public void setOnTitleReceiveListener(TitleListener listener);

    public void setComponent(NativeComponent component);

    public void onWebViewDestroy();

    public void onResume();

    public void onPause();

    public void loadUrl(String url);

    public String getUrl();

    public boolean canGoBack();

    public void goBack();

    public void clearFormData();

    public void clearHistory();

    public void clearCache(boolean b);

    public void addJavascriptInterface(Object object, String msg);

    public void removeJavascriptInterface(String msg);

    public void setWebChromeClient(Object webChromeClient);

    public void setWebViewClient(Object webViewClient);

    public void setDomStorageEnabled(boolean domStorage);

    public void setJavaScriptEnabled(boolean jsEnabled);

    public void setTextZoom(int textZoom);

    /**
     * Returns Object, so callers must cast to the settings type of the implementation in use.
     */
    public Object getWebSettings();

    public void setLayoutAlgorithm();

    public void destroy();

    public void evaluateJavascript(String script, ValueCallback<String> callback);

    public void setOnErrorListener(ErrorListener listener);

    public void setOnPageFinishListener(PageFinishListener listener);

    public void setOnPageStartListener(PageStartListener listener);

    public void setOnPageLoadSuccessListener(PageLoadSuccessListener listener);

    public void setOnScrollChangedListener(ScrollChangedListener listener);

    public void setOnProgressListener(ProgressListener listener);

    public void setOnMessageListener(MessageListener listener);

    public void onAttachedToWindowCompat();

    public NativeComponent getComponent();

    void onDetachedFromWindowCompat();

    void scrollTo(int x, int y);

    void scrollBy(int dx, int dy);

    /**
     * This method, getMessageArray and sendPostMessage form the one group here that deals with a
     * JSONArray of messages.
     */
    void clearMessageArray();

    JSONArray getMessageArray();

    void sendPostMessage();

    public float getScale();

    public int getScrollYCompat();

    public void clearMatches();

    public void setMixedContentMode(int mode);

    public void setUseWideViewPort(boolean useWideViewPort);

    public void setMediaPlaybackRequiresUserGesture(boolean require);

    /**
     * Takes a boxed Boolean, unlike the other boolean setters, so a null can reach the
     * implementation.
     */
    public void setAllowThirdPartyCookies(Boolean isAllowed);

    public void flingScroll(int velocityX, int velocityY);

    public int getContentHeight();

    public void setCustomVideoViewEnabled(boolean enable);

    public void removeAllViews();
}
