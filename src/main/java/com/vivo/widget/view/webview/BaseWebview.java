/*
 * Configures a web view with JavaScript on and file access off, attaches a JS bridge, a page
 * client and a chrome client, and sends main-frame HTTP and SSL errors to bundled local error
 * pages. Each error page gets the error code or type, the device language and a FAQ-button flag in
 * its query, and calls back through WebNativeApi to approve an SSL host, go back, or open a FAQ
 * page. The error handlers set mLastSslErrorUrl and mErrorInfo, and those callbacks read them;
 * approved hosts go into a static list shared by every instance in the process. When the render
 * process dies, the death is reported to statistics and the view is removed and destroyed until
 * deaths repeat too quickly. Subclasses plug in through the protected init methods, webExit,
 * isDomainInWhitelist and resetBaseCookies.
 */
package com.vivo.widget.view.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.StrictMode;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import com.vivo.hybrid.common.card.HybridConstants;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.log.Logger;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.brivirel.common.net.WebUserAgent;
import org.brivirel.common.utils.RouterUtils;
import org.brivirel.statistics.StatisticsProvider;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.runtime.RuntimeActivity;

public class BaseWebview extends CommonWebView{
    private final String TAG = BaseWebview.class.getSimpleName();

    /**
     * Only URLs whose host equals this value exactly receive base cookies; isCookiesTrustedUrl
     * repeats the same literal.
     */
    private static final String FAQ_DOMAIN = "faq.vendor.example";
    /**
     * Prefix of the local HTTP error page; the status code, language and FAQ flag are appended
     * where it is loaded, and history entries holding it are recognised by a contains check.
     */
    private static final String HTTP_ERROR_ULR = "file:///android_asset/hap/web/http/error/index.html?errorCode=";
    /**
     * Any current history entry starting with this prefix counts as the SSL error page, which is
     * the only page allowed to call ignoreSslError.
     */
    private static final String SSL_ERROR_ULR = "file:///android_asset/hap/web/ssl/error/index.html";
    private static final String SSL_ERROR_IN_WHITELIST_URL = SSL_ERROR_ULR + "?type=inWhiteList&lang=";
    private static final String SSL_ERROR_OTHER_URL = SSL_ERROR_ULR + "?type=other&lang=";
    private static final String SHOW_FAQ_BTN = "&showFaqBtn=";
    /**
     * Moves back past both the local error page and the entry next to it; webInternalGoBack uses
     * the literal -2.
     */
    private static final int LOCAL_ERROR_PAGE_BACK_STEP = -2;
    /**
     * Two render deaths closer together than this count as one streak; canContinueExecute uses the
     * literal 10000.
     */
    private static final long MAX_RENDER_PROCESS_GONE_TIME_INTERVAL = 10 * 1000;
    /**
     * Recovery stops once a streak reaches this count; canContinueExecute uses the literal 3.
     */
    private static final int MAX_RENDER_PROCESS_GONE_TIME = 3;
    /**
     * Yields the status or SSL error code, a dash, then the URL, e.g. 404 followed by "-" and the
     * page address.
     */
    private static final String ERROR_INFO_FORMAT = "%d-%s";
    /**
     * Static, so a host approved through ignoreSslError in one view also counts in every other
     * view of the process; it is created on first approval and stays null until then.
     */
    protected static List<String> mAuthorizedSslDomains;
    protected static List<String> mTrustedSslDomains;
    protected CommonJsBridge mCommonJsBridge;
    protected HtmlWebChromeClient mChromeClient;
    protected HtmlWebViewClient mHtmlWebViewClient;
    /**
     * Set only for main-frame SSL errors, before the error page loads, so ignoreSslError can
     * reload the page that failed.
     */
    private String mLastSslErrorUrl;
    /**
     * Sent to both error pages as the showFaqBtn query value, so it must be set before an error
     * occurs to take effect.
     */
    protected boolean isShowFaqBtn = true;
    /**
     * Holds the last main-frame error as code-url; back navigation clears it to "", and webGoFaq
     * passes it to the FAQ page.
     */
    private String mErrorInfo;
    /**
     * Count of render deaths in the current streak and the time of the last one, both kept by
     * canContinueExecute.
     */
    private int renderProcessGoneTime = 0;
    private long lastRenderProcessGoneOccurTime = 0L;
    protected String mPkgName;
    protected String mRpkName;
    protected String mRpkVersion;
    protected HybridConstants.AppType mEngineType;
    /**
     * Logged on render deaths and reported as broken_type; it stays UNKNOWN unless
     * initBaseWebViewClientType or a subclass changes it.
     */
    protected org.brivirel.component.view.webview.BaseWebViewClient.WebSourceType mSourceType = org.brivirel.component.view.webview.BaseWebViewClient.WebSourceType.UNKNOWN;
    protected String mOpenSource;
    protected String mOpenExtraInfo;
    /**
     * Starts as "" and setSessionID ignores null, so it is never null.
     */
    protected String mSessionID = "";

    public BaseWebview(Context context) {
        this(context, null);
    }

    public BaseWebview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initWebView runs inside this constructor, so any subclass override of the init hooks runs
     * before the subclass's own field initializers.
     */
    public BaseWebview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mEngineType = HybridConstants.AppType.QUICK_APP;
        this.initWebView();
    }

    /**
     * Settings are applied first, then the bridge is built before the page client, because
     * initHtmlWebViewClient throws when the bridge is still null.
     */
    protected void initWebView() {
        // -1 is the colour int with every bit set, which is opaque white.
        this.setBackgroundColor(-1);
        BuildInfo.setDebug(Logger.isDebug());
        WebSettings webSettings = this.getSettings();
        if (webSettings != null) {
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSavePassword(false);
            // File access, and file URLs reaching other files or origins, are all disabled; the
            // local error pages are asset URLs.
            webSettings.setAllowFileAccess(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);

            // Removes interfaces the engine may expose by default; a failure here is only logged,
            // so setup still goes on.
            try {
                this.removeJavascriptInterface("searchBoxJavaBridge_");
                this.removeJavascriptInterface("accessibility");
                this.removeJavascriptInterface("accessibilityTraversal");
            } catch (Exception e) {
                Logger.debug(this.TAG, "initWebView: ", e);
            }

            webSettings.setDomStorageEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            // Mixed content mode exists only from API 21, so older devices keep the engine
            // default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            webSettings.setUserAgentString(WebUserAgent.getUserAgent());
        } else {
            // With no settings object, configuration is skipped but the bridge and clients are
            // still installed.
            Logger.info(this.TAG, "webSettings is null");
        }

        this.initCommonJsBridge();
        this.initHtmlWebViewClient();
        this.initWebChromeClient();
        this.initWebCallBack();
        this.initWebViewNativeApi();
        this.initBaseWebViewClientType();
    }

    /**
     * Replaces the inherited callback field and registers it; most callbacks are no-ops, and
     * subclasses can supply an ExtendedWebCallBack, which the chrome and page clients check for.
     */
    protected void initWebCallBack() {
        this.mWebCallBack = new WebCallBack() {
            public boolean shouldHandleUrl(String url) {
                // URLs matching the three scheme checks are handed to an external app through a
                // VIEW intent with the BROWSABLE category instead of being loaded.
                if (BaseWebview.this.isWeixinPay(url) || BaseWebview.this.isAlipay(url) || BaseWebview.this.isQQLogin(url)) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        intent.addCategory("android.intent.category.BROWSABLE");
                        BaseWebview.this.mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Logger.warn(BaseWebview.this.TAG, "Fail to launch deeplink", e);
                    }

                    // Reports the URL as handled even when no activity could open it, so the view
                    // never tries to load that scheme itself.
                    return true;
                } else {
                    return false;
                }
            }

            public void onReceivedTitle(String title) {
            }

            public void onPageStarted(String urlToLoad) {
            }

            public void onPageFinished(String urlToLoad) {
            }

            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return false;
            }

            public void onReceiverdError(String desc) {
            }

            public void onGoBack() {
            }

            public void onBackToLastEmptyPage() {
            }

            public void onProgressChanged(int newProgress) {
            }

            public boolean onVideoStart(String videoUrl) {
                return false;
            }
        };
        this.setWebCallBack(this.mWebCallBack);
    }

    /**
     * Each override passes to the ExtendedWebCallBack when mWebCallBack is one, and otherwise
     * falls back to the stock HtmlWebChromeClient behaviour.
     */
    protected void initWebChromeClient() {
        this.mChromeClient = new HtmlWebChromeClient(this.mContext) {
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams params) {
                if (mWebCallBack instanceof ExtendedWebCallBack) {
                    return ((ExtendedWebCallBack) mWebCallBack).onShowFileChooser(webView, filePathCallback, params);
                } else {
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    builder.detectFileUriExposure();
                    return super.onShowFileChooser(webView, filePathCallback, params);
                }
            }

            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                if (mWebCallBack instanceof ExtendedWebCallBack) {
                    ((ExtendedWebCallBack) mWebCallBack).onGeolocationPermissionsShowPrompt(origin, callback);
                } else {
                    super.onGeolocationPermissionsShowPrompt(origin, callback);
                }

            }

            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
                super.onShowCustomView(view, requestedOrientation, callback);
            }

            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                if (mWebCallBack instanceof ExtendedWebCallBack) {
                    ((ExtendedWebCallBack) mWebCallBack).onShowCustomView(view, callback);
                } else {
                    super.onShowCustomView(view, callback);
                }

            }

            public void onHideCustomView() {
                if (mWebCallBack instanceof ExtendedWebCallBack) {
                    ((ExtendedWebCallBack) mWebCallBack).onHideCustomView();
                } else {
                    super.onHideCustomView();
                }

            }
        };
        this.setWebChromeClient(this.mChromeClient);
    }

    /**
     * The page client needs the bridge in its constructor, so this must run after
     * initCommonJsBridge.
     */
    protected void initHtmlWebViewClient() {
        if (this.mCommonJsBridge == null) {
            throw new RuntimeException("base webview init error: common jsBridge is null");
        } else {
            this.mHtmlWebViewClient = new HtmlWebViewClient(this.mContext, this, this, this.mCommonJsBridge) {
                // Device identifiers are returned only on API 28 or lower; on newer releases both
                // methods give null.
                public String getImei() {
                    return Build.VERSION.SDK_INT > Build.VERSION_CODES.P ? null : DeviceInfo.getImei(mContext);
                }

                public String getUfsid() {
                    return Build.VERSION.SDK_INT > Build.VERSION_CODES.P ? null : DeviceInfo.getDeviceIdentity(mContext);
                }

                // Login state and user data are stubs, so pages always see a logged-out user with
                // no token.
                public boolean isLogin() {
                    return false;
                }

                public String getOpenId() {
                    return null;
                }

                public String getUserName() {
                    return null;
                }

                public String getToken() {
                    return null;
                }

                public String getOaid() {
                    return DeviceInfo.getOaid(mContext);
                }

                public String getAaid() {
                    return DeviceInfo.getAaid(mContext);
                }

                public String getVaid() {
                    return DeviceInfo.getVaid(mContext);
                }

                public String getValueForCookies(HashMap<String, String> param) {
                    return null;
                }

                // Base cookies are written only for the FAQ host; calls for any other URL do
                // nothing.
                public void setBaseCookies(String url) {
                    if (BaseWebview.this.isCookiesTrustedUrl(url)) {
                        super.setBaseCookies(url);
                    }

                }

                // The parent's cookie map goes through resetBaseCookies, which by default returns
                // an empty map, so no base cookies are set unless a subclass overrides it.
                protected HashMap<String, String> getBaseCookies() {
                    return BaseWebview.this.resetBaseCookies(super.getBaseCookies());
                }

                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Acts only when the failing request is the page shown now, so errors from
                        // subresources or frames are logged and ignored; request.getUrl needs API
                        // 21, hence the version check.
                        if (!TextUtils.isEmpty(view.getUrl()) && request.getUrl() != null && view.getUrl().equals(request.getUrl().toString())) {
                            if (mWebCallBack instanceof ExtendedWebCallBack) {
                                ((ExtendedWebCallBack) mWebCallBack).onReceivedHttpError(view, request, errorResponse);
                            }

                            BaseWebview.this.mErrorInfo = String.format(ERROR_INFO_FORMAT, errorResponse.getStatusCode(), request.getUrl().toString());
                            // For a 500 with English locale and the FAQ button on, this loads the
                            // HTTP error page with errorCode=500&lang=en&showFaqBtn=true.
                            view.loadUrl("file:///android_asset/hap/web/http/error/index.html?errorCode=" + errorResponse.getStatusCode() + "&lang=" + Locale.getDefault().getLanguage() + "&showFaqBtn=" + BaseWebview.this.isShowFaqBtn);
                        } else {
                            Logger.error(BaseWebview.this.TAG, "ignore received http error");
                        }
                    } else {
                        Logger.error(BaseWebview.this.TAG, "onReceived http error not support");
                    }

                }

                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    String errorUrl = error.getUrl();
                    // A main-frame error is one whose URL equals the view's current URL; anything
                    // else goes to the default handler.
                    if (!TextUtils.isEmpty(view.getUrl()) && view.getUrl().equals(errorUrl)) {
                        if (mWebCallBack instanceof ExtendedWebCallBack) {
                            ((ExtendedWebCallBack) mWebCallBack).onReceivedSslError(view, handler, error);
                        }

                        String domain = BaseWebview.this.getDomain(errorUrl);
                        boolean isInAuthorizedDomains = BaseWebview.this.isInAuthorizedDomains(domain);
                        // Stored before any page loads, so a later ignoreSslError knows which URL
                        // to retry.
                        BaseWebview.this.mLastSslErrorUrl = errorUrl;
                        BaseWebview.this.mErrorInfo = String.format(ERROR_INFO_FORMAT, error.getPrimaryError(), errorUrl);
                        // Whitelisted and approved hosts proceed; whitelisted but unapproved hosts
                        // get the page variant offering to ignore; all others get the other
                        // variant. With the default isDomainInWhitelist, a main-frame SSL error
                        // never proceeds.
                        if (BaseWebview.this.isDomainInWhitelist(domain)) {
                            if (isInAuthorizedDomains) {
                                handler.proceed();
                            } else {
                                view.loadUrl("file:///android_asset/hap/web/ssl/error/index.html?type=inWhiteList&lang=" + Locale.getDefault().getLanguage() + "&showFaqBtn=" + BaseWebview.this.isShowFaqBtn);
                            }
                        } else {
                            view.loadUrl("file:///android_asset/hap/web/ssl/error/index.html?type=other&lang=" + Locale.getDefault().getLanguage() + "&showFaqBtn=" + BaseWebview.this.isShowFaqBtn);
                        }
                    } else {
                        Logger.error(BaseWebview.this.TAG, "onReceivedSslError in subframe, error url:" + errorUrl);
                        super.onReceivedSslError(view, handler, error);
                    }

                }

                public String getElapsedtime() {
                    return String.valueOf(SystemClock.elapsedRealtime());
                }

                // Returns true only after the crash passes canContinueExecute, whether or not
                // there was an inner view to remove; every other path returns false.
                public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                    if (view == null) {
                        Logger.error(BaseWebview.this.TAG, "onRenderProcessGone view is null");
                        return false;
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        Logger.error(BaseWebview.this.TAG, "onRenderProcessGone low api, mSourceType:" + BaseWebview.this.mSourceType.name());
                        BaseWebview.this.reportWebViewRenderCrash(view.getUrl(), String.valueOf(HybridConstants.CollapseType.LOW_API_COLLAPSE.getValue()));
                        return false;
                    } else {
                        // didCrash picks the active type when true and the passive type when
                        // false.
                        BaseWebview.this.reportWebViewRenderCrash(view.getUrl(), detail.didCrash() ? String.valueOf(HybridConstants.CollapseType.ACTIVE_COLLAPSE.getValue()) : String.valueOf(HybridConstants.CollapseType.PASSIVE_COLLAPSE.getValue()));
                        if (BaseWebview.this.canContinueExecute()) {
                            // The inner view is detached from its parent before destroy, so the
                            // layout no longer holds the dead view.
                            View webView = view.getWebView();
                            if (webView != null) {
                                ViewParent parent = webView.getParent();
                                if (parent != null && parent instanceof ViewGroup) {
                                    ((ViewGroup) parent).removeView(webView);
                                }
                                view.destroy();
                            }

                            Logger.error(BaseWebview.this.TAG, "onRenderProcessGone detail did crash is false, mSourceType:" + BaseWebview.this.mSourceType.name());
                            return true;
                        } else {
                            Logger.error(BaseWebview.this.TAG, "onRenderProcessGone detail did crash is true, mSourceType:" + BaseWebview.this.mSourceType.name());
                            return false;
                        }
                    }
                }
            };
            this.setWebViewClient(this.mHtmlWebViewClient);
        }
    }

    /**
     * Empty or null hosts and a list not yet created both give false.
     */
    private boolean isInAuthorizedDomains(String domain) {
        if (!TextUtils.isEmpty(domain) && mAuthorizedSslDomains != null) {
            return mAuthorizedSslDomains.contains(domain);
        } else {
            return false;
        }
    }

    // Stops recovering once the render process keeps dying in quick succession.
    private boolean canContinueExecute() {
        // Deaths at 0, 2, 4 and 6 seconds give counts 0, 1, 2 and 3, so the first three return
        // true and the fourth false. The timestamp updates on every call, so a gap over 10 seconds
        // since the previous death resets the count to 0.
        long currentTime = System.currentTimeMillis();
        if (this.lastRenderProcessGoneOccurTime == 0L) {
            this.lastRenderProcessGoneOccurTime = currentTime;
            return true;
        } else {
            if (currentTime - this.lastRenderProcessGoneOccurTime > 10000L) {
                this.renderProcessGoneTime = 0;
            } else {
                ++this.renderProcessGoneTime;
            }

            this.lastRenderProcessGoneOccurTime = currentTime;
            return this.renderProcessGoneTime < 3;
        }
    }

    /**
     * Full screen works only inside a RuntimeActivity, share and login just log, and exit goes to
     * webExit.
     */
    private void initCommonJsBridge() {
        this.mCommonJsBridge = new CommonJsBridge() {
            public void webViewFull(String data, String callbackName) {
                if (mContext instanceof RuntimeActivity) {
                    super.webViewFull(data, callbackName);
                } else {
                    Logger.info(BaseWebview.this.TAG, "webview full screen data:" + data);
                }
            }

            public void share(String params, String callbackName) {
                Logger.error(BaseWebview.this.TAG, "not support share");
            }

            public void login(String loginType, String callbackName) {
                Logger.error(BaseWebview.this.TAG, "not support login");
            }

            public void exit(String br, String callbackName) {
                BaseWebview.this.webExit();
            }

            public void webBackPress(String br, String callbackName) {
                // With no registered JS callbacks the bridge navigates back itself; otherwise each
                // registered function is called by name with no arguments and no navigation
                // happens.
                if (this.mCallBackList.size() <= 0) {
                    BaseWebview.this.goBack();
                } else {
                    for(int i = 0; i < this.mCallBackList.size(); ++i) {
                        String callBackFuncName = this.mCallBackList.get(i);
                        this.mWebView.loadUrl("javascript:" + callBackFuncName + "()");
                    }
                }

            }
        };
    }

    /**
     * Registers WebNativeApi under two JavaScript names, so the error pages can reach it through
     * either one.
     */
    protected void initWebViewNativeApi() {
        this.addJavascriptInterface(new BaseWebview.WebNativeApi());
    }

    protected void addJavascriptInterface(Object webNativeApi) {
        // Registration is skipped once the view is destroyed.
        if (!this.isDestroyed()) {
            this.addJavascriptInterface(webNativeApi, "miui");
            this.addJavascriptInterface(webNativeApi, "system");
        }

    }

    /**
     * Returns the host part of the URL, or null when the URL is empty or not a valid URL; the
     * error is logged.
     */
    private String getDomain(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                URL urlObj = new URL(url);
                return urlObj.getHost();
            } catch (MalformedURLException e) {
                Logger.error(this.TAG, "get Domain Error:" + e.getMessage());
            }
        }

        return null;
    }

    /**
     * Compares the parsed host exactly, so subdomains of the FAQ host do not match.
     */
    protected boolean isCookiesTrustedUrl(String url) {
        return !TextUtils.isEmpty(url) && "faq.vendor.example".equals(Uri.parse(url).getHost());
    }

    /**
     * Prefix checks on the raw URL; shouldHandleUrl sends any URL they match to an external app.
     */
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
     * Wraps canGoBack, returning false where webInternalGoBack could not step back -2. With
     * history [A, http-error] at index 1, or an SSL error page at index 0 right behind the current
     * entry, it returns false so the caller exits instead.
     */
    private boolean webCanGoBack() {
        boolean canBack = super.canGoBack();
        if (canBack) {
            WebBackForwardList list = this.copyBackForwardList();
            int currentIndex = list.getCurrentIndex();
            WebHistoryItem currentItem = list.getCurrentItem();
            int backIndex = currentIndex - 1;
            // At the first entry there is no previous item to inspect.
            if (backIndex < 0) {
                return false;
            }

            WebHistoryItem backItem = list.getItemAtIndex(backIndex);
            if (this.isLocalHttpErrorHistoryItem(currentItem) && currentIndex <= 1) {
                canBack = false;
            }

            if (this.isLocalSslErrorHistoryItem(backItem) && backIndex < 1) {
                canBack = false;
            }
        }

        return canBack;
    }

    private boolean isLocalHttpErrorHistoryItem(WebHistoryItem item) {
        if (item != null && item.getOriginalUrl() != null) {
            return item.getOriginalUrl().contains("file:///android_asset/hap/web/http/error/index.html?errorCode=");
        } else {
            return false;
        }
    }

    /**
     * Uses startsWith on the current entry's original URL, so only the SSL error page itself
     * passes.
     */
    private boolean isShowingSslErrorPage() {
        WebBackForwardList list = this.copyBackForwardList();
        WebHistoryItem currentItem = list == null ? null : list.getCurrentItem();
        return currentItem != null && currentItem.getOriginalUrl() != null
                && currentItem.getOriginalUrl().startsWith(SSL_ERROR_ULR);
    }

    private boolean isLocalSslErrorHistoryItem(WebHistoryItem item) {
        if (item != null && item.getOriginalUrl() != null) {
            return item.getOriginalUrl().contains("file:///android_asset/hap/web/ssl/error/index.html");
        } else {
            return false;
        }
    }

    /**
     * Clears the error info only when a back step can happen, so a later FAQ request does not
     * carry the error of a page already left.
     */
    public void goBack() {
        if (this.canGoBack()) {
            this.mErrorInfo = "";
        }

        super.goBack();
    }

    /**
     * Goes back from the error pages. From an HTTP error page at index 2 or more, or from an entry
     * whose predecessor is an SSL error page at index 1 or more, it jumps two entries back,
     * skipping the error page; in those same cases near the start of history, or when no back step
     * exists, it calls webExit.
     */
    private void webInternalGoBack() {
        if (this.webCanGoBack()) {
            this.mErrorInfo = "";
            WebBackForwardList list = this.copyBackForwardList();
            int currentIndex = list.getCurrentIndex();
            WebHistoryItem currentItem = list.getCurrentItem();
            int backIndex = currentIndex - 1;
            WebHistoryItem backItem = list.getItemAtIndex(backIndex);
            if (this.isLocalHttpErrorHistoryItem(currentItem)) {
                if (currentIndex > 1) {
                    this.goBackOrForward(-2);
                } else {
                    this.webExit();
                }
            } else if (this.isLocalSslErrorHistoryItem(backItem)) {
                if (backIndex >= 1) {
                    this.goBackOrForward(-2);
                } else {
                    this.webExit();
                }
            } else {
                super.goBack();
            }
        } else {
            this.webExit();
        }

    }

    /**
     * Empty hook run last in initWebView, after all clients are installed.
     */
    protected void initBaseWebViewClientType() {
    }

    /**
     * Empty hook; the bridge's exit call and the error-page back paths both end here when no
     * history is left.
     */
    protected void webExit() {
    }

    public void setShowFaqBtn(boolean mShowFaqBtn) {
        this.isShowFaqBtn = mShowFaqBtn;
    }

    /**
     * The default ignores its input and returns a new empty map, which drops all base cookies.
     */
    protected HashMap<String, String> resetBaseCookies(HashMap<String, String> baseCookies) {
        return new HashMap(0);
    }

    /**
     * The default whitelists no host, so without an override the SSL error page always uses the
     * other variant.
     */
    protected boolean isDomainInWhitelist(String domain) {
        return false;
    }

    public void setPkgName(String pkgName) {
        this.mPkgName = pkgName;
    }

    public void setRpkName(String rpkName){
        this.mRpkName = rpkName;
    }

    public void setRpkVersion(String rpkVersion){
        this.mRpkVersion = rpkVersion;
    }

    public void setEngineType(HybridConstants.AppType type){
        this.mEngineType = type;
    }

    public void setOpenSource(String openSource){
        this.mOpenSource = openSource;
    }

    public void setOpenExtraInfo(String openExtraInfo){
        this.mOpenExtraInfo = openExtraInfo;
    }

    public void setSessionID(String sessionID){
        if(sessionID != null) {
            this.mSessionID = sessionID;
        }
    }

    /**
     * Reports only with a non-empty mPkgName and a statistics provider; otherwise it just logs.
     * The event is filed under mPkgName, while the package parameter carries mRpkName.
     */
    protected void reportWebViewRenderCrash(String url, String crashType) {
        if(TextUtils.isEmpty(this.mPkgName)) {
            Logger.error(this.TAG, "reportWebViewRenderCrash error app package is null");
        } else {
            StatisticsProvider provider = (StatisticsProvider)ProviderManager.getDefault().getProvider("statistics");
            if(provider == null) {
                Logger.error(this.TAG, "reportWebViewRenderCrash error provider is null");
            } else {
                Map<String, String> params = new HashMap(8);
                params.put("package", this.mRpkName);
                if(TextUtils.isEmpty(this.mRpkVersion)) {
                    // An empty or null version is sent as "-1".
                    params.put("rpk_version", "-1");
                } else {
                    params.put("rpk_version", this.mRpkVersion);
                }

                // mEngineType defaults to QUICK_APP from the constructor, and mSourceType defaults
                // to UNKNOWN.
                params.put("engine_type", String.valueOf(this.mEngineType.getValue()));
                params.put("broken_type", String.valueOf(this.mSourceType.getValue()));
                params.put("web_url", url);
                params.put("crash_type", crashType);
                provider.reportEventParams(this.mPkgName, "app", "web_render_event", params);
            }
        }
    }

    /**
     * Methods called by the local error pages; each posts its work to the view's UI thread before
     * touching view state.
     */
    public class WebNativeApi {
        @JavascriptInterface
        public void ignoreSslError() {
            BaseWebview.this.post(() -> {
                // Rejects the call unless the SSL error page is the current entry, so other pages
                // cannot approve a host.
                if (!BaseWebview.this.isShowingSslErrorPage()) {
                    Logger.error(BaseWebview.this.TAG, "error: ignoreSslError not called from ssl error page");
                    return;
                }

                if (!TextUtils.isEmpty(BaseWebview.this.mLastSslErrorUrl)) {
                    if (BaseWebview.mAuthorizedSslDomains == null) {
                        BaseWebview.mAuthorizedSslDomains = new ArrayList(2);
                    }

                    String domain = BaseWebview.this.getDomain(BaseWebview.this.mLastSslErrorUrl);
                    if (!TextUtils.isEmpty(domain)) {
                        // The host is added without a duplicate check; contains lookups in
                        // isInAuthorizedDomains give the same result either way.
                        BaseWebview.mAuthorizedSslDomains.add(domain);
                    }

                    // Reloads the failing URL even when its host could not be parsed, in which
                    // case nothing was approved.
                    BaseWebview.this.loadUrl(BaseWebview.this.mLastSslErrorUrl);
                } else {
                    Logger.error(BaseWebview.this.TAG, "error: ignoreSslError mLastSslErrorUrl is null");
                }
            });

        }

        @JavascriptInterface
        public void exitSslError() {
            BaseWebview.this.post(() -> {
                // Leaving the SSL page and the generic back button both go through
                // webInternalGoBack, so both skip the error entry the same way.
                BaseWebview.this.webInternalGoBack();
            });
        }

        @JavascriptInterface
        public void webGoBack() {
            BaseWebview.this.post(() -> {
                BaseWebview.this.webInternalGoBack();
            });
        }

        @JavascriptInterface
        public void webGoFaq() {
            BaseWebview.this.post(() -> {
                if (BaseWebview.this.mContext != null) {
                    // Sends the current mErrorInfo, which is "" after a back step, together with a
                    // fixed source argument.
                    RouterUtils.openFaqPage(BaseWebview.this.mContext, "3", BaseWebview.this.mErrorInfo);
                }

            });
        }
    }
}
