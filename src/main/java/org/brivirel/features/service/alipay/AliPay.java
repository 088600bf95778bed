/*
 * Exposes the "service.alipay" feature: invokeInner dispatches to payment, SDK version, pay type
 * or authorization. getType is the only action answered by the return value. pay, getVersion and
 * authV2 reply through the request callback and return null, and unrecognized actions also return
 * null with no reply. pay runs the payment SDK on the calling thread after a whitelist gate and
 * records start and result statistics. authenticate checks that the wallet package is installed,
 * extends the auth string with the caller's package and signature digest, and runs the SDK call on
 * a background executor.
 */
package org.brivirel.features.service.alipay;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.vivo.hybrid.common.util.PayRemoteControlUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.brivirel.bridge.FeatureExtension;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.cache.CacheManager2;
import org.brivirel.common.executors.BackgroundExecutor;
import org.brivirel.common.utils.PackageUtils;
import org.brivirel.common.utils.PayUtils;
import org.brivirel.model.AppInfo;
import org.brivirel.statistics.StatisticsManager;
import org.json.JSONException;
import org.json.JSONObject;

public class AliPay extends FeatureExtension {
    private static final String PAY = "pay";
    private static final String GET_VERSION = "getVersion";
    private static final String GET_PAY_TYPE = "getType";
    private static final String AUTHV2 = "authV2";

    @Override
    protected Response2 invokeInner(Request2 request) throws JSONException {
        Activity activity = request.getNativeInterface().getActivity();
        String action = request.getAction();
        if (PAY.equals(action)) {
            pay(request);
        } else if (GET_VERSION.equals(action)) {
            reportSdkVersion(request, activity);
        } else if (GET_PAY_TYPE.equals(action)) {
            return new Response2(getPayType(request));
        } else if (AUTHV2.equals(action)) {
            authenticate(request);
        }
        return null;
    }

    @Override
    public String getName() {
        return "service.alipay";
    }

    /**
     * Returns "app" only when the package "com.eg.android.AlipayGphone" is installed with a
     * versionCode above 73: 74 gives "app" and 73 gives "". A missing package is logged and also
     * gives "".
     */
    private String getPayType(Request2 request) {
        String userPayType = "";
        Activity activity = request.getNativeInterface().getActivity();
        try {
            PackageInfo info = activity.getPackageManager()
                    .getPackageInfo("com.eg.android.AlipayGphone", 0);

            if (info != null && info.versionCode > 73) {
                userPayType = "app";
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("HybridAliPay", "get pay type fail", e);
        }
        return userPayType;
    }

    /**
     * Creates a PayTask only to read the SDK version, then replies with {"version": ...}. A JSON
     * failure is logged and leaves the request without a reply.
     */
    private void reportSdkVersion(Request2 request, Activity activity) {
        String version;// 支付宝SDK版本
        PayTask payTask = new PayTask(request.getNativeInterface().getActivity());
        version = payTask.getVersion();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("version", version);
            request.getCallback().callback(new Response2(jsonObject));
        } catch (JSONException e) {
            Log.e("HybridAliPay", "get sdk version fail", e);
        }
    }

    /**
     * Records a pay start with an empty pay_type, then reads "orderInfo" from the raw params; a
     * missing key throws JSONException to the caller. On non-tablets the flow stops with a status
     * reply unless the whitelist check passes. Otherwise it calls payV2 on the current thread and
     * replies with every key the SDK returned.
     */
    private void pay(Request2 request) throws JSONException {
        Map<String, String> params = new HashMap<String, String>();
        String payType = "";
        params.put("pay_type", payType);
        StatisticsManager.getDefault().recordPayStart(request, params);

        String param = request.getRawParams();
        JSONObject json = new JSONObject(param);
        String orderInfo = json.getString("orderInfo");
        Activity activity = request.getNativeInterface().getActivity();

        JSONObject result = new JSONObject();
        Map<String, String> reportParams = new HashMap<String, String>(); // 上报埋点用Map
        int amountLevel;
        int amountLowLevel;
        reportParams.put("pay_type", payType);
        // Tablets keep the plain payment ability without the whitelist check.
        if(!SystemPropertiesUtils.isTablet()){
            // The whitelist check needs both the app info and the activity. Without either, the
            // flow answers resultStatus 200 instead of paying.
            AppInfo appInfo = request.getApplicationContext().getAppInfo();
            if (appInfo != null && activity != null) {
                boolean isAppWhiteList =
                        PayRemoteControlUtils.isInNormalPaymentWhiteList(activity, appInfo.getPackage());
                // A package outside the whitelist is refused with resultStatus 1001, and the same
                // code and message are recorded as the pay result before the callback.
                if (!isAppWhiteList) {
                    Log.i("HybridAliPay", "This capability will no longer be maintained, please use the platform's payment capability.");
                    reportParams.put(
                            "result_code",
                            Integer.toString(1001));
                    reportParams.put(
                            "err_msg",
                            "This capability will no longer be maintained, please use the platform's payment capability.");
                    StatisticsManager.getDefault().recordPayResult(request, reportParams);
                    putResultStatus(result, 1001, "This capability will no longer be maintained, please use the platform's payment capability.");
                    Log.d("HybridAliPay", "pay: " + result);
                    request.getCallback().callback(new Response2(result));
                    return;
                }
            } else {
                Log.i("HybridAliPay", "appInfo or activity is unavailable");
                reportParams.put("result_code", Integer.toString(200));
                reportParams.put("err_msg", "appInfo or activity is unavailable");
                StatisticsManager.getDefault().recordPayResult(request, reportParams);
                putResultStatus(result, 200, "appInfo or activity is unavailable");
                request.getCallback().callback(new Response2(result));
                return;
            }
        }

        // Both amount levels come from the order before paying, with 0 and 1 as the third
        // argument. They are used only in the result statistics below.
        amountLevel = PayUtils.getAmountLevel(orderInfo, activity, 0);
        amountLowLevel = PayUtils.getAmountLevel(orderInfo, activity, 1);

        PayTask payTask = new PayTask(activity);
        // payV2 returns its result map synchronously, so the reply below is built on this same
        // thread.
        Map<String, String> payInfo = payTask.payV2(orderInfo, true);
        Set<String> keys = payInfo.keySet();
        for (String key : keys) {
            String value = payInfo.get(key);
            // Only the resultStatus entry triggers the result statistics, with err_msg "onResp".
            // Every entry, that one included, is copied into the reply.
            if ("resultStatus".equals(key)) {
                Log.v("HybridAliPay", "alipay status code = " + value);
                reportParams.put("result_code", value);
                reportParams.put("err_msg", "onResp");
                reportParams.put("amount_level", Integer.toString(amountLevel));
                reportParams.put("amount_low_level", Integer.toString(amountLowLevel));

                StatisticsManager.getDefault().recordPayResult(request, reportParams);
                Log.i("HybridAliPay", "onResp reportParam=" + reportParams);
            }

            try {
                result.put(key, value);
            } catch (JSONException e) {
                Log.e("HybridAliPay", "get pay fail", e);
            }
        }
        request.getCallback().callback(new Response2(result));
    }

    /**
     * Fills the two status fields used by the refusal replies in pay; a JSON failure is only
     * logged.
     */
    public void putResultStatus(JSONObject jsonObject, int resultStatus, String resultMsg) {
        try {
            jsonObject.put("resultStatus", resultStatus);
            jsonObject.put("resultMsg", resultMsg);
        } catch (JSONException e) {
            Log.e("HybridAliPay", "get pay json fail", e);
        }
    }

    /**
     * Records an auth start, then answers 203 when the wallet package is missing and 202 when the
     * built auth string is empty. Each early exit also records the matching result. The authV2
     * call, its reply and its result statistics run on BackgroundExecutor.
     */
    private void authenticate(final Request2 request) throws JSONException {
        final Activity activity = request.getNativeInterface().getActivity();
        final String pkg = request.getApplicationContext().getPackage();

        reportAuthStart(pkg);

        PackageInfo alipayInfo =
                PackageUtils.getPackageInfo(activity, "com.eg.android.AlipayGphone", 0);
        if (alipayInfo == null) {
            request.getCallback().callback(new Response2(203, "alipay not installed"));
            reportAuthResult(pkg, String.valueOf(203), "alipay not installed");
            return;
        }
        // getString throws when "authInfo" is absent, so that case escapes as JSONException rather
        // than the 202 reply.
        String authInfo = request.getJSONParams().getString("authInfo");
        authInfo = buildAuthInfo(activity, pkg, authInfo);
        if (TextUtils.isEmpty(authInfo)) {
            request.getCallback().callback(new Response2(202, "invalid param"));
            reportAuthResult(pkg, String.valueOf(202), "invalid param");
            return;
        }
        final String finalAuthInfo = authInfo;
        Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                AuthTask authTask = new AuthTask(activity);
                Map<String, String> result = authTask.authV2(finalAuthInfo, true);
                // A null map is answered with 200 "auth fail". Otherwise the map is returned as
                // JSON, and its "result" string is scanned for result_code.
                if (result == null) {
                    request.getCallback().callback(new Response2(200, "auth fail"));
                    reportAuthResult(pkg, String.valueOf(200), "auth fail");
                    return;
                }
                JSONObject resultJson = null;
                try {
                    resultJson = new JSONObject(result);
                    request.getCallback().callback(new Response2(resultJson));
                    String resultCode = parseResultCode(result.get("result"));
                    reportAuthResult(pkg, result.get("resultStatus"), resultCode);
                } catch (Exception e) {
                    Log.e("HybridAliPay", "ali auth fail", e);
                    request.getCallback().callback(new Response2(200, "invalid result"));
                    reportAuthResult(pkg, String.valueOf(200), e.getLocalizedMessage());
                }
            }
        };
        BackgroundExecutor.getInstance().execute(authRunnable);
    }

    public String buildAuthInfo(Activity activity, String pkg, String authInfo) {
        // Returns the input unchanged when the activity, package or auth string is missing.
        // Otherwise, for example, "a=1" with package "com.demo" becomes
        // "a=1&halfScreenAuth=true&simpleAppPackageName=com.demo&simpleAppSignInfo=" followed by
        // the hex digest of the cached package signature.
        if (activity == null || TextUtils.isEmpty(pkg) || TextUtils.isEmpty(authInfo)) {
            return authInfo;
        }
        StringBuilder builder =
                new StringBuilder(authInfo).append("&halfScreenAuth=true");
        CacheManager2 cacheManager = CacheManager2.getInstance(activity);
        String signature = cacheManager.getPackageSignature(pkg);
        String signInfo = SignUtils.digestBase64(signature);
        builder.append("&simpleAppPackageName=").append(pkg);
        builder.append("&simpleAppSignInfo=").append(signInfo);
        return builder.toString();
    }

    public void reportAuthStart(String pkg) {
        StatisticsManager.getDefault().recordAliPayAuth(pkg, (Map) null, true);
    }

    /**
     * Records the two given strings under alipay_result_code and alipay_result_status, in argument
     * order, with false as the last flag where reportAuthStart passes true.
     */
    public void reportAuthResult(
            String pkg, String resultCode, String resultStatus) {
        Map<String, String> reportParams = new HashMap<String, String>(); // 上报埋点用Map
        reportParams.put("alipay_result_code", resultCode);
        reportParams.put("alipay_result_status", resultStatus);
        StatisticsManager.getDefault().recordAliPayAuth(pkg, reportParams, false);
    }

    /**
     * Scans the &-separated pairs for the first one starting with "result_code" and returns the
     * text between its first "=" and any next "=". For example, "success=true&result_code=200"
     * gives "200". Empty input, no matching pair or a pair without "=" gives "".
     */
    private String parseResultCode(String resultStr) {
        if (TextUtils.isEmpty(resultStr)) {
            return "";
        }
        String[] pairs = resultStr.split("&");
        for (String pair : pairs) {
            if (pair.startsWith("result_code")) {
                String[] parts = pair.split("=");
                if (parts.length > 1) {
                    return parts[1];
                }
            }
        }
        return "";
    }
}
