/*
 * Answers web-side payment calls through a native payment SDK. sendNoSuchService parses the
 * orderInfo JSON and uses the presence of an order-number key to choose a legacy or a newer
 * payment object, then posts the SDK call to the main thread. Before calling the SDK it builds
 * substitute Application and Activity objects that report the hosted app's package name; these are
 * created once and cached in fields. Each SDK result becomes a bridge code (0 for success, 100 for
 * SDK code -1, 200 otherwise). That code is sent back through the request callback and reported
 * with Pay.reportPayResult. The nested UnionActivityN classes are the targets that payment deep
 * links are redirected to, by launch id.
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
import com.vivo.hybrid.log.Logger;
import com.vivo.unionsdk.l.p;
import com.vivo.unionsdk.l.q;
import com.vivo.unionsdk.ui.UnionActivity;
import com.vivo.unionsdkold.d.g;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.launch.AppRegistry;
import org.brivirel.webviewapp.extentions.Extension2;
import org.brivirel.webviewapp.extentions.Extensions;
import org.brivirel.webviewapp.extentions.Parameter;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares two bridge actions: one that reports the provider and one that starts a payment.
 */
@Extensions(
        value = {
                @Extension2(
                        name = "getVendorPaymentProvider"),
                @Extension2(
                        name = "requestVendorPayment",
                        results = {
                                @Parameter(name = "orderInfo")
                        },
                        permissions = {
                                "code",
                                "message",
                                "result"
                        }
                )
        })
public class VendorPay extends org.brivirel.webviewfeature.pay.VendorPay {

    // Locale.US symbols keep '.' as the decimal separator whatever the device locale, so 12.5
    // always formats as "12.50".
    private static DecimalFormat amountFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

    // Once created, these are reused for every later payment. They stay bound to the activity and
    // package name given when they were first built.
    private Application hookedApplication;
    private Activity hookedActivity;

    // Created lazily and shared by both order paths.
    private Handler mainHandler;

    @Override
    protected Response2 getVendorPaymentProvider(Request2 request) {
        // The provider reported is the device brand string.
        return new Response2(Brand.getBrand());
    }

    // Malformed input, such as a missing orderInfo key or a value that is not a JSON object
    // string, is answered with status 200 and a message, and reported as 202.
    @Override
    protected void sendNoSuchService(Request2 request) {
        try{
            final String  orderParms = new JSONObject(request.getRawParams()).getString("orderInfo");
            JSONObject orderInfo = new JSONObject(orderParms);
            // The presence of this key alone picks the legacy SDK path.
            if(orderInfo.has("vivoOrderNumber")) {
                startOldOrderPay(orderInfo, request);
            } else {
                startNewOrderPay(orderInfo, request);
            }
        } catch (JSONException e) {
            Logger.warn("VendorPay", "failed to get order info", e);
            request.getCallback().callback(new Response2(200, "param is wrong!!!"));
            Pay.reportPayResult(request, 202, "orderInfo", true);
        }
    }

    // An empty or missing appId is rejected before anything else is read. optString gives "" for
    // missing fields and optLong gives 0 for a missing amount. The amount is handed over as the
    // decimal string of the long, so 100 becomes "100".
    private void startNewOrderPay(JSONObject orderInfo, Request2 request){
        String appId = orderInfo.optString("appId");
        if(TextUtils.isEmpty(appId)) {
            request.getCallback().callback(new Response2(200, "pay appId is null!!!"));
            Pay.reportPayResult(request, 202, "new pay appId", true);
            return;
        }
        String cpOrderNumber = orderInfo.optString("cpOrderNumber");
        long orderAmount = orderInfo.optLong("orderAmount");
        String productName = orderInfo.optString("productName");
        String productDesc = orderInfo.optString("productDesc");
        String notifyUrl = orderInfo.optString("notifyUrl", "");
        String extInfo = orderInfo.optString("extInfo", "");
        String expireTime = orderInfo.optString("expireTime", "");
        String vivoSignature = orderInfo.optString("vivoSignature");
        final q payment = new q.a_2()
                .g(appId)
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
        // The SDK is always started from the main looper, whatever thread delivered the request.
        if(mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                payWithNewSdk(request, appId, payment);
            }

        });
    }

    // Here the amount is read as a double and formatted to two decimals, so 6 becomes "6.00" and
    // 0.1 becomes "0.10".
    private void startOldOrderPay(JSONObject orderInfo, Request2 request){
        String appId = orderInfo.optString("appId");
        if(TextUtils.isEmpty(appId)) {
            request.getCallback().callback(new Response2(200, "pay appId is null!!!"));
            Pay.reportPayResult(request, 202, "old pay appId", true);
            return;
        }
        String orderTitle = orderInfo.optString("orderTitle");
        String orderDesc = orderInfo.optString("orderDesc");
        double orderAmount = orderInfo.optDouble("orderAmount");
        String vivoSignature = orderInfo.optString("vivoSignature");
        String vivoOrderNumber = orderInfo.optString("vivoOrderNumber");
        final g payment = new g(
                orderTitle, orderDesc, String.valueOf(amountFormat.format(orderAmount)), vivoSignature, appId, vivoOrderNumber, null);
        if(mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                payWithOldSdk(request, appId, payment);
            }

        });
    }

    // Runs on the main thread. Both substitutes are required; if either could not be built, the
    // caller gets status 200 with code "-1" and a message, and the failure is reported as 200.
    private void payWithNewSdk(Request2 request, String appId, q payment) {
        try{
            Activity hookedAct = null;
            Activity activity = request.getNativeInterface().getActivity();
            final String pkgName = request.getApplicationContext().getPackage();
            Application hookedApp = createHookedApplication(activity, pkgName);
            hookedAct = createHookedActivity(activity, pkgName);
            if(hookedApp == null || hookedAct == null) {
                JSONObject result = new JSONObject();
                try {
                    result.put("code", String.valueOf(-1));
                    result.put("message", "hook failed!");
                } catch (JSONException ex) {
                    // fixed keys and values, cannot fail
                }
                request.getCallback().callback(new Response2(200, result));
                Pay.reportPayResult(request, 200, "new pay hook failed", true);
                return;
            }
            // The listener maps SDK results. Code 0 gives status 0 with the order number under
            // "result". Code -1 gives 100, and any other code gives 200; both failure cases return
            // the numeric code and an empty message. For example, SDK code -1 yields status 100
            // with {"code":-1,"message":""}.
            UnionSdkHelper.init(hookedApp, hookedAct, appId, payment, new p() {
                @Override
                public void onVivoPayResult(int code, com.vivo.unionsdk.l.f_2 info) {
                    boolean isSucceed = code == 0;
                    String orderNumber = info != null ? info.a() : "";
                    int resultCode;
                    if(isSucceed) {
                        resultCode = 0;
                    } else if(code == -1) {
                        resultCode = 100;
                    } else {
                        resultCode = 200;
                    }
                    Logger.debug("VendorPay", "orderNum = " + orderNumber + ", success = " + isSucceed + ", code = " + code + ", resultCode = " + resultCode);
                    JSONObject result = new JSONObject();
                    try {
                        if(isSucceed) {
                            result.put("result", orderNumber);
                        } else {
                            result.put("code", code);
                            result.put("message", "");
                        }
                    } catch (JSONException e) {
                        // fixed keys and values, cannot fail
                    }
                    Response2 response = new Response2(resultCode, result);
                    request.getCallback().callback(response);
                    Pay.reportPayResult(request, resultCode, "new pay result", true);
                }
            });
        } catch (Exception e) {
            // Setup exceptions are answered and reported, with 200.
            request.getCallback().callback(new Response2(200, "new pay exception"));
            Pay.reportPayResult(request, 200, "new pay exception", true);
        }
    }

    // Same flow as payWithNewSdk, but against the legacy SDK entry point.
    private void payWithOldSdk(Request2 request, String appId, g payment) {
        try{
            Activity hookedAct = null;
            Activity activity = request.getNativeInterface().getActivity();
            final String pkgName = request.getApplicationContext().getPackage();
            Application hookedApp = createHookedApplication(activity, pkgName);
            hookedAct = createHookedActivity(activity, pkgName);
            if(hookedApp == null || hookedAct == null) {
                JSONObject result = new JSONObject();
                try {
                    result.put("code", String.valueOf(-1));
                    result.put("message", "hook failed!");
                } catch (JSONException ex) {
                    // fixed keys and values, cannot fail
                }
                request.getCallback().callback(new Response2(200, result));
                Pay.reportPayResult(request, 200, "old pay hook failed", true);
                return;
            }
            UnionSdkHelper.initLegacy(hookedApp, hookedAct, appId, payment, new com.vivo.unionsdkold.d.f_2() {
                @Override
                public void onVivoPayResult(String orderNumber, boolean isSucceed,String code) {
                    final int resultCode;
                    if(isSucceed) {
                        resultCode = 0;
                    } else if("-1".equals(code)) {
                        resultCode = 100;
                    } else {
                        resultCode = 200;
                    }
                    Logger.debug("VendorPay", "orderNum = " + orderNumber + ", success = " + isSucceed + ", code = " + code + ", resultCode = " + resultCode);
                    JSONObject result = new JSONObject();
                    try {
                        if(isSucceed) {
                            result.put("result", orderNumber);
                        } else {
                            result.put("code", code);
                            result.put("message", "");
                        }
                    } catch (JSONException e) {
                        // fixed keys and values, cannot fail
                    }
                    Response2 response = new Response2(resultCode, result);
                    request.getCallback().callback(response);
                    Pay.reportPayResult(request, resultCode, "old pay result", true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            request.getCallback().callback(new Response2(200, "old pay exception"));
            Pay.reportPayResult(request, 200, "old pay exception", true);
        }
    }

    // The substitute forwards activity-lifecycle callback registration to the real application, so
    // SDK listeners still see real lifecycle events. Its base context wraps the real application's
    // base context. That wrapper reports pkgName, returns the substitute as the application
    // context, and resolves createPackageContext against the real context's package whatever name
    // is asked for. attachBaseContext is protected, so it is called through reflection. On failure
    // the field stays null, the caller reports a hook failure, and the next call tries again.
    private Application createHookedApplication(final Context context, final String pkgName){
        if(hookedApplication != null) {
            return hookedApplication;
        }
        Logger.debug("VendorPay", "create application");
        try {
            final Application hookedApp = new Application(){
                @Override
                public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
                    Application application = (Application) context.getApplicationContext();
                    application.registerActivityLifecycleCallbacks(callback);
                }

                @Override
                public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
                    Application application = (Application) context.getApplicationContext();
                    application.unregisterActivityLifecycleCallbacks(callback);
                }
            };
            Application app = (Application) context.getApplicationContext();
            ContextWrapper wrapper = new ContextWrapper(app.getBaseContext()){
                @Override
                public String getPackageName() {
                    return pkgName;
                }

                @Override
                public Context getApplicationContext() {
                    return hookedApp;
                }

                @Override
                public Context createPackageContext(String packageName, int flags) throws PackageManager.NameNotFoundException {
                    return super.createPackageContext(context.getPackageName(), flags);
                }
            };
            Method method = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            method.setAccessible(true);
            method.invoke(hookedApp, wrapper);
            hookedApplication = hookedApp;
        } catch (Exception e) {
            Logger.warn("VendorPay", "create Application fail", e);
        }
        return hookedApplication;
    }

    // The substitute forwards its window, system services and activity starts to the real
    // activity, while its base context reports pkgName.
    private Activity createHookedActivity(final Activity activity, final String pkgName) {
        if(hookedActivity != null) {
            return hookedActivity;
        }
        Logger.debug("VendorPay", "create activity");
        try {
            Activity hookedAct = new Activity(){
                @Override
                public Window getWindow() {
                    return activity.getWindow();
                }

                @Override
                public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
                    Uri data = intent.getData();
                    String pkg = intent.getPackage();
                    // A deep link counts only when the intent targets pkgName and its data starts
                    // with the given prefix. Its target is then set explicitly to
                    // VendorPay$UnionActivity plus the app's launch id; for example, launch id 2
                    // gives VendorPay$UnionActivity2. Without an app entry the intent is forwarded
                    // unchanged.
                    if(data != null && pkgName != null && pkgName.equals(pkg) && data.toString() != null && data.toString().startsWith("vivounion://union.vivo.com/openjump")) {
                        AppRegistry.AppEntry app = AppRegistry.getAppEntry(activity, pkgName);
                        if(app != null) {
                            intent.setClassName(activity, VendorPay.class.getName() + "$UnionActivity" + app.launchId);
                        } else {
                            Logger.error("VendorPay", "fail to get launcherinfo");
                        }
                    } else {
                        Logger.debug("VendorPay", "not union deeplink");
                    }
                    activity.startActivityForResult(intent, requestCode, options);
                }

                @Override
                public Object getSystemService(String name) {
                    return activity.getSystemService(name);
                }
            };
            ContextWrapper wrapper = new ContextWrapper(activity.getBaseContext()){
                @Override
                public String getPackageName() {
                    return pkgName;
                }

                @Override
                public void startActivity(Intent intent) {
                    activity.startActivity(intent);
                }

                @Override
                public void startActivity(Intent intent, Bundle options) {
                    activity.startActivity(intent, options);
                }

                @Override
                public Context createPackageContext(String packageName, int flags) throws PackageManager.NameNotFoundException {
                    return super.createPackageContext(activity.getPackageName(), flags);
                }
            };
            Method method = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            method.setAccessible(true);
            method.invoke(hookedAct, wrapper);
            hookedActivity = hookedAct;
        } catch (Exception e) {
            Logger.warn("VendorPay", "create activity fail ", e);
        }
        return hookedActivity;
    }

    // These five empty subclasses, numbered 0 to 4, exist only as redirect targets. The redirect
    // builds the class name from the launch id, so only ids 0 to 4 match a class defined here.
    public static class UnionActivity0 extends UnionActivity{

    }

    public static class UnionActivity1 extends UnionActivity{

    }

    public static class UnionActivity2 extends UnionActivity{

    }

    public static class UnionActivity3 extends UnionActivity{

    }

    public static class UnionActivity4 extends UnionActivity{

    }
}
