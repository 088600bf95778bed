/*
 * Extends the platform android.webkit.WebView to satisfy WebViewApi, with each setter writing
 * directly to getSettings(). Every constructor runs initWebView, which turns off file-URL cross
 * access and strips several JavaScript interfaces before any page loads. Scroll changes go to a
 * single optional listener. onQaWebViewDestroy tears the view down in a fixed order that ends with
 * destroy().
 */
package org.brivirel.webviewapp.component.web;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

public class QaWebViewNativeImpl extends android.webkit.WebView implements WebViewApi {

    private static final String TAG = "QaWebViewNativeImpl";

    /**
     * Holds at most one listener: setOnScrollChangedListener replaces it, and null turns
     * forwarding off.
     */
    private WebViewApi.ScrollListener mListener;

    /**
     * All three constructors call initWebView after super, so the same settings apply whichever
     * constructor inflation or code uses.
     */
    public QaWebViewNativeImpl(Context context) {
        super(context);
        initWebView();
    }

    public QaWebViewNativeImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public QaWebViewNativeImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView();
    }

    /**
     * getScrollY comes straight from View, so the compat accessor needs no conversion.
     */
    @Override
    public int getScrollYCompat() {
        return getScrollY();
    }

    protected void initWebView() {
        WebSettings webSettings = getSettings();
        // Turns off the built-in saving of form passwords for this view.
        webSettings.setSavePassword(false);
        // block JavaScript in file:/// URLs from reaching other files or origins
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        // remove interfaces the system WebView may expose to pages
        try {
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        } catch (Exception e) {
            Log.e("QaWebViewNativeImpl", "initWebView: ", e);
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The parent's handling runs first. The listener then receives only the new left and top
        // offsets, not the old ones.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            mListener.onScrollChanged(l, t);
        }
    }


    @Override
    public void onQaWebViewDestroy() {
        onQaNativeWebViewDestroy();
    }

    /**
     * Loading stops and JavaScript is turned off before history, content and children are cleared.
     * destroy() comes last because the view must not be used after it.
     */
    public void onQaNativeWebViewDestroy() {
        stopLoading();
        getSettings().setJavaScriptEnabled(false);
        clearHistory();
        clearView();
        removeAllViews();
        destroy();
    }

    @Override
    public void setWebViewClient(Object webViewClient) {
        // The cast selects the platform setWebViewClient(WebViewClient) overload, so this does not
        // recurse. An object of another class throws ClassCastException, while null passes the
        // cast.
        setWebViewClient((WebViewClient) webViewClient);
    }

    @Override
    public void setWebChromeClient(Object webChromeClient) {
        setWebChromeClient((WebChromeClient) webChromeClient);
    }

    @Override
    public void setCustomVideoViewEnabled(boolean enabled) {
        // do nothing
    }
    @Override
    public void setJavaScriptEnabled(boolean enabled) {
        this.getSettings().setJavaScriptEnabled(enabled);
    }

    @Override
    public void setLayoutAlgorithm() {
        // Always sets NORMAL, since the interface method takes no argument.
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    }

    @Override
    public void setDomStorageEnabled(boolean enabled) {
        getSettings().setDomStorageEnabled(enabled);
    }

    @Override
    public void setUseWideViewPort(boolean use) {
        getSettings().setUseWideViewPort(use);
    }

    @Override
    public void setMixedContentMode(int mode) {
        getSettings().setMixedContentMode(mode);
    }

    /**
     * Text zoom is a percentage, where 100 is the default size.
     */
    @Override
    public void setTextZoom(int textZoom) {
        getSettings().setTextZoom(textZoom);
    }

    @Override
    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        getSettings().setMediaPlaybackRequiresUserGesture(require);
    }

    @Override
    public void setOnScrollChangedListener(WebViewApi.ScrollListener scrollChangedListener) {
        mListener = scrollChangedListener;
    }
}
