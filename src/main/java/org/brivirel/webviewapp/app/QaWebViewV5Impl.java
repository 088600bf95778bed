/*
 * Adapts the vivo v5 WebView to the WebViewApi interface. Every constructor runs the same
 * hardening step, which turns off password saving and file-URL cross access and removes several
 * named JavaScript interfaces. Calls typed as Object or as plain flags are converted into the
 * engine's WebSettings and typed client setters. Scroll changes reach one optional listener, and
 * onQaWebViewDestroy runs an ordered teardown that ends in destroy.
 */
package org.brivirel.webviewapp.app;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.vivo.v5.webkit.WebChromeClient;
import com.vivo.v5.webkit.WebSettings;
import com.vivo.v5.webkit.WebView;
import com.vivo.v5.webkit.WebViewClient;

import org.brivirel.webviewapp.component.web.WebViewApi;

public class QaWebViewV5Impl extends WebView implements WebViewApi {
    private static final String TAG = "MockQaWebView";
    /**
     * Holds at most one listener, and a later call replaces it; while it is null, scroll changes
     * are not reported.
     */
    private WebViewApi.ScrollListener mListener;

    public QaWebViewV5Impl(Context context) {
        super(context);
        initWebView();
    }

    public QaWebViewV5Impl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public QaWebViewV5Impl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView();
    }

    public QaWebViewV5Impl(Context context, AttributeSet attrs, int defStyle,
                           boolean privateBrowsing, int flavor) {
        super(context, attrs, defStyle, privateBrowsing, flavor);
        initWebView();
    }

    /**
     * Runs from all four constructors, so settings are hardened whichever one inflates the view. A
     * failure while removing an interface is logged and swallowed, so construction still
     * completes.
     */
    protected void initWebView() {
        final WebSettings settings = getSettings();
        settings.setSavePassword(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);

        try {
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        } catch (Exception ex) {
            Log.e(TAG, "initWebView: ", ex);
        }
    }

    @Override
    protected void onScrollChangedCompat(int l, int t, int oldl, int oldt) {
        // The superclass is notified first, so the listener sees only a change the engine has
        // already applied; it receives just the new left and top offsets.
        super.onScrollChangedCompat(l, t, oldl, oldt);
        if (mListener != null) {
            mListener.onScrollChanged(l, t);
        }
    }

    /**
     * Loading is stopped and JavaScript disabled before history and the view are cleared, so no
     * script runs during teardown. destroy comes last because the view cannot be used after it.
     */
    @Override
    public void onQaWebViewDestroy() {
        stopLoading();
        WebSettings webViewSettings = getSettings();
        webViewSettings.setJavaScriptEnabled(false);
        clearHistory();
        clearView();
        removeAllViews();
        destroy();
    }

    @Override
    public void setWebViewClient(Object client) {
        // The cast gives the argument the static type WebViewClient, so this resolves to the
        // engine's typed setter rather than recursing. Any other client type throws
        // ClassCastException.
        setWebViewClient((WebViewClient) client);
    }

    @Override
    public void setWebChromeClient(Object client) {
        // Same pattern, so the client must be a vivo WebChromeClient.
        setWebChromeClient((WebChromeClient) client);
    }

    @Override
    public void setJavaScriptEnabled(boolean enabled) {
        getSettings().setJavaScriptEnabled(enabled);
    }

    @Override
    public void setLayoutAlgorithm() {
        // Takes no argument and always applies the NORMAL algorithm.
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    }

    @Override
    public void setOnScrollChangedListener(ScrollListener listener) {
        mListener = listener;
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

    @Override
    public void setTextZoom(int textZoom) {
        getSettings().setTextZoom(textZoom);
    }

    @Override
    public void setMediaPlaybackRequiresUserGesture(boolean requires) {
        getSettings().setMediaPlaybackRequiresUserGesture(requires);
    }

    @Override
    public void setCustomVideoViewEnabled(boolean enable) {
        // This option lives on the engine's settings extension, not on WebSettings itself.
        getSettings().getExtension().setCustomVideoViewEnabled(enable);
    }
}
