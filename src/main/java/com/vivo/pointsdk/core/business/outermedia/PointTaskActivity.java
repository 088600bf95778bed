/*
 * Shows a web task page in an activity. The page view is either taken from a prepared NsrSession
 * for the URL or built fresh, and in both cases an OuterMediaBridge wrapped by WebViewWrapper and
 * JsBridgeImpl is exposed to the page as "pointjsbridge". The activity registers as an account
 * listener in onCreate and removes itself in onDestroy. Each login change writes account cookies
 * for the page URL, reloads it and, through historyPending and doUpdateVisitedHistory, clears the
 * back history once. onDestroy notifies task-page listeners, tears the view down, releases the
 * bridge wrapper and calls NsrFacade.prepareOnPageFinish with the URL.
 */
package com.vivo.pointsdk.core.business.outermedia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;

import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.torviria.widget.toolbar.VToolbar;
import com.vivo.ic.multiwebview.CommonWebView;
import com.vivo.ic.multiwebview.HtmlWebViewClient;
import com.vivo.ic.webkit.RenderProcessGoneDetail;
import com.vivo.ic.webkit.WebSettings;
import com.vivo.ic.webkit.WebView;
import com.vivo.pointsdk.R;
import com.vivo.pointsdk.utils.AppUtils;
import com.vivo.pointsdk.utils.CollectionUtils;
import com.vivo.pointsdk.utils.DeviceIds;
import com.vivo.pointsdk.utils.DeviceUtils;
import com.vivo.pointsdk.utils.Logger;
import com.vivo.pointsdk.utils.UrlEncoder;
import com.vivo.pointsdk.core.PointManager;
import com.vivo.pointsdk.core.business.common.JsBridgeImpl;
import com.vivo.pointsdk.core.business.common.WebViewWrapper;
import com.vivo.pointsdk.listener.AccountListener;
import com.vivo.pointsdk.listener.MessageListener;
import com.vivo.security.Wave;
import com.vivo.i.nsr.NsrFacade;
import com.vivo.i.nsr.NsrSession;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PointTaskActivity extends Activity implements AccountListener {
    private static final String KEY_COOKIE_OPENID = "vvc_openid";
    private static final String KEY_COOKIE_R = "vvc_r";
    private static final String KEY_COOKIE_P = "vvc_p";
    private static final String KEY_BUNDLE_OPEN_URL = "openUrl";
    private static final String KEY_BUNDLE_TITLE = "title";
    private static final String TAG = "PointTaskActivity";
    private VToolbar toolbar;
    private CommonWebView webView;
    private JsBridgeImpl jsBridge;
    private String openUrl;
    private String title;
    /**
     * Set by onLoginChanged just before a reload and consumed by the next doUpdateVisitedHistory,
     * so history is cleared once per login change.
     */
    private boolean historyPending;

    /**
     * Does nothing for a null or finishing activity; the URL and title travel as intent extras
     * that getIntentData reads back.
     */
    public static void start(Activity activity, String openUrl, String title) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, PointTaskActivity.class);
        intent.putExtra(KEY_BUNDLE_OPEN_URL, openUrl);
        intent.putExtra(KEY_BUNDLE_TITLE, title);
        activity.startActivity(intent);
    }

    /**
     * With a null intent, openUrl and title keep their previous values, which are null on first
     * creation.
     */
    private void getIntentData(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            openUrl = intent.getStringExtra(KEY_BUNDLE_OPEN_URL);
            title = intent.getStringExtra(KEY_BUNDLE_TITLE);
        } catch (Exception e) {
            Logger.error(TAG, "getIntentData error", e);
        }
    }

    /**
     * Does nothing without a view or URL. The three account cookies are written only when both
     * openId and token are non-empty, each URL-encoded and scoped to openUrl with path=/;
     * otherwise the map stays empty and only the sync runs.
     */
    private void setCookies(String openId, String token, String userName) {
        if (webView == null) {
            return;
        }
        if (TextUtils.isEmpty(openUrl)) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        Map<String, String> cookies = new HashMap<>();
        if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(token)) {
            cookies.put(KEY_COOKIE_OPENID, UrlEncoder.encode(openId));
            cookies.put(KEY_COOKIE_R, UrlEncoder.encode(token));
            cookies.put(KEY_COOKIE_P, UrlEncoder.encode(userName));
        }

        for (Map.Entry<String, String> entry : cookies.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            cookieManager.setCookie(openUrl, key + "=" + value + ";path=/;");
        }

        CookieSyncManager.getInstance().sync();
    }

    private void initToolbar() {
        toolbar = (VToolbar) findViewById(R.id.toolbar);
        if (!TextUtils.isEmpty(title)) {
            toolbar.setTitle(title);
        }
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setNavigationIcon(3909);
        // The navigation button goes through onBackPressed, so it steps back in page history
        // before closing the activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                onBackPressed();
            }
        });
        DeviceUtils.setupWindow(this);
    }

    /**
     * On a cache hit the session's view is used, the bridge is added through the session and the
     * page is started with activate; on a miss a new CommonWebView is created, gets the bridge
     * directly, is passed to NsrFacade.releaseView and loads openUrl itself.
     */
    private void initWebView() {
        NsrSession nsrSession = NsrFacade.obtainPrepared(this, openUrl);
        if (nsrSession != null && nsrSession.getView() != null) {
            Logger.debug(TAG, "hit webView cache");
            webView = nsrSession.getView();
            OuterMediaBridge jsBridge = new OuterMediaBridge(webView);
            WebViewWrapper wrapper = new WebViewWrapper(jsBridge);
            this.jsBridge = new JsBridgeImpl(wrapper);
            nsrSession.addJavascriptInterface(this.jsBridge, "pointjsbridge");
        } else {
            Logger.debug(TAG, "miss webView cache");
            webView = new CommonWebView(this);
            OuterMediaBridge jsBridge = new OuterMediaBridge(webView);
            WebViewWrapper wrapper = new WebViewWrapper(jsBridge);
            this.jsBridge = new JsBridgeImpl(wrapper);
            webView.addJavascriptInterface(this.jsBridge, "pointjsbridge");
            NsrFacade.releaseView(webView);
        }
        // The view is attached and given its settings, client and force-dark setting before any
        // load starts, so the first page already uses them.
        LinearLayout containerView = findViewById(R.id.lly_webView_contain);
        containerView.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        configureSettings(webView);
        initWebViewClient(webView);
        enableForceDark(webView);
        // The session check is repeated here to pick the loading path that matches the view chosen
        // above.
        if (nsrSession != null && nsrSession.getView() != null) {
            nsrSession.activate(openUrl, "", "");
        } else {
            webView.loadUrl(openUrl);
        }
    }

    private void initWebViewClient(CommonWebView edsWebView) {
        if (edsWebView == null) {
            return;
        }
        edsWebView.setWebViewClient(new HtmlWebViewClient(this, edsWebView.getBridge(), edsWebView) {
            @Override
            public void doUpdateVisitedHistory(WebView webView, String s, boolean b) {
                // The super call runs first; history is cleared only on the first update after a
                // login reload, then the flag is reset so later navigation keeps its history.
                super.doUpdateVisitedHistory(webView, s, b);
                if (historyPending && webView != null) {
                    historyPending = false;
                    webView.clearHistory();
                }
            }

            @Override
            public String getUfsid() {
                return DeviceIds.getUfsid();
            }

            @Override
            public String getImei() {
                return DeviceIds.getImei();
            }

            @Override
            public String getOaid() {
                return DeviceIds.getOaid();
            }

            @Override
            public String getVaid() {
                return DeviceIds.getVaid();
            }

            @Override
            public String getAaid() {
                return DeviceIds.getAaid();
            }
            @Override
            public String getUserName() {
                return PointManager.getInstance().getUserName();
            }

            @Override
            public String getOpenId() {
                return PointManager.getInstance().getOpenId();
            }

            @Override
            public String getToken() {
                return PointManager.getInstance().getAccessToken();
            }

            @Override
            public boolean isLogin() {
                return PointManager.getInstance().getUserSession().hasLogin();
            }

            @Override
            public Map<String, String> getExtraCookies() {
                return AppUtils.buildExtraCookies(PointManager.getInstance().getContext(),
                        PointManager.getInstance().getAdsInfo());
            }

            // Any Throwable from Wave is logged and null is returned.
            @Override
            public String getValueForCookies(HashMap<String, String> dataMap) {
                String result = null;
                try {
                    result = Wave.getValueForCookies(PointManager.getInstance().getContext(), dataMap);
                } catch (Throwable e) {
                    Logger.warn(TAG, "getValueForCookies fail");
                }
                return result;
            }

            // After a render-process crash the activity's view is removed from its parent, the
            // reported view is destroyed and the activity finishes if it is not already finishing;
            // returning true reports the crash as handled.
            @Override
            public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
                if (webView != null && PointTaskActivity.this.webView != null) {
                    try {
                        ViewParent parent = PointTaskActivity.this.webView.getParent();
                        if (parent instanceof ViewGroup) {
                            ((ViewGroup) parent).removeView(PointTaskActivity.this.webView);
                        }
                        webView.destroy();
                    } catch (Exception e) {
                        Logger.warn(TAG, "Fail to destroy view");
                    }
                }
                if (PointTaskActivity.this != null && !PointTaskActivity.this.isFinishing()) {
                    PointTaskActivity.this.finish();
                }
                return true;

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back goes through page history unless the page is about:blank, in which case the
        // activity closes as usual.
        if (webView != null && webView.canGoBack() && !"about:blank".equals(webView.getUrl())) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Enables JavaScript, DOM storage and database storage, turns off built-in zoom and password
     * saving, and lays pages out with a wide viewport in overview mode.
     */
    @SuppressWarnings("deprecation")
    public void configureSettings(WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(-1);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
    }

    /**
     * Force dark is switched off only when the wrapped view is a platform android.webkit.WebView
     * and the AndroidX WebView library reports FORCE_DARK support; other views are left alone.
     */
    protected void enableForceDark(CommonWebView edsWebView) {
        if (edsWebView == null) {
            return;
        }
        View webView = edsWebView.getWebView();
        android.webkit.WebView view = null;
        if (webView instanceof android.webkit.WebView) {
            view = (android.webkit.WebView)webView;
        }
        if (view == null) {
            return;
        }
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(view.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pointsdk_acativity_point_task);
        getIntentData(getIntent());
        initToolbar();
        // A failure while building or loading the view is logged and the activity stays open with
        // only the toolbar; the login callback is still registered afterwards.
        try {
            initWebView();
        } catch (Throwable e) {
            Logger.error(TAG, "setTurboNsr exception!!!", e);
        }
        PointManager.getInstance().addAccountLoginCallback(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners hear about the close before the view and bridge are torn down.
        postPageCloseEvent();
        PointManager.getInstance().removeAccountLoginCallback(this);
        try {
            if (webView != null) {
                // Loading empty content and clearing history before removing and destroying the
                // view stops the current page; webView is then nulled so onLoginChanged and
                // onBackPressed skip it.
                webView.loadDataWithBaseURL(null, "", null, "utf-8", null);
                webView.clearHistory();
                ViewGroup parent = ((ViewGroup) webView.getParent());
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.destroy();
                webView = null;
            }
            // The wrapper created in initWebView is reached and released through the JsBridgeImpl
            // that holds it.
            if (jsBridge != null) {
                WebViewWrapper wrapper = jsBridge.getTarget();
                if (wrapper != null) {
                    wrapper.release();
                }
                jsBridge = null;
            }
            // Runs even when no view was created; any Throwable in this teardown is logged instead
            // of propagating.
            NsrFacade.prepareOnPageFinish(openUrl);
        } catch (Throwable e) {
            Logger.error(TAG, "release nsr fail", e);
        }
    }

    private void postPageCloseEvent() {
        Set<MessageListener> callbacks = PointManager.getInstance().getTaskPageCallbacks();
        if (CollectionUtils.isEmpty(callbacks)) {
            return;
        }
        // Each listener gets its own message {"type":"5","value":{}}; a JSON error for one
        // listener is logged and the loop goes on to the next.
        for (MessageListener listener : callbacks) {
            try {
                JSONObject message = new JSONObject();
                message.put("type", "5");
                JSONObject value = new JSONObject();
                message.put("value", value);
                listener.onMessage(message.toString());
            } catch (JSONException e) {
                Logger.error(TAG, "postPageCloseEvent error.", e);
            }
        }
    }

    /**
     * Reads the current account from PointManager and writes cookies, logging rather than throwing
     * on failure, then reloads openUrl with historyPending set.
     */
    @Override
    public void onLoginChanged() {
        String openId = PointManager.getInstance().getOpenId();
        String token = PointManager.getInstance().getAccessToken();
        String userName = PointManager.getInstance().getUserName();
        try {
            setCookies(openId, token, userName);
        } catch (Exception e) {
            Logger.error(TAG, "setCookies fail", e);
        }
        if (webView != null && !TextUtils.isEmpty(openUrl)) {
            historyPending = true;
            webView.loadUrl(openUrl);
        }
    }
}
