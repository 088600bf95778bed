/*
 * WebView for FAQ pages that adds a page-to-native bridge and reports FAQ activity. The host sets
 * log info, a UUID and an optional callback. The bridge, also registered as appLogInfo, lets the
 * page read the log info and report its FAQ type. That type is stored, reported as an exposure,
 * passed to GameNoticeManager and signalled to the callback. shouldInterceptRequest later uses it
 * to report a feedback submit, and sends an empty type if the page never reported one.
 */
package com.vivo.hybrid.game.runtime.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.game.jsruntime.faq.GameNoticeManager;
import com.vivo.ic.webkit.WebResourceRequest;
import com.vivo.ic.webkit.WebView;
import com.vivo.logging.LogUtils;

import java.util.HashMap;

public class FaqWebview extends BaseWebview {
    private final static String TAG = "GameWeb-FaqWebView";

    protected String mUUID;
    private String mLogInfo;

    private String mFaqTypeInfo = "";

    private IFaqTypeInfoCallBack mFaqInfoCallBack;

    public interface IFaqTypeInfoCallBack {
        void faqInfoCallBack();
    }

    public FaqWebview(Context context) {
        super(context);
    }

    @Override
    protected void initBaseWebViewClientType() {
        mSourceType = BaseWebViewClient.WebSourceType.FAQ;
    }

    @Override
    protected void initWebViewNativeApi() {
        addJavascriptInterface(new FaqNativeApi());
    }

    @Override
    protected void addJavascriptInterface(Object api) {
        super.addJavascriptInterface(api);
        // Skipped once the view is destroyed; otherwise the same object is also exposed to script
        // under the name appLogInfo.
        if (!isDestroyed()) {
            addJavascriptInterface(api, "appLogInfo");
        }
    }

    public class FaqNativeApi extends WebViewNativeApi {
        public FaqNativeApi() {
            super();
        }

        @JavascriptInterface
        public String getLogInfo() {
            // Null until setLogInfo is called.
            return mLogInfo;
        }

        @JavascriptInterface
        public void faqTypeInfo(String faqTypeInfo) {
            LogUtils.logWarning(TAG, "faqTypeInfo:" + faqTypeInfo);
            // Kept so a later feedback submit can be reported with this type.
            mFaqTypeInfo = faqTypeInfo;
            // 上报 FAQ 页面曝光
            H5Helper.reportFaqPageExposure(mContext, mPkgName, faqTypeInfo);

            GameNoticeManager.getInstance().handleFaqNotice(mActivity, mPkgName, faqTypeInfo, mCallingPkg);

            if (mFaqInfoCallBack != null) {
                mFaqInfoCallBack.faqInfoCallBack();
            }
        }
    }

    @Override
    public void toggleNight() {
        super.toggleNight();
    }

    public void setLogInfo(String logInfo) {
        this.mLogInfo = logInfo;
    }

    public void setUUID(String uuid) {
        mUUID = uuid;
    }

    @Override
    public HashMap<String, String> resetBaseCookies(HashMap<String, String> cookies) {
        if (cookies == null) {
            // A null map yields a new empty map without calling the base class.
            return new HashMap<>(0);
        }
        // Overrides vvc_openid with the UUID from setUUID (null if it was never set) and vvc_an
        // with the OS version before the base class runs.
        cookies.put(CookieHelpers.COOKIE_KEY_OPENID, mUUID);
        cookies.put(CookieHelpers.COOKIE_KEY_ANDROID_NAME,
                String.valueOf(SystemPropertiesUtils.getOsVersion()));
        return super.resetBaseCookies(cookies);
    }

    @Override
    public void shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Exceptions are swallowed, so inspecting a request cannot throw out of this method.
        try {
            // FAQ 提交时上报
            if (request.getUrl() != null &&
                    request.getUrl().toString().contains("faqintf.vendor.cn.example/app/feedback/submit")) {
                LogUtils.logInfo(TAG, "FAQ submit is Intercepted！");
                H5Helper.reportFaqPageClick(mContext, mPkgName, mFaqTypeInfo);
            }
        } catch (Exception e) {

        }
    }

    public void setFaqTypeInfoCallBack(IFaqTypeInfoCallBack callBack) {
        this.mFaqInfoCallBack = callBack;
    }
}
