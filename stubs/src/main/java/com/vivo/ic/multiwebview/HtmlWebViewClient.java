// Stand-in for com.vivo.ic.multiwebview.HtmlWebViewClient of the vendor web view SDK: hands page
// events on to the view's WebCallBack, sets the base cookies (device and account values the
// owner gives through the get* methods, signed by getValueForCookies) on the page's URL, and
// scales the page text by the app's font ratio.
package com.vivo.ic.multiwebview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.ic.webkit.CookieManager;
import com.vivo.ic.webkit.WebView;
import com.vivo.ic.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class HtmlWebViewClient extends WebViewClient {

    protected Context mContext;
    protected IBridge mBridge;
    protected CommonWebView mWebView;

    private boolean mFontMultipleEnable;
    private float mFontScaleRatio = 1f;
    private float mMaxFontScaleRatio = 1f;

    public HtmlWebViewClient(Context context, IBridge bridge, CommonWebView webView) {
        this(context, bridge, webView, null);
    }

    public HtmlWebViewClient(Context context, IBridge bridge, CommonWebView webView, CommonJsBridge jsBridge) {
        mContext = context;
        mBridge = bridge;
        mWebView = webView;
        if (webView != null && jsBridge != null) {
            webView.setCommonJsBridge(jsBridge);
        }
    }

    protected WebCallBack mWebCallBack;

    public void setWebCallBack(WebCallBack webCallBack) {
        mWebCallBack = webCallBack;
    }

    private WebCallBack callBack() {
        if (mWebCallBack != null) {
            return mWebCallBack;
        }
        return mWebView == null ? null : mWebView.getWebCallBack();
    }

    // ---- values of the base cookies, given by the owner ----

    public String getElapsedtime() { return null; }
    public String getImei() { return null; }
    public String getOpenId() { return null; }
    public String getToken() { return null; }
    public String getUfsid() { return null; }
    public String getOaid() { return null; }
    public String getAaid() { return null; }
    public String getVaid() { return null; }
    public String getUserName() { return null; }
    public String getCustomLoginToken() { return null; }
    /** The device model the pages are told of in their cookies. */
    public String getModel() { return android.os.Build.MODEL; }
    public boolean isLogin() { return false; }

    /** The signature of the base cookies; null for none. */
    public String getValueForCookies(HashMap<String, String> baseCookies) {
        return null;
    }

    protected HashMap<String, String> getBaseCookies() {
        HashMap<String, String> cookies = new HashMap<>();
        putIfSet(cookies, "elapsedtime", getElapsedtime());
        putIfSet(cookies, "imei", getImei());
        putIfSet(cookies, "openid", getOpenId());
        putIfSet(cookies, "vivotoken", getToken());
        putIfSet(cookies, "ufsid", getUfsid());
        putIfSet(cookies, "oaid", getOaid());
        putIfSet(cookies, "aaid", getAaid());
        putIfSet(cookies, "vaid", getVaid());
        putIfSet(cookies, "username", getUserName());
        putIfSet(cookies, "customLoginToken", getCustomLoginToken());
        cookies.put("isLogin", String.valueOf(isLogin()));
        Map<String, String> extra = getExtraCookies();
        if (extra != null) {
            cookies.putAll(extra);
        }
        return cookies;
    }

    private static void putIfSet(Map<String, String> map, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    /** Cookies the owner adds to the base ones; none here. */
    protected Map<String, String> getExtraCookies() {
        return null;
    }

    /** Whether a link of another scheme may open the app that handles it. */
    protected boolean shouldStartApp(Intent intent) {
        return true;
    }

    public void onConfigurationChanged() {
        applyFontScale();
    }

    public void setBaseCookies(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        HashMap<String, String> cookies = getBaseCookies();
        if (cookies == null || cookies.isEmpty()) {
            return;
        }
        String sign = getValueForCookies(cookies);
        if (!TextUtils.isEmpty(sign)) {
            cookies.put("s", sign);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (Map.Entry<String, String> e : cookies.entrySet()) {
            cookieManager.setCookie(url, e.getKey() + "=" + e.getValue());
        }
        cookieManager.flush();
    }

    // ---- font scale ----

    public void setFontMultiple(boolean enable, float fontScaleRatio, float maxFontScaleRatio) {
        mFontMultipleEnable = enable;
        mMaxFontScaleRatio = maxFontScaleRatio > 0 ? maxFontScaleRatio : 1f;
        mFontScaleRatio = fontScaleRatio > 0 ? Math.min(fontScaleRatio, mMaxFontScaleRatio) : 1f;
        applyFontScale();
    }

    /** Takes fontMultiple (on/off) and fontScaleRatio from the URL's query, where given. */
    public void extractFontMultipleInfoFromUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            String enable = uri.getQueryParameter("fontMultiple");
            if (enable != null) {
                mFontMultipleEnable = Boolean.parseBoolean(enable) || "1".equals(enable);
            }
            String ratio = uri.getQueryParameter("fontScaleRatio");
            if (ratio != null) {
                mFontScaleRatio = Math.min(Float.parseFloat(ratio), mMaxFontScaleRatio);
            }
        } catch (RuntimeException e) {
            // a URL without a readable query keeps the current ratio
        }
        applyFontScale();
    }

    private void applyFontScale() {
        if (mWebView != null) {
            mWebView.getSettings().setTextZoom(mFontMultipleEnable ? (int) (mFontScaleRatio * 100) : 100);
        }
    }

    // ---- page events ----

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        WebCallBack cb = callBack();
        if (cb != null && (cb.shouldHandleUrl(url) || cb.shouldOverrideUrlLoading(view, url))) {
            return true;
        }
        Uri uri = url == null ? null : Uri.parse(url);
        String scheme = uri == null ? null : uri.getScheme();
        if (scheme != null && !scheme.startsWith("http") && !"file".equals(scheme)
                && !"about".equals(scheme) && !"javascript".equals(scheme)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            if (shouldStartApp(intent)) {
                try {
                    if (!(mContext instanceof android.app.Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no app handles the scheme
                }
            }
            return true;
        }
        setBaseCookies(url);
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        setBaseCookies(url);
        WebCallBack cb = callBack();
        if (cb != null) {
            cb.onPageStarted(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        WebCallBack cb = callBack();
        if (cb != null) {
            cb.onPageFinished(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        WebCallBack cb = callBack();
        if (cb != null) {
            cb.onReceiverdError(failingUrl);
        }
    }
}
