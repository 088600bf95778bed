/*
 * Hosts web pages for the game runtime: it sets up the web settings and then installs its own JS
 * bridge, web view client, chrome client and callback set, all during construction. Page callbacks
 * drive the view's alpha through a main-thread handler while dark mode is on. On listed domains
 * they check for a blank body and reload it with a desktop user agent. Back navigation reads the
 * history list to step past local HTTP and SSL error pages, and falls back to the activity's back
 * press. Cookie maps get package and version entries, which hold whatever the setters last stored.
 */
package com.vivo.hybrid.game.runtime.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;

import com.vivo.logging.LogUtils;
import com.vivo.hybrid.common.card.HybridConstants;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.hapjs.common.net.UserAgentHelper;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DarkThemeUtil;
import com.vivo.ic.multiwebview.BuildInfo;
import com.vivo.ic.multiwebview.CommonJsBridge;
import com.vivo.ic.multiwebview.CommonWebView;
import com.vivo.ic.multiwebview.NotCompatiblityHandler;
import com.vivo.ic.multiwebview.WebCallBack;
import com.vivo.ic.webkit.WebBackForwardList;
import com.vivo.ic.webkit.WebHistoryItem;
import com.vivo.ic.webkit.WebResourceRequest;
import com.vivo.ic.webkit.WebSettings;
import com.vivo.ic.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class BaseWebview extends CommonWebView implements CommonWebViewClient.ResetCookieCallback, NotCompatiblityHandler {
    /**
     * History items whose original URL contains this prefix count as the local HTTP error page,
     * whatever error code is appended after it.
     */
    private static final String HTTP_ERROR_ULR = "file:///android_asset/hap/web/http/error/index.html?errorCode=";
    /**
     * Passed to goBackOrForward so navigation lands two entries back, which moves past a local
     * error page next to the current entry.
     */
    private static final int LOCAL_ERROR_PAGE_BACK_STEP = -2;
    /**
     * Delay in milliseconds that onPageStarted uses for the opaque message, so the page still
     * becomes visible if progress never reports 100.
     */
    private static final int PAGE_DARK_MAX_DELAY = 2000;
    // WebView load progress, 100 means the page load finished.
    private static final int PAGE_FINISH_PERCENT = 100;
    private static final String SSL_ERROR_ULR = "file:///android_asset/hap/web/ssl/error/index.html";

    protected static List<String> mAuthorizedSslDomains = null;

    protected Activity mActivity;
    // The user set callback.
    protected IGameCallBack mIGameCallBack;

    /**
     * The webview calling package name, may be null.
     */
    protected String mCallingPkg;
    protected String mPkgName;
    protected String mRpkVersion;
    protected String mRpkName;

    /**
     * Defaults to QUICK_APP until setEngineType replaces it and forwards the new value to the web
     * view client.
     */
    protected HybridConstants.AppType mEngineType = HybridConstants.AppType.QUICK_APP;

    protected BaseWebViewClient.WebSourceType mSourceType = BaseWebViewClient.WebSourceType.UNKNOWN;
    // The webview load successfully for the last time. This value can only be set when the webview load
    // success and be reset to -1 if load failed.
    protected int mLastLoadSuccessIndex = -1;
    // The webview has load failed recently, may be load http or ssl error page.
    protected boolean mIsLoadFailed = true;

    protected CommonJsBridge mCommonJsBridge;
    protected CommonWebViewClient mCommonWebViewClient;
    protected CommonChromeClient mCommonChromeClient;
    protected String mLoadUrl;
    /**
     * Created lazily by updateWebAlpha and set to null in destroy after its pending messages are
     * removed.
     */
    private WebMainHandler mWebMainHandler;
    private final String TAG = "GameWeb-BaseWebview";

    /**
     * Bound to the main looper so alpha changes run on the UI thread; the weak reference means a
     * delayed message does not keep the view reachable.
     */
    private static class WebMainHandler extends Handler {
        public static final int TRANSPARENT_MSG = 10001;
        public static final int OPAQUE_MSG = 10002;
        private WeakReference<BaseWebview> mWeakReference;

        public WebMainHandler(BaseWebview webview) {
            super(Looper.getMainLooper());
            mWeakReference = new WeakReference<BaseWebview>(webview);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseWebview webview = null;
            if(mWeakReference != null) {
                webview = mWeakReference.get();
            }

            // The view may have been collected while a delayed message waited, and then the
            // message is dropped.
            if(webview == null) {
                return;
            }

            switch (msg.what) {
                case TRANSPARENT_MSG:
                    webview.setAlpha(0f);
                    break;
                case OPAQUE_MSG:
                    webview.setAlpha(1f);
            }
        }
    }

    public BaseWebview(Context context) {
        this(context, null);
    }

    public BaseWebview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * mActivity is set only when the context is an Activity; otherwise it stays null until
     * setActivity, and webExit then does nothing.
     */
    public BaseWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
        initWebView();
        // Runs after initWebView, so the view starts transparent only when dark mode is on.
        initNightMode();
    }

    private void initNightMode() {
        updateAlphaUnderNightMode(true, 0);
    }

    /**
     * Acts only above API 28. Making the view transparent also needs dark mode, but making it
     * opaque does not. For example, in a light theme (true, 0) returns early, while (false, 2000)
     * still queues an opaque message.
     */
    protected void updateAlphaUnderNightMode(boolean isTransparent, int delay) {
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P) {
            if (isTransparent && !DarkThemeUtil.isDarkMode(getContext())) {
                LogUtils.logWarning(TAG, "updateAlphaUnderNightMode not work, isTransparent is true ,isDark is false");
                return;
            }
            updateWebAlpha(isTransparent, delay);
        } else {
            LogUtils.logWarning(TAG, "updateAlphaUnderNightMode not work, android version not support");
        }
    }

    /**
     * Each call queues a new message without removing earlier ones, so the message that fires last
     * sets the final alpha.
     */
    private void updateWebAlpha(boolean isTransparent, int delay) {
        if(mWebMainHandler == null){
            mWebMainHandler = new WebMainHandler(this);
        }

        int weight;
        if(isTransparent) {
            weight = WebMainHandler.TRANSPARENT_MSG;
        } else {
            weight = WebMainHandler.OPAQUE_MSG;
        }

        Message message = android.os.Message.obtain();
        message.what = weight;

        mWebMainHandler.sendMessageDelayed(message, delay);
    }

    /**
     * Settings are applied first, and the init calls after them must keep their order:
     * initHtmlWebViewClient throws unless initCommonJsBridge has already created the bridge.
     */
    protected void initWebView() {
        // Replaced later by the resource colour, before the clients are installed.
        setBackgroundColor(Color.WHITE);
        BuildInfo.setDebug(LogUtils.isDebugEnabled());

        WebSettings webSettings = getSettings();
        if(webSettings != null){
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSavePassword(false);
            webSettings.setAllowFileAccess(false);
            //禁止加载file UR
            // L降低javascript访问文件协议的安全隐患
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            //禁止加载file URL，同上
            webSettings.setAllowFileAccessFromFileURLs(false);
            // A failure to remove these interface names is only logged, so the rest of the
            // settings still apply.
            try {
                //清除不安全接口
                this.removeJavascriptInterface("searchBoxJavaBridge_");
                this.removeJavascriptInterface("accessibility");
                this.removeJavascriptInterface("accessibilityTraversal");
            } catch (Exception e) {
                LogUtils.logError(TAG, "initWebView: ", e);
            }
            webSettings.setDomStorageEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setSupportZoom(true);
            //设置缩放控件
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                //以兼容模式加载https与http混合资源
                webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            // loadUrl may replace this user agent with a desktop one for listed domains, and the
            // replacement stays for later loads.
            webSettings.setUserAgentString(UserAgentHelper.getFullWebkitUserAgent());
            webSettings.setMediaPlaybackRequiresUserGesture(false);
            webSettings.setAppCacheEnabled(true);
            webSettings.setCacheMode(-1);
            webSettings.setDomStorageEnabled(true);
        }else{
            LogUtils.logWarning(TAG, "webSettings is null");
        }

        // Remote content debugging turns on only when the debug manager's all-game flag is set.
        if (DebugManager.getInstance().getIsAllGameDebug()) {
            setWebContentsDebuggingEnabled(true);
        }

        setBackgroundColor(getResources().getColor(R.color.color_White));
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        initCommonJsBridge();
        initHtmlWebViewClient();
        initWebChromeClient();
        // This view handles bridge calls that the page or the native side cannot serve.
        setNotCompatiblityHandler(this);
        initWebCallBack();
        initWebViewNativeApi();
        // Empty hook that subclasses can override; it runs last, once the clients and the callback
        // exist.
        initBaseWebViewClientType();
    }

    protected void initBaseWebViewClientType() {
    }

    protected void initWebChromeClient() {
        mCommonChromeClient = new CommonChromeClient(mContext);
        setWebChromeClient(mCommonChromeClient);
    }

    /**
     * Must run after initCommonJsBridge, because the bridge is handed to the client and a null
     * bridge throws.
     */
    protected void initHtmlWebViewClient() {
        if (mCommonJsBridge == null) {
            throw new RuntimeException("base webview init error: common jsBridge is null");
        }
        mCommonWebViewClient = new CommonWebViewClient(mContext, this, this, mCommonJsBridge, this);

        setWebViewClient(mCommonWebViewClient);
    }

    @Override
    public void shouldInterceptRequest(WebView webview, WebResourceRequest request) {

    }

    /**
     * Every call, including javascript: URLs, clears the failure flag and overwrites mLoadUrl
     * before loading. An invalid URL is also offered to the callback's shouldOverrideUrlLoading,
     * but loading goes on either way. The URL that is finally loaded comes from
     * CookieHelpers.getReferUrl.
     */
    @Override
    public void loadUrl(String url) {
        mIsLoadFailed = false;
        mLoadUrl = url;
        mCommonWebViewClient.preSetFontScaleRatio(url);
        if (!URLUtil.isValidUrl(url)) {
            mWebCallBack.shouldOverrideUrlLoading(this, url);
        }
        String domain = CookieHelpers.getDomain(url);
        if (CookieHelpers.isInWebWindowList(domain)) {
            WebSettings webSettings = getSettings();
            if(webSettings != null){
                webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36");
            }
        }

        super.loadUrl(CookieHelpers.getReferUrl(url));
    }

    /**
     * Goes through the overridden loadUrl, so it also resets mIsLoadFailed and replaces mLoadUrl
     * with the javascript: URL.
     */
    public void toggleNight() {
        this.loadUrl("javascript:VIVO_WEBVIEW_TOGGLE_NIGHT()");
    }

    /**
     * login and share are only logged. Full-screen goes to the parent only when the context is an
     * Activity and the source type is not FAQ.
     */
    private void initCommonJsBridge() {
        mCommonJsBridge = new CommonJsBridge() {
            @Override
            public void login(String url, String jsonStr) {
                LogUtils.logWtf(TAG, "not support login");
            }

            @Override
            public void share(String s, String callBack) {
                LogUtils.logWtf(TAG, "not support share");
            }

            @Override
            public void webViewFull(String url, String jsonStr) {
                if (mContext instanceof Activity && mSourceType != BaseWebViewClient.WebSourceType.FAQ) {
                    super.webViewFull(url, jsonStr);
                } else {
                    LogUtils.logWarning(TAG, "webview full screen data:" + url);
                }
            }
        };
    }

    protected void initWebCallBack() {
        mWebCallBack = new WebCallBack() {
            @Override
            public boolean onVideoStart(String url) {
                return false;
            }

            @Override
            public void onPageStarted(String url) {
                // Queues an opaque message for PAGE_DARK_MAX_DELAY ms from now; onProgressChanged
                // can make the view opaque sooner.
                updateAlphaUnderNightMode(false, PAGE_DARK_MAX_DELAY);
            }

            @Override
            public void onPageFinished(String url) {
                // The history index is recorded only if no error has arrived since the last
                // loadUrl, and goBackToCorrectPage later returns to it.
                if (!mIsLoadFailed) {
                    mLastLoadSuccessIndex = getCurrentWebHistoryItemIndex();
                }
                // For domains on the local list, the body is checked twice for blank content: once
                // through evaluateJavascript and once through the HTMLOUT interface. A blank
                // result sets cache mode 2 and the desktop user agent, then reloads the captured
                // page URL.
                String domain = CookieHelpers.getDomain(mLoadUrl);
                if (CookieHelpers.isInLocalDomainList(domain)) {
                    final String pageUrl = mLoadUrl;
                    evaluateJavascript("document.body ? document.body.innerHTML.trim() : ''", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String html) {
                            // evaluateJavascript returns a JSON-encoded value, so an empty body
                            // arrives as the two-character string of quotes, not as an empty
                            // string.
                            if (html.trim().isEmpty() || "\"\"".equals(html.trim())) {
                                LogUtils.logInfo(TAG, "onReceiveValue  空白页面! 更新userAgent重新加载...");
                                WebSettings webSettings = getSettings();
                                if (webSettings != null) {
                                    webSettings.setCacheMode(2);
                                    webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36");
                                }
                                loadUrl(pageUrl);
                            } else {
                                LogUtils.logInfo(TAG, "onReceiveValue  页面正常！");
                            }
                        }
                    });
                    // This javascript: load passes through loadUrl, which overwrites mLoadUrl and
                    // clears mIsLoadFailed, so the next line puts the page URL back.
                    loadUrl("javascript:window.HTMLOUT.processHTML(document.body ? document.body.innerHTML.trim() : '');");
                    mLoadUrl = pageUrl;
                }
            }

            @Override
            public void onGoBack() {

            }

            @Override
            public void onProgressChanged(int newProgress) {
                // Reaching 100% makes the view opaque at once, without waiting for the delayed
                // message from onPageStarted.
                if (newProgress >= PAGE_FINISH_PERCENT) {
                    updateAlphaUnderNightMode(false, 0);
                }
            }

            // URLs that match one of the three scheme checks are sent to an external app as a
            // browsable VIEW intent. True is returned even when no activity handles the intent, so
            // the web view never loads these URLs itself.
            @Override
            public boolean shouldHandleUrl(String url) {
                if (isWeixinPay(url)
                        || isAlipay(url)
                        || isQQLogin(url)) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(url);
                        intent.setData(uri);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        BaseWebview.this.mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LogUtils.logInfo(TAG, "Fail to launch deeplink", e);
                    }
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return false;
            }

            @Override
            public void onBackToLastEmptyPage() {

            }

            @Override
            public void onReceivedTitle(String title) {
                LogUtils.logInfo(TAG, "onReceivedTitle : " + title);
                if (mIGameCallBack != null) {
                    mIGameCallBack.updateTitle(title);
                }
            }

            @Override
            public void onReceiverdError(String url) {
                // Resetting the index to -1 makes goBackToCorrectPage return false until a later
                // page finishes without error.
                mIsLoadFailed = true;
                mLastLoadSuccessIndex = -1;
                LogUtils.logWarning(TAG, "onReceiverdError url:" + BaseWebview.this.getUrl() + ",error:" + url);

                // The view becomes opaque at once so the failed or error page is visible.
                updateAlphaUnderNightMode(false, 0);
            }
        };
        setWebCallBack(mWebCallBack);
    }

    protected void initWebViewNativeApi() {
        // Registers the interface under the name HTMLOUT, which the javascript: URL in
        // onPageFinished calls.
        addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
    }

    /**
     * Registers one object under two names, and does nothing once the view is destroyed.
     */
    protected void addJavascriptInterface(Object jsInterface) {
        if (!isDestroyed()) {
            addJavascriptInterface(jsInterface, "miui");
            addJavascriptInterface(jsInterface, "system");
        }
    }

    /**
     * Goes back to the last successfully loaded history entry.
     */
    @Override
    public boolean goBackToCorrectPage(int backSteps) {

        // The backSteps argument is replaced by the distance from the current entry to the last
        // successful one. For example, a last success at index 2 with current index 4 gives -2. A
        // failed state is cleared and the view made visible before navigating.
        if (mLastLoadSuccessIndex < 0) {
            return false;
        }

        if (mIsLoadFailed) {
            mIsLoadFailed = false;
            setVisibility(View.VISIBLE);
        }

        WebBackForwardList backForwardList = copyBackForwardList();
        if (backForwardList != null) {
            int currentIndex = backForwardList.getCurrentIndex();
            backSteps = mLastLoadSuccessIndex - currentIndex;
        }

        LogUtils.logInfo(TAG, "goBackToCorrectPage, back steps = " + backSteps);
        return super.goBackToCorrectPage(backSteps);
    }

    /**
     * get current WebHistoryItem Index
     */
    protected int getCurrentWebHistoryItemIndex() {

        WebBackForwardList backForwardList = copyBackForwardList();
        // Returns -1 when no history list is available, which is the same value onReceiverdError
        // uses for "no successful load".
        return backForwardList != null ? backForwardList.getCurrentIndex() : -1;
    }

    /**
     * Each scheme check is a prefix test and returns false for a null or empty URL.
     */
    protected boolean isWeixinPay(String url) {
        return !TextUtils.isEmpty(url)
                && (url.startsWith("weixin://wap/pay") || url.startsWith("weixin://dl/business/"));
    }

    protected boolean isAlipay(String url) {
        return !TextUtils.isEmpty(url)
                && (url.startsWith("alipays:") || url.startsWith("alipay"));
    }

    protected boolean isQQLogin(String url) {
        return !TextUtils.isEmpty(url)
                && (url.startsWith("wtloginmqq:"));
    }


    @Override
    public void destroy() {
        // Pending alpha messages are removed before the parent destroy, so none of them run
        // against a destroyed view.
        if(mWebMainHandler != null) {
            mWebMainHandler.removeMessages(WebMainHandler.OPAQUE_MSG);
            mWebMainHandler.removeMessages(WebMainHandler.TRANSPARENT_MSG);
        }
        mWebMainHandler = null;
        super.destroy();
    }

    /**
     * Returns false when the current entry is the HTTP error page at index 0 or 1, or when the
     * previous entry is the SSL error page at index 0. For example, history [A, httpError] with
     * current index 1 gives false, and webInternalGoBack then exits.
     */
    private boolean webCanGoBack() {
        boolean canGoBack = super.canGoBack();
        if (canGoBack) {
            WebBackForwardList backForwardList = copyBackForwardList();
            int currentIndex = backForwardList.getCurrentIndex();
            WebHistoryItem curItem = backForwardList.getCurrentItem();
            int previousIndex = currentIndex - 1;
            if (previousIndex < 0) {
                return false;
            }
            WebHistoryItem previousItem = backForwardList.getItemAtIndex(previousIndex);
            if (isLocalHttpErrorHistoryItem(curItem) && currentIndex <= 1) {
                canGoBack = false;
            }
            if (isLocalSslErrorHistoryItem(previousItem) && previousIndex < 1) {
                canGoBack = false;
            }
        }
        return canGoBack;
    }

    /**
     * Uses contains, so any error code appended to the prefix still matches.
     */
    private boolean isLocalHttpErrorHistoryItem(WebHistoryItem backForwardListItem){
        if(backForwardListItem != null && backForwardListItem.getOriginalUrl() != null){
            return backForwardListItem.getOriginalUrl().contains(HTTP_ERROR_ULR);
        }
        return false;
    }

    private boolean isLocalSslErrorHistoryItem(WebHistoryItem backForwardListItem){
        if(backForwardListItem != null && backForwardListItem.getOriginalUrl() != null){
            return backForwardListItem.getOriginalUrl().contains(SSL_ERROR_ULR);
        }
        return false;
    }


    @Override
    public void goBack() {
        super.goBack();
    }

    @Override
    public void catchNotCompatiblityByLocal(String jsb, Exception e) {

    }

    @Override
    public void catchNotCompatiblityByWeb(String jsb, String jsResponseCallback) {
        // The page's callback is invoked with no arguments through a javascript: URL; an empty
        // callback name is only logged.
        LogUtils.logWtf(TAG, "catchNotCompatiblityByWeb  jsb:" + jsb + " jsResponseCallback:" + jsResponseCallback);
        if (!TextUtils.isEmpty(jsResponseCallback)) {
            loadUrl("javascript:" + jsResponseCallback + "()");
        }
    }

    /**
     * From an HTTP error page, or when the previous entry is the SSL error page, it moves two
     * entries back. For example, [A, B, httpError] at index 2 lands on A. Other cases use a plain
     * goBack, and exits when going back is not possible.
     */
    private void webInternalGoBack() {
        if (webCanGoBack()) {
            WebBackForwardList backForwardList = copyBackForwardList();
            int currentIndex = backForwardList.getCurrentIndex();
            WebHistoryItem curItem = backForwardList.getCurrentItem();
            int previousIndex = currentIndex - 1;
            WebHistoryItem previousItem = backForwardList.getItemAtIndex(previousIndex);

            if (isLocalHttpErrorHistoryItem(curItem)) {
                if (currentIndex > 1) {
                    this.goBackOrForward(LOCAL_ERROR_PAGE_BACK_STEP);
                } else {
                    webExit();
                }
            } else if (isLocalSslErrorHistoryItem(previousItem)){
                if (previousIndex >= 1) {
                    this.goBackOrForward(LOCAL_ERROR_PAGE_BACK_STEP);
                } else {
                    webExit();
                }
            } else {
                super.goBack();
            }
        } else {
            webExit();
        }
    }

    protected void webExit() {
        // Leaving the page is handed to the activity's back press; with no activity it does
        // nothing.
        if (mActivity != null) {
            mActivity.onBackPressed();
        }
    }

    /**
     * A null map gives back a new empty map. Otherwise the same map is filled and returned.
     * Entries from CookieHelpers go in first, so the fixed keys below replace any entry of the
     * same name. Game fields hold null until their setters run.
     */
    @Override
    public HashMap<String, String> resetBaseCookies(HashMap<String, String> baseCookies) {
        if (baseCookies == null) {
            return new HashMap<>(0);
        }
        CookieHelpers.addSecretParam(getContext(), baseCookies);
        baseCookies.put("vvc_encode", "urlencode");
        baseCookies.put("vvc_point_channel", "minigame");
        baseCookies.put("vvc_game", mPkgName);
        baseCookies.put("vvc_game_version", mRpkVersion);
        baseCookies.put("vvc_app_version", String.valueOf(PackageUtils2.getAppVersionCode(getContext())));
        baseCookies.put("vvc_an", String.valueOf(SystemPropertiesUtils.getOsVersion()));
        baseCookies.put("hybrid_app_version_code", String.valueOf(PackageUtils2.getAppVersionCode(getContext())));
        return baseCookies;
    }

    /////////////////////////////// html js ///////////////////////////////////////////////////////////////

    class MyJavaScriptInterface {
        @JavascriptInterface
        public void processHTML(String html) {
            if (html.trim().isEmpty()) {
                LogUtils.logInfo(TAG, "onReceiveValue  空白页面! 更新userAgent重新加载...");
                post(() -> {
                    WebSettings webSettings = getSettings();
                    if (webSettings != null) {
                        webSettings.setCacheMode(2);
                        webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36");
                    }
                    loadUrl(mLoadUrl);
                });
            }
        }
    }

    /**
     * Both methods post the same internal back navigation to the view's thread, so page-triggered
     * calls run the history logic there.
     */
    public class WebViewNativeApi {

        @JavascriptInterface
        public void webGoBack() {
            post(() -> webInternalGoBack());
        }

        @JavascriptInterface
        public void exitSslError() {
            post(() -> webInternalGoBack());
        }
    }

    /**
     * Only forwards to the web view client, which therefore has to exist already.
     */
    public void setShowFaqBtn(boolean isShow) {
        mCommonWebViewClient.setShowFaqBtn(isShow);
    }

    /**
     * setActivity picks this up when the activity implements it, and it then receives every page
     * title.
     */
    public interface IGameCallBack {
        void updateTitle(String title);
    }

    public void setCallingPkg(String callingPkg) {
        mCallingPkg = callingPkg;
    }

    /**
     * Besides the field, the package name is also pushed to the JavaHandler singleton and the web
     * view client.
     */
    public void setPkgName(String pkgName) {
        this.mPkgName = pkgName;
        JavaHandler.getInstance().setGamePkg(pkgName);
        mCommonWebViewClient.setPkgName(pkgName);
    }

    public void setRpkName(String pkgName) {
        this.mRpkName = pkgName;
        mCommonWebViewClient.setRpkName(pkgName);
    }

    public void setRpkVersion(String rpkVersion) {
        this.mRpkVersion = rpkVersion;
        mCommonWebViewClient.setRpkVersion(rpkVersion);
    }

    public void setEngineType(HybridConstants.AppType engineType) {
        this.mEngineType = engineType;
        mCommonWebViewClient.setEngineType(engineType);
    }

    /**
     * Replaces the activity derived from the constructor's context; mIGameCallBack is set only
     * when the activity implements IGameCallBack.
     */
    @Override
    public void setActivity(Activity activity) {
        mActivity = activity;
        super.setActivity(activity);
        if (activity instanceof IGameCallBack) {
            mIGameCallBack = (IGameCallBack)activity;
        }
    }
}
