/*
 * Exposes a "service.pay" feature that reads an order from the request's orderInfo JSON, starts a
 * payment through the union SDK, and answers through the request callback and a statistics event.
 * startPay picks one of two order formats and builds a request object. It then posts to the main
 * thread, where startCpPay or startVivoPay build an Application and an Activity that report the
 * request's package name and forward other calls to the real host objects. Those substitutes are
 * cached in instance fields and reused across calls. Each SDK result is mapped to 0 for success,
 * 100 for code -1 and 200 otherwise, and that one code drives both the callback and
 * reportPayResult.
 */
package org.dornetor.features.service.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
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
import com.vivo.unionsdk.l.p;
import com.vivo.unionsdk.l.q;
import com.vivo.unionsdk.ui.UnionActivity;
import com.vivo.unionsdkold.d.g;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.brivirel.cache.CacheStorage;
import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.dornetor.bridge.FeatureExtension;
import org.dornetor.util.PluginUtils;
import org.brivirel.model.AppInfo;
import org.dornetor.runtime.PluginManager;
import org.dornetor.sdk.util.SdkLogger;

public class Pay extends FeatureExtension {
    private static final String TAG = "Pay";
    /**
     * Locale.US symbols keep the decimal separator a dot whatever the device locale, and the
     * pattern always gives two decimals, so 12.5 becomes "12.50" and 3 becomes "3.00".
     */
    private static DecimalFormat amountFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * Set only when createHookedApplication succeeds; it stays null after a failure, so the next
     * payment tries the build again.
     */
    private Application application;
    /**
     * Cached substitute Activity, valid only while hookedSource and hookedPackage match the
     * current call; createHookedActivity clears it before each rebuild.
     */
    private Activity activity;
    private Activity hookedSource;
    private String hookedPackage;
    /**
     * Created lazily on the main looper and reused, so both payment paths run their hooking and
     * SDK start on the main thread.
     */
    private Handler handler;

    @Override
    public String getName() {
        return "service.pay";
    }

    @Override
    protected ApiResult handleCall(final ApiRequest request) throws Exception {

        // A "pay" action only starts the flow and returns SUCCESS at once; the payment result
        // arrives later through the request callback. Unknown actions also fall through to
        // SUCCESS.
        final String action = request.getAction();
        if ("pay".equals(action)) {
            startPay(request);
        } else if ("getProvider".equals(action)) {
            return new ApiResult(Brand.getBrand());
        }
        return ApiResult.SUCCESS;
    }

    protected void startPay(ApiRequest request) {
        try {
            // The orderInfo value is itself JSON text, so it is parsed a second time; a missing
            // key or malformed text lands in the JSONException branch.
            String orderInfoString = new JSONObject(request.getRawParams()).getString("orderInfo");
            JSONObject jsonObject = new JSONObject(orderInfoString);
            // Only the presence of the key decides the path, so an order whose vivoOrderNumber is
            // an empty string still takes the old-pay flow.
            if (jsonObject.has("vivoOrderNumber")) {
                payWithVivoOrder(jsonObject, request);
            } else {
                payWithCpOrder(jsonObject, request);
            }
        } catch (JSONException e) {
            SdkLogger.error(TAG, "failed to get order info", e);
            // The caller gets code 200, while the statistics event records 202 with err_msg
            // "orderInfo".
            request.getCallback().callback(new ApiResult(200, "param is wrong!!!"));
            reportPayResult(request, 202, "orderInfo");
        }
    }

    private void payWithCpOrder(JSONObject orderObject, final ApiRequest request) {
        final String appId = orderObject.optString("appId");
        // optString returns an empty string for a missing key, so an absent or empty appId is
        // rejected here before anything is posted.
        if (TextUtils.isEmpty(appId)) {
            request.getCallback().callback(new ApiResult(200, "pay appId is null!!!"));
            reportPayResult(request, 202, "new pay appId");
            return;
        }

        final String cpOrderNumber = orderObject.optString("cpOrderNumber");
        // optLong yields 0 when the key is missing and drops any fraction, so 12.9 becomes 12; the
        // amount is passed on as text such as "1000".
        final long orderAmount = orderObject.optLong("orderAmount");
        final String productName = orderObject.optString("productName");
        final String productDesc = orderObject.optString("productDesc");
        // These optional fields default to an empty string rather than null.
        final String notifyUrl = orderObject.optString("notifyUrl", "");
        final String extInfo = orderObject.optString("extInfo", "");
        final String expireTime = orderObject.optString("expireTime", "");
        final String vivoSignature = orderObject.optString("vivoSignature");

        // payRequest is built on the calling thread; only the hooking and SDK start are deferred
        // to the main thread.
        final q payRequest = new q.a_2().g(appId)
                .j(cpOrderNumber)
                .e(String.valueOf(orderAmount))
                .c(productDesc)
                .b(productName)
                .k(expireTime)
                .i(notifyUrl)
                .l(extInfo)
                .a(vivoSignature)
                .h("")
                .a();

        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                startCpPay(request, appId, payRequest);
            }
        });
    }

    private void payWithVivoOrder(JSONObject orderObject, final ApiRequest request) {
        final String appId = orderObject.optString("appId");
        if (TextUtils.isEmpty(appId)) {
            request.getCallback().callback(new ApiResult(200, "pay appId is null!!!"));
            reportPayResult(request, 202, "old pay appId");
            return;
        }

        final String orderTitle = orderObject.optString("orderTitle");
        final String orderDesc = orderObject.optString("orderDesc");
        // optDouble gives NaN for a missing or non-numeric amount; otherwise amountFormat renders
        // it with two decimals, e.g. 9.9 as "9.90".
        final double orderAmount1 = orderObject.optDouble("orderAmount");
        final String vivoSignature = orderObject.optString("vivoSignature");
        final String vivoOrderNumber = orderObject.optString("vivoOrderNumber");

        final g payRequest = new g(orderTitle,
                orderDesc,
                String.valueOf(amountFormat.format(orderAmount1)),
                vivoSignature,
                appId,
                vivoOrderNumber,
                null);

        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                startVivoPay(request, appId, payRequest);
            }
        });
    }

    private void startCpPay(final ApiRequest request, String appId, final q payRequest) {
        try {
            // The hooked application is cached after the first successful build and returned even
            // if packageName differs. The hooked activity is rebuilt when either one changes.
            Activity activity = request.getNativeInterface().getActivity();
            // packageName is the hosted app's package, which both substitutes report as their own.
            String packageName = request.getAppContext().getPackage();
            Application application = createHookedApplication(activity, packageName);
            Activity hookedActivity = createHookedActivity(activity, packageName);
            // If either substitute fails to build, the SDK is never started and the caller gets
            // 200 with code "-1" stored as a string.
            if (application == null || hookedActivity == null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", String.valueOf(-1));
                    jsonObject.put("message", "hook failed!");
                } catch (JSONException e) {
                    // ignore exception
                }
                request.getCallback().callback(new ApiResult(200, jsonObject));
                reportPayResult(request, 200, "new pay hook failed");
                return;
            }

            UnionSdkHelper.init(application, hookedActivity, appId, payRequest, new p() {
                @Override
                public void onVivoPayResult(int payResultCode, com.vivo.unionsdk.l.f_2 singlePayOrderInfo) {
                    final boolean isSuccess = payResultCode == 0;
                    // A null order info still yields an empty "result" string on success.
                    final String orderNumber = singlePayOrderInfo != null ? singlePayOrderInfo.a() : "";
                    // Mapping of the SDK code: 0 gives 0, -1 gives 100 and anything else 200; e.g.
                    // code 6 gives 200 with the body {"code":6,"message":""}.
                    final int resultCode;
                    if (isSuccess) {
                        resultCode = 0;
                    } else if (payResultCode == -1) {
                        resultCode = 100;
                    } else {
                        resultCode = 200;
                    }
                    SdkLogger.debug(TAG, "orderNum = " + orderNumber + ", "
                            + "success = " + isSuccess + ", " + "code = " + payResultCode + ", "
                            + "resultCode = " + resultCode);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        if (isSuccess) {
                            jsonObject.put("result", orderNumber);
                        } else {
                            jsonObject.put("code", payResultCode);
                            jsonObject.put("message", "");
                        }
                    } catch (JSONException e) {
                        // ignore exception
                    }
                    request.getCallback().callback(new ApiResult(resultCode, jsonObject));

                    // reportPayResult turns 0 into a success and 100 into a cancel; only the 200
                    // case adds failure details.
                    reportPayResult(request, resultCode, "new pay result");
                }
            });
        } catch (Exception e) {
            // Any exception from hooking or from the SDK start ends in a plain-text 200 reply
            // instead of the JSON body.
            request.getCallback().callback(new ApiResult(200, "new pay exception"));
            reportPayResult(request, 200, "new pay exception");
        }
    }

    private void startVivoPay(final ApiRequest request, String appId, g payRequest) {
        try {
            Activity activity = request.getNativeInterface().getActivity();
            String packageName = request.getAppContext().getPackage();
            Application application = createHookedApplication(activity, packageName);
            Activity hookedAcitivty = createHookedActivity(activity, packageName);
            if (application == null || hookedAcitivty == null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", String.valueOf(-1));
                    jsonObject.put("message", "hook failed!");
                } catch (JSONException e) {
                    // ignore exception
                }
                request.getCallback().callback(new ApiResult(200, jsonObject));
                reportPayResult(request, 200, "old pay hook failed");
                return;
            }

            UnionSdkHelper.initLegacy(application, hookedAcitivty, appId, payRequest, new com.vivo.unionsdkold.d.f_2() {
                @Override
                public void onVivoPayResult(String orderNumber, boolean isSuccess, String payResult) {
                    // This listener gives a success flag and a text code, so "-1" maps to 100 and
                    // any other failure, including a null payResult, to 200.
                    int resultCode = isSuccess
                            ? 0
                            : "-1".equals(payResult)
                            ? 100
                            : 200;
                    SdkLogger.debug(TAG, "orderNum = " + orderNumber + ", "
                            + "success = " + isSuccess + ", " + "code = " + payResult + ", "
                            + "resultCode = " + resultCode);

                    JSONObject jsonObject = new JSONObject();
                    try {
                        if (isSuccess) {
                            jsonObject.put("result", orderNumber);
                        } else {
                            // The code is kept as the SDK's text here, while the new-pay path
                            // stores a number.
                            jsonObject.put("code", payResult);
                            jsonObject.put("message", "");
                        }
                    } catch (JSONException e) {
                        // ignore exception
                    }
                    request.getCallback().callback(new ApiResult(resultCode, jsonObject));
                    reportPayResult(request, resultCode, "old pay result");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            request.getCallback().callback(new ApiResult(200, "old pay exception"));
            reportPayResult(request, 200, "new pay exception");
        }
    }

    /**
     * hook activity: reports {@code packageName} as its package and forwards to {@code activity}
     */
    private Activity createHookedActivity(final Activity activity, final String packageName) {
        // Cached for the same activity and packageName. Otherwise, or after a failed attempt,
        // the build is retried.
        if (this.activity != null && activity == hookedSource && packageName.equals(hookedPackage)) {
            return this.activity;
        }
        // Cleared first so a failed build below returns null instead of a substitute made for
        // another activity or package.
        this.activity = null;
        try {
            // This instance never goes through the framework's attach step, so window, system
            // services and launches are forwarded to the real activity.
            Activity hackActivity = new Activity() {
                @Override
                public Window getWindow() {
                    // Being unattached, this instance has no window of its own.
                    return activity.getWindow();
                }

                @Override
                public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
                    // route union SDK jumps to the matching nested UnionActivity
                    Uri uri = intent.getData();
                    String pkg = intent.getPackage();
                    // Only launches aimed at the hosted package with the union jump URI are
                    // redirected; any other intent passes through unchanged. For slot index 2 the
                    // target class becomes Pay$UnionActivity2, one of the nested classes below.
                    if (packageName.equals(pkg) && uri != null
                            && uri.toString().startsWith("vivounion://union.vivo.com/openjump")) {
                        intent.setClassName(activity, "org.dornetor.features.service.pay.Pay$UnionActivity"
                                + PluginUtils.getSlotIndex(activity, packageName));
                    }
                    // The real activity starts the intent, so the result is delivered to the real
                    // activity rather than to this object.
                    activity.startActivityForResult(intent, requestCode, options);
                }

                @Override
                public Object getSystemService(String name) {
                    return activity.getSystemService(name);
                }

                @Override
                public AssetManager getAssets() {
                    // In plugin mode assets resolve through the base attached below; otherwise
                    // they come straight from the real activity.
                    if (PluginManager.getInstance() != null && PluginManager.getInstance().isPluginMode()) {
                        return super.getAssets();
                    }
                    return activity.getAssets();
                }
            };
            // Base context for the substitute: reports packageName and delegates everything else
            // to the real activity's own base context.
            ContextWrapper contextWrapper = new ContextWrapper(activity.getBaseContext()) {
                @Override
                public String getPackageName() {
                    return packageName;
                }

                @Override
                public void startActivity(Intent intent) {
                    // Launching through the real activity uses an activity context instead of the
                    // plain base context.
                    activity.startActivity(intent);
                }

                @Override
                public void startActivity(Intent intent, Bundle options) {
                    activity.startActivity(intent, options);
                }

                @Override
                public Context createPackageContext(String packageName, int flags) throws PackageManager.NameNotFoundException {
                    // The requested name is ignored and the real activity's package is used, so
                    // package contexts are always created for the host.
                    return super.createPackageContext(activity.getPackageName(), flags);
                }
            };
            // attachBaseContext is protected on ContextWrapper, so it is reached by reflection; it
            // sets the base that the substitute's delegated Context calls go through. Any failure
            // leaves this.activity null.
            Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attach.setAccessible(true);
            attach.invoke(hackActivity, contextWrapper);
            // The cache fields change only after the attach has succeeded, so they always describe
            // a working substitute.
            this.activity = hackActivity;
            hookedSource = activity;
            hookedPackage = packageName;
        } catch (Exception e) {
            SdkLogger.error(TAG, "", e);
        }
        return this.activity;
    }

    /**
     * get application that reports {@code packageName} as its package
     */
    private Application createHookedApplication(final Context context, final String packageName) {
        // A null field means no build has succeeded yet, so a failed build is retried on the next
        // call.
        if (this.application != null) {
            return this.application;
        }
        try {
            // Lifecycle callbacks go to the real application, because activity lifecycle events
            // are dispatched to the application the activities belong to, not to this unattached
            // instance.
            Application hackApp = new Application() {
                @Override
                public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
                    ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(callback);
                }

                @Override
                public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
                    ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(callback);
                }

                @Override
                public AssetManager getAssets() {
                    if (PluginManager.getInstance() != null && PluginManager.getInstance().isPluginMode()) {
                        return super.getAssets();
                    }
                    return context.getAssets();
                }
            };
            // getApplicationContext returns hackApp, so code that reaches the application through
            // this context gets the object that reports packageName.
            ContextWrapper contextWrapper = new ContextWrapper(((Application) context.getApplicationContext()).getBaseContext()) {
                @Override
                public String getPackageName() {
                    return packageName;
                }

                @Override
                public Context getApplicationContext() {
                    return hackApp;
                }

                @Override
                public Context createPackageContext(String packageName, int flags) throws PackageManager.NameNotFoundException {
                    // As in the activity substitute, package contexts are created for the host's
                    // package whatever name is requested.
                    return super.createPackageContext(context.getPackageName(), flags);
                }
            };
            Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attach.setAccessible(true);
            // If anything here throws, the field stays null and null is returned to the caller.
            attach.invoke(hackApp, contextWrapper);
            this.application = hackApp;
        } catch (Exception e) {
            SdkLogger.error(TAG, "", e);
        }
        return this.application;
    }

    /**
     * Targets for union SDK jumps, picked by index in createHookedActivity
     */
    public static class UnionActivity0 extends UnionActivity {
    }

    public static class UnionActivity1 extends UnionActivity {
    }

    public static class UnionActivity2 extends UnionActivity {
    }

    public static class UnionActivity3 extends UnionActivity {
    }

    /**
     * The redirect builds these class names from a fixed prefix plus the slot index, so renaming
     * any of them breaks that lookup.
     */
    public static class UnionActivity4 extends UnionActivity {
    }

    /**
     * 支付上报
     */
    public void reportPayResult(final ApiRequest request, int resultCode, String message) {
        Map<String, String> param = new HashMap<>();
        param.put("engine_type", String.valueOf(HybridConstants.AppType.PLUGIN.getValue()));
        String packageName = request.getAppContext().getPackage();
        Context context = request.getAppContext().getContext();
        // Reads the package's cache entry; rpk_version is added only when app info is present
        // there.
        AppInfo appInfo = CacheStorage.getInstance(context).getCache(packageName).getAppInfo();
        if (appInfo != null) {
            param.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
        }
        param.put("package", packageName);
        // return_result is 1 for code 0, 3 for 100 and 2 for anything else; e.g. 200 with "new pay
        // hook failed" gives return_result 2, failure_type 200 and that text as err_msg.
        if (resultCode == 0) {
            param.put("return_result", "1"); // 支付成功
        } else if (100 == resultCode) {
            param.put("return_result", "3"); // 支付取消
        } else {
            param.put("return_result", "2"); // 支付失败
            param.put("failure_type", String.valueOf(resultCode));
            param.put("err_msg", message);
        }
        // pay_type is fixed at 1 for both payment paths, so the event does not tell the two order
        // formats apart.
        param.put("pay_type", "1");
        StatisticsReporter.reportEvent(context, "00096|022", param, true);
    }
}
