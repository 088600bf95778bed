/*
 * Supplies a game web page's WebView with device identifiers, account tokens and cookies, and
 * passes cookie rewriting and request observation to an optional callback. It replaces a page
 * whose own URL fails with HTTP errors by a local error page. It handles renderer crashes by
 * reporting them and, while crashes are not too frequent, detaching and destroying the WebView.
 * The setters fill the package, rpk and engine fields after construction, and crash reports are
 * sent only once mPkgName is set. Crash-rate state lives in two fields that canContinueExecute
 * reads and updates.
 */
package com.vivo.hybrid.game.runtime.webview;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.evmerel.account.base.BBKAccountManager;
import com.vivo.hybrid.common.card.HybridConstants;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.game.jsruntime.GameAccountManager2;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.ic.multiwebview.CommonJsBridge;
import com.vivo.ic.multiwebview.CommonWebView;
import com.vivo.ic.multiwebview.HtmlWebViewClient;
import com.vivo.ic.multiwebview.IBridge;
import com.vivo.ic.webkit.RenderProcessGoneDetail;
import com.vivo.ic.webkit.WebResourceRequest;
import com.vivo.ic.webkit.WebResourceResponse;
import com.vivo.ic.webkit.WebView;
import com.vivo.logging.LogUtils;
import com.vivo.security.Wave;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CommonWebViewClient extends HtmlWebViewClient {

    private static final String TAG = "GameWeb-CommonWebViewClient";
    /**
     * The status code is appended directly after "errorCode=", followed by the language and the
     * FAQ flag.
     */
    private static final String HTTP_ERROR_ULR = "file:///android_asset/hap/web/http/error/index.html?errorCode=";
    private static final String SHOW_FAQ_BTN = "&showFaqBtn=";
    /**
     * With these limits, the first crash and up to three more, each within 10000 ms of the
     * previous one, are handled; the fourth quick follow-up is not.
     */
    private static final int MAX_RENDER_PROCESS_GONE_TIME = 3;
    private static final long MAX_RENDER_PROCESS_GONE_TIME_INTERVAL = 10000;
    /**
     * The count and the timestamp belong to this client instance, so each WebView client throttles
     * separately.
     */
    private int renderProcessGoneTime = 0;
    private long lastRenderProcessGoneOccurTime = 0;

    protected HybridConstants.AppType mEngineType;
    protected String mPkgName;
    protected String mRpkName;
    protected String mRpkVersion;

    protected BaseWebViewClient.WebSourceType mSourceType = BaseWebViewClient.WebSourceType.UNKNOWN;

    protected boolean isShowFaqBtn = true;

    private ResetCookieCallback mResetCookieCallback;

    public CommonWebViewClient(Context context, IBridge bridge, CommonWebView webView, CommonJsBridge internalJsBridge,
                               ResetCookieCallback resetCookieCallback) {
        super(context, bridge, webView, internalJsBridge);
        // The engine type stays QUICK_APP unless setEngineType changes it later.
        mEngineType = HybridConstants.AppType.QUICK_APP;
        mResetCookieCallback = resetCookieCallback;
        // The font multiple starts from the system font scale current at construction time.
        float defaultScaleRatio = FontSizeUtils.getCurrentFontScale(context);
        setFontMultiple(true, defaultScaleRatio, 1.88f);
    }

    public void preSetFontScaleRatio(String url) {
        // Null or empty URLs are ignored; otherwise the base class reads the font multiple
        // settings from the URL.
        if (!TextUtils.isEmpty(url)) {
            extractFontMultipleInfoFromUrl(url);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        // Any exception from the callback is swallowed so the base class still gets to intercept
        // the request.
        try {
            if (null != mResetCookieCallback) {
                mResetCookieCallback.shouldInterceptRequest(webView, webResourceRequest);
            }
        } catch (Exception e) {
        }
        return super.shouldInterceptRequest(webView, webResourceRequest);
    }

    @Override
    public String getElapsedtime() {
        // Milliseconds since boot, sleep included, as a decimal string.
        return String.valueOf(SystemClock.elapsedRealtime());
    }

    @Override
    public String getImei() {
        return DeviceInfo.getImei(mContext);
    }

    @Override
    public String getOpenId() {
        return BBKAccountManager.getInstance(mContext).getOpenid();
    }

    @Override
    public String getToken() {
        return BBKAccountManager.getInstance(mContext).getvivoToken();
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
    public String getVaid() { return DeviceInfo.getVaid(mContext);}

    @Override
    public String getUserName() {
         return GameAccountManager2.getInstance(mContext).getUserName2();
    }

    @Override
    public String getValueForCookies(HashMap<String, String> urlMapList) {
        return Wave.getValueForCookies(mContext, urlMapList);
    }

    /**
     * 获取游戏customLoginToken的地方
     */
    @Override
    public String getCustomLoginToken() {
         return GameAccountManager2.getInstance(mContext).getVivoToken();
    }

    @Override
    public boolean isLogin() {
        return GameAccountManager2.getInstance(mContext).isLogin();
    }

    @Override
    public void setBaseCookies(String url) {
        // Base cookies are set only for URLs that CookieHelpers accepts; other URLs get none.
        if (CookieHelpers.isCookiesTrustedUrl(url)) {
            super.setBaseCookies(url);
        }
    }

    @Override
    protected HashMap<String, String> getBaseCookies() {
        // Without a callback this returns null rather than the base cookies; with one, the
        // callback's map replaces them.
        if (mResetCookieCallback != null) {
            HashMap<String, String> cookies = super.getBaseCookies();
            return mResetCookieCallback.resetBaseCookies(cookies);
        }
        return null;
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // Stays -1 when no response object is given.
        int httpErrorCode = -1;
        if (errorResponse != null) {
            httpErrorCode = errorResponse.getStatusCode();
        }
        String url = "";
        if (null != request && null != request.getUrl()) {
            url = request.getUrl().toString();
        }
        LogUtils.logWtf(TAG, "onReceivedHttpError httpErrorCode:" + httpErrorCode + "  url:" + url);

        // Below Lollipop the error is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Errors from local-list domains are logged and end here, with no callback and no
            // error page.
            if (CookieHelpers.isInLocalDomainList(CookieHelpers.getDomain(url))) {
                LogUtils.logInfo(TAG, "url isInLocalDomainList...");
                return;
            }
            // Only a failure of the page's own URL replaces the page; errors for other resources
            // are logged and ignored.
            if (!TextUtils.isEmpty(view.getUrl()) && view.getUrl().equals(url)) {
                if (mWebCallBack instanceof  BaseWebCallBack) {
                    ((BaseWebCallBack)mWebCallBack).onReceivedHttpError(view, request, errorResponse);
                }
                // For example, a 404 with an English locale loads the error page with
                // errorCode=404&lang=en&showFaqBtn=true. The code is -1 when no response was given.
                StringBuilder sb = new StringBuilder(HTTP_ERROR_ULR);
                sb.append(httpErrorCode);
                sb.append("&lang=").append(Locale.getDefault().getLanguage());
                sb.append(SHOW_FAQ_BTN).append(isShowFaqBtn);
                view.loadUrl(sb.toString());
            } else {
                LogUtils.logWtf(TAG, "ignore received http error");
            }
        } else {
            LogUtils.logWtf(TAG, "onReceived http error not support");
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // A null view gets false with nothing reported.
        if (view == null) {
            LogUtils.logWtf(TAG, "onRenderProcessGone view is null");
            return false;
        }

        // Below Android O the detail is not read: the crash is reported as LOW_API_COLLAPSE and
        // false is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            LogUtils.logWtf(TAG, "onRenderProcessGone low api, mSourceType:" + mSourceType.name());
            reportWebViewRenderCrash(view.getUrl(), String.valueOf(HybridConstants.CollapseType.LOW_API_COLLAPSE.getValue()));
            return false;
        }
        // 网页线程崩溃上报
        reportWebViewRenderCrash(view.getUrl(), detail.didCrash() ?
                String.valueOf(HybridConstants.CollapseType.ACTIVE_COLLAPSE.getValue()) :
                String.valueOf(HybridConstants.CollapseType.PASSIVE_COLLAPSE.getValue()));

        // 上报崩溃结束后继续判断是否要继续执行操作
        if (canContinueExecute()) {
            // When throttling allows, the WebView is taken out of its parent before being
            // destroyed, and true marks the crash as handled. If the parent is not a ViewGroup,
            // nothing is removed or destroyed, yet true is still returned.
            View subView = view.getWebView();
            if (subView != null) {
                ViewParent parent = subView.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(subView);
                    view.destroy();
                }
            }
            LogUtils.logWtf(TAG, "onRenderProcessGone detail did crash is false, mSourceType:" + mSourceType.name());
            return true;
        } else {
            LogUtils.logWtf(TAG, "onRenderProcessGone detail did crash is true, mSourceType:" + mSourceType.name());
            // Too many crashes in a short time return false, leaving the crash unhandled here.
            return false;
        }
    }

    /**
     * Builds one report event; the "package" field comes from GameRuntime's app id, while mPkgName
     * only decides whether anything is sent.
     */
    protected void reportWebViewRenderCrash(String url, String crashType) {
        if (TextUtils.isEmpty(mPkgName)) {
            LogUtils.logWtf(TAG, "reportWebViewRenderCrash error app package is null");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());
        // Source and version fields are added only when GameRuntime has that information;
        // otherwise they are absent from the map.
        if (null != GameRuntime.getInstance().getStartSource()) {
            params.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            params.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        if (null != GameRuntime.getInstance().getAppInfo()) {
            params.put("package_version", String.valueOf(GameRuntime.getInstance().getAppInfo().getVersionCode()));
        }
        params.put("abnormal_type", String.valueOf(6));
        // The same URL is sent under both abnormal_log and web_url.
        params.put("abnormal_log", url);
        params.put("broken_type", String.valueOf(mSourceType.getValue()));
        params.put("web_url", url);
        params.put("crash_type", crashType);
        GameReportHelper.reportSingle(GameRuntime.getInstance().getActivity(), "00343|068", params, false);
    }

    /**
     * 判断是否需要继续执行逻辑
     *
     * @return true 需要继续执行结束
     */
    private boolean canContinueExecute() {
        // Uses wall-clock time, so changing the device clock changes the measured interval.
        long currentOccurTime = System.currentTimeMillis();
        // The first crash ever only records its time and is allowed, with the count left at 0.
        if (lastRenderProcessGoneOccurTime == 0) {
            lastRenderProcessGoneOccurTime = currentOccurTime;
            return true;
        }

        // A gap of exactly 10000 ms still counts as within the interval and increments the count.
        if (currentOccurTime - lastRenderProcessGoneOccurTime > MAX_RENDER_PROCESS_GONE_TIME_INTERVAL) {
            //超过间隔重置计数
            renderProcessGoneTime = 0;
        } else {
            //间隔内累加
            renderProcessGoneTime += 1;
        }
        // The interval is measured from the previous crash, not from the first crash in a burst.
        lastRenderProcessGoneOccurTime = currentOccurTime;

        // Example: crashes at 0 s, 2 s, 4 s and 6 s give counts 0, 1, 2 and 3, so the first three
        // are allowed and the fourth returns false. A crash 11 s later resets the count to 0 and
        // is allowed again.
        return renderProcessGoneTime < MAX_RENDER_PROCESS_GONE_TIME;
    }

    public void setShowFaqBtn(boolean showFaqBtn) {
        // Only error pages built after this call use the new value.
        this.isShowFaqBtn = showFaqBtn;
    }

    public void setPkgName(String pkgName) {
        this.mPkgName = pkgName;
    }

    public void setRpkName(String rpkName) {
        this.mRpkName = rpkName;
    }

    public void setRpkVersion(String rpkVersion) {
        this.mRpkVersion = rpkVersion;
    }

    public void setEngineType(HybridConstants.AppType appType) {
        this.mEngineType = appType;
    }

    /**
     * Lets the owner rewrite the base cookie map before it is used and observe each intercepted
     * request. Exceptions thrown from shouldInterceptRequest are ignored by the caller.
     */
    public interface ResetCookieCallback {
        HashMap<String, String> resetBaseCookies(HashMap<String, String> cookies);
        void shouldInterceptRequest(WebView view, WebResourceRequest request);
    }
}
