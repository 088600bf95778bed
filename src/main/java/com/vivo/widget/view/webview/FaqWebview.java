/*
 * Hosts help-and-feedback pages in a web view, hiding the page in dark mode until it has loaded,
 * and lets pages that pass a trust check read the app's log files. Transparency changes go through
 * a main-looper handler: construction posts alpha 0 in dark mode, a page start posts alpha 1 after
 * 2000 ms, and full progress or a load error posts alpha 1 at once. When a trusted page whose URL
 * ends in "#/df" finishes, log files are read on a background executor into mLogInfo, which the
 * JavaScript bridge returns to pages whose recorded URL passes isCookiesTrustedUrl. Cookies sent
 * to pages gain package, version and session details.
 */
package com.vivo.widget.view.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.ic.multiwebview.WebCallBack;
import com.vivo.ic.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.brivirel.common.executor.BackgroundExecutor;
import org.brivirel.component.view.webview.BaseWebViewClient;
import org.brivirel.runtime.NightModeHelper;

/**
 * 用于承载帮助与反馈
 */
public class FaqWebview extends BaseWebview {

    private static final String TAG = "FaqWebView";
    /**
     * Accepts names made of three hyphen-joined digit groups (four digits, then one or two, then
     * one or two) ending in ".log".
     */
    private static final Pattern LOG_FILE_PATTERN = Pattern.compile("^(\\d{4}-\\d{1,2}-\\d{1,2})\\.log$");
    //亮度变换的时间
    private static final int PAGE_DARK_MAX_DELAY = 2000;
    //加载完成得到X%
    private static final int PAGE_FINISH_PERCENT = 100;

    /**
     * Volatile because the background executor writes mLogInfo while other threads read it; null
     * means not yet loaded, and once set it is reused.
     */
    private volatile String mLogInfo;
    private volatile String mUrl;
    private WebMainHandler mWebMainHandler;

    public FaqWebview(Context context) {
        super(context);
        initNightMode();
    }

    public FaqWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNightMode();
    }

    public FaqWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initNightMode();
    }

    /**
     * Forwards a back press to the page through the common bridge when that bridge exists.
     */
    public void webBackPress() {
        if (mCommonJsBridge != null) {
            mCommonJsBridge.webBackPress("backPress", "callback");
        }
    }

    private void initNightMode() {
        updateAlphaUnderNightMode(true, 0);
    }

    /**
     * Hiding (isTransparent true) happens only in dark mode; showing is requested in any mode
     * whenever night mode is supported.
     */
    private void updateAlphaUnderNightMode(boolean isTransparent, int delay) {
        if (NightModeHelper.isSupported()) {
            if (isTransparent && !NightModeHelper.isDarkMode()) {
                // 如果当前是亮色模式，则不处理
                Logger.debug(TAG, "updateAlphaUnderNightMode not work, isTransparent is true ,isDark is false");
                return;
            }

            updateWebAlpha(isTransparent, delay);
        } else {
            Logger.debug(TAG, "updateAlphaUnderNightMode not work, android version not support");
        }
    }

    /**
     * Relies on the loaded page defining the called JavaScript function.
     */
    public void toggleNight() {
        //调用web的切换夜间模式
        this.loadUrl("javascript:VIVO_WEBVIEW_TOGGLE_NIGHT()");
    }

    /**
     * The handler runs on the main looper, so the alpha is always set on the main thread, and even
     * a zero delay applies only after work already queued there.
     */
    private void updateWebAlpha(boolean isTransparent, int delay) {
        if (mWebMainHandler == null) {
            mWebMainHandler = new WebMainHandler(this);
        }
        int what = isTransparent ? WebMainHandler.SET_WEBVIEW_NIGHT : WebMainHandler.SET_WEBVIEW_DAY;
        Message msg = Message.obtain();
        msg.what = what;
        mWebMainHandler.sendMessageDelayed(msg, delay);
    }

    @Override
    protected void initBaseWebViewClientType() {
        mSourceType = BaseWebViewClient.WebSourceType.FAQ;
    }

    @Override
    protected void initWebCallBack() {
        mWebCallBack = new WebCallBack() {
            @Override
            public void onReceivedTitle(String title) {

            }

            @Override
            public void onProgressChanged(int progress) {
                // Reaching 100 shows the page at once instead of waiting for the delayed message
                // from onPageStarted.
                if (progress >= PAGE_FINISH_PERCENT) {
                    updateAlphaUnderNightMode(false, 0);
                }
            }

            @Override
            public void onGoBack() {

            }

            @Override
            public void onBackToLastEmptyPage() {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return false;
            }

            @Override
            public boolean shouldHandleUrl(String packageName) {
                return false;
            }

            @Override
            public boolean onVideoStart(String mediaPlayerId) {
                return false;
            }

            @Override
            public void onPageStarted(String url) {
                Logger.debug(TAG, "onPageFinished");
                // The URL stored here is what LogInfoBridge checks before returning logs.
                mUrl = url;
                // Fallback so the page becomes visible 2000 ms after it starts even if progress
                // never reaches 100.
                updateAlphaUnderNightMode(false, PAGE_DARK_MAX_DELAY);
            }

            @Override
            public void onPageFinished(String url) {
                Logger.debug(TAG, "onPageFinished");
                // Once mLogInfo is set, later page finishes skip reading the files again.
                if (null != mLogInfo) {
                    // log info already loaded
                    return;
                }

                if (isCookiesTrustedUrl(url) && url.endsWith("#/df")) {
                    mUrl = url;
                    // File reading runs off the calling thread; until it finishes, getLogContent
                    // may read the files itself.
                    BackgroundExecutor.getInstance().execute(() -> {
                        loadLogInfo();
                    });
                }
            }

            private void loadLogInfo() {
                mLogInfo = FaqWebview.this.getLogInfo();
            }

            @Override
            public void onReceiverdError(String url) {
                Logger.debug(TAG, "onReceiverdError url:" + FaqWebview.this.getUrl() + ",error:" + url);
                // An error shows the page immediately so it is not left hidden.
                updateAlphaUnderNightMode(false, 0);
            }
        };
        setWebCallBack(mWebCallBack);
    }

    @Override
    protected void initWebViewNativeApi() {
        addJavascriptInterface(new LogInfoBridge());
    }

    @Override
    protected void addJavascriptInterface(Object object) {
        // Any object passed here is registered by the base class and, unless the view is
        // destroyed, also under the name "appLogInfo", through which pages reach
        // LogInfoBridge.getLogInfo.
        super.addJavascriptInterface(object);

        if (isDestroyed()) {
            return;
        }

        // 此处添加js兼容
        addJavascriptInterface(object, "appLogInfo");
    }

    /**
     * Reads cacheDir/mPkgName/log and returns "" when the context is null or the directory is
     * missing or unreadable. Matching files are joined in listFiles order, which File does not
     * define; empty, unreadable and non-matching files are skipped, and a read error is logged and
     * that file skipped.
     */
    private String getLogInfo() {
        if (mContext == null) {
            Logger.error(TAG, "context is null");
            return "";
        }

        String directoryPath = mContext.getCacheDir().getPath() + File.separator +
                mPkgName + File.separatorChar + "log";
        File directory = new File(directoryPath);
        if (!(directory.isDirectory() && directory.canRead())) {
            Logger.error(TAG, "log directory not existed");
            return "";
        }

        StringBuilder sb = new StringBuilder();
        File[] files = directory.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isFile() && file.canRead()) {
                    if (LOG_FILE_PATTERN.matcher(file.getName()).matches()) {
                        long length = file.length();
                        if (length > 0) {
                            byte[] bytes = new byte[(int) length];
                            try (FileInputStream fis = new FileInputStream(file)) {
                                fis.read(bytes);
                                sb.append(new String(bytes));
                            } catch (IOException e) {
                                Logger.error(TAG, "getLogInfo fail error: " + e);
                            }
                        }
                    }
                }
            }
        }

        return sb.toString();
    }

    /**
     * If the background read has not stored a result yet, reads the files on the calling thread
     * and caches them.
     */
    protected String getLogContent() {
        if (mLogInfo == null) {
            mLogInfo = getLogInfo();
        }

        return mLogInfo;
    }

    /**
     * Holds the view weakly so queued alpha messages do not keep it alive; a message arriving
     * after the view is collected is dropped.
     */
    private static class WebMainHandler extends Handler {

        private static final int SET_WEBVIEW_NIGHT = 10001;
        private static final int SET_WEBVIEW_DAY = 10002;

        private WeakReference<BaseWebview> webviewRef;

        public WebMainHandler(BaseWebview webclient) {
            super(Looper.getMainLooper());
            webviewRef = new WeakReference<>(webclient);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseWebview baseWebview = null;
            if (webviewRef != null) {
                baseWebview = webviewRef.get();
            }

            if (null == baseWebview) {
                return;
            }

            switch (msg.what) {
                case SET_WEBVIEW_NIGHT:
                    baseWebview.setAlpha(0);
                    break;
                case SET_WEBVIEW_DAY:
                    baseWebview.setAlpha(1.0f);
                    break;
                default:
                    break;
            }
        }
    }

    public class LogInfoBridge extends WebNativeApi {

        @JavascriptInterface
        public String getLogInfo() {
            // Returns logs only when the URL last recorded by onPageStarted or a trusted "#/df"
            // finish passes isCookiesTrustedUrl; otherwise returns "".
            return FaqWebview.this.isCookiesTrustedUrl(mUrl) ? FaqWebview.this.getLogContent() : "";
        }
    }

    /**
     * A null map yields a new empty map with none of the extra cookies; otherwise the given map is
     * changed and returned. vvc_game joins mRpkName, mPkgName, mOpenSource, the extra info (empty
     * when unset) and mSessionID with " | ".
     */
    @Override
    protected HashMap<String, String> resetBaseCookies(HashMap<String, String> cookies) {
        if (cookies == null) {
            return new HashMap<>(0);
        }
        String vvc_game = String.format("%s | %s", mRpkName, mPkgName);
        String extraInfo = TextUtils.isEmpty(mOpenExtraInfo) ? "" : mOpenExtraInfo;
        cookies.put("vvc_game",
                String.format("%s | %s | %s | %s", vvc_game, mOpenSource, extraInfo, mSessionID));
        cookies.put("vvc_game_version", mRpkVersion);
        cookies.put("vvc_app_version", PackageUtils2.getAppVersionName(getContext()));
        cookies.put("vvc_an", String.valueOf(SystemPropertiesUtils.getOsVersion()));
        return cookies;
    }

    /**
     * Pending alpha messages are removed before base destruction so none run against a destroyed
     * view.
     */
    @Override
    public void destroy() {
        if (mWebMainHandler != null) {
            mWebMainHandler.removeMessages(WebMainHandler.SET_WEBVIEW_DAY);
            mWebMainHandler.removeMessages(WebMainHandler.SET_WEBVIEW_NIGHT);
        }
        mWebMainHandler = null;
        super.destroy();
    }

    // 所有域名均视为在白名单内
    @Override
    protected boolean isDomainInWhitelist(String url) {
        return true;
    }

}
