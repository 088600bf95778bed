/*
 * Sets up a web view with script, DOM storage, zoom and user-agent settings. It then builds, in
 * order, a script bridge, a page client, a chrome client, a callback and a script-facing native
 * object; the page client will not build without the bridge, and the callback attaches itself to
 * clients that already exist. When the installed callback implements WebViewCallBack, both clients
 * hand custom-view, file-chooser, geolocation, SSL and HTTP error events to it, and otherwise fall
 * back to library behaviour. Main-frame SSL and HTTP errors load bundled local error pages, whose
 * script calls the native object to ignore the SSL error, go back or report. Back navigation reads
 * the history list to step over those local pages and runs an overridable exit hook when nothing
 * is left to return to.
 */
package org.dornetor.vivo.view.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.ic.multiwebview.BuildInfo;
import com.vivo.ic.multiwebview.CommonJsBridge;
import com.vivo.ic.multiwebview.CommonWebView;
import com.vivo.ic.multiwebview.HtmlWebChromeClient;
import com.vivo.ic.multiwebview.HtmlWebViewClient;
import com.vivo.ic.multiwebview.WebCallBack;
import com.vivo.ic.webkit.GeolocationPermissions;
import com.vivo.ic.webkit.RenderProcessGoneDetail;
import com.vivo.ic.webkit.SslErrorHandler;
import com.vivo.ic.webkit.WebBackForwardList;
import com.vivo.ic.webkit.WebChromeClient;
import com.vivo.ic.webkit.WebHistoryItem;
import com.vivo.ic.webkit.WebResourceRequest;
import com.vivo.ic.webkit.WebResourceResponse;
import com.vivo.ic.webkit.WebSettings;
import com.vivo.ic.webkit.WebView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.dornetor.common.net.NetworkConfig;
import org.dornetor.common.utils.ReportUtils2;
import org.brivirel.runtime.RuntimeActivity;
import org.dornetor.sdk.util.SdkLogger;

/**
 * 通用Webview组件
 *
 */
public class BaseWebview extends CommonWebView {
    /**
     * The base page client sets cookies only for URLs whose host equals this string exactly, so
     * subdomains do not qualify.
     */
    private static final String FAQ_DOMAIN = "faq.vivo.com.cn";
    private final String TAG = "BaseWebview";
    /**
     * The language and FAQ flag are appended to this page URL; with language "en" and the flag
     * true it ends "type=inWhiteList&lang=en&showFaqBtn=true".
     */
    private static final String SSL_ERROR_IN_WHITELIST_URL = "file:///android_asset/hap/web/ssl/error/index.html?type=inWhiteList&lang=";
    private static final String SSL_ERROR_OTHER_URL = "file:///android_asset/hap/web/ssl/error/index.html?type=other&lang=";
    private static final String SHOW_FAQ_BTN = "&showFaqBtn=";
    /**
     * Gets the status code, then "&lang=", the language and the FAQ flag appended; it is also
     * matched as a substring against history entries to spot this page.
     */
    private static final String HTTP_ERROR_ULR = "file:///android_asset/hap/web/http/error/index.html?errorCode=";
    /**
     * Matched as a substring against history URLs, so the SSL error page is recognised whatever
     * query string it was loaded with.
     */
    private static final String SSL_ERROR_ULR = "file:///android_asset/hap/web/ssl/error/index.html";
    // 是否显示FAQ按钮
    protected boolean isShowFaqBtn = true;
    // 是否忽略Ssl错误
    private static boolean isSslDomainAuthorized;
    protected HtmlWebViewClient mHtmlWebViewClient;
    protected HtmlWebChromeClient mChromeClient;
    protected static List<String> mTrustedSslDomains;
    protected CommonJsBridge mCommonJsBridge;
    // 最近一次发生ssl错误的页面地址
    private String mLastSslErrorUrl;
    /**
     * A crashed renderer is recovered while fewer than this many crashes have followed one
     * another, each within the time window of the previous one.
     */
    private static final int MAX_RENDER_PROCESS_GONE_TIME = 3;
    // 时间窗口，单位ms
    private static final long MAX_RENDER_PROCESS_GONE_TIME_INTERVAL = 10000;
    // 渲染进程挂掉连续挂掉的次数
    private int renderProcessGoneTime = 0;
    // 上次渲染进程挂掉的时间
    private long lastRenderProcessGoneOccurTime = 0;

    // sslError错误页回退步数：一次回退到sslError错误前的页面
    private static final int LOCAL_ERROR_PAGE_BACK_STEP = -2;

    public BaseWebview(Context context) {
        this(context, null);
    }

    public BaseWebview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so initWebView runs once per instance. It runs before any
     * subclass field initialisers, so overrides of the init hooks see those fields still unset.
     */
    public BaseWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView();
    }

    /**
     * A null settings object only skips the settings; the bridge, clients, callback and native
     * object are still wired.
     */
    public void initWebView() {
        setBackgroundColor(Color.WHITE);

        // Library debug output follows the SDK logger switch.
        com.vivo.ic.multiwebview.BuildInfo.setDebug(SdkLogger.isEnabled());
        WebSettings webSettings = getSettings();
        if (null == webSettings) {
            SdkLogger.info(TAG, "webSettings is null");
        } else {
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Compatibility mode lets HTTPS pages load some HTTP sub-resources; the setter
                // only exists from API 21.
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            webSettings.setUserAgentString(NetworkConfig.getUserAgent());
        }

        // The bridge must come first because initHtmlWebViewClient throws without it, and the
        // callback comes after both clients so it can be attached to them.
        initCommonJsBridge();
        initHtmlWebViewClient();
        initWebChromeClient();
        initWebCallBack();
        initWebViewNativeApi();
    }

    /**
     * Every hook here is empty or returns false except shouldHandleUrl. A subclass can override
     * this method to install a WebViewCallBack and so receive the events the clients route to it.
     */
    protected void initWebCallBack() {
        mWebCallBack = new WebCallBack() {

            @Override
            public void onPageStarted(String url) {

            }

            @Override
            public void onPageFinished(String url) {

            }

            @Override
            public void onBackToLastEmptyPage() {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                return false;
            }

            @Override
            public boolean onVideoStart(String videoUrl) {
                return false;
            }

            @Override
            public boolean shouldHandleUrl(String url) {
                // Payment and login deep-link schemes are handed to an external activity. The
                // method returns true whether or not an app could be launched, so a missing app is
                // only logged.
                if (isWeixinPay(url) || isAlipay(url) || isQQLogin(url)) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        SdkLogger.info(TAG, "Fail to launch deeplink", e);
                    }
                    return true;
                }

                return false;
            }

            @Override
            public void onGoBack() {

            }

            @Override
            public void onReceiverdError(String errorUrl) {

            }

            @Override
            public void onReceivedTitle(String title) {

            }

            @Override
            public void onProgressChanged(int progress) {

            }
        };
        setWebCallBack(mWebCallBack);
        // Both clients exist when this runs from initWebView; the null checks matter only if a
        // subclass calls it at another point.
        if (mChromeClient != null) {
            mChromeClient.setWebCallBack(mWebCallBack);
        }
        if (mHtmlWebViewClient != null) {
            mHtmlWebViewClient.setWebCallBack(mWebCallBack);
        }
    }

    /**
     * Each override below prefers the WebViewCallBack hook when the current callback implements
     * that type, checked on every call, so swapping the callback later changes the routing.
     */
    protected void initWebChromeClient() {
        mChromeClient = new HtmlWebChromeClient(mContext) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                if (mWebCallBack instanceof WebViewCallBack) {
                    ((WebViewCallBack) mWebCallBack).showGeolocationPrompt(origin, callback);
                } else {
                    super.onGeolocationPermissionsShowPrompt(origin, callback);
                }
            }

            @Override
            public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
                super.onShowCustomView(view, requestedOrientation, callback);
            }

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                if (mWebCallBack instanceof WebViewCallBack) {
                    ((WebViewCallBack) mWebCallBack).showCustomView(view, callback);
                } else {
                    super.onShowCustomView(view, callback);
                }
            }

            @Override
            public void onHideCustomView() {
                if (mWebCallBack instanceof WebViewCallBack) {
                    ((WebViewCallBack) mWebCallBack).hideCustomView();
                } else {
                    super.onHideCustomView();
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                if (mWebCallBack instanceof WebViewCallBack) {
                    return ((WebViewCallBack) mWebCallBack).showFileChooser(webView, valueCallback, fileChooserParams);
                } else {
                    return super.onShowFileChooser(webView, valueCallback, fileChooserParams);
                }
            }
        };
        setWebChromeClient(mChromeClient);
    }


    /**
     * Throws unless initCommonJsBridge has already run, because the client is built around the
     * bridge.
     */
    protected void initHtmlWebViewClient() {
        if (mCommonJsBridge == null) {
            throw new RuntimeException("base webview init error: common jsBridge is null");
        }
        mHtmlWebViewClient = new HtmlWebViewClient(mContext, this, this, mCommonJsBridge) {

            @Override
            protected HashMap<String, String> getBaseCookies() {
                // The library's base cookie map is passed through resetBaseCookies; this class
                // returns an empty map there, so only subclasses add base cookies.
                return resetBaseCookies(super.getBaseCookies());
            }

            @Override
            public void setBaseCookies(String urlWeb) {
                // Cookies are written only when the URL's host matches the FAQ host.
                if (isCookiesTrustedUrl(urlWeb)) {
                    super.setBaseCookies(urlWeb);
                }
            }

            @Override
            public String getElapsedtime() {
                // Milliseconds since boot, including deep sleep, so the value does not jump when
                // the wall clock changes.
                return String.valueOf(SystemClock.elapsedRealtime());
            }

            @Override
            public String getImei() {
                return DeviceInfo.getImei(mContext);
            }

            @Override
            public String getUfsid() {
                return DeviceInfo.getDeviceIdentity(mContext);
            }

            @Override
            public String getOaid() {
                return DeviceInfo.getOaid(mContext);
            }

            @Override
            public String getAaid() {
                return DeviceInfo.getAaid(mContext);
            }

            @Override
            public String getVaid() {
                return DeviceInfo.getVaid(mContext);
            }

            @Override
            public String getOpenId() {
                // This view has no signed-in account: the identity getters return null, isLogin
                // returns false and no cookie value is supplied.
                return null;
            }

            @Override
            public String getUserName() {
                return null;
            }

            @Override
            public String getToken() {
                return null;
            }

            @Override
            public boolean isLogin() {
                return false;
            }

            @Override
            public String getValueForCookies(HashMap<String, String> baseCookies) {
                return null;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Errors on sub-resources, where the failing URL differs from the page URL, go to
                // library default handling and leave the page in place.
                if (TextUtils.isEmpty(view.getUrl()) || !view.getUrl().equals(error.getUrl())) {
                    SdkLogger.error(TAG, "onReceivedSslError main source url is not equal with sub source");
                    super.onReceivedSslError(view, handler, error);
                    return;
                }

                // The callback is only notified; the steps below still run after it.
                if (mWebCallBack instanceof WebViewCallBack) {
                    ((WebViewCallBack) mWebCallBack).handleSslError(view, handler, error);
                }

                mLastSslErrorUrl = error.getUrl();

                String domain = getDomain(mLastSslErrorUrl);
                // With the base whitelist always false, every main-frame SSL error shows the
                // "other" page and never proceeds. A whitelisted host shows the ignorable page
                // until a page has called ignoreSslError.
                if (isDomainInWhitelist(domain)) {
                    if (isSslDomainAuthorized) {
                        handler.proceed();
                    } else {
                        // With language "zh" and the flag true, this loads the in-whitelist page
                        // ending "lang=zh&showFaqBtn=true".
                        view.loadUrl(SSL_ERROR_IN_WHITELIST_URL + Locale.getDefault().getLanguage() + SHOW_FAQ_BTN+ isShowFaqBtn);
                    }
                } else {
                    view.loadUrl(SSL_ERROR_OTHER_URL + Locale.getDefault().getLanguage() + SHOW_FAQ_BTN+ isShowFaqBtn);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // WebResourceRequest.getUrl exists only from API 21, so older devices just log.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Only errors for the page itself are shown; failing images or scripts are
                    // ignored.
                    if (TextUtils.isEmpty(view.getUrl()) || request.getUrl() == null || !view.getUrl().equals(request.getUrl().toString())) {
                        SdkLogger.error(TAG, "ignore received http error");
                        return;
                    }

                    if (mWebCallBack instanceof WebViewCallBack) {
                        ((WebViewCallBack) mWebCallBack).handleHttpError(view, request, errorResponse);
                    }

                    // For a 404 with language "en" and the flag false, this loads the HTTP error
                    // page with "errorCode=404&lang=en&showFaqBtn=false".
                    view.loadUrl(HTTP_ERROR_ULR + errorResponse.getStatusCode() + "&lang=" + Locale.getDefault().getLanguage() + SHOW_FAQ_BTN+ isShowFaqBtn);
                } else {
                    SdkLogger.error(TAG, "onReceived http error not support");
                }
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // Returning false leaves the crash unhandled, which ends the app, and returning
                // true tells the web view the app recovered. Before API 26 the crash is never
                // treated as handled.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    return false;
                }
                // 如果短时间内连续多次发生，标记不可恢复错误，表现为闪退
                if (!canContinueExecute()) {
                    return false;
                }
                // 销毁
                if (view != null && view.getWebView() != null) {
                    // A web view whose renderer has died cannot be used again, so it is detached
                    // from its parent and destroyed before the crash is reported as handled.
                    ViewParent parent = view.getWebView().getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(view.getWebView());
                    }
                    view.destroy();
                }
                return true;
            }
        };
        setWebViewClient(mHtmlWebViewClient);
    }

    /**
     * The first call only records the time. Later calls add one when the gap since the previous
     * crash is at most 10000 ms, and otherwise reset the count to 0. With crashes at 0 s, 5 s, 8 s
     * and 12 s the counts are 1, 2 and 3, so the fourth returns false. The window is measured from
     * the previous crash, not the first one, so a steady stream of crashes keeps counting.
     */
    private boolean canContinueExecute() {
        long nowTime = System.currentTimeMillis();
        if (lastRenderProcessGoneOccurTime == 0) {
            lastRenderProcessGoneOccurTime = nowTime;
            return true;
        }

        if(nowTime - lastRenderProcessGoneOccurTime > MAX_RENDER_PROCESS_GONE_TIME_INTERVAL) {
            renderProcessGoneTime = 0;
        } else {
            renderProcessGoneTime++;
        }
        lastRenderProcessGoneOccurTime = nowTime;
        return renderProcessGoneTime < MAX_RENDER_PROCESS_GONE_TIME;
    }

    private void initCommonJsBridge() {
        mCommonJsBridge = new CommonJsBridge() {
            @Override
            public void login(String succeed, String fail) {
                SdkLogger.error(TAG, "not support login");
            }
            @Override
            public void share(String succeed, String fail) {
                SdkLogger.error(TAG, "not support share");
            }

            @Override
            public void exit(String succeed, String fail) {
                webExit();
            }

            @Override
            public void webBackPress(String succeed, String fail) {
                // With no page-registered callbacks the view goes back through its plain goBack,
                // not webInternalGoBack. Otherwise each registered function name is called with no
                // arguments, and no navigation happens here.
                if(mCallBackList.size() <= 0) {
                    BaseWebview.this.goBack();
                } else {
                    for(int i = 0; i < mCallBackList.size(); i++) {
                        String callBack = mCallBackList.get(i);
                        mWebView.loadUrl("javascript:" + callBack + "()");
                    }
                }
            }

            @Override
            public void webViewFull(String succeed, String fail) {
                // Full screen is honoured only inside RuntimeActivity; elsewhere the request is
                // just logged.
                if(mContext instanceof RuntimeActivity) {
                    super.webViewFull(succeed, fail);
                } else {
                    SdkLogger.info(TAG, "webview full screen data:" + succeed);
                }
            }
        };
    }

    protected void initWebViewNativeApi() {
        addJavascriptInterface(new NativeApi());
    }

    /**
     * The same object is exposed under two script names so pages using either name reach it.
     * Nothing is added once the view is destroyed.
     */
    protected void addJavascriptInterface(Object object) {
        if (isDestroyed()) {
            return;
        }
        addJavascriptInterface(object, "miui");
        addJavascriptInterface(object, "system");
    }

    /**
     * Returns null for an empty or malformed URL, which the whitelist check then receives.
     */
    private String getDomain(String url) {
        String domain = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                domain = new URL(url).getHost();
            } catch (MalformedURLException e) {
                SdkLogger.error(TAG, "get Domain Error:" + e.getMessage());
            }
        }
        return domain;
    }

    protected boolean isCookiesTrustedUrl(String urlForCookies) {
        return !TextUtils.isEmpty(urlForCookies) && FAQ_DOMAIN.equals(Uri.parse(urlForCookies).getHost());
    }

    protected boolean isWeixinPay(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("weixin://wap/pay") || url.startsWith("weixin://dl/business/"));
    }

    protected boolean isAlipay(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("alipays:") || url.startsWith("alipay"));
    }

    protected boolean isQQLogin(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("wtloginmqq:");
    }

    /**
     * Applies the same rules as webInternalGoBack and refuses any step that would only reach a
     * local error page. For [A, httpError] at index 1 it returns false; for [A, B, httpError] at
     * index 2 it returns true and the two-step jump reaches A. For [sslError, B] at index 1 the
     * target index is 0, so it returns false.
     */
    private boolean webCanGoBack() {
        boolean canGoBack = super.canGoBack();
        // 避免回退到本地错误页
        if (canGoBack) {
            WebBackForwardList historyList = copyBackForwardList();
            int currentIndex = historyList.getCurrentIndex();
            WebHistoryItem currentItem = historyList.getCurrentItem();

            int toGoToIndex = currentIndex - 1;
            if (toGoToIndex < 0) {
                // 不允许执行后退操作
                return false;
            }
            WebHistoryItem toGoToItem = historyList.getItemAtIndex(toGoToIndex);

            if (isLocalHttpErrorHistoryItem(currentItem) && currentIndex <= 1) {
                return false;
            }

            if (isLocalSslErrorHistoryItem(toGoToItem) && toGoToIndex < 1) {
                return false;
            }
        }
        return canGoBack;
    }

    private boolean isLocalHttpErrorHistoryItem(WebHistoryItem item) {
        if (null == item || null == item.getOriginalUrl()) {
            return false;
        }
        return item.getOriginalUrl().contains(HTTP_ERROR_ULR);
    }

    private boolean isLocalSslErrorHistoryItem(WebHistoryItem item) {
        if (null == item || null == item.getOriginalUrl()) {
            return false;
        }
        return item.getOriginalUrl().contains(SSL_ERROR_ULR);
    }

    /**
     * When going back is not allowed, the exit hook runs instead. For [A, sslError, B] at index 2
     * the previous entry is the SSL error page at index 1, so the view jumps two steps to A. For
     * [A, B] it goes back one step as usual.
     */
    private void webInternalGoBack() {
        if (webCanGoBack()) {
            WebBackForwardList historyList = copyBackForwardList();
            int currentIndex = historyList.getCurrentIndex();
            WebHistoryItem currentItem = historyList.getCurrentItem();

            int toGoToIndex = currentIndex - 1;
            WebHistoryItem toGoToItem = historyList.getItemAtIndex(toGoToIndex);

            if (isLocalHttpErrorHistoryItem(currentItem)) { // 如果当前处于http错误页
                if (currentIndex > 1) { // 可以后退到非错误页面
                    // 退到请求错误页之前的页面
                    goBackOrForward(LOCAL_ERROR_PAGE_BACK_STEP);
                } else { // 否则退出当前页面
                    webExit();
                }
            } else if (isLocalSslErrorHistoryItem(toGoToItem)) {// 如果要回退到ssl错误页
                if (toGoToIndex >= 1) { // 可以后退到非错误页面
                    // 退到ssl错误页之前的页面
                    goBackOrForward(LOCAL_ERROR_PAGE_BACK_STEP);
                } else { // 否则退出当前页面
                    webExit();
                }
            } else {
                super.goBack();
            }
        } else {
            webExit();
        }
    }

    public void setShowFaqBtn(boolean isShow) {
        this.isShowFaqBtn = isShow;
    }

    /**
     * The base version ignores the map it is given and returns a new empty one; subclasses
     * override it to fill the cookies.
     */
    protected HashMap<String, String> resetBaseCookies(HashMap<String, String> map) {
        return new HashMap<String, String>(0);
    }

    /**
     * Receives null when the URL cannot be parsed.
     */
    protected boolean isDomainInWhitelist(String domain) {
        return false;
    }

    /**
     * Called whenever back navigation has nowhere valid to go; it does nothing here.
     */
    protected void webExit() {}

    /**
     * Page script calls these methods on a thread other than the UI thread, so each public method
     * posts its work to the view's UI thread.
     */
    public class NativeApi {

        public NativeApi() {
        }

        @JavascriptInterface
        public void ignoreSslError() {
            BaseWebview.this.post(this::authorizeSslError);
        }

        /**
         * Only honoured while the SSL error page is the current history entry. It sets the shared
         * flag and reloads the failed address, and the reload goes through only when
         * isDomainInWhitelist accepts the host; otherwise the error page comes back.
         */
        private void authorizeSslError() {
            WebBackForwardList historyList = copyBackForwardList();
            if (historyList == null || !isLocalSslErrorHistoryItem(historyList.getCurrentItem())) {
                SdkLogger.error(TAG, "error: ignoreSslError is only available on ssl error page");
                return;
            }
            if (!TextUtils.isEmpty(mLastSslErrorUrl)) {
                isSslDomainAuthorized = true;
                reloadSslUrl();
            } else {
                SdkLogger.error(TAG, "error: ignoreSslError mLastSslErrorUrl is null");
            }
        }

        private void reloadSslUrl() {
            loadUrl(mLastSslErrorUrl);
        }

        private void goBackFromSslError() {
            webInternalGoBack();
        }

        @JavascriptInterface
        public void exitSslError() {
            BaseWebview.this.post(this::goBackFromSslError);
        }

        private void goBackFromWeb() {
            webInternalGoBack();
        }

        @JavascriptInterface
        public void webGoBack() {
            BaseWebview.this.post(this::goBackFromWeb);
        }

        @JavascriptInterface
        public void webGoFaq() {
            BaseWebview.this.post(this::reportFaq);
        }

        /**
         * Sends the FAQ report event; it is skipped when there is no context.
         */
        private void reportFaq() {
            if(mContext != null) {
                ReportUtils2.report(mContext, "3");
            }
        }
    }
}
