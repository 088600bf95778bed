// Stand-in for com.vivo.ic.webkit.WebView of the vendor web view SDK (a web view wrapper with its
// own kernel): here a layout that holds the system android.webkit.WebView and hands every call on
// to it, turning the system callbacks into the SDK's WebViewClient / WebChromeClient calls.
package com.vivo.ic.webkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import java.util.Map;

public class WebView extends FrameLayout {

    private final android.webkit.WebView mWebView;
    private WebSettings mSettings;
    private WebViewClient mWebViewClient;
    private WebChromeClient mWebChromeClient;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mWebView = new android.webkit.WebView(context);
        addView(mWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The system web view this one hands on to. */
    public android.webkit.WebView getSystemWebView() {
        return mWebView;
    }

    public View getWebView() {
        return mWebView;
    }

    public WebSettings getSettings() {
        if (mSettings == null) {
            mSettings = new WebSettings(mWebView.getSettings());
        }
        return mSettings;
    }

    public void loadUrl(String url) { mWebView.loadUrl(url); }
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) { mWebView.loadUrl(url, additionalHttpHeaders); }
    public void postUrl(String url, byte[] postData) { mWebView.postUrl(url, postData); }
    public void loadData(String data, String mimeType, String encoding) { mWebView.loadData(data, mimeType, encoding); }
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        mWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) { mWebView.evaluateJavascript(script, resultCallback); }
    public void addJavascriptInterface(Object object, String name) { mWebView.addJavascriptInterface(object, name); }
    public void removeJavascriptInterface(String name) { mWebView.removeJavascriptInterface(name); }
    public void reload() { mWebView.reload(); }
    public void stopLoading() { mWebView.stopLoading(); }
    public boolean canGoBack() { return mWebView.canGoBack(); }
    public void goBack() { mWebView.goBack(); }
    public boolean canGoForward() { return mWebView.canGoForward(); }
    public void goForward() { mWebView.goForward(); }
    public boolean canGoBackOrForward(int steps) { return mWebView.canGoBackOrForward(steps); }
    public void goBackOrForward(int steps) { mWebView.goBackOrForward(steps); }
    public String getUrl() { return mWebView.getUrl(); }
    public String getOriginalUrl() { return mWebView.getOriginalUrl(); }
    public String getTitle() { return mWebView.getTitle(); }
    public int getProgress() { return mWebView.getProgress(); }
    public int getContentHeight() { return mWebView.getContentHeight(); }
    public float getScale() { return mWebView.getScale(); }
    public void clearHistory() { mWebView.clearHistory(); }
    public void clearCache(boolean includeDiskFiles) { mWebView.clearCache(includeDiskFiles); }
    public void clearFormData() { mWebView.clearFormData(); }
    public void clearSslPreferences() { mWebView.clearSslPreferences(); }
    public void onPause() { mWebView.onPause(); }
    public void onResume() { mWebView.onResume(); }
    public void pauseTimers() { mWebView.pauseTimers(); }
    public void resumeTimers() { mWebView.resumeTimers(); }
    public void setDownloadListener(DownloadListener listener) { mWebView.setDownloadListener(listener); }
    public void setNetworkAvailable(boolean networkUp) { mWebView.setNetworkAvailable(networkUp); }
    public void setInitialScale(int scaleInPercent) { mWebView.setInitialScale(scaleInPercent); }
    public boolean pageUp(boolean top) { return mWebView.pageUp(top); }
    public boolean pageDown(boolean bottom) { return mWebView.pageDown(bottom); }

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        android.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
    }

    public void destroy() {
        removeView(mWebView);
        mWebView.destroy();
    }

    public WebBackForwardList copyBackForwardList() {
        android.webkit.WebBackForwardList list = mWebView.copyBackForwardList();
        return list == null ? null : new WebBackForwardList(list);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        if (mWebView != null) {
            mWebView.setBackgroundColor(color);
        }
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        super.setVerticalScrollBarEnabled(enabled);
        if (mWebView != null) {
            mWebView.setVerticalScrollBarEnabled(enabled);
        }
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean enabled) {
        super.setHorizontalScrollBarEnabled(enabled);
        if (mWebView != null) {
            mWebView.setHorizontalScrollBarEnabled(enabled);
        }
    }

    @Override
    public void setOverScrollMode(int mode) {
        super.setOverScrollMode(mode);
        if (mWebView != null) {
            mWebView.setOverScrollMode(mode);
        }
    }

    public WebViewClient getWebViewClient() {
        return mWebViewClient;
    }

    public WebChromeClient getWebChromeClient() {
        return mWebChromeClient;
    }

    public void setWebViewClient(WebViewClient client) {
        mWebViewClient = client;
        if (client == null) {
            mWebView.setWebViewClient(new android.webkit.WebViewClient());
            return;
        }
        final WebView view = this;
        mWebView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView v, android.webkit.WebResourceRequest request) {
                return client.shouldOverrideUrlLoading(view, new WebResourceRequest(request));
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView v, String url) {
                return client.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(android.webkit.WebView v, String url, Bitmap favicon) {
                client.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView v, String url) {
                client.onPageFinished(view, url);
            }

            @Override
            public void onLoadResource(android.webkit.WebView v, String url) {
                client.onLoadResource(view, url);
            }

            @Override
            public void onPageCommitVisible(android.webkit.WebView v, String url) {
                client.onPageCommitVisible(view, url);
            }

            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView v,
                    android.webkit.WebResourceRequest request) {
                WebResourceResponse r = client.shouldInterceptRequest(view, new WebResourceRequest(request));
                return r == null ? null : r.toAndroid();
            }

            @Override
            public void onReceivedError(android.webkit.WebView v, int errorCode, String description, String failingUrl) {
                client.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(android.webkit.WebView v, android.webkit.WebResourceRequest request,
                    android.webkit.WebResourceResponse errorResponse) {
                client.onReceivedHttpError(view, new WebResourceRequest(request), new WebResourceResponse(errorResponse));
            }

            @Override
            public void onFormResubmission(android.webkit.WebView v, Message dontResend, Message resend) {
                client.onFormResubmission(view, dontResend, resend);
            }

            @Override
            public void doUpdateVisitedHistory(android.webkit.WebView v, String url, boolean isReload) {
                client.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public void onReceivedSslError(android.webkit.WebView v, android.webkit.SslErrorHandler handler, SslError error) {
                client.onReceivedSslError(view, new SslErrorHandler(handler), error);
            }

            @Override
            public boolean shouldOverrideKeyEvent(android.webkit.WebView v, KeyEvent event) {
                return client.shouldOverrideKeyEvent(view, event);
            }

            @Override
            public void onScaleChanged(android.webkit.WebView v, float oldScale, float newScale) {
                client.onScaleChanged(view, oldScale, newScale);
            }

            @Override
            public boolean onRenderProcessGone(android.webkit.WebView v, android.webkit.RenderProcessGoneDetail detail) {
                return client.onRenderProcessGone(view, new RenderProcessGoneDetail(detail));
            }
        });
    }

    public void setWebChromeClient(WebChromeClient client) {
        mWebChromeClient = client;
        if (client == null) {
            mWebView.setWebChromeClient(null);
            return;
        }
        final WebView view = this;
        mWebView.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView v, int newProgress) {
                client.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(android.webkit.WebView v, String title) {
                client.onReceivedTitle(view, title);
            }

            @Override
            public void onReceivedIcon(android.webkit.WebView v, Bitmap icon) {
                client.onReceivedIcon(view, icon);
            }

            @Override
            public void onShowCustomView(View v, CustomViewCallback callback) {
                client.onShowCustomView(v, callback::onCustomViewHidden);
            }

            @Override
            public void onHideCustomView() {
                client.onHideCustomView();
            }

            @Override
            public boolean onJsAlert(android.webkit.WebView v, String url, String message, JsResult result) {
                return client.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(android.webkit.WebView v, String url, String message, JsResult result) {
                return client.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(android.webkit.WebView v, String url, String message, String defaultValue,
                    JsPromptResult result) {
                return client.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                    android.webkit.GeolocationPermissions.Callback callback) {
                client.onGeolocationPermissionsShowPrompt(origin, callback::invoke);
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                client.onGeolocationPermissionsHidePrompt();
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                client.onPermissionRequest(request);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return client.onConsoleMessage(consoleMessage);
            }

            @Override
            public Bitmap getDefaultVideoPoster() {
                return client.getDefaultVideoPoster();
            }

            @Override
            public View getVideoLoadingProgressView() {
                return client.getVideoLoadingProgressView();
            }

            @Override
            public boolean onShowFileChooser(android.webkit.WebView v, ValueCallback<Uri[]> filePathCallback,
                    final FileChooserParams params) {
                return client.onShowFileChooser(view, filePathCallback, new WebChromeClient.FileChooserParams() {
                    @Override
                    public int getMode() {
                        return params.getMode();
                    }

                    @Override
                    public String[] getAcceptTypes() {
                        return params.getAcceptTypes();
                    }

                    @Override
                    public boolean isCaptureEnabled() {
                        return params.isCaptureEnabled();
                    }

                    @Override
                    public CharSequence getTitle() {
                        return params.getTitle();
                    }

                    @Override
                    public String getFilenameHint() {
                        return params.getFilenameHint();
                    }

                    @Override
                    public android.content.Intent createIntent() {
                        return params.createIntent();
                    }
                });
            }
        });
    }
}
