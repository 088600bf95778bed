package com.vivo.hybrid.game.feature.service.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.vivo.hybrid.common.HybridContext;
import com.vivo.hybrid.common.UnionSdkHelper;
import com.vivo.hybrid.common.util.JsonMapUtils;
import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.debug.audit.CloudTestHelper;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.feature.service.pay.task.GamePayTaskManager;
import com.vivo.hybrid.game.jsruntime.GameAccountManager2;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameApiReport;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.analytics.GameRuntimeReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.bridge.CallbackHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.GameCardUtils;
import com.vivo.hybrid.game.runtime.hapjs.runtime.GameProviderManager;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.system.GameSysOpProvider;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.runtime.model.GameSoldOutBean;
import com.vivo.hybrid.game.runtime.provider.Launcher;
import com.vivo.hybrid.game.utils.GameAppUtils;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.utils.json.JsonUtil;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.logging.LogUtils;
import com.vivo.unionsdk.l.e_2;
import com.vivo.unionsdk.l.f_2;
import com.vivo.unionsdk.l.p;
import com.vivo.unionsdk.l.q;
import com.vivo.unionsdk.ui.UnionActivity;
import com.vivo.unionsdkold.d.g;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance fields keep the wrapped Application and Activity and the last order string between
 * calls on the same instance, so later requests reuse them.
 */
public class GamePay extends CallbackHybridFeature {
    protected static final String FEATURE_NAME = "game.pay";
    private static final String KEY_DATA = "data";
    private static final String KEY_RESULT = "result";
    private static final String KEY_CODE = "code";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_ORDER_INFO = "orderInfo";
    private static final String KEY_CP_ORDER_NUMBER = "cpOrderNumber";
    /**
     * Same string as KEY_ORDER_INFO; reportGamePay uses it as the key under which the raw order
     * JSON is attached to every pay report.
     */
    private static final String KEY_CP_ORDER_INFO = "orderInfo";
    /**
     * The presence of this key in the order JSON is what selects the legacy payment path in
     * invokePay.
     */
    private static final String KEY_ORDER_NUMBER = "vivoOrderNumber";
    /**
     * 2 × 60 × 1000 = 120000 ms, two minutes, passed to Hybrid.execute as the wait for the host
     * app's answer on the game-card path.
     */
    private static final long CARD_ACCOUNT_CALLBACK_TIMEOUT = 2 * 60 * 1000;
    /**
     * Locale.US symbols keep '.' as the decimal separator on every device locale; legacy amounts
     * are formatted with two decimals, e.g. 6 gives "6.00" and 0.5 gives "0.50".
     */
    private static DecimalFormat sDecimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

    private static final String KEY_ORDER_TITLE = "orderTitle";
    private static final String KEY_ORDER_DESC = "orderDesc";
    private static final String KEY_ORDER_AMOUNT = "orderAmount";
    private static final String KEY_ORDER_VIVO_SIGNATURE = "vivoSignature";

    private static final String KEY_PAY_APP_ID = "appId";
    private static final String KEY_PAY_PAY_INFO_RAW = "payInfoRaw";
    private static final String KEY_USER_INFO = "userInfo";
    private static final String KEY_ORIENTATION = "orientation";
    private static final String KEY_PRODUCT_NAME = "productName";
    private static final String KEY_PRODUCT_DESC = "productDesc";
    private static final String KEY_NOTIFY_URL = "notifyUrl";
    private static final String KEY_EXT_INFO = "extInfo";
    private static final String KEY_EXPIRE_TIME = "expireTime";
    private static final String KEY_IS_RE_ORDER = "isReOrder";
    private static final String KEY_ORDER_LIST = "orderList";

    private static final String TAG = "GamePay";

    /**
     * Deep-link prefix that hookActivity looks for when deciding whether an outgoing intent should
     * be redirected into one of the UnionActivityN classes.
     */
    private static final String UNION_DEEPLINK = "vivounion://union.vivo.com/openjump";

    /**
     * hookActivity builds the target class name as "GamePay$UnionActivity" plus a launcher id, so
     * that name only resolves to one of these five classes when the id is 0 to 4.
     */
    public static class UnionActivity0 extends UnionActivity {}
    public static class UnionActivity1 extends UnionActivity {}
    public static class UnionActivity2 extends UnionActivity {}
    public static class UnionActivity3 extends UnionActivity {}
    public static class UnionActivity4 extends UnionActivity {}

    /**
     * Set by hookApplication only on a successful build, then returned as-is on every later call.
     */
    private Application mHookApplication;
    private Activity mHookActivity;
    /**
     * Written by invokePay before parsing the order, and attached by reportGamePay to each report,
     * including those from later non-pay failures; stays empty until the first pay call.
     */
    private String mOrderInfoStr = "";

    /**
     * Pay always returns SUCCESS at once and answers later through the callback; the other actions
     * need an activity and otherwise fail synchronously with ERROR and no callback.
     */
    @Override
    protected Response invokeInner(Request request) throws Exception {
        String action = request.getAction();
        // Set before any action is dispatched, so the runtime's network flag is raised even for
        // requests that fail right away.
        GameRuntimeReportHelper.getInstance().setHasNetFlag(true);
        if (ACTION_PAY.equals(action)) {
            // Filled only when an activity is available; with no activity the map stays empty, and
            // invokeGamePay then leaves userInfo out of the host request.
            Map<String, String> userInfo = new HashMap<>();
            Activity act = request.getNativeInterface().getActivity();
            if (act != null) {
                String openId = GameAccountManager.getOpenId(act);
                String token = GameAccountManager2.getInstance(act).getCachedVivoToken();
                String userName = GameAccountManager.getUserName(act);
                String sk = GameAccountManager.getSK(act);
                userInfo.put("openId", openId);
                userInfo.put("token", token);
                userInfo.put("userName", userName);
                userInfo.put("sk", sk);
            }
            // Game cards and offscreen rendering do not run the SDK in-process; the raw request is
            // forwarded to the host app instead.
            if (GameRuntime.getInstance().isGameCard() || GameRuntime.getInstance().isOffscreenRenderMode()) {
                return invokeGamePay(request, userInfo);
            } else {
                // In the dedicated minigame app the pay API is refused: a toast is shown and the
                // script gets code 200 "not yet support!", or ERROR when no live activity can show
                // the toast.
                if (GameAppUtils.isMinigameApp(HybridContext.getApplication())) {
                    if (act != null && !act.isDestroyed() && !act.isFinishing()) {
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.makeToast(HybridContext.getApplication(),
                                        R.string.game_feature_not_support, Toast.LENGTH_SHORT).show();
                            }
                        });
                        Response response = new Response(200, "not yet support!");
                        request.getCallback().callback(response);
                    } else {
                        request.getCallback().callback(Response.ERROR);
                    }
                    return Response.SUCCESS;
                }
                return invokePay(request, userInfo);
            }
        }

        // Non-pay actions fetch the activity again and, unlike pay, stop here with ERROR when it
        // is missing.
        Activity act = request.getNativeInterface().getActivity();
        if (act == null) {
            return Response.ERROR;
        }

        Map<String, String> userInfo = new HashMap<>();
        String openId = GameAccountManager.getOpenId(act);
        String token = GameAccountManager2.getInstance(act).getCachedVivoToken();
        String userName = GameAccountManager.getUserName(act);
        String sk = GameAccountManager.getSK(act);
        userInfo.put("openId", openId);
        userInfo.put("token", token);
        userInfo.put("userName", userName);
        userInfo.put("sk", sk);
        // Unrecognised actions fall through with no callback and still return SUCCESS.
        if (ACTION_QUERY_MISS_ORDER.equals(action)) {
            queryMissOrderResult(request, userInfo);
        } else if (ACTION_REPORT_ORDER_COMPLETE.equals(action)) {
            reportOrderComplete(request, userInfo);
        } else if (EVENT_MISS_ORDER.equals(action)) {
            registerMissOrderEventHandler(request, userInfo);
        }
        return Response.SUCCESS;
    }

    /**
     * Packs the package name, the unparsed raw params, the user info and the orientation into a
     * "gameCardPay" request for Hybrid.execute, then relays the host's answer to the script.
     */
    private Response invokeGamePay(Request request, Map<String, String> userInfo) {
        String appId = request.getApplicationContext().getPackage();
        com.vivo.hybrid.sdk.Request sdkRequest = new com.vivo.hybrid.sdk.Request("gameCardPay");
        sdkRequest.addParam(KEY_PAY_APP_ID, appId);
        // The raw param string is passed through untouched; the host app parses and validates it.
        sdkRequest.addParam(KEY_PAY_PAY_INFO_RAW, request.getRawParams());
        if(userInfo != null && userInfo.size() > 0){
            try{
                // If the map cannot be turned into JSON, the request is still sent, just without
                // userInfo.
                sdkRequest.addParam(KEY_USER_INFO, JsonMapUtils.mapToJson(userInfo));
            }catch (Exception e){}
        }

        Activity act = request.getNativeInterface().getActivity();
        if (act != null) {
            // Only SCREEN_ORIENTATION_LANDSCAPE counts as landscape; any other requested
            // orientation, including sensor or reverse landscape, is reported as "portrait".
            String orientation = act.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "landscape" : "portrait"; // 是否横屏游戏
            LogUtils.logInfo(TAG, "invokeGamePay: " + act.getClass().getSimpleName());
            sdkRequest.addParam(KEY_ORIENTATION, orientation);
            Hybrid.execute(
                    act.getApplicationContext(),
                    sdkRequest,
                    new Hybrid.Callback(){
                        @Override
                        public void callback(int code, String result) {
                            LogUtils.logInfo(TAG, "callback: " + result);
                            // A code of 0 means the host answered; its result must hold a string
                            // "code" and an object "content", e.g. {"code":"0","content":{...}}
                            // becomes Response(0, content) and doReport(0). A missing field or
                            // non-numeric code throws and is answered with ERROR.
                            if (code == 0){
                                try {
                                    JSONObject json = new JSONObject(result);
                                    String respCode = json.getString("code");
                                    JSONObject respContent = json.getJSONObject("content");

                                    doReport(Integer.valueOf(respCode));
                                    request.getCallback().callback(new Response(Integer.valueOf(respCode), respContent));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    request.getCallback().callback(Response.ERROR);
                                }
                            } else {
                                request.getCallback().callback(Response.ERROR);
                            }
                        }
                    },
                    CARD_ACCOUNT_CALLBACK_TIMEOUT);
        } else {
            // Without an activity there is no context for Hybrid.execute, so the script gets ERROR
            // at once.
            request.getCallback().callback(Response.ERROR);
        }
        return Response.SUCCESS;
    }

    /**
     * Parses the order, logs a start-of-pay event, and picks the legacy or new path; any JSON
     * error becomes code 50000.
     */
    private Response invokePay(Request request, Map<String, String> userInfo) {
        try {
            JSONObject params = new JSONObject(request.getRawParams());
            // orderInfo is read as a string and parsed a second time, e.g.
            // {"orderInfo":"{\"appId\":\"1\"}"}; since getString also stringifies a nested object,
            // an embedded object works too.
            mOrderInfoStr = params.getString(KEY_ORDER_INFO);
            JSONObject orderInfo = new JSONObject(mOrderInfoStr);
            Activity act = request.getNativeInterface().getActivity();
            Map<String,String> map = new HashMap<>();
            map.put("package", GameRuntime.getInstance().getAppInfo().getPackage());
            // SDK_type is "0" for legacy orders that carry KEY_ORDER_NUMBER and "1" for new-style
            // orders.
            map.put("SDK_type", (orderInfo.has(KEY_ORDER_NUMBER) ? "0" : "1"));
            map.put("cpOrderNumber", orderInfo.optString("cpOrderNumber",""));
            GameReportHelper.reportSingle(act, "00145|068", map, false);
            if (orderInfo.has(KEY_ORDER_NUMBER)) {
                // With debug mode on, legacy orders are refused: the tip is shown as a toast, sent
                // to the vConsole as an error, and logged as a failed cloud test, and the script
                // gets code 200.
                if (DebugManager.getInstance().isDebugOpen()) {
                    String tips = act.getString(R.string.game_old_pay_limit);
                    ToastUtils.makeToast(act, tips, Toast.LENGTH_SHORT).show();
                    DebugManager.getInstance().onVConsoleMsg(tips,"error");
                    CloudTestHelper.printCloudTestResult(false, CloudTestHelper.CloudTest.Pay,tips);
                    Response response = new Response(200, tips);
                    request.getCallback().callback(response);
                }else{
                    invokeOldPay(orderInfo, request);
                }
            } else {
                invokeNewPay(orderInfo, request, userInfo);
            }
        } catch (JSONException e) {
            // Covers a missing orderInfo key and malformed JSON at either parse step; the script
            // sees 50000 "param is wrong!!!".
            LogUtils.logError(TAG, "failed to get order info", e);
            request.getCallback().callback(new Response(50000, "param is wrong!!!"));
            doReport(50000);
        }
        return Response.SUCCESS;
    }

    /**
     * Uses the runtime's activity, not the request's, for the liveness check, the update dialog
     * and the repeat-pay check.
     */
    private void invokeNewPay(JSONObject orderInfo, Request request, Map<String, String> userInfo) {
        Activity activity = GameRuntime.getInstance().getActivity();
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            request.getCallback().callback(new Response(200, "activity is null or finishing"));
            doReport(200);
            return;
        }

        // When the SDK plugin is outdated, an update dialog is shown and each of its three
        // outcomes answers 50002; the payment itself is not started in this call.
        if (GamePayManager.shouldUpdateSDKPlugin(activity)) {
            LogUtils.logInfo(TAG, "pay plugin needs to upgrade");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GamePayManager.showUpdateDialog(activity, GameRuntime.getInstance().getAppInfo().getPackage(),
                            new GamePayManager.UpdateDlgListener() {
                                @Override
                                public void onAccept() {
                                    request.getCallback().callback(new Response(50002, "need to upgrade the vivo security service plugin"));
                                    doReport(50002);
                                }

                                @Override
                                public void onReject() {
                                    request.getCallback().callback(new Response(50002, "need to upgrade the vivo security service plugin"));
                                    doReport(50002);
                                }

                                @Override
                                public void onBackPressed() {
                                    request.getCallback().callback(new Response(50002, "need to upgrade the vivo security service plugin"));
                                    doReport(50002);
                                }
                            });
                }
            });
            return;
        }

        // The pay appId is the only field checked; an empty or missing value ends the call with
        // 50001.
        final String payAppId = orderInfo.optString(KEY_PAY_APP_ID);
        if (TextUtils.isEmpty(payAppId)) {
            request.getCallback().callback(new Response(50001, "pay appId is null!!!"));
            doReport(50001);
            return;
        }
        final String cpOrderNumber = orderInfo.optString(KEY_CP_ORDER_NUMBER);
        // optLong yields 0 when orderAmount is missing, and the builder receives the number as
        // text, e.g. 600 becomes "600".
        final long orderAmount = orderInfo.optLong(KEY_ORDER_AMOUNT);
        final String productName = orderInfo.optString(KEY_PRODUCT_NAME);
        final String productDesc = orderInfo.optString(KEY_PRODUCT_DESC);
        // These three default to "" explicitly; the other optString reads also return "" when the
        // key is absent.
        final String notifyUrl = orderInfo.optString(KEY_NOTIFY_URL, "");
        final String extInfo = orderInfo.optString(KEY_EXT_INFO, "");
        final String expireTime = orderInfo.optString(KEY_EXPIRE_TIME, "");
        final String vivoSignature = orderInfo.optString(KEY_ORDER_VIVO_SIGNATURE);

        // Every order field goes to the builder's setters in turn, and h is set to an empty
        // string.
        q.a_2 builder = new q.a_2()
                .g(payAppId)
                .j(cpOrderNumber)
                .e(String.valueOf(orderAmount))
                .c(productDesc)
                .b(productName)
                .k(expireTime)
                .i(notifyUrl)
                .l(extInfo)
                .a(vivoSignature)
                .h("");
        // Adds one extra key/value pair to the builder only when the config flag payQueryWhenExit
        // is true; otherwise nothing extra is set.
        if (GameConfig.getInstance().getBoolean("payQueryWhenExit", false)) {
            builder.a("handleMissOrder", "queryWhenCancel");
        }
        final q finalVivoPayInfo = builder.a();
        // GamePayRepeatReminder decides whether this order may go ahead: the first Runnable
        // proceeds to pay, the second answers 50003 "reject repeat pay".
        GamePayRepeatReminder.getInstance().pay(activity, finalVivoPayInfo, new Runnable() {
            @Override
            public void run() {
                pay(request, payAppId, finalVivoPayInfo, userInfo);
            }
        }, new Runnable() {
            @Override
            public void run() {
                request.getCallback().callback(new Response(50003, "reject repeat pay"));
                doReport(50003);
            }
        });
    }

    /**
     * Runs the same activity, plugin and appId checks as invokeNewPay, then builds the legacy
     * order object and posts oldPay to the main thread.
     */
    private void invokeOldPay(JSONObject orderInfo, Request request) {
        Activity activity = GameRuntime.getInstance().getActivity();
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            request.getCallback().callback(new Response(200, "activity is null or finishing"));
            doReport(200);
            return;
        }

        if (GamePayManager.shouldUpdateSDKPlugin(activity)) {
            LogUtils.logInfo(TAG, "pay plugin needs to upgrade");

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GamePayManager.showUpdateDialog(activity, GameRuntime.getInstance().getAppInfo().getPackage(),
                            new GamePayManager.UpdateDlgListener() {
                                @Override
                                public void onAccept() {
                                    request.getCallback().callback(new Response(50002, "need to upgrade the vivo security service plugin"));
                                    doReport(50002);
                                }

                                @Override
                                public void onReject() {
                                    request.getCallback().callback(new Response(50002, "need to upgrade the vivo security service plugin"));
                                    doReport(50002);
                                }

                                @Override
                                public void onBackPressed() {
                                    request.getCallback().callback(new Response(50002, "need to upgrade the vivo security service plugin"));
                                    doReport(50002);
                                }
                            });
                }
            });
            return;
        }

        final String payAppId = orderInfo.optString(KEY_PAY_APP_ID);
        if (TextUtils.isEmpty(payAppId)) {
            request.getCallback().callback(new Response(50001, "pay appId is null!!!"));
            doReport(50001);
            return;
        }
        String orderTitle = orderInfo.optString(KEY_ORDER_TITLE);
        String orderDesc = orderInfo.optString(KEY_ORDER_DESC);
        // The amount is read as a double and formatted with two decimals, e.g. 6.5 becomes "6.50"
        // and 10 becomes "10.00".
        double orderAmount = orderInfo.optDouble(KEY_ORDER_AMOUNT);
        String vivoSignature = orderInfo.optString(KEY_ORDER_VIVO_SIGNATURE);
        String vivoOrderNumber = orderInfo.optString(KEY_ORDER_NUMBER);

        final g vivoPayInfo = new g(
                orderTitle, orderDesc, String.valueOf(sDecimalFormat.format(orderAmount)),
                vivoSignature, payAppId, vivoOrderNumber, null);
        // Posting keeps the legacy SDK call on the main thread; the new path runs wherever
        // GamePayRepeatReminder invokes its Runnable.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                oldPay(request, payAppId, vivoPayInfo);
            }
        });
    }

    /**
     * Wraps the host context, starts the SDK payment with a result listener, and turns the SDK
     * result into the script's response, report and repeat-pay record.
     */
    private void pay(final Request request, String payAppId, q vivoPayInfo,
                     Map<String,String> userInfo) {
        Activity hostActivity;
        String packageName;
        try {
            hostActivity = request.getNativeInterface().getActivity();
            packageName = request.getApplicationContext().getPackage();

            Application application = hookApplication(hostActivity, packageName);
            final Activity activity = hookActivity(hostActivity, packageName);
            // If either wrapper could not be built, the SDK is not called and the script gets code
            // 200 with an inner code "-1" and message "hook failed!".
            if (application == null || activity == null) {
                JSONObject code = new JSONObject();
                try {
                    code.put(KEY_CODE, String.valueOf(-1));
                    code.put(KEY_MESSAGE, "hook failed!");
                } catch (JSONException e) {
                    // no ops
                }
                request.getCallback().callback(new Response(200, code));
                doReport(200);
                return;
            }

            String channelInfo = GameRuntime.getInstance().getChannelInfo();
            LogUtils.logInfo(TAG, "channelInfo:" + channelInfo);
            // The channel info is passed as-is, and may be empty; the listener below is the only
            // place this payment's result reaches the script.
            UnionSdkHelper.initAndPay(application, activity, payAppId, channelInfo, vivoPayInfo, userInfo, new p() {
                        @Override
                        public void onVivoPayResult(int code, f_2 payResultInfo) {
                            boolean success = (code == 0);
                            String orderNumber = (payResultInfo != null) ? payResultInfo.a() : "";
                            String vivoOrderNumber = (payResultInfo != null) ? payResultInfo.b() : "";
                            // Maps the SDK code to the script code: 0 stays 0, -1 becomes 100 and
                            // any other value becomes 200, e.g. 5 gives 200. doReport then skips
                            // the server report for 0 and 100.
                            int resultCode = success ? 0 : (code == -1 ? 100 : 200);
                            LogUtils.logInfo(TAG, "code = " + code + ", OrderResultInfo = " + payResultInfo);
                            JSONObject data = new JSONObject();
                            JSONObject result = new JSONObject();
                            try {
                                // On success both data and result carry a() under "result", and
                                // result also holds a() as cpOrderNumber and b() under
                                // KEY_ORDER_NUMBER; on failure they carry the raw SDK code and an
                                // empty message.
                                if (success) {
                                    data.put(KEY_RESULT, orderNumber);
                                    result.put(KEY_RESULT, orderNumber);
                                    result.put(KEY_CP_ORDER_NUMBER, orderNumber);
                                    result.put(KEY_ORDER_NUMBER, vivoOrderNumber);
                                } else {
                                    data.put(KEY_CODE, code);
                                    data.put(KEY_MESSAGE, "");
                                    result.put(KEY_CODE, code);
                                    result.put(KEY_MESSAGE, "");
                                }
                                result.put(KEY_DATA, data);
                            } catch (JSONException e) {
                                // no ops
                            }
                            request.getCallback().callback(new Response(resultCode, result));
                            // Passes the raw SDK code and a(); when a() is non-empty the analytics
                            // event also gets cpOrderNumber and error_type.
                            doReport(resultCode, code, orderNumber);
                            // Tells the repeat-pay reminder how this order ended, so its later
                            // checks for the same order can take the result into account.
                            GamePayRepeatReminder.getInstance().recordPayResult(success, vivoPayInfo);

                            // 支付后考虑各种领取红包触发
                            if (success && payResultInfo != null && !TextUtils.isEmpty(payResultInfo.b())) {
                                // Only runs after a success whose b() is non-empty; the provider
                                // may be absent, in which case only the pay task is handled.
                                GameSysOpProvider gameSysOpProvider = (GameSysOpProvider) GameProviderManager.getDefault().getProvider("gameSysop");
                                if (gameSysOpProvider != null) {
                                    gameSysOpProvider.queryRebateTickets(GameRuntime.getInstance().getContext(), GameRuntime.getInstance().getAppId(), payResultInfo.b());
                                }
                                GamePayTaskManager.getInstance().handlePayTask(GameRuntime.getInstance().getContext(), GameRuntime.getInstance().getAppId(), true);
                            }
                        }
            });
        }catch (Exception e){}
    }

    /**
     * Legacy version of pay: same wrapper setup, but the SDK reports the code as a string and the
     * response carries no order-number keys beyond "result".
     */
    private void oldPay(final Request request, String payAppId, g vivoPayInfo) {
        try {
            Activity hostActivity = request.getNativeInterface().getActivity();
            String packageName = request.getApplicationContext().getPackage();
            Application application = hookApplication(hostActivity, packageName);
            final Activity activity = hookActivity(hostActivity, packageName);
            if (application == null || activity == null) {
                JSONObject code = new JSONObject();
                try {
                    code.put(KEY_CODE, String.valueOf(-1));
                    code.put(KEY_MESSAGE, "hook failed!");
                } catch (JSONException e) {
                    // no ops
                }
                // Unlike pay, the report is made before the callback here.
                doReport(200);
                request.getCallback().callback(new Response(200, code));
                return;
            }

            String channelInfo = GameRuntime.getInstance().getChannelInfo();
            UnionSdkHelper.initLegacyWithExtra(application, activity, payAppId, channelInfo, vivoPayInfo, new com.vivo.unionsdkold.d.f_2() {
                        @Override
                        public void onVivoPayResult(String orderNumber, boolean success, String code) {
                            // The legacy code arrives as text, so only the exact string "-1" maps
                            // to 100; any other failing code, null included, maps to 200.
                            int resultCode = success ? 0 : ("-1".equals(code) ? 100 : 200);
                            LogUtils.logInfo(TAG, "orderNum = " + orderNumber + ", success = " + success + ", code = " + code + ", resultCode = " + resultCode);
                            JSONObject data = new JSONObject();
                            JSONObject result = new JSONObject();
                            try {
                                if (success) {
                                    data.put(KEY_RESULT, orderNumber);
                                    result.put(KEY_RESULT, orderNumber);
                                } else {
                                    data.put(KEY_CODE, code);
                                    data.put(KEY_MESSAGE, "");
                                    result.put(KEY_CODE, code);
                                    result.put(KEY_MESSAGE, "");
                                }
                                result.put(KEY_DATA, data);
                            } catch (JSONException e) {
                                // no ops
                            }
                            request.getCallback().callback(new Response(resultCode, result));
                            // Reported without an order number, so legacy reports never include
                            // cpOrderNumber or error_type.
                            doReport(resultCode);
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
            request.getCallback().callback(Response.ERROR);
        }
    }

    /**
     * Uses -1 and null, so the report gets no cpOrderNumber or error_type fields.
     */
    protected void doReport(int responseErrorCode) {
        doReport(responseErrorCode, -1, null);
    }

    protected void doReport(int responseErrorCode, int skipErrorCode, String cpOrderNumber) {
        LogUtils.logInfo(TAG, "doReport: " + responseErrorCode);
        reportGamePay(responseErrorCode, skipErrorCode, cpOrderNumber);
        // Success (0) and code 100 are only logged to analytics; every other code, e.g. 50001, is
        // also sent to the server as the text "50001".
        if (responseErrorCode != 0 && responseErrorCode != 100) {
            GameApiReport.doApiReportServer("payoff", String.valueOf(responseErrorCode));
        }
    }

    /**
     * Builds the single analytics event for a pay outcome from the start source, the package and
     * the code; is_success is "true" only for code 0.
     */
    protected void reportGamePay(int responseErrorCode, int skipErrorCode, String cpOrderNumber) {
        Activity activity = GameRuntime.getInstance().getActivity();
        Source source = GameRuntime.getInstance().getStartSource();
        Map<String, String> map = new HashMap<>();
        map.put("source_pkg", source.getPackageName());
        map.put("source_type", source.getType());
        map.put("package", GameRuntime.getInstance().getAppInfo().getPackage());
        map.put("is_success", responseErrorCode == 0 ? "true" : "false");
        map.put("err_code", String.valueOf(responseErrorCode));
        if (!TextUtils.isEmpty(cpOrderNumber)) {
            map.put("cpOrderNumber", cpOrderNumber);
            map.put("error_type", String.valueOf(skipErrorCode));
        }
        // Always attached, even when empty because no pay call has parsed an order yet.
        map.put(KEY_CP_ORDER_INFO, mOrderInfoStr);
        GameReportHelper.reportSingle(activity, "00144|068", map, false);
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    /**
     * Builds a bare Application whose lifecycle registrations go to the real application, with a
     * base context that reports the game's real package name, returns this Application as its
     * application context, and uses the runtime activity's files directory.
     */
    private Application hookApplication(Context context, final String pkgName) {
        if (mHookApplication != null) {
            return mHookApplication;
        }

        try {
            Application application = new Application() {
                @Override
                public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
                    ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(callback);
                }

                @Override
                public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
                    ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(callback);
                }
            };
            Context contextWrapper = new ContextWrapper(context) {
                @Override
                public String getPackageName() {
                    return GameCardUtils.getRealPackageName(pkgName);
                }

                @Override
                public Context getApplicationContext() {
                    return application;
                }

                @Override
                public File getFilesDir() {
                    return GameRuntime.getInstance().getActivity().getFilesDir();
                }

                @Override
                public Context createPackageContext(String packageName, int flags) throws PackageManager.NameNotFoundException {
                    // The requested packageName is ignored; the context is always created for the
                    // wrapped context's own package.
                    return super.createPackageContext(context.getPackageName(), flags);
                }
            };

            // attachBaseContext is protected, so reflection is needed to give an Application the
            // framework did not create its base context; without it, calls that pass through to
            // the base context would fail.
            Method m = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            m.setAccessible(true);
            m.invoke(application, contextWrapper);
            // Cached only after the reflective attach succeeds; a failure leaves the field null,
            // and the next call tries again.
            mHookApplication = application;
        } catch (Exception e) {
            LogUtils.logError(TAG, "", e);
        }
        return mHookApplication;
    }

    /**
     * Builds a bare Activity for the SDK whose window, system services and activity starts come
     * from real activities, attached to a wrapper context that reports the game's real package
     * name. The result is cached like hookApplication's.
     */
    private Activity hookActivity(final Activity activity, final String pkgName) {
        if (mHookActivity != null) {
            return mHookActivity;
        }

        try {
            Activity act = new Activity() {
                @Override
                public Window getWindow() {
                    // Looked up on every call, so the SDK always gets the window of the runtime's
                    // current activity.
                    return GameRuntime.getInstance().getActivity().getWindow();
                }

                @Override
                public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
                    // For game cards, start from the runtime's activity
                    if (GameCardUtils.isGameCard(pkgName)) {
                        GameRuntime.getInstance().getActivity()
                                .startActivityForResult(intent, requestCode, options);
                        return;
                    }

                    Uri uri = intent.getData();
                    String intentPkg = intent.getPackage();
                    LogUtils.logInfo(TAG, "init pay sdk" + "intentPkg" + intentPkg);
                    // Only intents addressed to the game's package with a URI starting with
                    // UNION_DEEPLINK are redirected; Launcher.select picks a slot, e.g. id 2 gives
                    // "...GamePay$UnionActivity2". Other intents are started unchanged from the
                    // host activity.
                    if (pkgName.equals(intentPkg) && uri != null && uri.toString().startsWith(UNION_DEEPLINK)) {
                        Launcher.LauncherInfo info = Launcher.select(activity, pkgName);
                        if (info != null) {
                            intent.setClassName(
                                    activity,
                                    "com.vivo.hybrid.game.feature.service.pay.GamePay$UnionActivity" + info.id);
                        }
                    }
                    activity.startActivityForResult(intent, requestCode, options);
                }

                @Override
                public Object getSystemService(String name) {
                    // The bare Activity has no system services of its own, so lookups go to the
                    // host activity.
                    return activity.getSystemService(name);
                }
            };

            // Wraps the host activity's base context, not the activity itself, so only the
            // overridden methods below change behaviour.
            Context contextWrapper = new ContextWrapper(activity.getBaseContext()) {
                @Override
                public String getPackageName() {
                    return GameCardUtils.getRealPackageName(pkgName);
                }

                // Routes starts through the real activity, which, unlike a plain context, can
                // start activities without FLAG_ACTIVITY_NEW_TASK.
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
                    // As in hookApplication, the requested name is ignored and the host activity's
                    // own package is used.
                    return super.createPackageContext(activity.getPackageName(), flags);
                }
            };

            Method m = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            m.setAccessible(true);
            m.invoke(act, contextWrapper);
            mHookActivity = act;
        } catch (Exception e) {
            LogUtils.logError(TAG, "", e);
        }
        return mHookActivity;
    }

    /**
     * Reads the stored sold-out info and flag for the current game; when the info has
     * offSaleWhiteFlag set, shows tip2 if the game is sold out or tip1 if not, and returns true.
     */
    private boolean isGameSoldOutTips() {
        try{
            if(HybridContext.getApplication() == null){
                return false;
            }
            String gameSoldOutInfoStr = GameMMKVStore.getPlatformMMKVByContext(HybridContext.getApplication(), GameRuntime.getInstance().getAppId())
                    .getString("game_sold_out_info", "");
            final boolean isSoldOut = GameMMKVStore.getPlatformMMKVByContext(HybridContext.getApplication(), GameRuntime.getInstance().getAppId())
                    .getBoolean("game_is_sold_out", false);
            // An empty or unparsable string, or a bean without offSaleWhiteFlag, leads to false.
            GameSoldOutBean gameSoldOutBean = JsonUtil.fromJson(gameSoldOutInfoStr, GameSoldOutBean.class);
            if(gameSoldOutBean != null && gameSoldOutBean.offSaleWhiteFlag){
                final Activity activity = GameRuntime.getInstance().getActivity();
                if(activity != null && !activity.isDestroyed() && !activity.isFinishing()){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.makeToast(HybridContext.getApplication(),
                                    isSoldOut ? R.string.game_sold_out_pay_tip2 : R.string.game_sold_out_pay_tip1,
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // Returns true even when no live activity is available and no toast was shown.
                return true;
            }
        }catch (Exception e) {
            LogUtils.logError(TAG, " isGameSoldOutTips error", e);
        }

        return false;
    }

    /**
     * Callback context that turns miss-order events into script responses for the request that
     * registered onMissOrderEvent.
     */
    private class MissOrderCallbackContext extends com.vivo.hybrid.game.jsruntime.GameCallbackContext {

        public MissOrderCallbackContext(Request request) {
            super(GamePay.this, request.getAction(), request, true);
        }

        /**
         * The result code is ignored; each item becomes {cpOrderNumber: a(), KEY_ORDER_NUMBER:
         * b()}, so two items send an array string of two objects, while a null list sends nothing.
         */
        @Override
        public void callback(int resultCode, Object resultObj) {
            // always success
            List<f_2> list = (List) resultObj;
            try {
                if (list == null) {
                    return;
                }
                JSONArray jsonArray = new JSONArray();
                for (f_2 orderInfo : list) {
                    JSONObject object = new JSONObject();
                    object.put(KEY_CP_ORDER_NUMBER, orderInfo.a());
                    object.put(KEY_ORDER_NUMBER, orderInfo.b());
                    jsonArray.put(object);
                }
                // The array is sent as its string form, not as a JSON value.
                Response response = new Response(jsonArray.toString());
                getRequest().getCallback().callback(response);
            } catch (Exception e) {
                LogUtils.logError(TAG, "MissOrderCallbackContext callback error", e);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }

    /**
     * Action names the script side sends; the first three are answered once, while
     * EVENT_MISS_ORDER keeps its callback context for repeated events.
     */
    static final String ACTION_PAY = "pay";
    static final String ACTION_QUERY_MISS_ORDER = "queryMissOrder";
    static final String ACTION_REPORT_ORDER_COMPLETE = "reportOrderComplete";
    static final String EVENT_MISS_ORDER = "onMissOrderEvent";

    /**
     * Set inside the SDK registration callback and read by the other miss-order actions in
     * main-thread posts.
     */
    boolean mMissOrderRegistered = false;
    /**
     * Marks a queryMissOrder call that arrived before registration finished, so the registration
     * callback can run that query once it completes.
     */
    boolean mShouldQueryMissOrder = false;
    /**
     * Forwards non-empty lists to the callback context stored under EVENT_MISS_ORDER; null or
     * empty lists are only logged.
     */
    private e_2 mMissOrderEventHandler = new e_2() {
        @Override
        public void process(List<f_2> list) {
            LogUtils.logWarning(TAG, "MissOrderEventHandler process list isEmpty:" + ListUtils.isEmpty(list));
            if (!ListUtils.isEmpty(list)) {
                runCallbackContext(EVENT_MISS_ORDER, 0, list);
            }
        }
    };

    /**
     * Stores the callback context before the params are checked, then posts the SDK listener
     * registration to the main thread; its completion callback sets the registered flag and runs
     * any pending query.
     */
    private void registerMissOrderEventHandler(Request request, Map<String, String> userInfo) {
        LogUtils.logWarning(TAG, "registerMissOrderEventHandler");
        Application application = hookApplication(request.getNativeInterface().getActivity(),
                request.getApplicationContext().getPackage());
        final MissOrderCallbackContext context = new MissOrderCallbackContext(request);
        putCallbackContext(context);
        try {
            JSONObject params = request.getJSONParams();
            // getString throws for a missing appId, which the catch answers as
            // "registerMissOrderEventHandler exception"; an empty value gets "payAppId null".
            String payAppId = params.getString(KEY_PAY_APP_ID);
            if (TextUtils.isEmpty(payAppId)) {
                request.getCallback().callback(new Response(200, "payAppId null"));
                return;
            }
            // userInfo is a fresh map per request, so adding payAppId here does not touch other
            // requests.
            userInfo.put("payAppId", payAppId);
            MainThread.post(() -> {
                UnionSdkHelper.initWithListener(application, userInfo, new Runnable() {
                    @Override
                    public void run() {
                        mMissOrderRegistered = true;
                        if(mShouldQueryMissOrder){
                            UnionSdkHelper.initWithConfig(application, userInfo, userInfo.get("openId"));
                        }
                    }
                }, mMissOrderEventHandler);
            });
        } catch (Exception e) {
            LogUtils.logError(TAG, " registerMissOrderEventHandler error", e);
            request.getCallback().callback(new Response(200, "registerMissOrderEventHandler exception"));
        }
    }

    /**
     * Answers SUCCESS as soon as the query is posted, before the SDK call runs; if registration
     * has not finished, the query is only marked pending.
     */
    private void queryMissOrderResult(Request request, Map<String, String> userInfo) {
        LogUtils.logWarning(TAG, "queryMissOrderResult");
        Application application = hookApplication(request.getNativeInterface().getActivity(),
                request.getApplicationContext().getPackage());
        try {
            JSONObject params = request.getJSONParams();
            String payAppId = params.getString(KEY_PAY_APP_ID);
            if (TextUtils.isEmpty(payAppId)) {
                request.getCallback().callback(new Response(200, "payAppId null"));
                return;
            }
            userInfo.put("payAppId", payAppId);
            MainThread.post(() -> {
                // Checked inside the post, so a registration that finishes before this runs is
                // seen, and the query goes straight to the SDK.
                if (!mMissOrderRegistered){
                    mShouldQueryMissOrder = true;
                    return;
                }
                UnionSdkHelper.initWithConfig(application, userInfo, userInfo.get("openId"));
            });
            request.getCallback().callback(Response.SUCCESS);
        } catch (Exception e) {
            LogUtils.logError(TAG, " queryMissOrderResult error", e);
            request.getCallback().callback(new Response(200, "queryMissOrderResult exception"));
        }
    }

    /**
     * Validates payAppId and a non-empty list of order numbers, then hands them to the SDK, but
     * only once onMissOrderEvent has finished registering.
     */
    private void reportOrderComplete(Request request, Map<String, String> userInfo) {
        LogUtils.logWarning(TAG, "reportOrderComplete");
        Application application = hookApplication(request.getNativeInterface().getActivity(),
                request.getApplicationContext().getPackage());
        try {
            JSONObject params = request.getJSONParams();
            String payAppId = params.getString(KEY_PAY_APP_ID);
            // Read as a string holding a JSON array; getString also stringifies an embedded array,
            // so both forms parse below.
            String orderListStr = params.getString(KEY_ORDER_LIST);
            boolean isReOrder = params.optBoolean(KEY_IS_RE_ORDER,false);
            if (TextUtils.isEmpty(payAppId) || TextUtils.isEmpty(orderListStr)) {
                request.getCallback().callback(new Response(200, "payAppId or orderList null"));
                return;
            }
            JSONArray jsonArray = new JSONArray(orderListStr);
            List<String> orderList = new ArrayList<>();
            // Empty entries are dropped, e.g. ["A1","","B2"] becomes [A1, B2]; a list with only
            // empty entries is refused as "orderList size zero".
            for (int i = 0; i < jsonArray.length(); i++) {
                String orderNumber = jsonArray.optString(i);
                if(!TextUtils.isEmpty(orderNumber)){
                    orderList.add(orderNumber);
                }
            }
            if (orderList.size() == 0) {
                request.getCallback().callback(new Response(200, "orderList size zero"));
                return;
            }

            userInfo.put("payAppId", payAppId);
            MainThread.post(() -> {
                // Unlike queryMissOrder, nothing is queued here: calls made before registration
                // finishes are refused with code 200.
                if (!mMissOrderRegistered) {
                    request.getCallback().callback(new Response(200, "invoke onMissOrderEvent first or onMissOrderEvent not finish"));
                    return;
                }
                UnionSdkHelper.initWithConfigList(application, userInfo, orderList, isReOrder);
                // SUCCESS is sent only after the SDK call has been issued on the main thread.
                request.getCallback().callback(Response.SUCCESS);
            });
        } catch (Exception e) {
            LogUtils.logError(TAG, " reportOrderComplete error", e);
            request.getCallback().callback(new Response(200, "reportOrderComplete exception"));
        }

    }
}
