/*
 * Exposes payment actions to hosted apps. handleAction sends each action string to one of four
 * paths: a wallet payment, a union-SDK payment in either the new or the legacy order format, the
 * PlatformPay v2 handler, or a cashier helper. Provider and support queries are answered directly.
 * Payment work is posted to a main-looper Handler that is created on first use, shared by all
 * requests and cleared in onDestroy. Before calling the union SDK, the code builds a substitute
 * Application and Activity whose contexts report the hosted app's package name while launching
 * through the real host activity. Each payment outcome reaches the request callback, and union
 * payments are also reported as a statistics event.
 */
package org.brivirel.features.service.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Window;

import com.vivo.hybrid.common.Brand;
import com.vivo.hybrid.common.UnionSdkHelper;
import com.vivo.hybrid.common.card.HybridConstants;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.log.Logger;
import com.vivo.wallet.sdk.pay.WalletPayCallback;
import com.vivo.wallet.sdk.pay.WalletPayManager;
import com.vivo.unionsdk.pay.PayParams;
import com.vivo.unionsdk.pay.PayResult;
import com.vivo.unionsdk.pay.VivoPayCallback;
import com.vivo.unionsdk.ui.UnionActivity;
import com.vivo.unionsdkold.pay.LegacyPayCallback;
import com.vivo.unionsdkold.pay.LegacyPayParams;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.brivirel.bridge.ApplicationContext2;
import org.brivirel.bridge.FeatureExtension;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.cache.CacheManager2;
import org.brivirel.launch.AppRegistry;
import org.brivirel.source.AppSource;
import org.brivirel.model.AppInfo;
import org.json.JSONException;
import org.json.JSONObject;

public class Pay extends FeatureExtension {
    private static final String ACTION_PAY = "pay";
    private static final String ACTION_PAY_V2 = "payV2";
    private static final String ACTION_GET_PAY_PROVIDER = "getProvider";
    private static final String ACTION_START_WALLET_PAY = "startWalletPay";
    private static final String ACTION_GET_WALLET_PAY_STATE = "getWalletPayStatus";
    private static final String ACTION_REQUEST_CASHIER_PAYMENT = "requestCashierPayment";
    private static final String ACTION_INDIRECT_PAY_SUPPORTED = "isSupportIndirectPay";
    private static final String ACTION_CASHIER_AVAILABLE = "isCashierAvailable";
    private static final String TAG = "Pay";
    /**
     * Prefix for activity class names; startActivityForResult appends an index from AppRegistry to
     * pick one of the nested UnionActivity0 to UnionActivity4 classes declared below.
     */
    private static final String UNION_ACTIVITY_PREFIX =
            "org.brivirel.features.service.pay.Pay$UnionActivity";

    /**
     * Result codes passed both to Response2 and to reportPayResult. CANCELED_BY_USER comes from an
     * SDK code of -1. INCORRECT_PARAMETERS goes to the caller for a missing or empty tn, and into
     * reports for bad order input.
     */
    private static final int SUCCESS = 0;
    private static final int FAILED = 200;
    private static final int INCORRECT_PARAMETERS = 202;
    private static final int CANCELED_BY_USER = 100;
    /**
     * Fixed US symbols give the legacy amount a dot separator and exactly two decimals whatever
     * the device locale, e.g. 1.5 becomes "1.50".
     */
    private static DecimalFormat priceFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * Created lazily on the main looper by each payment path, so SDK calls run on the UI thread;
     * onDestroy drops its queued work and nulls it, and the next request creates a fresh one.
     */
    private Handler mWorkHandler;

    /**
     * Built once per instance and reused for later payments, keeping the package name captured on
     * the first build. A reflection failure leaves the field null, so the next payment tries
     * again.
     */
    private Activity hookActivity;
    private Application hookApplication;
    private final PlatformPay payV2Handler = new PlatformPay();

    @Override
    protected Response2 handleAction(Request2 request) throws Exception {
        // Actions that reply asynchronously, and unknown actions, return the generic SUCCESS at
        // once; the real payment result arrives later through the request callback.
        String action = request.getAction();
        if (ACTION_PAY.equals(action)) {
            payWithOrderInfo(request);
        } else if (ACTION_PAY_V2.equals(action)) {
            payV2Handler.invokePay(request);
        } else if (ACTION_GET_PAY_PROVIDER.equals(action)) {
            return new Response2(Brand.getBrand());
        } else if (ACTION_START_WALLET_PAY.equals(action)) {
            startWalletPay(request);
        } else if (ACTION_GET_WALLET_PAY_STATE.equals(action)) {
            queryWalletPayStatus(request);
        } else if (ACTION_REQUEST_CASHIER_PAYMENT.equals(action)) {
            CashierHelper helper = new CashierHelper();
            helper.requestPayment(request);
        } else if (ACTION_INDIRECT_PAY_SUPPORTED.equals(action)) {
            // Without an application context the indirect-pay check answers false instead of
            // throwing.
            ApplicationContext2 appContext = request.getApplicationContext();
            if (appContext == null) {
                return new Response2(false);
            }
            Context context = appContext.getContext();
            return new Response2(CashierHelper.isIndirectPaySupported(context));
        } else if (ACTION_CASHIER_AVAILABLE.equals(action)) {
            return new Response2(CashierHelper.isAvailable());
        }
        return Response2.SUCCESS;
    }

    protected void queryWalletPayStatus(Request2 request) {
        // The activity is captured on the calling thread; the status lookup itself runs later on
        // the main thread.
        Activity activity = request.getHost().getActivity();
        if (mWorkHandler == null) {
            mWorkHandler = new Handler(Looper.getMainLooper());
        }
        mWorkHandler.post(() -> replyWalletPayStatus(activity, request));
    }

    private static void replyWalletPayStatus(Activity activity, Request2 request) {
        // The reply is always SUCCESS, with the wallet's status integer carried unchanged in the
        // "result" field.
        int status = WalletPayManager.getInstance(activity).getStatus();
        JSONObject jsonRet = new JSONObject();
        try {
            jsonRet.put("result", status);
        } catch (JSONException e) {
            Logger.error(TAG, "request getWalletPayStatus put result into JSONObject failed.", e);
        }
        request.getCallback().callback(new Response2(SUCCESS, jsonRet));
    }

    protected void startWalletPay(Request2 request) {
        try {
            Activity activity = request.getHost().getActivity();
            // Parsed JSON parameters are preferred. Otherwise the raw string is parsed, and a
            // malformed string lands in the JSONException branch and yields FAILED.
            JSONObject orderInfo = request.getJSONParams();
            if (orderInfo == null) {
                orderInfo = new JSONObject(request.getRawParams());
            }
            // An absent tn and an empty tn are both rejected with INCORRECT_PARAMETERS before
            // anything is posted.
            if (!orderInfo.has("tn")) {
                request.getCallback().callback(
                        new Response2(INCORRECT_PARAMETERS, "walletpay Missing requirement arguments:tn"));
                return;
            }
            String tn = orderInfo.getString("tn");
            if (TextUtils.isEmpty(tn)) {
                request.getCallback().callback(new Response2(INCORRECT_PARAMETERS,
                        "walletpay requirement arguments tn is empty"));
                return;
            }
            if (mWorkHandler == null) {
                mWorkHandler = new Handler(Looper.getMainLooper());
            }
            Logger.info(TAG, "call sdk startWalletPay process");
            mWorkHandler.post(() -> this.launchWalletPay(request, activity, tn));
        } catch (JSONException e) {
            Logger.error(TAG, "walletpay failed to get order info in startWalletPay", e);
            request.getCallback().callback(new Response2(FAILED, "walletpay param is wrong!!!"));
        }
    }

    private void launchWalletPay(Request2 request, Activity activity, String tn) {
        // On success the wallet's result bundle is returned nested as {"result": {...bundle
        // keys...}} with code SUCCESS.
        WalletPayCallback callback = new WalletPayCallback() {
            @Override
            public void onResult(Bundle bundle) {
                JSONObject jsonRet = bundleToJson(bundle);
                if (TextUtils.isEmpty(jsonRet.toString())) {
                    request.getCallback().callback(
                            new Response2(FAILED, "walletpay parse bundle result is empty"));
                    return;
                }
                JSONObject result = new JSONObject();
                try {
                    result.put("result", jsonRet);
                } catch (JSONException e) {
                    Logger.error(TAG, "request wallet pay put bundle into JSONObject failed.", e);
                }
                request.getCallback().callback(new Response2(SUCCESS, result));
            }
        };
        // -1: the wallet app is not installed
        if (WalletPayManager.getInstance(activity).pay(activity, tn, callback) == -1) {
            // A return of -1 from pay is answered at once with FAILED; any other return leaves the
            // reply to the WalletPayCallback.
            Logger.info(TAG, "request wallet pay failed because app not installed.");
            request.getCallback().callback(new Response2(FAILED, "walletpay app not installed"));
        }
    }

    /**
     * Copies each top-level bundle key into a JSON object. A null bundle gives an empty object,
     * and a JSONException returns the keys copied up to that point.
     */
    private JSONObject bundleToJson(Bundle bundle) {
        JSONObject jsonBundle = new JSONObject();
        if (bundle == null) {
            Logger.warn(TAG, "failed to parse result bundle in startWalletPay:bundle is null");
            return jsonBundle;
        }
        try {
            for (String key : bundle.keySet()) {
                jsonBundle.put(key, bundle.get(key));
            }
        } catch (JSONException e) {
            Logger.error(TAG, "failed to parse result bundle in startWalletPay", e);
            return jsonBundle;
        }
        return jsonBundle;
    }

    protected void payWithOrderInfo(Request2 request) {
        try {
            // The raw params must hold an "orderInfo" entry. It is read with getString, so a JSON
            // string or a nested object both work, and the text is parsed a second time.
            JSONObject orderInfo = new JSONObject(request.getRawParams());
            orderInfo = new JSONObject(orderInfo.getString("orderInfo"));
            // The presence of vivoOrderNumber alone selects the legacy order format; everything
            // else goes to the new format.
            if (orderInfo.has("vivoOrderNumber")) {
                payOldOrder(orderInfo, request);
            } else {
                payNewOrder(orderInfo, request);
            }
        } catch (JSONException e) {
            // The caller receives FAILED while the report records INCORRECT_PARAMETERS; both are
            // keyed to a parse failure of the params or of orderInfo.
            Logger.error(TAG, "failed to get order info", e);
            request.getCallback().callback(new Response2(FAILED, "param is wrong!!!"));
            reportPayResult(request, INCORRECT_PARAMETERS, "orderInfo", false);
        }
    }

    private void payNewOrder(JSONObject orderInfo, final Request2 request) {
        // appId is the only validated field; the other fields fall back to empty strings or 0
        // through the opt getters.
        final String appId = orderInfo.optString("appId");
        if (TextUtils.isEmpty(appId)) {
            request.getCallback().callback(new Response2(FAILED, "pay appId is null!!!"));
            reportPayResult(request, INCORRECT_PARAMETERS, "new pay appId", false);
            return;
        }
        String cpOrderNumber = orderInfo.optString("cpOrderNumber");
        // The amount is read as a long and passed as its decimal text, e.g. 100 becomes "100"; a
        // missing or non-numeric value becomes "0".
        long orderAmount = orderInfo.optLong("orderAmount");
        String productName = orderInfo.optString("productName");
        String productDesc = orderInfo.optString("productDesc");
        String notifyUrl = orderInfo.optString("notifyUrl", "");
        String extInfo = orderInfo.optString("extInfo", "");
        String expireTime = orderInfo.optString("expireTime", "");
        String vivoSignature = orderInfo.optString("vivoSignature");
        final PayParams payParams = new PayParams.Builder().setAppId(appId)
                .setCpOrderNumber(cpOrderNumber)
                .setAmount(String.valueOf(orderAmount))
                .setProductDesc(productDesc)
                .setProductName(productName)
                .setExpireTime(expireTime)
                .setNotifyUrl(notifyUrl)
                .setExtInfo(extInfo)
                .setSignature(vivoSignature)
                .setCallbackUrl("")
                .build();
        if (mWorkHandler == null) {
            mWorkHandler = new Handler(Looper.getMainLooper());
        }
        // PayParams is built on the calling thread, while SDK initialization is deferred to the
        // main looper through the shared handler.
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                startNewPay(request, appId, payParams);
            }
        });
    }

    private void payOldOrder(JSONObject orderInfo, final Request2 request) {
        final String appId = orderInfo.optString("appId");
        if (TextUtils.isEmpty(appId)) {
            request.getCallback().callback(new Response2(FAILED, "pay appId is null!!!"));
            reportPayResult(request, INCORRECT_PARAMETERS, "old pay appId", false);
            return;
        }
        String orderTitle = orderInfo.optString("orderTitle");
        String orderDesc = orderInfo.optString("orderDesc");
        // The amount is read as a double and formatted by priceFormat, e.g. 12 becomes "12.00" and
        // 9.999 becomes "10.00".
        double orderAmount = orderInfo.optDouble("orderAmount");
        String vivoSignature = orderInfo.optString("vivoSignature");
        String vivoOrderNumber = orderInfo.optString("vivoOrderNumber");
        final LegacyPayParams payParams = new LegacyPayParams(orderTitle, orderDesc, String.valueOf(
                priceFormat.format(orderAmount)),
                vivoSignature, appId, vivoOrderNumber, null
        );
        if (mWorkHandler == null) {
            mWorkHandler = new Handler(Looper.getMainLooper());
        }
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                startOldPay(request, appId, payParams);
            }
        });
    }

    private void startNewPay(final Request2 request, String appId, PayParams params) {
        try {
            // A null host or application context throws here and is caught below, yielding FAILED
            // with "new pay exception".
            Activity activity = request.getHost().getActivity();
            String packageName = request.getApplicationContext().getPackage();
            Application application = createHookApplication(activity, packageName);
            Activity hookedAct = createHookActivity(activity, packageName);
            // If either substitute could not be built, the caller gets FAILED with
            // {"code":"-1","message":"hook failed!"} and the SDK is never called.
            if (application == null || hookedAct == null) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("code", String.valueOf(-1));
                    ret.put("message", "hook failed!");
                } catch (JSONException ee) {
                }
                request.getCallback().callback(new Response2(FAILED, ret));
                reportPayResult(request, FAILED, "new pay hook failed", false);
                return;
            }

            // The SDK receives the substitute Application and Activity, so the package it sees is
            // the hosted app's package and its launches pass through createHookActivity's
            // startActivityForResult.
            UnionSdkHelper.init(application, hookedAct, appId, params, new VivoPayCallback() {
                @Override
                public void onVivoPayResult(int resultCode, PayResult payResult) {
                    // SDK code 0 maps to SUCCESS with the order number in "result". Code -1 maps
                    // to CANCELED_BY_USER and any other code to FAILED; both carry the raw code in
                    // "code". A null PayResult yields an empty order number.
                    boolean success = (resultCode == 0);
                    String orderNo = (null == payResult) ? "" : payResult.getOrderNumber();
                    int retCode = FAILED;
                    if (success) {
                        retCode = SUCCESS;
                    } else if (resultCode == -1) {
                        retCode = CANCELED_BY_USER;
                    }
                    Logger.info(TAG,
                            "orderNum = " + orderNo + ", success = " + success + ", code = " + resultCode
                                    + ", resultCode = " + retCode);

                    JSONObject ret = new JSONObject();
                    try {
                        if (success) {
                            ret.put("result", orderNo);
                        } else {
                            ret.put("code", resultCode);
                            ret.put("message", "");
                        }
                    } catch (JSONException e) {
                    }
                    request.getCallback().callback(new Response2(retCode, ret));
                    reportPayResult(request, retCode, "new pay result", false);
                }
            });
        } catch (Exception e) {
            request.getCallback().callback(new Response2(FAILED, "new pay exception"));
            reportPayResult(request, FAILED, "new pay exception", false);
        }
    }

    private void startOldPay(final Request2 request, String appId, LegacyPayParams params) {
        try {
            Activity activity = request.getHost().getActivity();
            String packageName = request.getApplicationContext().getPackage();
            Application application = createHookApplication(activity, packageName);
            Activity hookedAct = createHookActivity(activity, packageName);
            if (application == null || hookedAct == null) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("code", String.valueOf(-1));
                    ret.put("message", "hook failed!");
                } catch (JSONException ee) {
                }
                request.getCallback().callback(new Response2(FAILED, ret));
                reportPayResult(request, FAILED, "old pay hook failed", false);
                return;
            }

            // The legacy SDK reports its code as a string, so cancellation is detected by
            // comparing with "-1", and success comes from the boolean instead of the code.
            UnionSdkHelper.initLegacy(application, hookedAct, appId, params, new LegacyPayCallback() {
                @Override
                public void onVivoPayResult(String orderNum, boolean success, String resultCode) {
                    int retCode = FAILED;
                    if (success) {
                        retCode = SUCCESS;
                    } else if ("-1".equals(resultCode)) {
                        retCode = CANCELED_BY_USER;
                    }
                    Logger.info(TAG,
                            "orderNum = " + orderNum + ", success = " + success + ", code = " + resultCode
                                    + ", resultCode = " + retCode);

                    JSONObject ret = new JSONObject();
                    try {
                        if (success) {
                            ret.put("result", orderNum);
                        } else {
                            ret.put("code", resultCode);
                            ret.put("message", "");
                        }
                    } catch (JSONException e) {
                    }
                    request.getCallback().callback(new Response2(retCode, ret));
                    reportPayResult(request, retCode, "old pay result", false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            request.getCallback().callback(new Response2(FAILED, "old pay exception"));
            reportPayResult(request, FAILED, "new pay exception", false);
        }
    }

    /**
     * The anonymous Application forwards lifecycle-callback registration to the real application.
     * Its base context wraps the real application's base, reports packageName, returns this
     * Application as the application context, and sends createPackageContext to the host package.
     * attachBaseContext is protected, so it is called by reflection.
     */
    private Application createHookApplication(Context activity, String packageName) {
        if (hookApplication != null) {
            return hookApplication;
        }
        try {
            Application application = new Application() {
                @Override
                public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
                    ((Application) activity.getApplicationContext())
                            .unregisterActivityLifecycleCallbacks(callback);
                }

                @Override
                public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
                    ((Application) activity.getApplicationContext())
                            .registerActivityLifecycleCallbacks(callback);
                }
            };
            Context base = ((Application) activity.getApplicationContext()).getBaseContext();
            ContextWrapper wrapper = new ContextWrapper(base) {
                @Override
                public String getPackageName() {
                    return packageName;
                }

                @Override
                public Context getApplicationContext() {
                    return application;
                }

                @Override
                public Context createPackageContext(String packageName, int flags)
                        throws PackageManager.NameNotFoundException {
                    // The requested name is ignored and the host's own package is always used, so
                    // the call resolves against the host package whatever name the SDK passes.
                    return super.createPackageContext(activity.getPackageName(), flags);
                }
            };
            Method method = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            method.setAccessible(true);
            method.invoke(application, wrapper);
            hookApplication = application;
        } catch (Exception e) {
            Logger.error("Pay", "", e);
        }
        return hookApplication;
    }

    /**
     * The substitute Activity is never started by the framework. It borrows the real activity's
     * window and system services and forwards starts to it, while its base context reports the
     * hosted package name.
     */
    private Activity createHookActivity(final Activity activity, final String packageName) {
        if (hookActivity != null) {
            return hookActivity;
        }
        try {
            Activity hookAct = new Activity() {
                @Override
                public Window getWindow() {
                    return activity.getWindow();
                }

                @Override
                public Object getSystemService(String name) {
                    return activity.getSystemService(name);
                }

                @Override
                public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
                    Uri uri = intent.getData();
                    String targetPackage = intent.getPackage();
                    // Only an intent aimed at the hosted package whose data URI has this prefix is
                    // redirected, to the nested class for the app's registry index, e.g. index 2
                    // gives "...Pay$UnionActivity2". Other intents pass through unchanged.
                    if (packageName.equals(targetPackage) && uri != null && uri.toString()
                            .startsWith("vivounion://union.vivo.com/openjump")) {
                        AppRegistry.AppEntry info = AppRegistry.getAppEntry(activity, packageName);
                        if (info != null) {
                            intent.setClassName(activity,
                                    UNION_ACTIVITY_PREFIX + info.index);
                        } else {
                            Logger.warn(TAG, "fail to get launcherinfo");
                        }
                    }
                    // Forwarded in every case, whether or not the class name was rewritten or the
                    // registry lookup failed.
                    activity.startActivityForResult(intent, requestCode, options);
                }
            };
            Context base = activity.getBaseContext();
            ContextWrapper wrapper = new ContextWrapper(base) {
                @Override
                public String getPackageName() {
                    return packageName;
                }

                // Starts through the wrapper are issued from the real Activity, so they run with
                // an activity context and not a bare base context.
                @Override
                public void startActivity(Intent intent) {
                    activity.startActivity(intent);
                }

                @Override
                public void startActivity(Intent intent, Bundle options) {
                    activity.startActivity(intent, options);
                }

                @Override
                public Context createPackageContext(String packageName, int flags)
                        throws PackageManager.NameNotFoundException {
                    return super.createPackageContext(activity.getPackageName(), flags);
                }
            };
            Method method = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            method.setAccessible(true);
            method.invoke(hookAct, wrapper);
            hookActivity = hookAct;
        } catch (Exception e) {
            Logger.error("Pay", "", e);
        }
        return hookActivity;
    }

    /**
     * Builds a flat string map for one statistics event: the package, the app version when cached,
     * and outcome and pay-type codes. Failures add the numeric code and errMsg. Source fields stay
     * null when there is no AppSource, and the session id is added only when the system property
     * is set.
     */
    public static void reportPayResult(Request2 request, int retCode, String errMsg,
                                       boolean isWBPay) {
        Map<String, String> params = new HashMap<String, String>();
        String appPkg = request.getApplicationContext().getPackage();
        Context context = request.getApplicationContext().getContext();
        AppInfo appInfo = CacheManager2.getInstance(context).getCache(appPkg).getAppInfo();
        if (null != appInfo) {
            params.put("rpk_version", String.valueOf(appInfo.getVersion()));
        }
        params.put("package", appPkg);
        if (retCode == SUCCESS) {
            params.put("return_result", "1");  // 1:支付成功
        } else if (CANCELED_BY_USER == retCode) {
            params.put("return_result", "3");  // 3:用户取消支付
        } else {
            params.put("return_result", "2");  // 2:支付失败
            params.put("failure_type", String.valueOf(retCode));  // 失败类型: 错误码
            params.put("err_msg", errMsg);              // 错误信息
        }
        if (isWBPay) {
            params.put("pay_type", "4"); //4:网页应用支付
        } else {
            params.put("pay_type", "1"); //1:快应用支付
        }
        AppSource source = AppSource.getInstance();
        params.put("source_pkg", source != null ? source.getPackage() : null);
        params.put("source_type", source != null ? source.getType() : null);
        params.put("source_channel", source != null ? source.getChannelInfo().get("channel") : null);
        params.put("quick_app_st_channel",
                source != null ? source.getStatExtras().get("quick_app_st_channel") : null);
        params.put("engine_type", String.valueOf(
                (isWBPay ? HybridConstants.AppType.WEB_APP : HybridConstants.AppType.QUICK_APP)
                        .getValue()));
        String sessionId = System.getProperty("runtime.session");
        if (!TextUtils.isEmpty(sessionId)) {
            params.put("sessionID", sessionId);
        }
        StatisticsReporter.reportEvent(context, "00096|022", params, true);
    }

    @Override
    public String getFeatureName() {
        return "service.pay";
    }

    @Override
    public void onDestroy(boolean reload) {
        // Removing every queued callback stops pending payment runnables from running after
        // destroy.
        if (mWorkHandler != null) {
            mWorkHandler.removeCallbacksAndMessages(null);
            mWorkHandler = null;
        }

        // The v2 handler is released on every destroy, with the same reload flag, before the
        // superclass cleanup.
        payV2Handler.release(reload);
        super.onDestroy(reload);
    }

    /**
     * Empty subclasses that serve as the launch targets named by UNION_ACTIVITY_PREFIX plus a
     * registry index; only indexes 0 to 4 have a class here.
     */
    public static class UnionActivity0 extends UnionActivity {
    }

    public static class UnionActivity1 extends UnionActivity {
    }

    public static class UnionActivity2 extends UnionActivity {
    }

    public static class UnionActivity3 extends UnionActivity {
    }

    public static class UnionActivity4 extends UnionActivity {
    }
}
