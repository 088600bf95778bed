/*
 * Starts a payment for a bridge request by one of three routes: WeChat app pay, a WeChat mini
 * program that takes the payment, or Alipay. It answers the request with a JSON result of code and
 * message. invokePay parses orderInfo and its nested payInfo, checks vCode, a one-second rate
 * limit and the required fields, then picks the route; each route may first go through
 * LoginChecker login and order verification before handing the order to the SDK. WeChat results
 * arrive later as broadcasts to a receiver registered per order id, while the Alipay result comes
 * back from a blocking call on a background thread. The receiver maps, the single system-dialog
 * receiver, payInProgress and the weak activity reference are shared across calls, and
 * release(true) unregisters the receivers and clears them.
 */
package org.brivirel.features.service.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vivo.hybrid.common.util.MMKVUtils;
import com.vivo.hybrid.log.Logger;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.brivirel.bridge.NativeInterface;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.common.executors.BackgroundExecutor;
import org.brivirel.common.utils.WechatLogImpl;
import org.brivirel.process.ProcessNameUtils;
import org.brivirel.statistics.RuntimeStatistics;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Results from the SDK paths are sent as 0, 100, 200 or 300, as mapped in AliPayResult and the two
 * WeChat receivers. Request-level failures found in this class use 201 to 206 through
 * reportResult.
 */
public class PlatformPay {
    private static final String TAG = "PlatformPay";
    /**
     * WeChat app id handed to WXAPIFactory for the mini-program route; doIndirectWxPay rejects the
     * order if it is empty.
     */
    private static final String WECHAT_MINI_PROGRAM_WX_APPID = "YOUR_WECHAT_MINI_PROGRAM_APP_ID";
    /**
     * Prefix of the broadcast action for WeChat app-pay results. sendWxPayRequest appends the
     * prepayId, so each order listens on its own action, e.g. prefix + "p1" for prepayId "p1".
     */
    private static final String WX_PAY_RESULT_ACTION_SUFIX =
            "org.brivirel.broadcast.local.PAY_RESULT_FROM_WEIXIN";

    /**
     * Same scheme for the mini-program route, with paymentChannelOrderNo appended instead of
     * prepayId.
     */
    private static final String WX_INDIRECT_PAY_RESULT_ACTION_SUFIX =
            "org.brivirel.broadcast.local.INDIRECT_PAY_RESULT_FROM_WEIXIN";
    /**
     * Passed as the broadcastPermission to registerReceiver, so only senders that hold this
     * permission can deliver a pay result to the per-order receivers.
     */
    private static final String WX_PAY_RESULT_PERMISSION = "com.vivo.hybrid.permission.WXPAY_RESULT";

    /**
     * Keys read from the alipay_trade_app_pay_response object in AliPayResult; they also serve as
     * the labels in its result text.
     */
    private static final String KEY_ALIPAY_CODE = "code";
    private static final String KEY_ALIPAY_MESSAGE = "msg";
    private static final String KEY_ALIPAY_SUB_CODE = "sub_code";
    private static final String KEY_ALIPAY_SUB_MESSAGE = "sub_msg";

    /**
     * One receiver shared by every pending pay. bind swaps in the latest request, and the receiver
     * sets this field to null when it unregisters itself on a home or recent-apps key.
     */
    protected SystemDialogReceiver systemDialogReceiver;
    /**
     * WeChat app-pay receivers keyed by prepayId. An entry is removed when its result arrives,
     * replaced when the same prepayId is sent again, and cleared on release.
     */
    protected Map<String, WxAppPayReceiver> wxReceivers = new HashMap<>();

    /**
     * Mini-program receivers keyed by paymentChannelOrderNo, managed the same way as wxReceivers.
     */
    protected Map<String,WxIndirectPayReceiver> wxIndirectReceivers = new HashMap<>();

    /**
     * Lets release move its work to the main thread when it is called from another thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Activity used for the last WeChat send, held weakly so this object does not keep it alive;
     * release unregisters receivers through it.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Set after a WeChat request is sent and cleared by a result receiver or by
     * SystemDialogReceiver, which records a background event only while it is true.
     */
    private boolean payInProgress;
    /**
     * Wall-clock time in ms of the last call allowPayNow accepted; starting at 0 lets the first
     * call through.
     */
    private long lastPayTime;

    /**
     * Entry point for a pay request. Every failure it finds is answered at once through
     * reportResult, while success depends on the chosen route and its SDK callback. The request
     * params must hold an orderInfo JSON string whose payInfo member is itself a JSON string
     * holding vCode, paymentWayCode, tradeAmount, tradeOrderNo and payParam, plus appId and
     * payAmount for the mini-program route.
     */
    public void invokePay(Request2 request) {
        Logger.info("PlatformPay", "invokePay: platform pay");
        JSONObject orderInfo = null;
        String appId = null;
        // Kept as the order number in stats until payInfo is parsed, so an early parse failure
        // still reports one.
        String tradeOrderNo = "unknown_order_no"; //商户订单号
        String vCode = null;
        String paymentWayCode = null;//支付方式。 WECHAT_APP，WECHAT_INDIRECT_APP，ALIPAY_APP
        String payParam = null;
        String tradeAmount = null;
        String payAmount = null;

        // extras goes to recordBridgeExtra as the call's statistics, and errorExtras goes to
        // recordBridgeEvent with the result. Both start with unknown values and are updated once
        // payInfo is read.
        Map<String, String> extras = new HashMap<>();
        Map<String, String> errorExtras = new HashMap<>();
        extras.put("pay_type", "unknown_platform_pay");
        extras.put("tradeOrderNo", tradeOrderNo);
        errorExtras.put("pay_type", "unknown_platform_pay");
        errorExtras.put("tradeOrderNo", tradeOrderNo);

        try {
            // getString throws when orderInfo is absent, which lands in the catch below as code
            // 203.
            String info = request.getParams().getString("orderInfo");
            orderInfo = new JSONObject(info);
            boolean IsEnv = orderInfo.optBoolean("isEnv", false);
            if (IsEnv) {
                // The mini-program launch reads the flag again from its own request.
                Logger.info(TAG, "Is in develop environment.");
            } else {
                Logger.info(TAG, "Not in develop environment.");
            }
            // payInfo is a JSON string nested inside orderInfo. A missing member gives "", which
            // the JSONObject constructor rejects, so that case also ends as 203.
            info = orderInfo.optString("payInfo");
            orderInfo = new JSONObject(info);
        } catch (JSONException e) {
            reportResult(request, 203, "Parse payInfo fail.", errorExtras, extras);
            return;
        }

        vCode = orderInfo.optString("vCode");
        Logger.info(TAG, "handlePay v = " + vCode);
        try {
            // A vCode that is not a number, including an empty one, throws here and is reported as
            // "Parse vcode fail.". A number below 1.0, such as "0.9", gets "Invalid vcode."
            // instead.
            double v = Double.parseDouble(vCode);
            if (v >= 1.0) {

                paymentWayCode = orderInfo.optString("paymentWayCode");
                tradeAmount = orderInfo.optString("tradeAmount");
                tradeOrderNo = orderInfo.optString("tradeOrderNo");
                payParam = orderInfo.optString("payParam");
                // Maps the way code to a stats label; optString never yields null, so the string
                // switch in toPayType always gets a string.
                String payTypeStr = toPayType(paymentWayCode);
                extras.put("pay_type", payTypeStr);
                extras.put("tradeOrderNo", tradeOrderNo);
                // Recorded before the rate limit and field checks, so rejected calls are still
                // counted with their pay type.
                reportExtras(request, extras);

                errorExtras.put("pay_type", payTypeStr);
                errorExtras.put("tradeOrderNo", tradeOrderNo);
                // Runs after payInfo is parsed, so a malformed request does not use up the
                // one-second window.
                if (!allowPayNow()) {
                    reportResult(request, 202, "Called frequently.", errorExtras, null);
                    return;
                }

                // optString returns "" for a missing key, so these checks cover absent members as
                // well as empty ones.
                boolean paramEmpty = TextUtils.isEmpty(paymentWayCode)
                        || TextUtils.isEmpty(tradeAmount)
                        || TextUtils.isEmpty(tradeOrderNo)
                        || TextUtils.isEmpty(payParam);

                if (paramEmpty) {
                    reportResult(request, 203, "Invalid payInfo.", errorExtras, null);
                    return;
                }

                // Both WeChat routes need the WeChat app installed on the device; the Alipay route
                // has no such check.
                if (TextUtils.equals(paymentWayCode, "WECHAT_APP") || TextUtils.equals(paymentWayCode, "WECHAT_INDIRECT_APP")) {
                    if (isWechatInstalled(request.getNativeInterface().getActivity())) {
                        if (TextUtils.equals(paymentWayCode, "WECHAT_INDIRECT_APP")) {
                            // Parses the request params down to payInfo again to read appId and
                            // payAmount. A parse error here is thrown into the outer catch.
                            String info = request.getParams().optString("orderInfo");
                            orderInfo = new JSONObject(info);
                            info = orderInfo.optString("payInfo");
                            orderInfo = new JSONObject(info);
                            appId = orderInfo.optString("appId");
                            payAmount = orderInfo.optString("payAmount");
                            Logger.info(TAG, "Do IndirectWechatPay.");
                            doIndirectWxPay(tradeOrderNo, appId, payAmount, payParam, request, errorExtras);
                        } else {//直接走app支付
                            doWxAppPay(tradeOrderNo, payParam, request, errorExtras);
                        }
                    } else {
                        reportResult(request, 201, "Wechat not installed.", errorExtras, null);
                    }
                } else if (TextUtils.equals(paymentWayCode, "ALIPAY_APP")) {
                    doAliPay(tradeOrderNo, payParam, request, errorExtras);
                } else {
                    reportResult(request, 203, "Unsupported pay way.", errorExtras, null);
                }
            } else {
                reportResult(request, 203, "Invalid vcode.", errorExtras, extras);
                return;
            }
        } catch (Exception e) {
            // Reached for anything thrown in the block above, including the re-parse for the
            // mini-program route and runtime errors raised synchronously inside the route methods.
            // All of them are reported as code 203 with the vcode message.
            reportResult(request, 203, "Parse vcode fail.", errorExtras, extras);
            return;
        }
    }

    /**
     * Validates the mini-program order and launches it through sendIndirectWxPay once any login
     * and order check LoginChecker asks for has passed. extras here is invokePay's errorExtras, so
     * every result of this route is recorded with the same pay type and order number.
     */
    private void doIndirectWxPay(
            String tradeOrderNo, String appId, String payAmount,
            String payParam, Request2 request, Map<String, String> extras) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(payParam);
        } catch (JSONException e1) {
            reportResult(request, 204, "Parse payParam fail.", extras, null);
            return;
        }
        // appid from payParam becomes the mini program's userName in the launch request, while
        // appId from payInfo is only forwarded as a query parameter; the two are used for
        // different things.
        String appid = jsonObject.optString("appid");
        String url = jsonObject.optString("url");
        String paymentChannelOrderNo = jsonObject.optString("paymentChannelOrderNo");
        String productName = jsonObject.optString("productName");
        // All eight values must be non-empty, or the request fails with 204 and nothing is
        // launched.
        boolean paramEmpty = TextUtils.isEmpty(PlatformPay.WECHAT_MINI_PROGRAM_WX_APPID)
                || TextUtils.isEmpty(appid)
                || TextUtils.isEmpty(appId)
                || TextUtils.isEmpty(payAmount)
                || TextUtils.isEmpty(url)
                || TextUtils.isEmpty(paymentChannelOrderNo)
                || TextUtils.isEmpty(productName)
                || TextUtils.isEmpty(tradeOrderNo);
        if (paramEmpty) {
            reportResult(request, 204, "Invalid pay params.", extras, null);
            Logger.info(TAG, "Invalid pay params.");
        } else {
            // There are three ways to proceed. The launch goes out at once when pay without login
            // is allowed for this activity. Otherwise it goes through verifyOrder when a login
            // already exists, or through login and then verifyOrder.
            if (LoginChecker.isAllowPayWithoutLogin(request.getNativeInterface().getActivity())) {
                Logger.info(TAG, "isAllowPayWithoutLogin.");
                sendIndirectWxPay(
                        appId, payAmount, PlatformPay.WECHAT_MINI_PROGRAM_WX_APPID,
                        appid, paymentChannelOrderNo, productName, url, request, extras);
            } else {
                Logger.info(TAG, "not AllowPayWithoutLogin.");
                if (LoginChecker.hasLogin(request)) {
                    Logger.debug(TAG, "has login.");
                    loginThenIndirectPay(tradeOrderNo, appId, payAmount,
                            PlatformPay.WECHAT_MINI_PROGRAM_WX_APPID,
                            appid, paymentChannelOrderNo, productName, url,
                            request, extras);
                } else {
                    Logger.debug(TAG, "need login");
                    LoginChecker.login(request, new LoginChecker.LoginListener() {
                        @Override
                        public void onLoginSuccess() {
                            Logger.debug(TAG, "login success");
                            loginThenIndirectPay(tradeOrderNo, appId, payAmount,
                                    PlatformPay.WECHAT_MINI_PROGRAM_WX_APPID,
                                    appid, paymentChannelOrderNo, productName, url,
                                    request, extras);
                        }

                        @Override
                        public void onLoginFailed() {
                            Logger.debug(TAG, "login failed");
                            // reportResult rewrites the message for code 206 in the response,
                            // while the stats event keeps "login failed.".
                            reportResult(request, 206, "login failed.", extras, null);
                        }
                    });
                }
            }
        }
    }

    /**
     * Reads WeChat's pay fields from the payParam JSON and sends them as a PayReq, gated by login
     * and order verification in the same three ways as doIndirectWxPay.
     */
    private void doWxAppPay(String tradeOrderNo, String payParam, Request2 request, Map<String, String> extras) {
        Logger.debug(TAG, "doWxAppPay.");
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(payParam);
        } catch (JSONException e1) {
            reportResult(request, 204, "Parse payParam fail.", extras, null);
            return;
        }

        // Keys follow WeChat's lowercase names for the signed pay order; sendWxPayRequest copies
        // each one into the matching PayReq field.
        final String prepayId = jsonObject.optString("prepayid");
        final String appId = jsonObject.optString("appid");
        final String partnerId = jsonObject.optString("partnerid");
        final String packageValue = jsonObject.optString("package");
        final String nonceStr = jsonObject.optString("noncestr");
        final String timeStamp = jsonObject.optString("timestamp");
        final String sign = jsonObject.optString("sign");

        // All seven must be present; a missing key gives "" from optString and fails with 204.
        boolean paramEmpty = TextUtils.isEmpty(prepayId)
                || TextUtils.isEmpty(appId)
                || TextUtils.isEmpty(partnerId)
                || TextUtils.isEmpty(packageValue)
                || TextUtils.isEmpty(nonceStr)
                || TextUtils.isEmpty(timeStamp)
                || TextUtils.isEmpty(sign);

        if (paramEmpty) {
            reportResult(request, 204, "Invalid pay params.", extras, null);
            return;
        }

        if (LoginChecker.isAllowPayWithoutLogin(request.getNativeInterface().getActivity())) {
            Logger.debug(TAG, "isAllowPayWithoutLogin.");
            sendWxPayRequest(prepayId, appId, partnerId, packageValue, nonceStr, timeStamp, sign, request, extras);
        } else {
            Logger.debug(TAG, "not AllowPayWithoutLogin.");
            if (LoginChecker.hasLogin(request)) {
                Logger.debug(TAG, "has login.");
                loginThenWxPay(tradeOrderNo, prepayId, appId, partnerId, packageValue, nonceStr, timeStamp, sign, request, extras);
            } else {
                Logger.debug(TAG, "need login");
                LoginChecker.login(request, new LoginChecker.LoginListener() {
                    @Override
                    public void onLoginSuccess() {
                        Logger.debug(TAG, "login success");
                        loginThenWxPay(tradeOrderNo, prepayId, appId, partnerId, packageValue, nonceStr, timeStamp, sign, request, extras);
                    }

                    @Override
                    public void onLoginFailed() {
                        Logger.debug(TAG, "login failed");
                        reportResult(request, 206, "login failed.", extras, null);
                    }
                });
            }
        }
    }

    /**
     * Sends the pay only after LoginChecker.verifyOrder accepts tradeOrderNo. On failure, the code
     * and message from verifyOrder go straight to the caller.
     */
    private void loginThenWxPay(final String tradeOrderNo, final String prepayId, final String appId, final String partnerId, final String packageValue, final String nonceStr, final String timeStamp, final String sign, final Request2 request, final Map<String, String> extras) {
        LoginChecker.verifyOrder(request, tradeOrderNo, new LoginChecker.PayResultCallback() {
            @Override
            public void onSuccess() {
                sendWxPayRequest(prepayId, appId, partnerId, packageValue, nonceStr, timeStamp, sign, request, extras);
            }

            @Override
            public void onFailure(int responseCode, String message) {
                reportResult(request, responseCode, message, extras, null);
            }
        });
    }

    /**
     * Builds the PayReq, then on the UI thread registers the result receivers and hands the
     * request to WeChat. The result comes back as a broadcast on WX_PAY_RESULT_ACTION_SUFIX plus
     * prepayId, handled by WxAppPayReceiver.
     */
    private void sendWxPayRequest(final String prepayId, final String appId, String partnerId, String packageValue, String nonceStr, String timeStamp, String sign, final Request2 request, final Map<String, String> extras) {

        final PayReq payReq = new PayReq();
        payReq.appId = appId;
        payReq.partnerId = partnerId;
        payReq.prepayId = prepayId;
        payReq.packageValue = packageValue;
        payReq.nonceStr = nonceStr;
        payReq.timeStamp = timeStamp;
        payReq.sign = sign;
        final Activity activity = request.getNativeInterface().getActivity();
        // The IWXAPI is tied to the order's appId, and the same instance is kept in the receiver
        // so it can decode the response intent.
        final IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        if (api == null) {
            reportResult(request, 205, "Create api fail.", extras, null);
            return;
        }

        api.setLogImpl(WechatLogImpl.getInstance());
        // Receivers are registered and the receiver maps are changed on the UI thread. The
        // receivers' onReceive also runs there by default, so the HashMaps stay on one thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A second send for the same prepayId first drops the old receiver, so at most one
                // receiver listens per prepayId.
                WxAppPayReceiver old = wxReceivers.remove(prepayId);
                if (old != null) {
                    activity.unregisterReceiver(old);
                }
                WxAppPayReceiver payReceiver = new WxAppPayReceiver(api, request, extras);
                IntentFilter intentFilter = new IntentFilter(WX_PAY_RESULT_ACTION_SUFIX + prepayId);
                // Put in the map under prepayId so WxAppPayReceiver.onResp can find it again by
                // resp.prepayId.
                activity.registerReceiver(payReceiver, intentFilter, WX_PAY_RESULT_PERMISSION, null);
                wxReceivers.put(prepayId, payReceiver);
                IntentFilter systemDialogIntentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                if (systemDialogReceiver == null) {
                    systemDialogReceiver = new SystemDialogReceiver();
                }
                // bind replaces any earlier request in the shared receiver, so a home key press is
                // charged to the most recent pay.
                systemDialogReceiver.bind(request, extras);
                activity.registerReceiver(systemDialogReceiver, systemDialogIntentFilter);
                api.registerApp(payReq.appId);
                api.sendReq(payReq);
                // Marked in progress only after the send, so SystemDialogReceiver records a
                // background event only for a pay that was handed to WeChat.
                payInProgress = true;
                // Remembered for release, which needs an activity to unregister the receivers.
                activityRef = new WeakReference<>(activity);
                int currentLauncherId = ProcessNameUtils.getCurrentLauncherId(activity);
                // Stores the host package and prepayId joined by "_&_", alongside the current
                // launcher id as text; for package "a.b" and prepayId "p1" the value is
                // "a.b_&_p1".
                MMKVUtils.putString(activity, "PLATFROM_PAY",
                        String.valueOf(currentLauncherId), request.getApplicationContext().getPackage() + "_&_" + prepayId);
            }
        });
    }

    /**
     * Mini-program counterpart of loginThenWxPay. It launches only after verifyOrder accepts
     * tradeOrderNo, and otherwise reports verifyOrder's code and message.
     */
    private void loginThenIndirectPay(final String tradeOrderNo,
                                      final String appId, final String payAmount,
                                      final String mpAppId,
                                      final String appid, final String paymentChannelOrderNo,
                                      final String productName, final String url,
                                      final Request2 request, final Map<String, String> extras) {
        LoginChecker.verifyOrder(request, tradeOrderNo, new LoginChecker.PayResultCallback() {
            @Override
            public void onSuccess() {
                sendIndirectWxPay(appId, payAmount, mpAppId,
                        appid, paymentChannelOrderNo, productName, url,
                        request, extras);
            }

            @Override
            public void onFailure(int responseCode, String message) {
                reportResult(request, responseCode, message, extras, null);
            }
        });
    }

    /**
     * Launches the mini program that takes the payment, passing the order details in its page
     * path. It listens for the result on WX_INDIRECT_PAY_RESULT_ACTION_SUFIX plus
     * paymentChannelOrderNo.
     */
    private void sendIndirectWxPay(final String appId, final String payAmount,
                                   final String mpAppId,
                                   final String appid, final String paymentChannelOrderNo,
                                   final String productName, final String url,
                                   final Request2 request, final Map<String, String> extras) {
        final Activity activity = request.getNativeInterface().getActivity();
        final NativeInterface nativeInterface = request.getNativeInterface();
        // Fallback package name sent to the mini program when the lookup below fails.
        String packageName = "com.vivo.hybrid";
        if (nativeInterface == null) {
            reportResult(request, 206, "error excuteWechatIndirectPay nativeInterface null.", extras, null);
            Logger.info(TAG, "error excuteWechatIndirectPay nativeInterface null.");
            return;
        }
        Context context = nativeInterface.getActivity();
        if (context == null) {
            reportResult(request, 206, "error excuteWechatIndirectPay context null.", extras, null);
            Logger.info(TAG, "error excuteWechatIndirectPay context null.");
            return;
        }

        PackageInfo packageInfo = null;
        try {
            // Looks up this app's own package, so packageInfo.packageName equals
            // context.getPackageName(). A NameNotFoundException only logs and keeps the fallback.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            Logger.error(TAG, e1.getMessage());
        }
        if (packageInfo != null) {
            packageName = packageInfo.packageName;
        }
        final String packageNameMp = packageName;
        boolean devEnv = false;
        // Reads isEnv from the raw orderInfo again; any parse failure leaves the release build
        // selected.
        try {
            devEnv = new JSONObject(request.getParams().optString("orderInfo")).optBoolean("isEnv", false);
        } catch (Exception e) {
        }
        final boolean isDevEnvMp = devEnv;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String orderId = paymentChannelOrderNo;
                // Same single-receiver rule as the app-pay route, keyed by paymentChannelOrderNo.
                WxIndirectPayReceiver old = wxIndirectReceivers.remove(orderId);
                if (old != null) {
                    activity.unregisterReceiver(old);
                }

                String AppId = mpAppId;
                // Created with the application context and the mini-program app id, not the
                // order's appId.
                final IWXAPI api = WXAPIFactory.createWXAPI(request.getApplicationContext().getContext(), AppId);
                if (api == null) {
                    reportResult(request, 205, "Create api fail.", extras, null);
                    Logger.info(TAG, "Create api fail.");
                    return;
                }

                api.setLogImpl(WechatLogImpl.getInstance());
                WxIndirectPayReceiver indirectPayReceiver = new WxIndirectPayReceiver(request, extras);
                IntentFilter intentFilter = new IntentFilter(WX_INDIRECT_PAY_RESULT_ACTION_SUFIX + orderId);
                activity.registerReceiver(indirectPayReceiver, intentFilter, WX_PAY_RESULT_PERMISSION, null);
                wxIndirectReceivers.put(orderId, indirectPayReceiver);
                IntentFilter systemDialogIntentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                if (systemDialogReceiver == null) {
                    systemDialogReceiver = new SystemDialogReceiver();
                }
                systemDialogReceiver.bind(request, extras);
                activity.registerReceiver(systemDialogReceiver, systemDialogIntentFilter);
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                // userName names the mini program to open and takes the appid from payParam.
                req.userName = appid;
                // HashMap order is not fixed, so these parameters may appear in the path in any
                // order; appendParams URL-encodes every name and value.
                Map<String, String> query = new HashMap<>();
                query.put("appId", appId);
                query.put("packageName", packageNameMp);
                Logger.info(TAG, "PackageName is:" + packageNameMp);
                query.put("paymentChannelOrderNo", paymentChannelOrderNo);
                query.put("productName", productName);
                query.put("rechargeAmount", payAmount);
                // For url "pages/pay", this yields "pages/pay?" followed by the five parameters
                // joined by "&".
                req.path = PlatformPay.appendParams(url, query);
                // isDevEnvMp holds the isEnv flag of this request. In the WeChat open SDK,
                // type 2 launches the preview build of the mini program and 0 the release build.
                if (isDevEnvMp) {
                    req.miniprogramType = 2;
                } else {
                    Logger.info(TAG, "excuteWechatIndirectPay and is in release program.");
                    req.miniprogramType = 0;
                }
                api.sendReq(req);
                // Same in-progress and activity bookkeeping as the app-pay route, with the order
                // stored under a separate key name.
                payInProgress = true;
                activityRef = new WeakReference<>(activity);
                int currentLauncherId = ProcessNameUtils.getCurrentLauncherId(activity);
                Logger.info(TAG, "excuteWechatIndirectPay and currentLauncherId is: " + currentLauncherId);
                MMKVUtils.putString(activity, "PLATFROM_INDIRECT_PAY",
                        String.valueOf(currentLauncherId), request.getApplicationContext().getPackage() + "_&_" + orderId);
            }
        });
    }

    /**
     * Alipay route: payParam is the signed order string passed unchanged to PayTask. It is gated
     * by login and order verification in the same way as the WeChat routes.
     */
    private void doAliPay(final String tradeOrderNo, final String payParam, final Request2 request, Map<String, String> extras) {
        Logger.debug(TAG, "doAliPay.");
        if (TextUtils.isEmpty(payParam)) {
            reportResult(request, 204, "Parse payParam fail.", extras, null);
            return;
        }

        if (LoginChecker.isAllowPayWithoutLogin(request.getNativeInterface().getActivity())) {
            Logger.debug(TAG, "isAllowPayWithoutLogin.");
            runAliPay(payParam, request, extras);
        } else {
            Logger.debug(TAG, "not AllowPayWithoutLogin.");
            if (LoginChecker.hasLogin(request)) {
                Logger.debug(TAG, "has login.");
                loginThenAliPay(tradeOrderNo, payParam, request, extras);
            } else {
                Logger.debug(TAG, "need login");
                LoginChecker.login(request, new LoginChecker.LoginListener() {
                    @Override
                    public void onLoginSuccess() {
                        Logger.debug(TAG, "login success");
                        loginThenAliPay(tradeOrderNo, payParam, request, extras);
                    }

                    @Override
                    public void onLoginFailed() {
                        Logger.debug(TAG, "login failed");
                        reportResult(request, 206, "login failed.", extras, null);
                    }
                });
            }
        }
    }

    /**
     * Runs Alipay only after verifyOrder accepts tradeOrderNo; otherwise it reports verifyOrder's
     * code and message.
     */
    private void loginThenAliPay(String tradeOrderNo, final String payParam, final Request2 request, final Map<String, String> extras) {
        LoginChecker.verifyOrder(request, tradeOrderNo, new LoginChecker.PayResultCallback() {
            @Override
            public void onSuccess() {
                runAliPay(payParam, request, extras);
            }

            @Override
            public void onFailure(int responseCode, String message) {
                reportResult(request, responseCode, message, extras, null);
            }
        });
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow finishes. The whole call therefore runs on
     * BackgroundExecutor, and the result is sent to the caller from that thread.
     */
    private void runAliPay(final String payParam, final Request2 request, final Map<String, String> extras) {
        BackgroundExecutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                // Adds app_id and merchant_id from the order string to the shared extras, so the
                // result event carries them.
                HashMap<String, String> params = parseAppIdAndMerchant(payParam);
                extras.putAll(params);

                PayTask pay = new PayTask(request.getNativeInterface().getActivity());
                Map<String, String> map = pay.payV2(payParam, true);

                if (map != null) {
                    // AliPayResult turns the status map into a result code and a text of the raw
                    // fields; reportPayResult sends them with bridge code 0.
                    AliPayResult aliPayResult = new AliPayResult(map);
                    int resultCode = aliPayResult.getResultCode();
                    String resultCodeText = aliPayResult.getResultText();
                    reportPayResult(request, resultCode, resultCodeText, extras, null);
                }
            }
        });
    }

    /**
     * Does nothing unless force is true. On the main thread it unregisters the shared and
     * per-order receivers through the remembered activity and then empties all receiver state.
     * From any other thread it re-posts itself to the main looper.
     */
    public void release(boolean force) {
        if (!force) {
            return;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (activityRef != null) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    // A single catch covers every unregister; unregisterReceiver throws for a
                    // receiver that is not registered, and that is ignored here.
                    try {
                        if (systemDialogReceiver != null) {
                            activity.unregisterReceiver(systemDialogReceiver);
                        }
                        for (Map.Entry<String, WxAppPayReceiver> entry : wxReceivers.entrySet()) {
                            WxAppPayReceiver payReceiver = entry.getValue();
                            if (payReceiver != null) {
                                activity.unregisterReceiver(payReceiver);
                            }
                        }
                        for (Map.Entry<String, WxIndirectPayReceiver> entry : wxIndirectReceivers.entrySet()) {
                            WxIndirectPayReceiver indirectReceiver = entry.getValue();
                            if (indirectReceiver != null) {
                                activity.unregisterReceiver(indirectReceiver);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                activityRef = null;
            }
            // Maps and the shared receiver are cleared even when the activity is gone, so the next
            // pay starts with fresh receivers.
            wxReceivers.clear();
            wxIndirectReceivers.clear();
            systemDialogReceiver = null;
        } else {
            // The receiver maps are plain HashMaps handled on the main thread, so the work is
            // moved there.
            mainHandler.post(() -> releaseOnMain(force));
        }
    }

    /**
     * Target of the main-thread post in release; it runs the same method again, now on the main
     * looper.
     */
    private void releaseOnMain(boolean force) {
        release(force);
    }

    // Rejects pay calls made within one second of the previous one.
    private boolean allowPayNow() {
        long now = System.currentTimeMillis();
        // With lastPayTime 5000, a call at 5600 gives delta 600 and is refused without moving
        // lastPayTime, while a call at 6000 gives 1000 and is accepted. abs lets a clock moved
        // back by at least a second through as well.
        long delta = Math.abs(now - lastPayTime);
        boolean allow = delta >= 1000;
        if (allow) {
            lastPayTime = now;
        }
        return allow;
    }

    /**
     * Pulls app_id and the sub_merchant merchant_id out of an Alipay order string for statistics.
     * For app_id=A1&biz_content={"sub_merchant":{"merchant_id":"M9"}} it returns app_id A1 and
     * merchant_id M9. Anything missing or unparseable leaves that value as "".
     */
    private HashMap<String, String> parseAppIdAndMerchant(String payData) {
        String appId = "";
        String merchantId = "";

        String result = null;
        try {
            // The whole string is decoded before it is split, so biz_content arrives as plain JSON
            // text.
            result = URLDecoder.decode(payData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "orderInfo decode exception:" + e);
        }

        if (!TextUtils.isEmpty(result)) {
            String bizContent = null;
            String tmpAppId = "";
            String[] params = result.split("&");
            for (String param : params) {
                if (!TextUtils.isEmpty(param)) {
                    if (param.startsWith("biz_content=")) {
                        bizContent = param.substring("biz_content=".length());
                    }

                    if (param.startsWith("app_id=")) {
                        tmpAppId = param.substring("app_id=".length());
                    }

                    // Stops scanning once both fields are found.
                    if (!TextUtils.isEmpty(bizContent) && !TextUtils.isEmpty(tmpAppId)) {
                        break;
                    }
                }
            }

            if (!TextUtils.isEmpty(bizContent)) {
                JSONObject bizContentJson = null;
                try {
                    bizContentJson = new JSONObject(bizContent);
                } catch (Exception e) {
                }

                if (bizContentJson != null) {
                    JSONObject tmpMerJsonObject = bizContentJson.optJSONObject("sub_merchant");
                    if (tmpMerJsonObject != null) {
                        merchantId = tmpMerJsonObject.optString("merchant_id");
                    }
                }
            }

            appId = tmpAppId;

        }

        HashMap<String, String> extras = new HashMap<>();
        extras.put("app_id", appId);
        extras.put("merchant_id", merchantId);

        return extras;
    }

    /**
     * Checks for the WeChat package by name; getPackageInfo throws NameNotFoundException when it
     * is absent, which leaves pi null.
     */
    private boolean isWechatInstalled(Activity activity) {
        PackageInfo pi = null;
        try {
            pi = activity.getPackageManager().getPackageInfo("com.tencent.mm", 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return pi != null;
    }

    /**
     * Body of every response: {"code": resultCode, "message": message}.
     */
    private JSONObject buildResultJson(int resultCode, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", resultCode);
            json.put("message", message);
        } catch (JSONException t) {
        }
        return json;
    }

    /**
     * Answers a request-level failure. The response always uses bridge code 200 with the result in
     * its body, the stats event gets the raw message, and extrasStat, when given, is also recorded
     * as call statistics. Code 206 reaches the caller as "pay error, retry later".
     */
    private void reportResult(Request2 request, int resultCode, String message, Map<String, String> extras, Map<String, String> extrasStat) {
        Logger.info(TAG, "resultCode= " + resultCode + " msg= " + message);
        if (resultCode == 206) {
            sendResponse(request, 200, resultCode, "pay error, retry later");
        } else {
            sendResponse(request, 200, resultCode, message);
        }
        if (extras != null) {
            reportErrorStatus(request, resultCode, message, extras);
        }
        if (extrasStat != null) {
            reportExtras(request, extrasStat);
        }
    }

    /**
     * Like reportResult, but sends bridge code 0 and passes the message through unchanged.
     */
    private void reportPayResult(Request2 request, int resultCode, String message, Map<String, String> extras, Map<String, String> extrasStat) {
        sendResponse(request, 0, resultCode, message);
        if (extras != null) {
            reportErrorStatus(request, resultCode, message, extras);
        }
        if (extrasStat != null) {
            reportExtras(request, extrasStat);
        }
    }

    private void reportExtras(Request2 request, Map<String, String> extras) {
        RuntimeStatistics.getInstance().recordBridgeExtra(request, extras);
    }

    /**
     * Writes result_code and err_msg into the caller's map before recording it. The map passed in
     * is therefore changed and carries these keys in any later event.
     */
    private void reportErrorStatus(Request2 request, int resultCode, String msg, Map<String, String> extras) {
        extras.put("result_code", String.valueOf(resultCode));
        extras.put("err_msg", msg);
        RuntimeStatistics.getInstance().recordBridgeEvent(request, extras);
    }

    /**
     * Both callers pass 0 or 200, so a response is sent on every call; the check keeps negative
     * codes from reaching the callback.
     */
    private void sendResponse(Request2 request, int code, int resultCode, String message) {
        if (code >= 0) {
            Response2 response = new Response2(code, buildResultJson(resultCode, message));
            request.getCallback().callback(response);
        }
    }

    /**
     * Stats label for a payment way code; any other code, including "", gives
     * unknown_platform_pay.
     */
    private String toPayType(String payType) {
        String result = "unknown_platform_pay";
        switch (payType) {
            case "WECHAT_APP":
                result = "wx_platform_pay";
                break;
            case "ALIPAY_APP":
                result = "ali_platform_pay";
                break;
            case "WECHAT_INDIRECT_APP":
                result = "wx_platform_indirect_pay";
                break;
        }
        return result;
    }

    /**
     * Appends each entry with a non-null name as &name=value, then turns the first '&' into '?' if
     * the result has no '?'. Example: "pages/pay" with {a: "1"} becomes "pages/pay&a=1" and then
     * "pages/pay?a=1", while "p?x=1" with the same map becomes "p?x=1&a=1". A null url or map
     * returns url unchanged.
     */
    public static String appendParams(String url, Map<String, String> paramsMap) {
        if (url == null || paramsMap == null) {
            return url;
        }
        String result = url;
        Set<Map.Entry<String, String>> paramSet = paramsMap.entrySet();
        for (Map.Entry<String, String> param : paramSet) {
            String name = param.getKey();
            String value = param.getValue();
            if (name != null) {
                result = appendParam(result, name, value);
            }
        }
        if (!result.contains("?")) {
            result = result.replaceFirst("&", "?");
        }
        return result;
    }

    /**
     * URL-encodes name and value as UTF-8 (spaces become "+") and appends them after '&'. A null
     * value becomes an empty one, giving "&name=".
     */
    private static String appendParam(String url, String name, String value) {
        if (name == null) {
            return url;
        }
        try {
            name = URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (value == null) {
            value = "";
        } else {
            try {
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        StringBuilder result = new StringBuilder();
        result.append(url);
        result.append("&");
        result.append(name);
        result.append("=");
        result.append(value);
        return result.toString();
    }

    /**
     * Turns the map returned by PayTask.payV2 into a bridge result code and a one-line text of the
     * reported fields.
     */
    private static class AliPayResult {
        private static final String CODE_RESULT_SUCCESS = "9000";

        private static final String KEY_ALIPAY_RESULT_STATUS = "resultStatus";
        private static final String KEY_ALIPAY_MEMO = "memo";

        private final StringBuilder resultBuilder = new StringBuilder();
        private int resultCode;
        private String resultStatus;
        private String memo;
        private String code;
        private String msg;
        private String subCode;
        private String subMsg;

        /**
         * resultStatus 9000 maps to 0 and 6001 to 100. 8000, 5000 and 6004 map to 300, and any
         * other non-null status maps to 200.
         */
        public AliPayResult(Map<String, String> result) {
            if (result.containsKey(KEY_ALIPAY_RESULT_STATUS)) {
                resultStatus = result.get(KEY_ALIPAY_RESULT_STATUS);
                if (resultStatus != null) {
                    switch (resultStatus) {
                        case "9000":
                            resultCode = 0;
                            break;
                        case "6001":
                            resultCode = 100;
                            break;
                        case "8000":
                        case "5000":
                        case "6004":
                            resultCode = 300;
                            break;
                        default:
                            resultCode = 200;
                    }
                }
            }
            if (result.containsKey(KEY_ALIPAY_MEMO)) {
                memo = result.get(KEY_ALIPAY_MEMO);
            }
            // result is itself a JSON string. code and msg come from its
            // alipay_trade_app_pay_response object, and sub_code and sub_msg are read only for a
            // non-success status.
            if (result.containsKey("result")) {
                String resultJsonStr = result.get("result");
                if (!TextUtils.isEmpty(resultJsonStr)) {
                    JSONObject resultJson = null;
                    try {
                        resultJson = new JSONObject(resultJsonStr);
                    } catch (JSONException e) {
                    }
                    if (resultJson != null) {
                        JSONObject responseJson =
                                resultJson.optJSONObject("alipay_trade_app_pay_response");
                        if (responseJson != null) {
                            code = responseJson.optString(KEY_ALIPAY_CODE);
                            msg = responseJson.optString(KEY_ALIPAY_MESSAGE);
                            if (!TextUtils.equals(resultStatus, CODE_RESULT_SUCCESS)) {
                                subCode = responseJson.optString(KEY_ALIPAY_SUB_CODE);
                                subMsg = responseJson.optString(KEY_ALIPAY_SUB_MESSAGE);
                            }
                        }

                    }
                }
            }

            // The text starts with the status and appends each non-empty field as &key=value. For
            // status 6001, memo "m" and code "c" it reads "ali_app
            // resultStatus=6001&memo=m&code=c".
            resultBuilder.append("ali_app ").append(KEY_ALIPAY_RESULT_STATUS).append("=").append(
                    resultStatus);

            if (!TextUtils.isEmpty(memo)) {
                resultBuilder.append("&").append(KEY_ALIPAY_MEMO).append("=").append(memo);
            }
            if (!TextUtils.isEmpty(code)) {
                resultBuilder.append("&").append(KEY_ALIPAY_CODE).append("=").append(code);
            }
            if (!TextUtils.isEmpty(msg)) {
                resultBuilder.append("&").append(KEY_ALIPAY_MESSAGE).append("=").append(msg);
            }
            // Sub fields are appended only when a status exists and is not 9000, matching the
            // condition under which they were read.
            if (!TextUtils.isEmpty(resultStatus) && !TextUtils.equals(resultStatus,
                    CODE_RESULT_SUCCESS)) {
                if (!TextUtils.isEmpty(subCode)) {
                    resultBuilder.append("&").append(KEY_ALIPAY_SUB_CODE).append("=").append(
                            subCode);
                }
                if (!TextUtils.isEmpty(subMsg)) {
                    resultBuilder.append("&").append(KEY_ALIPAY_SUB_MESSAGE).append(
                            "=").append(subMsg);
                }
            }
        }

        public int getResultCode() {
            return resultCode;
        }

        public String getResultText() {
            return resultBuilder.toString();
        }

    }

    /**
     * Receives the result of a mini-program payment as a broadcast carrying a status string and
     * the payment order number, then reports it and unregisters itself.
     */
    private class WxIndirectPayReceiver extends BroadcastReceiver {
        Map<String, String> extras;
        Request2 payContext;

        WxIndirectPayReceiver(Request2 payContext, Map<String, String> extras) {
            this.payContext = payContext;
            this.extras = extras;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            String payStatus = intent.getStringExtra("key_resp_pay");
            String paymentOrderNo = intent.getStringExtra("key_resp_payment_order_no");
            Logger.info(TAG, "onReceive in WxAppPayInDirectResultReceiver, payStatus" + payStatus);
            onPayResult(payStatus, paymentOrderNo);
        }

        /**
         * Status "0" maps to 0, "1" to 100 and "2" to 200; any other number or a missing status
         * maps to 300. For example, "2" is sent as code 200 with message "wechat_app code=2".
         */
        public void onPayResult(final String payStatus, final String paymentOrderNo) {
            int result = -1;
            if (!TextUtils.isEmpty(payStatus)) {
                result = Integer.valueOf(payStatus);
            }
            int resultCode = 300;
            if (result == 1) {
                resultCode = 100;
            } else if (result == 0) {
                resultCode = 0;
            } else if (result == 2) {
                resultCode = 200;
            }
            payInProgress = false;
            // Unregisters through the request's activity, the one sendIndirectWxPay registered on.
            payContext.getNativeInterface().getActivity().unregisterReceiver(this);
            // If the broadcast lacks the order number, the map entry is found by this receiver.
            if (!TextUtils.isEmpty(paymentOrderNo)) {
                wxIndirectReceivers.remove(paymentOrderNo);
            } else {
                wxIndirectReceivers.values().remove(this);
            }
            reportPayResult(payContext, resultCode, "wechat_app code=" + result, extras, null);
        }
    }

    /**
     * Receives the broadcast that carries WeChat's response intent and lets the order's IWXAPI
     * decode it, with this object as the event handler.
     */
    private class WxAppPayReceiver extends BroadcastReceiver implements IWXAPIEventHandler {
        Map<String, String> extras;
        IWXAPI api;
        Request2 payContext;

        WxAppPayReceiver(IWXAPI api, Request2 payContext, Map<String, String> extras) {
            this.api = api;
            this.payContext = payContext;
            this.extras = extras;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            @SuppressWarnings("deprecation") Intent wxIntent =
                    intent.getParcelableExtra("key_resp_intent");
            // handleIntent parses the WeChat response and calls back onReq or onResp on this
            // handler.
            api.handleIntent(wxIntent, this);
        }

        @Override
        public void onReq(BaseReq baseReq) {
        }

        @Override
        public void onResp(BaseResp baseResp) {
            // errCode 0 maps to 0, -2 to 100 and -1 to 200; any other value maps to 300. The
            // message keeps the raw errCode, e.g. "wechat_app code=-2".
            PayResp resp = (PayResp) baseResp;
            int resultCode = 300;
            if (resp.errCode == -2) {
                resultCode = 100;
            } else if (resp.errCode == 0) {
                resultCode = 0;
            } else if (resp.errCode == -1) {
                resultCode = 200;
            }
            payInProgress = false;

            payContext.getNativeInterface().getActivity().unregisterReceiver(this);
            // Removes the map entry by the prepayId echoed in the response, the key
            // sendWxPayRequest stored it under.
            wxReceivers.remove(resp.prepayId);

            reportPayResult(payContext, resultCode, "wechat_app code=" + resp.errCode, extras, null);
        }
    }

    // Records a background status when the user leaves through the home or recent-apps key during a payment.
    private class SystemDialogReceiver extends BroadcastReceiver {

        Map<String, String> extras;
        private Request2 payContext;

        /**
         * Called on each WeChat send, so this receiver reports for the latest request only.
         */
        public void bind(Request2 payContext, Map<String, String> extras) {
            this.payContext = payContext;
            this.extras = extras;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String reason = intent.getStringExtra("reason");
            // ACTION_CLOSE_SYSTEM_DIALOGS is also sent for other reasons; only the home and
            // recent-apps reasons count here.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action) && isHomeOrRecentKey(reason)) {
                if (payContext != null) {

                    Activity activity = payContext.getNativeInterface().getActivity();
                    // Unregisters itself and clears the shared field, so the next send creates and
                    // registers a new one.
                    if (activity != null && systemDialogReceiver != null) {
                        activity.unregisterReceiver(systemDialogReceiver);
                        systemDialogReceiver = null;
                    }

                    // Records a stats event with code 100 and "Background" but sends no response.
                    // The per-order result receivers stay registered, so a later WeChat result is
                    // still reported.
                    if (payInProgress == true) {
                        payInProgress = false;
                        reportErrorStatus(payContext, 100, "Background", extras);
                    }
                }
            }
        }

        private boolean isHomeOrRecentKey(String reason) {
            return "homekey".equals(reason) || "recentapps".equals(reason);
        }
    }
}
