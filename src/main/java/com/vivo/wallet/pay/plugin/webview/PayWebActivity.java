/*
 * Hosts a payment web page in a WebView. initData reads the request from the launching intent and
 * builds payUrl with its parameters in the query. setCookies writes identity, SDK and font-scale
 * cookies for that URL's host, and onCreate loads payUrl and sends a report. shouldOverrideUrl
 * intercepts navigation: http(s) pages stay in this WebView through loadUrl, and other schemes go
 * to external activities. payUrl is the shared return point for the back, reload, close-coupon and
 * missing-app paths, while openId and reportAppId are assigned only in setCookies.
 */
package com.vivo.wallet.pay.plugin.webview;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.vivo.wallet.pay.plugin.R;
import com.vivo.wallet.pay.plugin.model.AbstractPayRequest;
import com.vivo.wallet.pay.plugin.model.IOpenPayRequest;
import com.vivo.wallet.pay.plugin.model.PayRequestInfo;
import com.vivo.wallet.pay.plugin.model.PrePayRequest;
import com.vivo.wallet.pay.plugin.model.VCoinRequest;
import com.vivo.wallet.pay.plugin.util.AdaptUtils;
import com.vivo.wallet.pay.plugin.util.ReportUtils;
import com.vivo.wallet.pay.plugin.util.SDKConstants;
import com.vivo.wallet.pay.plugin.util.SdkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Pay webview container
 */

public class PayWebActivity extends AbstractWebActivity {

    private static final String TAG = "PayWebActivity";

    /**
     * initData fills at most one of these request fields: payRequestInfo or openPayRequest for
     * payType 1, depending on the isopenpay extra, and vCoinRequest for payType 2.
     */
    private PayRequestInfo payRequestInfo;
    private VCoinRequest vCoinRequest;
    private IOpenPayRequest openPayRequest;

    /**
     * The full page URL, including the query built in initData; the back icon, reload2,
     * handleCloseCoupon and the missing-app fallback all load it again.
     */
    private String payUrl;

    private ProgressBar progressBar;
    private LinearLayout titleLayout;

    /**
     * payInfoType is read from the intent (default 1) and only passed on to jsBridge and the
     * report. payType, also defaulting to 1, picks the branch: 1 for a pay request, 2 for the
     * fixed recharge page.
     */
    private int payInfoType;
    private int payType;
    /**
     * Both are filled from the active request in setCookies and later used by the report in
     * onCreate; they stay null if no branch there matches.
     */
    private String openId, reportAppId;


    @Override
    protected void bindViews() {
        webView = findViewById(R.id.pay_layer_web);
        SdkUtils.setNightMode(webView, WebSettings.FORCE_DARK_OFF);
        progressBar = findViewById(R.id.pay_progress_bar);
        titleLayout = findViewById(R.id.ll_title);
        ImageView backIV = findViewById(R.id.iv_back);
        // The back icon returns to the start of the pay flow by reloading payUrl and hiding the
        // title bar; it does nothing while payUrl is empty.
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(payUrl)) {
                    loadUrl(payUrl);
                    titleLayout.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Every path of this method returns true, so the WebView never navigates on its own. Web links
     * are reloaded here with a Referer header, and other schemes are handed to external
     * activities.
     */
    @Override
    public boolean shouldOverrideUrl(String url) {
        // A payment-app scheme is passed to whatever activity can view it; if none can, a toast
        // says the app is missing and the current page stays.
        if (url.startsWith("alipays:") || url.startsWith("alipay")) {
            Log.d(TAG, "shouldOverrideUrlLoading start to alipay");
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                Log.e(TAG, "shouldOverrideUrlLoading exception " + e.getMessage());
                Toast.makeText(PayWebActivity.this, getString(R.string.pay_plugin_alipay_uninstall_tips), Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (url.startsWith("weixin://wap/pay?") || url.startsWith("weixin://dl/business")) {
            Log.d(TAG, "shouldOverrideUrlLoading start to wechat");
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                // WeChat is not installed: reload the original pay page
                loadUrl(payUrl);
                Log.e(TAG, "shouldOverrideUrlLoading exception " + e.getMessage());
                Toast.makeText(PayWebActivity.this, getString(R.string.pay_plugin_wechat_uninstall_tips), Toast.LENGTH_LONG).show();
            }
            return true;
        } else if (url.startsWith("http") || url.startsWith("https")) {
            loadUrl(url);
            return true;
        }

        Intent intent = null;
        try {
            // Any other scheme is parsed as an intent: URI. BROWSABLE is added and the explicit
            // component and selector are cleared, so the intent can only resolve through intent
            // filters that accept browsable links. A parse failure leaves intent null.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
        } catch (Exception e) {
            Log.i(TAG, "Bad URI " + url + ": " + e.getMessage());
        }
        if (intent != null) {
            // The intent is launched only when some activity resolves it, and requestCode -1 asks
            // for no result; unresolvable or failing intents are dropped with a log line.
            if (getPackageManager().resolveActivity(intent, 0) != null) {
                try {
                    startActivityIfNeeded(intent, -1);
                } catch (Exception e) {
                    Log.i(TAG, "cannot start activity");
                }
            }
            // Go no further.
            return true;
        }
        return true;
    }

    /**
     * 设置Cookie
     */
    @Override
    protected void setCookies() {
        String url;
        try {
            url = Uri.parse(payUrl).getScheme() + "://" + Uri.parse(payUrl).getHost();
        } catch (Exception e) {
            url = payUrl;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Before Lollipop the sync manager is created here so it exists for the sync call at the
        // end of the method.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
        }

        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager == null) {
            return;
        }
        cookieManager.setAcceptCookie(true);

        // Identity comes from whichever request initData stored: the open-pay request first, then
        // the plain pay request for payType 1, or the recharge request for payType 2. If none
        // matches, token stays empty and openId and reportAppId keep what they held before.
        String token = "";
        if (payType == 1 && openPayRequest != null && openPayRequest instanceof AbstractPayRequest) {
            openId = ((AbstractPayRequest) openPayRequest).getOpenId();
            token = ((AbstractPayRequest) openPayRequest).getUserToken();
            reportAppId = ((AbstractPayRequest) openPayRequest).getReportAppId();
        } else if (payType == 1 && payRequestInfo != null) {
            openId = payRequestInfo.getOpenId();
            token = payRequestInfo.getUserToken();
            reportAppId = payRequestInfo.getReportAppId();
        } else if (payType == 2 && vCoinRequest != null) {
            openId = vCoinRequest.getOpenId();
            token = vCoinRequest.getUserToken();
            reportAppId = vCoinRequest.getReportAppId();
        }
        jsBridge.updateActiveAction(openId, payInfoType);
        // Each identity cookie is built twice, once with Domain set to
        // SDKConstants.ServerApiDomain and once host-only, so it applies to that domain and also
        // to the exact payUrl host. A null openId or token is concatenated as the text "null".
        String cookieOpenId = "vivo_account_cookie_iqoo_openid" + "=" + openId + "; "
                + "Domain=" + SDKConstants.ServerApiDomain + "; path=/;";
        String cookieOpenIdWithNoDomain = "vivo_account_cookie_iqoo_openid" + "=" + openId + "; path=/;";
        String cookieToken = "vivo_account_cookie_iqoo_vivotoken" + "=" + token + "; "
                + "Domain=" + SDKConstants.ServerApiDomain + "; path=/;";
        String cookieTokenWithNoDomain = "vivo_account_cookie_iqoo_vivotoken" + "=" + token + "; path=/;";
        String cookieVersion = "vivo_pay_sdk_cookie_version" + "=" + "2325"
                + "; " + "Domain=" + SDKConstants.ServerApiDomain + "; path=/;";
        String cookiePkgName = "vivo_pay_sdk_with_package_name" + "=" + getPackageName() + "; "
                + "Domain=" + SDKConstants.ServerApiDomain + "; path=/;";

        // The font level is capped at 5, so a level of 7 is sent as 5. The capped value feeds both
        // the app-scale cookie and vvc_font_level, while vvc_big_font takes the helper's own check
        // on the uncapped level.
        int currFontLevel = AdaptUtils.getCurFontLevel(PayWebActivity.this);
        currFontLevel = (currFontLevel > 5) ? 5 : currFontLevel;
        String cookieFontSizeLevel = "vvc_sysFontScaleRatio" + "=" + AdaptUtils.getSysFontScaleStr(PayWebActivity.this) + "; " + "Domain=" + SDKConstants.ServerApiDomain + "; path=/;";
        String cookieFontScaleLevel = "vvc_appFontScaleRatio" + "=" + AdaptUtils.getAppScale(currFontLevel) + "; " + "Domain=" + SDKConstants.ServerApiDomain + "; path=/;";
        String cookieMaxFontLevel = "vvc_maxFontScaleRatio" + "=" + "1.25" + "; " + "Domain=" + SDKConstants.ServerApiDomain + "; path=/;";
        String cookieCurrFontLevel = "vvc_font_level" + "=" + currFontLevel + "; " + "Domain=" + SDKConstants.ServerApiDomain + "; path=/;";
        String cookieIsBigFont = "vvc_big_font" + "=" + AdaptUtils.isCurFontLevelAboveFive(PayWebActivity.this) + "; " + "Domain=" + SDKConstants.ServerApiDomain + "; path=/;";


        // The host is parsed again for the domain check; on failure it stays null, which
        // isServerApiHost treats as no match.
        String host = null;
        try {
            host = Uri.parse(payUrl).getHost();
        } catch (Exception e) {
            Log.e(TAG, "parse host exception " + e.getMessage());
        }
        // The openId and token cookies are written only for the recharge flow, or when the payUrl
        // host is ServerApiDomain or one of its subdomains. The version, package and font cookies
        // are written for every host.
        if (payType == 2 || isServerApiHost(host)) {
            cookieManager.setCookie(url, cookieOpenId);
            cookieManager.setCookie(url, cookieOpenIdWithNoDomain);
            cookieManager.setCookie(url, cookieToken);
            cookieManager.setCookie(url, cookieTokenWithNoDomain);
        }
        cookieManager.setCookie(url, cookieVersion);
        cookieManager.setCookie(url, cookiePkgName);
        cookieManager.setCookie(url, cookieFontSizeLevel);
        cookieManager.setCookie(url, cookieFontScaleLevel);
        cookieManager.setCookie(url, cookieMaxFontLevel);
        cookieManager.setCookie(url, cookieCurrFontLevel);
        cookieManager.setCookie(url, cookieIsBigFont);

        // The cookies are persisted through CookieSyncManager before Lollipop and through flush on
        // newer releases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.d(TAG, "Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP");
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            // Missing extras fall back to payType 1 and payInfoType 1, so an intent without extras
            // takes the pay-request branch.
            payType = getIntent().getIntExtra("key_pay_webactivity_type", 1);
            payInfoType = getIntent().getIntExtra("key_pay_tye_info", 1);
            if (1 == payType) {
                // The isopenpay flag decides how the same key_pay_request_info extra is read: as a
                // Parcelable IOpenPayRequest or as a Serializable PayRequestInfo. The activity
                // finishes if the chosen one is missing.
                boolean isopenpay = getIntent().getBooleanExtra("isopenpay", false);
                if (isopenpay) {
                    openPayRequest = getIntent().getParcelableExtra("key_pay_request_info");
                } else {
                    payRequestInfo = (PayRequestInfo) getIntent().getSerializableExtra("key_pay_request_info");
                }
                if ((!isopenpay && payRequestInfo == null) || (isopenpay && openPayRequest == null)) {
                    Log.e(TAG, "payRequestInfo is null finish");
                    finish();
                    return;
                }
                String extInfo, signData, notifyUrl, commodityType, signType, appId, expiredTime,
                        tradeType, outTradeOrderNo, productDesc, amount, productId, source, enablePaycoupon;
                if (isopenpay) {
                    payUrl = openPayRequest.getUrl();
                } else {
                    payUrl = payRequestInfo.getUrl();
                }
                // Uri.Builder is used only to produce the query string. The built query is then
                // appended to the original payUrl text after a "?".
                Uri payInUrl = Uri.parse(payUrl);
                Uri.Builder builder = payInUrl.buildUpon();
                if (isopenpay) {
                    String version = openPayRequest.getVersion();
                    String encAppId =  openPayRequest.getAppId();
                    String signTypeStr = openPayRequest.getSignType();
                    String timestamp = openPayRequest.getTimestamp();
                    String method = openPayRequest.getMethod();
                    String bizContent = "";
                    String bizSign = "";
                    // bizContent and sign are URL-encoded first because appendQueryParameter
                    // encodes again and getQuery() decodes once. The final payUrl therefore keeps
                    // one layer of encoding for these two values, while other values end up
                    // decoded.
                    try {
                        bizContent = openPayRequest.getBizContent() == null ? "" : URLEncoder.encode(openPayRequest.getBizContent(), "UTF-8");
                        bizSign = openPayRequest.getSign() == null ? "" : URLEncoder.encode(openPayRequest.getSign(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Log.d(TAG, "exception " + e.getMessage());
                        e.printStackTrace();
                    }
                    builder.appendQueryParameter("version", version);
                    builder.appendQueryParameter("appId", encAppId);
                    builder.appendQueryParameter("signType", signTypeStr);
                    builder.appendQueryParameter("timestamp", timestamp);
                    builder.appendQueryParameter("method", method);
                    builder.appendQueryParameter("bizContent", bizContent);
                    builder.appendQueryParameter("sign", bizSign);

                    // Only PrePayRequest instances add useFrontInterface=true.
                    if (openPayRequest instanceof PrePayRequest) {
                        builder.appendQueryParameter("useFrontInterface", "true");
                    }
                } else {
                    // Nulls become empty strings, so every parameter is appended even when unset.
                    signData = payRequestInfo.getSignData() == null ? "" : payRequestInfo.getSignData();
                    notifyUrl = payRequestInfo.getNotifyUrl() == null ? "" : payRequestInfo.getNotifyUrl();
                    signType = payRequestInfo.getSignType() == null ? "" : payRequestInfo.getSignType();
                    appId = payRequestInfo.getAppId() == null ? "" : payRequestInfo.getAppId();
                    extInfo = payRequestInfo.getExtInfo() == null ? "" : payRequestInfo.getExtInfo();
                    // expiredTime and tradeType are not separate fields; they are cut out of the
                    // raw extInfo text.
                    expiredTime = extractExtInfoValue(payRequestInfo, "expiredTime");
                    tradeType = extractExtInfoValue(payRequestInfo, "tradeType");

                    commodityType = payRequestInfo.getCommodityType();
                    outTradeOrderNo =
                            payRequestInfo.getOutTradeOrderNo() == null ? "" : payRequestInfo.getOutTradeOrderNo();
                    productDesc = payRequestInfo.getProductDesc() == null ? "" : payRequestInfo.getProductDesc();
                    amount = payRequestInfo.getAmount() == null ? "" : payRequestInfo.getAmount();
                    productId = payRequestInfo.getProductId() == null ? "" : payRequestInfo.getProductId();
                    source = payRequestInfo.getSource() == null ? "" : payRequestInfo.getSource();
                    enablePaycoupon = payRequestInfo.getEnablePayCoupon() == null ? "" : payRequestInfo.getEnablePayCoupon();

                    // extInfo and signData are read again and URL-encoded for the same
                    // double-encoding reason as bizContent. If UTF-8 encoding threw, the unencoded
                    // values assigned above would remain.
                    try {
                        extInfo = payRequestInfo.getExtInfo() == null ? "" : URLEncoder.encode(payRequestInfo.getExtInfo(), "UTF-8");
                        signData = payRequestInfo.getSignData() == null ? "" : URLEncoder.encode(payRequestInfo.getSignData(), "UTF-8");
                        notifyUrl = payRequestInfo.getNotifyUrl() == null ? "" : payRequestInfo.getNotifyUrl();
                    } catch (UnsupportedEncodingException e) {
                        Log.d(TAG, "exception " + e.getMessage());
                        e.printStackTrace();
                    }
                    builder.appendQueryParameter("extInfo", extInfo);
                    builder.appendQueryParameter("sign", signData);
                    builder.appendQueryParameter("notifyUrl", notifyUrl);
                    // commodityType is sent as given, or as "0" when empty.
                    builder.appendQueryParameter("commodityType", TextUtils.isEmpty(commodityType) ? "0" : commodityType);
                    builder.appendQueryParameter("signType", signType);
                    builder.appendQueryParameter("appId", appId);
                    builder.appendQueryParameter("tradeType", tradeType);
                    builder.appendQueryParameter("merchantOrderNo", outTradeOrderNo);
                    builder.appendQueryParameter("commodityDesc", productDesc);
                    builder.appendQueryParameter("tradeAmount", amount);
                    builder.appendQueryParameter("productIds", productId);
                    builder.appendQueryParameter("source", source == null ? "" : source);
                    builder.appendQueryParameter("enablePaycoupon", enablePaycoupon);
                    builder.appendQueryParameter("expiredTime", expiredTime);
                }
                String query = builder.build().getQuery();
                payUrl += "?" + query;
            } else if (2 == payType) {
                // In the recharge flow the request is a Parcelable under the same extra key. The
                // page URL is fixed, and only appId plus, when present, the request's URL as
                // pageReturnUrl are added.
                vCoinRequest = getIntent().getParcelableExtra("key_pay_request_info");
                if (vCoinRequest == null) {
                    Log.e(TAG, "vCoinRequest is null finish");
                    finish();
                    return;
                }
                payUrl = "https://wallet.example/finance-vcoin-recharge/#/recharge";
                String appId = vCoinRequest.getAppId() == null ? "" : vCoinRequest.getAppId();
                Uri payInUrl = Uri.parse(payUrl);
                Uri.Builder builder = payInUrl.buildUpon();
                builder.appendQueryParameter("appId", appId);
                if (!TextUtils.isEmpty(vCoinRequest.getUrl())) {
                    String returnUrl = vCoinRequest.getUrl();
                    builder.appendQueryParameter("pageReturnUrl", returnUrl);
                }
                String query = builder.build().getQuery();
                payUrl += "?" + query;
            }

            // screenShowType 2 forces landscape and 4 leaves the orientation unchanged; any other
            // value, including the default 1, forces portrait.
            int showOnDirection = getIntent().getIntExtra("screenShowType", 1);
            if (showOnDirection == 2) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (showOnDirection != 4){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.pay_plugin_web_layout);
        // The status and navigation bars use the common white color, and the status-bar call's
        // last argument is true outside night mode.
        SdkUtils.setStatusBarColor(this, getResources().getColor(R.color.pay_plugin_wallet_common_white),!SdkUtils.isNightMode(this));
        SdkUtils.setNavigationBarColor(this, getResources().getColor(R.color.pay_plugin_wallet_common_white));
    }

    /**
     * Reloading always returns to payUrl, not to the page the WebView is currently showing.
     */
    @Override
    public void reload2(){
        Log.d(TAG, "reload");
        loadUrl(payUrl);
    }

    /**
     * Each progress update shows the bar again, because onPageFinished2 hides it after a delay.
     */
    @Override
    public void onProgress(int newProgress) {
        Log.d(TAG, "new progress " + newProgress);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(newProgress);
    }

    @Override
    public void onLoadError() {
        // do nothing
    }

    @Override
    public void onPageFinished2(String url) {
        // The hide is posted 500 ms later on the bar's queue, so a progress update arriving within
        // that window makes the bar visible only until the pending hide runs. The default theme is
        // applied on each finished page.
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "hideProgressBar");
                progressBar.setVisibility(View.GONE);
            }
        }, 500);
        applyDefaultTheme();
    }

    /**
     * Without webView or jsBridge, or when the page has not activated the backPressed action, the
     * default back behaviour runs.
     */
    @Override
    protected void handleCloseCoupon() {
        if (null == webView || null == jsBridge) {
            callSuperOnBackPressed();
            return;
        }

        if (!jsBridge.isActionActive("backPressed")) {
            callSuperOnBackPressed();
            return;
        }

        // If the page defines closeCoupon, it is called. A result of "null" (the function returned
        // null or nothing) reloads payUrl and hides the title bar, while any other result leaves
        // the page as it is. Without closeCoupon, payUrl is reloaded directly.
        SdkUtils.isDefinedMethod(webView, "closeCoupon", new SdkUtils.JavascriptCallback() {
            @Override
            public void isDefined(Boolean isDefinedFunction) {
                if (isDefinedFunction) {
                    webView.evaluateJavascript("javascript:" + "closeCoupon" + "()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Log.i(TAG, "handleCloseCoupon value:" + value);
                            if ("null".equals(value)) {
                                if (jsBridge != null) {
                                    loadUrl(payUrl);
                                    titleLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                } else {
                    loadUrl(payUrl);
                    titleLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shows the bar at 10 at once, then posts the load to the WebView's queue with a Referer
     * header from jsBridge.getReferUrl(url). jsBridge is read when the Runnable runs, not at call
     * time, and nothing happens if webView is null.
     */
    private void loadUrl(final String url) {
        Log.i(TAG, "PayWebActivity loadUrl");
        if (webView == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(10);
        webView.post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", jsBridge.getReferUrl(url));
                webView.loadUrl(url, extraHeaders);
            }
        });
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // On a configuration change the bar colors, default theme and force-dark setting are
        // applied again.
        super.onConfigurationChanged(newConfig);
        SdkUtils.setStatusBarColor(this, getResources().getColor(R.color.pay_plugin_wallet_common_white),!SdkUtils.isNightMode(this));
        SdkUtils.setNavigationBarColor(this, getResources().getColor(R.color.pay_plugin_wallet_common_white));
        applyDefaultTheme();
        applyForceDark();
    }


    /**
     * Compares host with ServerApiDomain case-insensitively after removing a leading dot from the
     * domain. With domain d, host "d" or "x.d" matches, but "xd" does not, because a dot must come
     * before the suffix. A null or empty host or domain gives false.
     */
    private boolean isServerApiHost(String host) {
        String domain = String.valueOf(SDKConstants.ServerApiDomain).toLowerCase();
        if (domain.startsWith(".")) {
            domain = domain.substring(1);
        }
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(domain)) {
            return false;
        }
        String lowerHost = host.toLowerCase();
        return lowerHost.equals(domain) || lowerHost.endsWith("." + domain);
    }

    /**
     * Takes the text after the first occurrence of key plus one separator character, up to the
     * next "&". For extInfo "a=1&expiredTime=30&b=2" and key expiredTime, the cut starts at 4 + 11
     * + 1 = 16, giving "30&b=2" and then "30". Empty extInfo or a missing key gives an empty
     * string.
     */
    private String extractExtInfoValue(PayRequestInfo info, String key) {
        if (TextUtils.isEmpty(info.getExtInfo())) {
            return "";
        }
        if (!info.getExtInfo().contains(key)) {
            return "";
        }
        String subExtInfo = info.getExtInfo();
        subExtInfo = subExtInfo.substring(subExtInfo.indexOf(key) + key.length() + 1);
        if (subExtInfo.contains("&")) {
            subExtInfo = subExtInfo.substring(0, subExtInfo.indexOf("&"));
        }
        return subExtInfo;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadUrl reads payUrl, and the report reads openId and reportAppId; in this class these
        // are assigned only by initData and setCookies. The report's frontend_type field is fixed
        // at "1".
        loadUrl(payUrl);
        Map<String, String> fieldsMap = new HashMap<>();
        fieldsMap.put("frontend_type", "1");
        ReportUtils.reportCashierData(PayWebActivity.this, openId, "00188|033", payInfoType, reportAppId, fieldsMap);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The force-dark setting is applied again on every resume.
        applyForceDark();
    }
}
