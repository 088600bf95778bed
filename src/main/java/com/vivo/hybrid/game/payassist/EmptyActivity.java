package com.vivo.hybrid.game.payassist;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.vivo.hybrid.common.UnionSdkHelper;
import com.vivo.hybrid.common.util.JsonMapUtils;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.feature.service.pay.GamePayManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.GameCardUtils;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.runtime.provider.Launcher;
import com.vivo.logging.LogUtils;
import com.vivo.unionsdk.l.f_2;
import com.vivo.unionsdk.l.p;
import com.vivo.unionsdk.l.q;
import com.vivo.unionsdk.l.w;
import com.vivo.unionsdkold.d.g;
import com.vivo.unionsdkold.d.m;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves a single payment. sendResult finishes the activity, and only the first
 * result delivered after a callback is set reaches it, because PayAssistManager discards itself
 * after one delivery.
 */
public class EmptyActivity extends Activity {
    private String appId;
    private Activity hookActivity;
    private Application hookApplication;
    private String payInfoRaw;
    private String userInfo;

    /**
     * Formats union order amounts with exactly two decimals and US symbols, so the separator is
     * always '.' whatever the device locale; for example 6 becomes "6.00" and 0.5 becomes "0.50".
     */
    private static DecimalFormat PRICE_FORMAT = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // This appId from the intent is the one used for the hooks, the channel lookup and the
        // update dialog. The appId inside the order JSON is read separately and passed to the SDK.
        appId = getIntent().getStringExtra("appId");
        payInfoRaw = getIntent().getStringExtra("payInfoRaw");
        userInfo = getIntent().getStringExtra("userInfo");
        // In processPayInfo, only the JSON-parse failure branch builds code 200. That error is
        // delivered and the activity finishes here. Otherwise the handlers deliver their own
        // result later, asynchronously.
        Response result = processPayInfo();
        if (result.getCode() == 200) {
            sendResult(result);
        }
    }

    /**
     * Expects payInfoRaw to be a JSON object whose "orderInfo" value is itself a JSON string, for
     * example {"orderInfo":"{\"appId\":\"a\",\"orderAmount\":600}"}. The string is parsed a second
     * time. The presence of the "vivoOrderNumber" key alone decides which SDK path runs.
     */
    private Response processPayInfo() {
        try {
            JSONObject payInfo = new JSONObject(payInfoRaw);
            String orderInfoStr = payInfo.getString("orderInfo");
            JSONObject orderInfo = new JSONObject(orderInfoStr);
            if (orderInfo.has("vivoOrderNumber")) {
                handleUnionOrderInfo(orderInfo);
            } else {
                handleOrderInfo(orderInfo);
            }
        } catch (JSONException e) {
            LogUtils.logError("EmptyActivity", "failed to get order info", e);
            // Malformed outer or inner JSON, or a missing "orderInfo" key, is reported as code 200
            // with a plain string message rather than the {code, message} object used elsewhere.
            return new Response(200, "param is wrong!!!");
        }
        return Response.SUCCESS;
    }

    /**
     * A result code of 0 means success and carries the order numbers. SDK code -1 maps to 100, and
     * any other code maps to 200 with the raw code attached. An exception here is sent as code 200
     * and the activity is finished.
     */
    private void launchVivoPay(final String appId, final q payParams) {
        try {
            // The hooks are built from the intent's appId field, not from the order's appId
            // parameter. Both builders return their cached result on later calls.
            Activity hook = createHookActivity(this, this.appId);
            Application hookApp = createHookApplication(getApplication(), this.appId);
            // A null from either builder means its reflective attach failed and was only logged.
            // The payment is not attempted, and a code 200 "hook failed!" result is sent instead.
            if (hookApp == null || hook == null) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("code", String.valueOf(-1));
                    jo.put("message", "hook failed!");
                } catch (JSONException e) {
                }
                sendResult(new Response(200, jo));
                return;
            }

            String channel = GameRuntime.getInstance().getChannelInfo(this.appId);
            Map statisticsExtra = new HashMap();
            // userInfo is absent when the start methods got an empty value, and in that case the
            // statistics map stays empty.
            if (!TextUtils.isEmpty(userInfo)) {
                statisticsExtra = JsonMapUtils.jsonToMap(userInfo);
            }
            w.a();
            UnionSdkHelper.initAndPay(hookApp, hook, appId, channel, payParams, statisticsExtra,
                    new p() {
                        @Override
                        public void onVivoPayResult(int code, f_2 resultCallback) {
                            final boolean success = code == 0;
                            String cpOrderNumber = "";
                            String vivoOrderNumber = "";
                            // A null callback object leaves both order numbers as empty strings.
                            // On success, for example, "result" is then "".
                            if (resultCallback != null) {
                                cpOrderNumber = resultCallback.a();
                            }
                            if (resultCallback != null) {
                                vivoOrderNumber = resultCallback.b();
                            }
                            int resultCode = 0;
                            if (!success) {
                                if (code == -1) {
                                    resultCode = 100;
                                } else {
                                    resultCode = 200;  // fail
                                }
                            }
                            LogUtils.logInfo("EmptyActivity", "orderNum = " + cpOrderNumber + ", success = " + success + ", code = " + code + ", resultCode = " + resultCode);
                            // The reply repeats its fields in a nested "data" object. For example,
                            // SDK code -1 produces resultCode 100 with
                            // {"code":-1,"message":"","data":{"code":-1,"message":""}}.
                            JSONObject result = new JSONObject();
                            JSONObject data = new JSONObject();
                            try {
                                if (success) {
                                    result.put("result", cpOrderNumber);
                                    result.put("cpOrderNumber", cpOrderNumber);
                                    result.put("vivoOrderNumber", vivoOrderNumber);
                                    data.put("result", cpOrderNumber);
                                } else {
                                    result.put("code", code);
                                    result.put("message", "");
                                    data.put("code", code);
                                    data.put("message", "");
                                }
                                result.put("data", data);
                            } catch (JSONException e) {
                            }
                            sendResult(new Response(resultCode, result));

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            sendResult(new Response(200, createErrorJson("pay launch failed!")));
        }
    }

    /**
     * Handles orders without "vivoOrderNumber". The plugin-update check runs before the appId
     * check here, which is the reverse of handleUnionOrderInfo. With an empty appId and an
     * outdated plugin, this path shows the dialog, while the union path returns 50001.
     */
    private void handleOrderInfo(JSONObject orderInfo) {
        final String appId = orderInfo.optString("appId");
        if (GamePayManager.shouldUpdateSDKPlugin(this)) {
            // 显示弹窗 提示用户更新支付插件
            LogUtils.logInfo("EmptyActivity", "pay plugin needs to upgrade");
            // The dialog is shown on the UI thread. All three listener outcomes (accept, reject,
            // back) send the same 50002 error and finish, so no payment is attempted after it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GamePayManager.showUpdateDialog(EmptyActivity.this, EmptyActivity.this.appId, new GamePayManager.UpdateDlgListener() {
                        @Override
                        public void onAccept() {
                            JSONObject data = createErrorJson("need to upgrade the vivo security service plugin");
                            sendResult(new Response(50002, data));
                        }

                        @Override
                        public void onReject() {
                            JSONObject data = createErrorJson("need to upgrade the vivo security service plugin");
                            sendResult(new Response(50002, data));
                        }

                        @Override
                        public void onBackPressed() {
                            JSONObject data = createErrorJson("need to upgrade the vivo security service plugin");
                            sendResult(new Response(50002, data));
                        }
                    });
                }
            });
            return;
        }

        // optString returns "" for a missing key, so an absent or empty appId in the order gets
        // code 50001.
        if (TextUtils.isEmpty(appId)) {
            JSONObject jo = createErrorJson("pay appId is null!!!");
            sendResult(new Response(50001, jo));
            return;
        }

        final String cpOrderNumber = orderInfo.optString("cpOrderNumber");
        // optLong gives 0 when the key is missing or not numeric. The amount is passed on as
        // integer text, so 600 becomes "600".
        final long orderAmountLong = orderInfo.optLong("orderAmount");
        final String productName = orderInfo.optString("productName");
        final String productDesc = orderInfo.optString("productDesc");
        final String notifyUrl = orderInfo.optString("notifyUrl", "");
        final String extInfo = orderInfo.optString("extInfo", "");
        final String expireTime = orderInfo.optString("expireTime", "");
        final String vivoSignature = orderInfo.optString("vivoSignature");

        // The order fields go into the SDK's parameter builder in one chain, and the last call
        // passes an empty string.
        q.a_2 builder = new q.a_2().g(appId)
                .j(cpOrderNumber)
                .e(String.valueOf(orderAmountLong))
                .c(productDesc)
                .b(productName)
                .k(expireTime)
                .i(notifyUrl)
                .l(extInfo)
                .a(vivoSignature)
                .h("");

        // The config flag defaults to false. Only when it is true does one extra key/value pair go
        // into the builder before it is built.
        if (GameConfig.getInstance().getBoolean("payQueryWhenExit", false)) {
            builder.a("handleMissOrder", "queryWhenCancel");
        }

        final q payInfo = builder.a();

        // The launch is queued on MainThread instead of running inline, so processPayInfo returns
        // first and onCreate finishes before the SDK starts.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                launchVivoPay(appId, payInfo);
            }
        });
    }

    /**
     * Handles orders carrying "vivoOrderNumber" with the legacy SDK. Here the appId check comes
     * first, and the dialog handling that follows matches handleOrderInfo.
     */
    private void handleUnionOrderInfo(JSONObject orderInfo) {
        final String appId = orderInfo.optString("appId");
        if (TextUtils.isEmpty(appId)) {
            JSONObject jo = createErrorJson("pay appId is null!!!");
            sendResult(new Response(50001, jo));
            return;
        }

        if (GamePayManager.shouldUpdateSDKPlugin(this)) {
            // 显示弹窗 提示用户更新支付插件
            LogUtils.logInfo("EmptyActivity", "pay plugin needs to upgrade");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GamePayManager.showUpdateDialog(EmptyActivity.this, EmptyActivity.this.appId, new GamePayManager.UpdateDlgListener() {
                        @Override
                        public void onAccept() {
                            JSONObject data = createErrorJson("need to upgrade the vivo security service plugin");
                            sendResult(new Response(50002, data));
                        }

                        @Override
                        public void onReject() {
                            JSONObject data = createErrorJson("need to upgrade the vivo security service plugin");
                            sendResult(new Response(50002, data));
                        }

                        @Override
                        public void onBackPressed() {
                            JSONObject data = createErrorJson("need to upgrade the vivo security service plugin");
                            sendResult(new Response(50002, data));
                        }
                    });
                }
            });
            return;
        }

        final String orderTitle = orderInfo.optString("orderTitle");
        final String orderDesc = orderInfo.optString("orderDesc");

        // Unlike the other path, the amount is read as a double and sent as two-decimal text
        // through PRICE_FORMAT. For example, 12 becomes "12.00".
        final double orderAmount = orderInfo.optDouble("orderAmount");
        final String vivoSignature = orderInfo.optString("vivoSignature");
        final String vivoOrderNumber = orderInfo.optString("vivoOrderNumber");
        final g payOrder = new g(orderTitle, orderDesc, String.valueOf(PRICE_FORMAT.format(orderAmount)), vivoSignature, appId, vivoOrderNumber, null);

        MainThread.post(new Runnable() {
            @Override
            public void run() {
                launchUnionPay(appId, payOrder);
            }
        });
    }

    /**
     * Builds the error body. Its "code" is the string "-1", not a number, unlike the numeric codes
     * the launchVivoPay callback writes.
     */
    private JSONObject createErrorJson(String desc) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("code", String.valueOf(-1));
            jo.put("message", desc);
        } catch (JSONException e) {
        }
        return jo;
    }

    /**
     * The legacy callback reports a success flag and a message. A message of "-1" maps to 100, and
     * any other failure maps to 200, with the message echoed as code. An exception is sent as code
     * 200 and the activity is finished.
     */
    private void launchUnionPay(final String appId, final g payParams) {
        try {
            Activity hook = createHookActivity(this, this.appId);
            Application hookApp = createHookApplication(getApplication(), this.appId);
            if (hookApp == null || hook == null) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("code", String.valueOf(-1));
                    jo.put("message", "hook failed!");
                } catch (JSONException e) {
                }
                sendResult(new Response(200, jo));
                return;
            }

            String channel = GameRuntime.getInstance().getChannelInfo(this.appId);
            m.a();
            // This legacy callback has no separate numeric code. The message string plays that
            // role, and orderNum is the only order id it reports.
            UnionSdkHelper.initLegacyWithExtra(hookApp, hook, appId, channel, payParams, new com.vivo.unionsdkold.d.f_2() {
                @Override
                public void onVivoPayResult(String orderNum, boolean success, String message) {
                    int resultCode = 0;
                    if (!success) {
                        if ("-1".equals(message)) {
                            resultCode = 100;
                        } else {
                            resultCode = 200;  // fail
                        }
                    }
                    LogUtils.logInfo("EmptyActivity", "orderNum = " + orderNum + ", success = " + success + ", code = " + message + ", resultCode = " + resultCode);
                    final JSONObject result = new JSONObject();
                    final JSONObject data = new JSONObject();
                    try {
                        if (success) {
                            result.put("result", orderNum);
                            data.put("result", orderNum);
                        } else {
                            // On failure the message text is echoed as "code", so a message of
                            // "-1" gives resultCode 100 and {"code":"-1",...}.
                            result.put("code", message);
                            result.put("message", "");
                            data.put("code", message);
                            data.put("message", "");
                        }
                        result.put("data", data);
                    } catch (JSONException e) {
                    }
                    sendResult(new Response(resultCode, result));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            sendResult(new Response(200, createErrorJson("pay launch failed!")));
        }
    }

    /**
     * The Response is serialized to a JSON string before delivery. finish() then closes the
     * activity, so each launch path must call this exactly once to end the payment screen.
     */
    private void sendResult(Response result) {
        PayAssistManager.getInstance().onPayResult(result.toJSON().toString());
        finish();
    }

    private Application createHookApplication(Context target, final String appId) {
        if (hookApplication != null) {
            return hookApplication;
        }
        try {
            final Context context = target;
            final Application app = new Application() {
                public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
                    ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(callback);
                }

                public void unregisterActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
                    ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(callback);
                }
            };
            ContextWrapper appContextWrapper = new ContextWrapper(target) {
                public String getPackageName() {
                    return GameCardUtils.getRealPackageName(appId);
                }

                public Context getApplicationContext() {
                    return app;
                }

                public File getFilesDir() {
                    // This line dereferences hookActivity, so createHookActivity must have
                    // succeeded first. Both launchers build the Activity before the Application.
                    return hookActivity.getFilesDir();
                }

                public Context createPackageContext(String packageName, int flags) throws PackageManager.NameNotFoundException {
                    // The requested package name is ignored. The context is always created for the
                    // host's own package, taken from the real application passed in as target.
                    return super.createPackageContext(context.getPackageName(), flags);
                }
            };
            // attachBaseContext is protected, so it is invoked reflectively to give the bare
            // instance a base context. Without one, Context calls on the instance would have
            // nothing to delegate to.
            Method attachBaseContext = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attachBaseContext.setAccessible(true);
            attachBaseContext.invoke(app, appContextWrapper);
            hookApplication = app;
        } catch (Exception e) {

            LogUtils.logError("EmptyActivity", "", e);
        }
        return hookApplication;
    }

    /**
     * Builds an Activity that the system never started. It lends the real activity's window,
     * system services and orientation, and routes activity starts through it. Its base context
     * reports the game's package name. The result is cached after the first success, and it is
     * null if reflection fails.
     */
    private Activity createHookActivity(Activity target, final String appId) {
        if (hookActivity != null) {
            return hookActivity;
        }
        try {
            final Activity activity = new Activity() {
                @Override
                public Window getWindow() {
                    return target.getWindow();
                }

                @Override
                public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
                    // For game cards the intent passes through unchanged. Otherwise only an intent
                    // whose package equals appId and whose data URI starts with the openjump
                    // prefix is redirected. A null package or URI leaves the intent as it is.
                    if (GameCardUtils.isGameCard(appId)) {
                        target.startActivityForResult(intent, requestCode, options);
                        return;
                    }
                    Uri uri = intent.getData();
                    String intentPkg = intent.getPackage();
                    LogUtils.logInfo("EmptyActivity", "init pay sdkintentPkg" + intentPkg);
                    if (appId.equals(intentPkg) && uri != null) {
                        if (uri.toString().startsWith("vivounion://union.vivo.com/openjump")) {
                            Launcher.LauncherInfo info = Launcher.select(target, appId);
                            if (info != null) {
                                // The target class is a numbered GamePay$UnionActivity picked by
                                // Launcher.select. For example, an id of 2 targets
                                // "...GamePay$UnionActivity2". If no launcher info is returned,
                                // the intent is left unchanged.
                                intent.setClassName(target, "com.vivo.hybrid.game.feature.service.pay.GamePay$UnionActivity" + info.id);
                            }
                        }
                    }
                    target.startActivityForResult(intent, requestCode, options);
                }

                @Override
                public Object getSystemService(String name) {
                    return target.getSystemService(name);
                }

                public int getRequestedOrientation() {
                    return target.getRequestedOrientation();
                }
            };

            // Wraps the real activity's base context. startActivity is sent through the real
            // Activity, because starting from a non-Activity context requires
            // FLAG_ACTIVITY_NEW_TASK.
            ContextWrapper baseContextWrapper = new ContextWrapper(target.getBaseContext()) {
                public String getPackageName() {
                    return GameCardUtils.getRealPackageName(appId);
                }

                public void startActivity(Intent intent) {
                    target.startActivity(intent);
                }

                public void startActivity(Intent intent, Bundle options) {
                    target.startActivity(intent, options);
                }

                public Context createPackageContext(String packageName, int flags) throws PackageManager.NameNotFoundException {
                    // As in the Application hook, any requested package is replaced with the host
                    // package.
                    return super.createPackageContext(target.getPackageName(), flags);
                }
            };
            Method attachBaseContext = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attachBaseContext.setAccessible(true);
            attachBaseContext.invoke(activity, baseContextWrapper);
            hookActivity = activity;
        } catch (Exception e) {
            LogUtils.logError("EmptyActivity", "", e);
        }
        return hookActivity;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because PayAssistManager passes the runtime's application
     * context, which is not an Activity. An empty userInfo is left out, so onCreate reads it as
     * null.
     */
    public static void startLandscapePay(Context context, String appId, String payInfoRaw, String userInfo) {
        Intent intent = new Intent(context, EmptyLandscapeActivity.class);
        intent.putExtra("appId", appId);
        intent.putExtra("payInfoRaw", payInfoRaw);
        if (!TextUtils.isEmpty(userInfo)) {
            intent.putExtra("userInfo", userInfo);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * These subclasses have empty bodies and differ only in class name, which each start method
     * uses as its intent target.
     */
    public static class EmptyPortraitActivity extends EmptyActivity {
    }

    public static class EmptyLandscapeActivity extends EmptyActivity {
    }

    public static void startPortraitPay(Context context, String appId, String payInfoRaw, String userInfo) {
        Intent intent = new Intent(context, EmptyPortraitActivity.class);
        intent.putExtra("appId", appId);
        intent.putExtra("payInfoRaw", payInfoRaw);
        if (!TextUtils.isEmpty(userInfo)) {
            intent.putExtra("userInfo", userInfo);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
