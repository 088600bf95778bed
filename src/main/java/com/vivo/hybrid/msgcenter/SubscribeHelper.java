/*
 * Runs a message-subscription flow against a remote service: it checks account login through
 * BBKAccountManager, shows login, subscribe, template-sample and notification-guide dialogs, and
 * posts JSON to endpoints under baseUrl. A subscribe goes from subscribe through the account-info
 * or password-verify listener to subscribeAfterLogin, which moves to the UI executor for
 * handleSubscribe and the SubscribeDialog. Template checks and the subscribe POST come later
 * through checkTemplateIdsAsync and sendSubscribeRequest. Results return through
 * SubscribeRequest.callback or SubscribeTask.invokeCallback, each guarded against a second answer,
 * and most outcomes also emit a statistics event. Shared static state is baseUrl, the OkHttpClient
 * and the pending password-verify listener.
 */
package com.vivo.hybrid.msgcenter;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.evmerel.account.base.BBKAccountManager;
import com.evmerel.account.base.OnAccountInfoResultListener;
import com.evmerel.account.base.OnPasswordInfoVerifyListener;
import com.torviria.widget.dialog.VAlertDialogBuilder;
import com.vivo.analytics.VivoDataReport;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.seckeysdk.SecurityKeyCipher;
import com.vivo.seckeysdk.utils.SecurityKeyException;
import com.vivo.vcode.TrackerConfig;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.cache.InstalledPackage;
import org.brivirel.cache.PackageCache;
import org.brivirel.common.b.PlatformExecutors;
import org.brivirel.features.vivo.adapter.R;
import org.brivirel.model.BaseAppInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeHelper {
    private static final String TAG = "SubscribeHelper";

    /**
     * Default host for every endpoint in this class. Each request URL is built as baseUrl plus a
     * path, so the static block below retargets all calls at once by reassigning this field.
     */
    private static String baseUrl = "https://jovi-msgcenter.vivo.com.cn";

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType FORM_MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded");

    /**
     * One client is shared by every request here except reportEventForH5, which builds its own
     * client with a retry interceptor. Its enqueue callbacks run on OkHttp worker threads, not the
     * UI thread, so UI work inside them must be posted.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Holds at most one pending password-verify listener. prepareVerifyListener replaces it, and
     * the listener clears it when it fires, so a newer subscribe never leaves an older listener
     * registered.
     */
    private static OnPasswordInfoVerifyListener passwordVerifyListener;

    // 通过系统属性切换 host
    static {
        // The property is read only once, when the class loads, so changing it later has no effect
        // until the process restarts. Only the exact values "test" and "preRelease" switch hosts;
        // the empty default and any other value keep the default host.
        String network = com.vivo.hybrid.common.util.SystemPropertiesUtils.getProperty("persist.hybrid.msgcenter.network", "");
        if ("test".equals(network)) {
            Logger.debug(TAG, "SubscribeHelper change url to test ");
            baseUrl = "https://jovi-msgcenter-test.vivo.com.cn";
        } else if ("preRelease".equals(network)) {
            Logger.debug(TAG, "SubscribeHelper change url to preRelease ");
            baseUrl = "https://jovi-msgcenter-pre.vivo.com.cn";
        }
    }

    /**
     * Entry point for a subscribe request. It answers at once when the activity is finishing (2,
     * 1007) or the account is logged out (2, 1005, plus a login dialog). Otherwise it asks the
     * account SDK for account info and branches on the returned "stat". Only stat 0, or a later
     * successful password verification, leads on to the subscribe dialog.
     */
    public static void subscribe(SubscribeRequest request) {
        Activity activity = request.getActivity();
        if (activity.isFinishing()) {
            Logger.warn(TAG, "activity is finish");
            request.callback(2, 1007, "activity is finish");
            return;
        }
        BBKAccountManager accountManager = BBKAccountManager.getInstance(activity.getApplicationContext());
        if (!accountManager.isLogin()) {
            Logger.info(TAG, "vivo account not login");
            // The request is answered before the dialog appears, so logging in from the dialog
            // does not resume this subscription; the caller must start again. For a
            // SubscribeActivity host the dialog buttons close or mark the activity.
            request.callback(2, 1005, "Not logged in");
            showLoginDialog(activity, R.string.subscribe_login, R.string.subscribe_login_prompt, (dialog, which) -> loginFromDialog(activity, dialog, which), (dialog, which) -> cancelDialog(activity, dialog, which));
        } else {
            accountManager.getAccountInfoForResult(true, activity, new OnAccountInfoResultListener() {
                @Override
                public void onAccountInfoResult(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        int state = json.optInt("stat");
                        Logger.info(TAG, "account login stat : " + state);
                        // stat 0 is the only value that proceeds directly. 441 and 20002 start
                        // password verification and leave the request unanswered until the verify
                        // listener fires. 13 and every other value, and any JSON parse failure,
                        // answer with 1090.
                        if (state == 0) {
                            subscribeAfterLogin(request);
                        } else if (441 == state || 20002 == state) {
                            Logger.warn(TAG, "account login invalid");
                            // prepareVerifyListener must run before registration: it builds the
                            // new listener into the static field that the next line registers.
                            // Reversing the order would register the old or a null listener.
                            prepareVerifyListener(request);
                            accountManager.registeOnPasswordInfoVerifyListener(passwordVerifyListener);
                            reportTokenInvalid(request);
                        } else if (13 == state) {
                            Logger.warn(TAG, "get account info get net error");
                            request.callback(2, 1090, "get account info get net error");
                        } else {
                            Logger.warn(TAG, "get account info get unknow error rsult:" + result);
                            request.callback(2, 1090, "get account info get unknow error");
                        }
                    } catch (Exception e) {
                        Logger.warn(TAG, "parse account info result fail", e);
                        request.callback(2, 1090, "parse account info result fail");
                    }
                }
            });
        }
    }

    /**
     * Starts the account SDK login from the host activity. For a SubscribeActivity host it also
     * calls setFinishOnResume, so that activity handles returning from the login screen itself.
     */
    private static void loginFromDialog(Activity context, DialogInterface dialogInterface, int which) {
        BBKAccountManager.getInstance(context).accountLogin(context.getPackageName(), "login", "1", context);
        if (context instanceof SubscribeActivity) {
            ((SubscribeActivity) context).setFinishOnResume();
        }
    }

    /**
     * Other host activities stay open after cancel; only a SubscribeActivity, which exists just
     * for this flow, is finished.
     */
    private static void cancelDialog(Activity context, DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        if (context instanceof SubscribeActivity) {
            context.finish();
        }
    }

    private static void subscribeAfterLogin(SubscribeRequest request) {
        // Callers are account and verify listener callbacks, so handleSubscribe is posted to the
        // UI executor, where the dialog can be built and shown.
        PlatformExecutors.ui().post(() -> handleSubscribe(request));
    }

    /**
     * Builds the subscribe dialog for a logged-in user and reports an exposure event. getParams
     * supplies the params with a "source" tag added; a null result, for example from an unknown
     * source type, is answered with 9999. The dialog receives the params, the request and the
     * resolved package name.
     */
    private static void handleSubscribe(SubscribeRequest request) {
        Activity activity = request.getActivity();
        try {
            JSONObject json = request.getParams();
            if (json == null) {
                Logger.warn(TAG, "subscribe params is null");
                request.callback(2, 9999, "subscribe params is null");
                return;
            }
            String pkgName = request.getPkgName();
            // The msg-center package subscribes on behalf of another package, so the real target
            // comes from params: "package" first, then "rpkPackage". For example,
            // {"package":"","rpkPackage":"a.b"} gives pkgName "a.b".
            if ("com.quickapp.msg".equals(pkgName)) {
                pkgName = json.optString("package");
                if (TextUtils.isEmpty(pkgName)) {
                    pkgName = json.optString("rpkPackage");
                }
            }
            // 保存clientId
            if(json.has("clientId")){
                // The clientId is stored under the resolved package name before the liveness check
                // below, so it is kept even when the activity is already finishing.
                AppPrefs.setNotificationMsgString(activity, pkgName, json.optString("clientId"));
            }
            // isDestroyed is checked as well as isFinishing because the account callback can
            // arrive after the activity is gone, and showing a dialog on a destroyed window fails.
            if (activity.isFinishing() || activity.isDestroyed()) {
                Logger.warn(TAG, "activity is finish");
                request.callback(2, 1007, "activity is finish");
                return;
            }
            SubscribeDialog subscribeDialog = new SubscribeDialog(activity, json, request, pkgName);
            org.brivirel.runtime.NightModes.disableForceDark(subscribeDialog);
            // For the H5 source the dialog is built but not shown at this point; it is shown only
            // for the app and rpk sources.
            if (!request.isFromH5()){
                subscribeDialog.show();
                if(activity.getWindow() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    // Speaks the default popup title for accessibility services, since the dialog
                    // appears without the user having moved focus to it.
                    activity.getWindow().getDecorView().announceForAccessibility(activity.getResources().getString(R.string.popup_window_default_title));
                }
            }
            Map<String, String> eventParams = new HashMap<>();
            eventParams.put("cp_version", getCpVersion(request));
            eventParams.put("cp_pkg", pkgName);
            eventParams.put("cp_type", getCpType(request));
            // msg_type uses optInt, so a missing or non-numeric "type" is reported as "0".
            // module_id is the JSON text of the templateIds array, for example ["t1","t2"], or ""
            // when the array is missing.
            eventParams.put("msg_type", String.valueOf(json.optInt("type")));
            JSONArray templateIds = json.optJSONArray("templateIds");
            eventParams.put("module_id", templateIds == null ? "" : templateIds.toString());
            // The event code depends on the source type. A request that matches none of the three
            // sources produces no event.
            if (request.isFromH5()) {
                StatisticsReporter.reportVCodeEvent(activity, "A613|4|1|7", eventParams);
            } else if (request.isFromRpk()) {
                StatisticsReporter.reportVCodeEvent(activity, "A613|3|1|7", eventParams);
            } else if (request.isFromApp()) {
                StatisticsReporter.reportVCodeEvent(activity, "A613|10|1|7", eventParams);
            }
        } catch (Exception e) {
            // Exceptions here are only logged; request.callback is not invoked on this path.
            Logger.error(TAG, "parse params error : " + e);
        }
    }

    /**
     * Sends the subscribe POST once the user confirms in the dialog. It first ensures the
     * notification channels exist, then writes the account openId into params, which changes the
     * caller's JSONObject. isGetToken becomes the "sub-type" header ("1" or "0"). The answer
     * arrives asynchronously through request.callback with errCode 2 on failure, or (1, 0) on
     * success.
     */
    public static void sendSubscribeRequest(final Activity activity, final JSONObject params, final SubscribeRequest request, final String pkgName, boolean isGetToken) {
        createNotificationChannels(activity);
        try {
            params.put("openId", BBKAccountManager.getInstance(activity).getOpenid());
            if (request.isFromH5()) {
                // userIdIsEmpty is set by checkTemplateIds when it had to hash the openId into
                // userId. In that case sub-type is forced to "0", whatever the caller passed.
                if (params.optBoolean("userIdIsEmpty")) {
                    isGetToken = false;
                }
            }
        } catch (JSONException e) {
            Logger.error(TAG, "put openId error: " + e);
            request.callback(2, 1002, "get openId fail");
            return;
        }
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(params));
        String vivoToken = BBKAccountManager.getInstance(activity).getvivoToken();
        String openId = BBKAccountManager.getInstance(activity).getOpenid();
        // A null openId or account token becomes "" because OkHttp rejects null header values.
        // access-token is copied from params "token", which optString yields as "" when absent.
        Request httpRequest = new Request.Builder().url(baseUrl + "/servicemes/subcribe").post(requestBody).addHeader("sub-type", isGetToken ? "1" : "0").addHeader("op", openId == null ? "" : openId).addHeader("access-token", params.optString("token")).addHeader("token", vivoToken == null ? "" : vivoToken).build();
        Logger.debug(TAG, "subscribe httpRequest headers: " + httpRequest.headers().names());
        Logger.debug(TAG, "subscribe httpRequest body params: " + params);
        // The start time feeds reportSubscribeResult, which reports the elapsed milliseconds
        // between this point and the final callback.
        request.setStartTime(System.currentTimeMillis());
        httpClient.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.info(SubscribeHelper.TAG, "onFailure: " + e);
                request.callback(2, 1003, "subscribe onFailure");
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody body = response.body();
                    if (body != null) {
                        // string() reads and closes the whole body. getInt throws when "code" is
                        // missing or not numeric, which falls into the catch below and answers
                        // 1004.
                        JSONObject result = new JSONObject(body.string());
                        int code = result.getInt("code");
                        Logger.info(SubscribeHelper.TAG, "subscribe code: " + code);
                        if (code == 0) {
                            // Runs only on the first successful subscribe while the stored privacy
                            // version is not 3: it stores version 3, records two authorization
                            // results and turns on the privacy switches. Later successes skip this
                            // block because the version is already 3.
                            if (AppPrefs.getPrivacyVersion(activity) != 3) {
                                AppPrefs.setPrivacyVersion(activity, 3);
                                HybridUtils.saveAuthorizationResult(activity, "com.vivo.hybrid", String.valueOf(20210227), System.currentTimeMillis(), "21400", "subscribe_dialog");
                                HybridUtils.saveAuthorizationResult(activity, "com.vivo.hybrid", String.valueOf(20221013), System.currentTimeMillis(), "21480", "subscribe_dialog");
                                savePrivacySwitch(activity);
                            }
                            request.callback(1, 0, "success");
                            // The notification guide is considered only for the rpk source, and
                            // showNotificationGuide also returns early when the target is an app.
                            if (request.isFromRpk()) {
                                showNotificationGuide(activity, pkgName, request);
                            }
                        } else {
                            String msg = result.optString("msg");
                            Logger.warn(SubscribeHelper.TAG, "subscribe fail msg: " + msg);
                            // A non-zero server code is passed through unchanged as the callback
                            // code, so the caller sees the server's own value, for example 20010,
                            // which SubscribeRequest.callback treats as a success prompt.
                            request.callback(2, code, "subscribe fail:" + msg);
                        }
                    } else {
                        Logger.warn(SubscribeHelper.TAG, " subscribe body is null");
                        request.callback(2, 1004, "onResponse body is null");
                    }
                } catch (Exception e) {
                    Logger.error(SubscribeHelper.TAG, "parse response error : " + e);
                    request.callback(2, 1004, "onResponse data parse exception");
                }
            }
        });
    }

    /**
     * Cancels a subscription for a SubscribeTask. Logged out: it answers 1005 and shows a login
     * dialog only when the task context is an Activity, since a dialog needs one. Logged in: it
     * adds openId to the task params and posts to the unsubscribe endpoint. Unlike subscribe, it
     * sends no access-token header. The JSONException from params.put is thrown to the caller.
     */
    public static void sendUnsubscribeRequest(final SubscribeTask task, boolean subType) throws JSONException {
        final JSONObject params = task.params;
        final Context context = task.context;
        BBKAccountManager instance = BBKAccountManager.getInstance(context);
        if (!instance.isLogin()) {
            Logger.info(TAG, "vivo account not login");
            task.invokeCallback(1005, "vivo account not login");
            if (context instanceof Activity) {
                showLoginDialog((Activity) context, R.string.subscribe_login, R.string.subscribe_login_prompt, (dialog, which) -> loginFromSubscribe(context, dialog, which), (dialog, which) -> dismissUnsubscribeDialog(dialog, which));
                return;
            }
            return;
        }

        params.put("openId", BBKAccountManager.getInstance(context).getOpenid());
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(params));
        String vivoToken = BBKAccountManager.getInstance(context).getvivoToken();
        String openId = BBKAccountManager.getInstance(context).getOpenid();
        Request httpRequest = new Request.Builder().url(baseUrl + "/servicemes/unsubcribe").post(requestBody).addHeader("sub-type", subType ? "1" : "0").addHeader("token", vivoToken == null ? "" : vivoToken).addHeader("op", openId == null ? "" : openId).build();
        Logger.debug(TAG, "unsubscribe httpRequest headers: " + httpRequest.headers().names());
        Logger.debug(TAG, "unsubscribe httpRequest body params: " + params);
        // startTime is read by reportUnsubscribeResult to compute the "time" field when reportFlag
        // is 0.
        task.setStartTime(System.currentTimeMillis());
        httpClient.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.info(SubscribeHelper.TAG, "onFailure: " + e);
                task.invokeCallback(1003, "subscribe onFailure");
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody body = response.body();
                    if (body != null) {
                        JSONObject result = new JSONObject(body.string());
                        int code = result.getInt("code");
                        Logger.info(SubscribeHelper.TAG, "unsubscribe code: " + code);
                        // Success is reported as code 0 with the text "success". Any other server
                        // code is passed through with a message that includes the code and the
                        // server's "msg".
                        if (code == 0) {
                            task.invokeCallback(0, "success");
                        } else {
                            String msg = "unsubscribe fail, code:" + code + " , msg : " + result.optString("msg");
                            Logger.warn(SubscribeHelper.TAG, msg);
                            task.invokeCallback(code, msg);
                        }
                    } else {
                        Logger.warn(SubscribeHelper.TAG, "unsubscribe body is null");
                        task.invokeCallback(1004, "onResponse body is null");
                    }
                } catch (Exception e) {
                    Logger.warn(SubscribeHelper.TAG, "unsubscribe error : " + e);
                    task.invokeCallback(1004, "onResponse data parse exception");
                }
            }
        });
    }

    private static void loginFromSubscribe(Context context, DialogInterface dialogInterface, int which) {
        // The cast holds because this handler is attached only after checking that the context is
        // an Activity.
        BBKAccountManager.getInstance(context).accountLogin(context.getPackageName(), "login", "1", (Activity) context);
    }

    private static void dismissUnsubscribeDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    /**
     * Asks the server whether a subscription relation exists, with the same login handling,
     * headers and callback codes as sendUnsubscribeRequest but without setting a start time. On
     * code 0 the raw "data" value is answered as text: true gives "true", an object gives its JSON
     * text, and a missing key gives "null" because opt returns null.
     */
    public static void sendRelationExistRequest(final SubscribeTask task, boolean subType) throws JSONException {
        final JSONObject params = task.params;
        final Context context = task.context;
        BBKAccountManager instance = BBKAccountManager.getInstance(context);
        if (!instance.isLogin()) {
            Logger.info(TAG, "vivo account not login");
            task.invokeCallback(1005, "vivo account not login");
            if (context instanceof Activity) {
                showLoginDialog((Activity) context, R.string.subscribe_login, R.string.subscribe_login_prompt, (dialog, which) -> loginFromRelation(context, dialog, which), (dialog, which) -> dismissRelationDialog(dialog, which));
                return;
            }
            return;
        }

        params.put("openId", BBKAccountManager.getInstance(context).getOpenid());
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(params));
        String vivoToken = BBKAccountManager.getInstance(context).getvivoToken();
        String openId = BBKAccountManager.getInstance(context).getOpenid();
        Request httpRequest = new Request.Builder().url(baseUrl + "/servicemes/relationExist").post(requestBody).addHeader("sub-type", subType ? "1" : "0").addHeader("token", vivoToken == null ? "" : vivoToken).addHeader("op", openId == null ? "" : openId).build();
        Logger.debug(TAG, "relation exist httpRequest headers: " + httpRequest.headers().names());
        Logger.debug(TAG, "relation exist httpRequest body params: " + params);
        httpClient.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.info(SubscribeHelper.TAG, "onFailure: " + e);
                task.invokeCallback(1003, "check relation onFailure");
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody body = response.body();
                    if (body != null) {
                        JSONObject result = new JSONObject(body.string());
                        int code = result.getInt("code");
                        Logger.info(SubscribeHelper.TAG, "relation exist code: " + code);
                        if (code == 0) {
                            Object data = result.opt("data");
                            task.invokeCallback(0, String.valueOf(data));
                        } else {
                            String msg = "relation exist fail, code:" + code + " , msg : " + result.optString("msg");
                            Logger.warn(SubscribeHelper.TAG, msg);
                            task.invokeCallback(code, msg);
                        }
                    } else {
                        Logger.warn(SubscribeHelper.TAG, "relation exist body is null");
                        task.invokeCallback(1004, "onResponse body is null");
                    }
                } catch (Exception e) {
                    Logger.warn(SubscribeHelper.TAG, "relation exist error : " + e);
                    task.invokeCallback(1004, "onResponse data parse exception");
                }
            }
        });
    }

    private static void loginFromRelation(Context context, DialogInterface dialogInterface, int which) {
        // Reached only when the context is an Activity, because the dialog that calls it is shown
        // only in that case.
        BBKAccountManager.getInstance(context).accountLogin(context.getPackageName(), "login", "1", (Activity) context);
    }

    private static void dismissRelationDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    public static void checkTemplateIdsAsync(SubscribeRequest request, Context context, JSONObject params, SubscribeDialog.TemplatesCheckCallback listener) {
        // Runs checkTemplateIds on the background executor. Its results arrive later, either
        // through the listener or, on failure, through request.callback.
        PlatformExecutors.background().post(() -> checkTemplateIds(params, context, request, listener));
    }

    /**
     * Bridges a cancel or relation query to one of two callers, chosen by taskType. 0 wraps an
     * ActionRequest and answers through its callback. 1 wraps an ICallback with a given context
     * and params. Any other type leaves context, params and callback null.
     */
    static class SubscribeTask {
        int type;
        long startTime;
        /**
         * 0 means every invokeCallback also emits an unsubscribe statistics event; other values
         * skip reporting.
         */
        int reportFlag;
        /**
         * Set only after an ICallback delivery returns normally, so a RemoteException leaves it
         * false and a later invokeCallback can try again.
         */
        boolean callbackDone = false;
        JSONObject params;
        ICallback callback;
        Context context;
        ActionRequest request;
        String pkgName;

        /**
         * For type 0, params are the "params" object inside rawParams, and getJSONObject throws
         * JSONException when it is absent. For type 1, the package comes from params "package", or
         * "" when missing.
         */
        SubscribeTask(ActionRequest request, Context context, ICallback callback, JSONObject params, int taskType, int reportFlag) throws JSONException {
            this.type = taskType;
            this.reportFlag = reportFlag;
            if (taskType == 0) {
                this.request = request;
                this.context = request.hybridManager().getActivity();
                this.params = new JSONObject(request.rawParams()).getJSONObject("params");
                this.pkgName = request.installedAppContext().packageName();
            } else if (taskType == 1) {
                this.callback = callback;
                this.context = context;
                this.params = params;
                this.pkgName = params.optString("package");
            }
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        /**
         * Delivers one result. A call after a successful ICallback delivery is dropped before any
         * reporting. Type 0 answers the ActionRequest with an ActionResponse. Type 1 calls the
         * binder callback, whose RemoteException is logged. Reporting runs after the dispatch
         * attempt whenever reportFlag is 0, even if the dispatch failed.
         */
        public void invokeCallback(int errCode, String data) {
            if (callbackDone) {
                Logger.info(TAG, "duplicate callback");
                return;
            }
            int taskType = type;
            if (taskType == 0) {
                request.callback().answer(new ActionResponse(errCode, data));
            } else if (taskType == 1 && callback != null) {
                try {
                    callback.onResult(errCode, data);
                    callbackDone = true;
                } catch (RemoteException e) {
                    Logger.error(TAG, "callback RemoteException : " + e);
                }
            }

            if (reportFlag == 0) {
                reportUnsubscribeResult(data);
            }
        }

        /**
         * Emits the cancel statistics event. It starts with cp_type "app" for type 1 and "rpk"
         * otherwise, then resolves the real package for the msg-center package from params,
         * reassigning the pkgName field. Examples: packageType "" and rpkPackage "x.y" give
         * ("x.y","rpk"); packageType "app" and package "a.b" give ("a.b","app"). The version comes
         * from PackageCache for rpk and from NotificationInfoUtils for app.
         */
        private void reportUnsubscribeResult(String data) {
            Logger.info(TAG, "reportUnsubscribeResult content :" + data);
            try {
                Map<String, String> eventParams = new HashMap<>();
                String subType = type == 1 ? "app" : "rpk";
                if (params != null) {
                    if ("com.quickapp.msg".equals(pkgName)) {
                        String packageName3 = params.optString("packageType");
                        String packageName = params.optString("package");
                        String rpkPackage = params.optString("rpkPackage");
                        if (TextUtils.isEmpty(packageName3) && !TextUtils.isEmpty(rpkPackage)) {
                            pkgName = rpkPackage;
                            subType = "rpk";
                        }
                        // packageType comes from optString, so it is never null here and equals is
                        // safe; a value other than "rpk" or "app" keeps the earlier choice.
                        if (packageName3.equals("rpk") || packageName3.equals("app")) {
                            pkgName = packageName;
                            subType = packageName3;
                        }
                    }
                    eventParams.put("module_id", params.optString("templateIds"));
                    eventParams.put("scene_id", params.optString("scene"));
                } else {
                    Logger.info(TAG, "reportSubscribeResult fromH5 , params is null");
                }
                eventParams.put("subsc_result", data);
                // Elapsed time since setStartTime: startTime 1000 and a current time of 1250 give
                // "250". An unset startTime of 0 reports "0", not the full clock value.
                eventParams.put("time", String.valueOf(startTime != 0 ? System.currentTimeMillis() - startTime : 0));
                eventParams.put("source", "cancel");
                eventParams.put("open_id", BBKAccountManager.getInstance(context).getOpenid());

                String clientVersion = "";
                if (TextUtils.equals(subType, "rpk")) {
                    PackageCache cacheManager = PackageCache.getInstance(context);
                    InstalledPackage entry = PackageCache.getInstance(context).getCachedPackage(pkgName);
                    BaseAppInfo info = null;
                    if (cacheManager.isInstalled(pkgName) && entry != null) {
                        info = entry.readAppInfo();
                    }
                    // The version is reported only for a package the cache marks as installed and
                    // holds an entry for; otherwise it is "".
                    clientVersion = String.valueOf(info != null ? info.getVersionCode() : "");
                } else if (TextUtils.equals(subType, "app")) {
                    clientVersion = NotificationInfoUtils.getAppVersion(context, pkgName);
                }
                eventParams.put("cp_pkg", pkgName);
                eventParams.put("cp_type", subType);
                eventParams.put("cp_version", clientVersion);
                StatisticsReporter.reportCodeEvent(context, "A613|10003", eventParams);
            } catch (Exception e) {
                Logger.error(TAG, "reportSubscribeResult error :" + e);
            }
        }
    }

    /**
     * State of one subscribe attempt from an H5, app or rpk source toward an app or rpk target.
     * request may be null for the H5 and app sources, which carry their data in params instead,
     * while rpk sources read theirs from the ActionRequest. The no-argument constructor leaves
     * every field null or default, so no source or target predicate matches.
     */
    public static class SubscribeRequest {
        public SubscribeRequest() {}
        /**
         * Set by the first delivered callback so that later network or dialog results cannot
         * answer the same request twice.
         */
        boolean hasCallback = false;
        String subscribeSourceType;
        String subscribeTargetType;
        ActionRequest request;
        Activity activity;
        JSONObject params;
        long startTime = 0;

        public SubscribeRequest(Activity activity, ActionRequest request, JSONObject params, String subscribeSourceType, String subscribeTargetType) {
            this.activity = activity;
            this.request = request;
            this.params = params;
            this.subscribeSourceType = subscribeSourceType;
            this.subscribeTargetType = subscribeTargetType;
        }

        /**
         * The H5 variant also sends an event report to the server, carrying both the status
         * errCode and the result code, when params contain "eventId". errCode is used only for
         * that report; the two-argument callback receives just code and msg.
         */
        public synchronized void callback(int errCode, int code, String msg) {
            if (isFromH5() && params != null) {
                if (hasEventId()) {
                    reportEventForH5(this, getEventId(), errCode, code, msg);
                }
            }
            callback(code, msg);
        }

        /**
         * Both callback variants are synchronized because results can arrive from OkHttp threads,
         * listener threads and the UI thread at the same time, and hasCallback must be checked and
         * set atomically.
         */
        public synchronized void callback(int code, String msg) {
            // Code 1062 is only reported. It does not set hasCallback and does not answer, so a
            // later result still reaches the caller.
            if (code == 1062) {
                reportSubscribeResult(msg);
                return;
            }
            if (hasCallback) {
                Logger.info(TAG, "duplicate callback");
                return;
            }
            hasCallback = true;
            if (request != null) {
                request.callback().answer(new ActionResponse(code, msg));
            }
            if (isFromH5() || isFromApp()) {
                // For H5 and app sources the host activity exists only for this request, so the
                // result is shown as a toast and returned to the caller through setResult. This
                // runs on the UI executor because callbacks often arrive on network threads.
                PlatformExecutors.ui().post(() -> {
                    Logger.info(TAG, "subscribe from " + (isFromH5() ? "h5" : isFromApp() ? "app" : "unknown") + " , show prompt");
                    String prompt;
                    // In "debug" mode the raw result is shown, for example "1003,subscribe
                    // onFailure"; otherwise codes 0 and 20010 get the success text and every other
                    // code the failure text.
                    if ("debug".equals(params.optString("mode"))) {
                        prompt = code + "," + msg;
                    } else if (code == 0 || code == 20010) {
                        prompt = activity.getResources().getString(R.string.subscribe_result_success_prompt);
                    } else {
                        prompt = activity.getResources().getString(R.string.subscribe_result_fail_prompt);
                    }
                    Toast.makeText(activity, prompt, Toast.LENGTH_SHORT).show();
                    // On 1005 (not logged in) the activity stays open so the login dialog shown
                    // next to that callback can still be used.
                    if (code != 1005) {
                        Intent data = new Intent();
                        data.putExtra("code", code);
                        data.putExtra("data", msg);
                        // The caller receives result code 123 with the numeric "code" and the
                        // message under "data".
                        activity.setResult(123, data);
                        activity.finish();
                    }
                });
            }
            reportSubscribeResult(msg);
        }

        public Activity getActivity() {
            return activity;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public ActionRequest getRequest() {
            return request;
        }

        /**
         * Returns the params with a "source" tag: "2" for H5, "1" for app, "0" for rpk. H5 and app
         * sources tag and return the stored object itself. The rpk source parses a fresh copy from
         * rawParams on every call. An unknown source, null H5 or app params, or a parse failure
         * returns null.
         */
        public JSONObject getParams() {
            JSONObject result = null;
            try {
                if (isFromH5()) {
                    result = params;
                    result.putOpt("source", "2");
                } else if (isFromApp()) {
                    result = params;
                    result.putOpt("source", "1");
                } else if (isFromRpk()) {
                    result = new JSONObject(request.rawParams()).getJSONObject("params");
                    result.putOpt("source", "0");
                }
            } catch (Exception e) {
                Logger.error(TAG, "getParams error :" + e);
            }
            return result;
        }

        public boolean hasEventId() {
            JSONObject params = this.params;
            // Gates reportEventForH5: only H5 params carrying "eventId" cause the server-side
            // event report.
            return params != null && params.has("eventId");
        }

        public String getEventId() {
            JSONObject params = this.params;
            if (params == null) {
                return "";
            }
            return params.optString("eventId");
        }

        public String getAccessToken() {
            JSONObject params = this.params;
            if (params == null) {
                return "";
            }
            return params.optString("token");
        }

        public boolean isFromH5() {
            // TextUtils.equals tolerates null, so an unset source or target type makes every one
            // of these predicates false.
            return TextUtils.equals(subscribeSourceType, "subscribeSourceH5");
        }

        public boolean isFromApp() {
            return TextUtils.equals(subscribeSourceType, "subscribeSourceApp");
        }

        public boolean isFromRpk() {
            return TextUtils.equals(subscribeSourceType, "subscribeSourceRpk");
        }

        public boolean isToApp() {
            return TextUtils.equals(subscribeTargetType, "subscribeTargetApp");
        }

        public boolean isToRpk() {
            return TextUtils.equals(subscribeTargetType, "subscribeTargetRpk");
        }

        /**
         * True only for an rpk source whose calling package is the msg-center package, the case
         * where the real target package is carried in params.
         */
        public boolean isFromMsgCenterRpk() {
            if (isFromRpk()) {
                ActionRequest request = this.request;
                if (request != null && "com.quickapp.msg".equals(request.installedAppContext().packageName())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Resolves the package a subscription is for. With params: H5 reads "package", app reads
         * "appPackage", and any other source yields "". Without params it uses the calling package
         * of the ActionRequest, except that the msg-center package is replaced by params
         * "package", then "rpkPackage". Returns "" when nothing is found.
         */
        public String getPkgName() {
            JSONObject params = this.params;
            String pkgName = "";
            if (params != null) {
                if (isFromH5()) {
                    pkgName = this.params.optString("package");
                }
                if (isFromApp()) {
                    pkgName = this.params.optString("appPackage");
                }
            } else {
                ActionRequest request = this.request;
                if (request != null) {
                    pkgName = request.installedAppContext().packageName();
                    if ("com.quickapp.msg".equals(pkgName)) {
                        try {
                            JSONObject jsonObject = new JSONObject(this.request.rawParams()).getJSONObject("params");
                            pkgName = jsonObject.optString("package");
                            if (TextUtils.isEmpty(pkgName)) {
                                pkgName = jsonObject.optString("rpkPackage");
                            }
                        } catch (JSONException e) {
                            Logger.error(TAG, "getPkgName from request error :" + e);
                        }
                    }
                }
            }
            return pkgName;
        }

        /**
         * Emits the result statistics event shared by all sources. For rpk the template and scene
         * ids come from a fresh parse of rawParams, since the stored params may be null for that
         * source. Exceptions, including a parse failure, are logged and drop the event without
         * affecting the callback that already ran.
         */
        private void reportSubscribeResult(Object content) {
            Logger.info(TAG, "reportSubscribeResult content :" + content);
            Map<String, String> eventParams = new HashMap<>();
            JSONObject params = this.params;
            String pkgName = getPkgName();
            try {
                if (isFromRpk()) {
                    params = new JSONObject(request.rawParams()).getJSONObject("params");
                }
                if (params != null) {
                    eventParams.put("module_id", params.optString("templateIds"));
                    eventParams.put("scene_id", params.optString("scene"));
                } else {
                    Logger.info(TAG, "reportSubscribeResult fromH5 , params is null");
                }
                
                eventParams.put("subsc_result", content == null ? "" : content.toString());
                eventParams.put("time", String.valueOf(this.startTime != 0 ? System.currentTimeMillis() - this.startTime : 0));
                eventParams.put("source", isFromH5() ? "h5" : isFromApp() ? "app" : "rpk");
                eventParams.put("open_id", BBKAccountManager.getInstance(this.activity).getOpenid());
                eventParams.put("cp_pkg", pkgName);
                eventParams.put("cp_type", SubscribeHelper.getCpType(this));
                eventParams.put("cp_version", SubscribeHelper.getCpVersion(this));
                StatisticsReporter.reportCodeEvent(this.activity, "A613|10003", eventParams);
            } catch (Exception e) {
                Logger.error(TAG, "reportSubscribeResult error :" + e);
            }
        }
    }

    /**
     * Checks which of the requested templates the user already has, using the relationExist
     * endpoint with the H5 access token. Every outcome calls listener.onChecked: failures and
     * logged-out users give (false, empty list). sub-type is "0" only when the userId was hashed
     * from the openId, mirroring sendSubscribeRequest.
     */
    private static void checkAllTemplatesSubscribed(SubscribeRequest request, JSONObject params, SubscribeDialog.SubscribedCheckCallback listener) {
        final Activity activity = request.activity;
        final List<String> subTemplateIds = new ArrayList<>();
        BBKAccountManager instance = BBKAccountManager.getInstance(activity);
        if (!instance.isLogin()) {
            Logger.info(TAG, "checkAllTempleSubscribed, vivo account not login");
            listener.onChecked(false, subTemplateIds);
            return;
        }
        String openId = BBKAccountManager.getInstance(activity).getOpenid();
        boolean userIdIsEmpty = false;
        String token = "";
        try {
            params.putOpt("openId", openId);
            if (request.isFromH5()) {
                if (params.optBoolean("userIdIsEmpty")) {
                    userIdIsEmpty = true;
                }
            }
            token = params.optString("token");
        } catch (JSONException e) {
            Logger.warn(TAG, "checkAllTempleSubscribed, put openId:" + e);
            listener.onChecked(false, subTemplateIds);
        }
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(params));
        String vivoToken = BBKAccountManager.getInstance(activity).getvivoToken();
        String opId = BBKAccountManager.getInstance(activity).getOpenid();
        Request httpRequest = new Request.Builder().url(baseUrl + "/servicemes/relationExist").post(requestBody).addHeader("sub-type", userIdIsEmpty ? "0" : "1").addHeader("token", vivoToken == null ? "" : vivoToken).addHeader("op", opId == null ? "" : opId).addHeader("access-token", token).build();
        Logger.debug(TAG, "checkAllTempleSubscribed httpRequest headers: " + httpRequest.headers().names());
        Logger.debug(TAG, "checkAllTempleSubscribed httpRequest body params: " + params);
        httpClient.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.info(TAG, "checkAllTempleSubscribed, onFailure: " + e);
                listener.onChecked(false, subTemplateIds);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        JSONObject body = new JSONObject(responseBody.string());
                        Logger.info(TAG, "checkAllTempleSubscribed, relation exist body: " + body);
                        int code = body.getInt("code");
                        // Two reply shapes are handled. A "data" object maps each template id to a
                        // boolean; a plain boolean "data" answers for the first template only. For
                        // example, ids ["t1","t2"] and data {"t1":true,"t2":false} give (false,
                        // ["t1"]); ids missing from data count as false.
                        if (code == 0) {
                            JSONObject single = body.optJSONObject("data");
                            if(single != null) {
                                boolean isAllSub = true;
                                JSONArray jsonArray = params.optJSONArray("templateIds");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String templateId = jsonArray.optString(i);
                                    boolean subStatus = single.optBoolean(templateId);
                                    // The loop always visits every id so the full list of
                                    // subscribed ids is collected, not just the first unsubscribed
                                    // one. An empty id array leaves isAllSub true with an empty
                                    // list.
                                    isAllSub = isAllSub & subStatus;
                                    if (subStatus) {
                                        subTemplateIds.add(templateId);
                                    }
                                }
                                Logger.info(TAG, "checkAllTempleSubscribed, multiTemplateResult: isAllTemplateSubscribed=" + isAllSub);
                                listener.onChecked(isAllSub, subTemplateIds);
                            } else{
                                boolean singleTemplateResult = body.optBoolean("data");
                                Logger.info(TAG, "checkAllTempleSubscribed, singleTemplateResult: singleTemplateResult=" + singleTemplateResult);
                                if (singleTemplateResult) {
                                    subTemplateIds.add(params.optJSONArray("templateIds").optString(0));
                                }
                                listener.onChecked(singleTemplateResult, subTemplateIds);
                            }
                        }else{
                            String errMsg = "relation exist fail, code:" + code + " , msg : " + body.optString("msg");
                            Logger.warn(TAG, "checkAllTempleSubscribed, " + errMsg);
                            listener.onChecked(false, subTemplateIds);
                        }
                    }else{
                        Logger.warn(TAG, "checkAllTempleSubscribed, relation exist body is null");
                        listener.onChecked(false, subTemplateIds);
                    }
                }catch (Exception e) {
                    Logger.warn(TAG, "checkAllTempleSubscribed, relation exist error : " + e);
                    listener.onChecked(false, subTemplateIds);
                }finally{
                    // The body is closed in finally so the connection is released on every path,
                    // including parse failures after string() has already consumed it.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    /**
     * Sends the H5 result event (eventId, status, retCode, retMsg) to the event endpoint using the
     * request's access token. Each call builds its own client with connection retry and a
     * DelayedRetryInterceptor, leaving the shared client unchanged. It is fire and forget: success
     * and failure are only logged, and a JSON error skips the report.
     */
    public static void reportEventForH5(SubscribeRequest request, String eventId, int errCode, int code, String msg) {
        JSONObject newParams = new JSONObject();
        try {
            newParams.put("eventId", eventId);
            newParams.put("status", errCode);
            newParams.put("retCode", code);
            newParams.put("retMsg", msg);
        } catch (JSONException e) {
            Logger.error(TAG, "report event for h5 error: " + e);
            return;
        }
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(newParams));
        Request httpRequest = new Request.Builder().url(baseUrl + "/event/report").addHeader("access-token", request.getAccessToken()).post(requestBody).build();
        Logger.debug(TAG, "reportEventForH5 httpRequest headers: " + httpRequest.headers().names());
        Logger.debug(TAG, "reportEventForH5 httpRequest body: " + newParams);

        new okhttp3.OkHttpClient.Builder().retryOnConnectionFailure(true).addInterceptor(new DelayedRetryInterceptor(1000, 3)).build().newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.info(SubscribeHelper.TAG, "reportEventForH5 onFailure: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        JSONObject body = new JSONObject(responseBody.string());
                        int code = body.getInt("code");
                        Logger.info(SubscribeHelper.TAG, "subscribe code: " + code);
                        if (code == 0) {
                            Logger.debug(SubscribeHelper.TAG, "reportEventForH5 onResponse : report succeed.");
                        } else {
                            Logger.error(SubscribeHelper.TAG, "reportEventForH5 onResponse : report fail. code=" + code);
                        }
                    } else {
                        Logger.warn(SubscribeHelper.TAG, "reportEventForH5 subscribe body is null");
                    }
                } catch (Exception e) {
                    Logger.error(SubscribeHelper.TAG, "reportEventForH5 parse response error : " + e);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    /**
     * Builds the listener that resumes a subscribe after the account SDK asks for the password.
     * Any previous listener is unregistered first so only one is ever registered. When it fires it
     * unregisters itself, continues on stat -1, and otherwise answers 1091. It then reports the
     * verify result.
     */
    private static void prepareVerifyListener(SubscribeRequest request) {
        Activity activity = request.getActivity();
        if (passwordVerifyListener != null) {
            BBKAccountManager.getInstance(activity).unRegistOnPasswordInfoVerifyListener(passwordVerifyListener);
            passwordVerifyListener = null;
        }
        if (passwordVerifyListener == null) {
            passwordVerifyListener = new OnPasswordInfoVerifyListener() {
                @Override
                public void onPasswordInfoVerifyResult(String result) {
                    BBKAccountManager.getInstance(activity).unRegistOnPasswordInfoVerifyListener(this);
                    try {
                        int verifyResult = new JSONObject(result).optInt("stat");
                        Logger.info(SubscribeHelper.TAG, "verifyResult state : " + verifyResult);
                        if (verifyResult == -1) {
                            subscribeAfterLogin(request);
                        } else {
                            Logger.warn(SubscribeHelper.TAG, "deny verify password");
                            request.callback(1091, "verifyResult state : " + verifyResult);
                        }
                        reportVerifyResult(request, verifyResult);
                    } catch (Exception e) {
                        Logger.warn(SubscribeHelper.TAG, "parse verify result fail", e);
                        request.callback(1091, "parse verify result fail");
                    }
                    // The field is cleared only if it still refers to this listener, so a newer
                    // listener set by a later subscribe is not dropped.
                    if (passwordVerifyListener == this) {
                        passwordVerifyListener = null;
                    }
                }
            };
        }
    }

    /**
     * Returns the user's subscriptions to an ActionRequest. Logged-out users get 1005 and a login
     * dialog; otherwise the request runs on the background executor and answers asynchronously.
     */
    public static void getSubscriptionList(ActionRequest request) {
        Activity activity = request.hybridManager().getActivity();
        if (!BBKAccountManager.getInstance(activity).isLogin()) {
            Logger.info(TAG, "vivo account not login");
            request.callback().answer(new ActionResponse(1005, "Not logged in"));
            showLoginDialog(activity, R.string.subscribe_login, R.string.subscribe_login_prompt, (dialog, which) -> loginFromGetList(activity, dialog, which), (dialog, which) -> dismissGetList(dialog, which));
            return;
        }
        PlatformExecutors.background().post(() -> requestSubscriptionList(activity, request));
    }

    private static void loginFromGetList(Activity activity, DialogInterface dialogInterface, int which) {
        BBKAccountManager.getInstance(activity).accountLogin(activity.getPackageName(), "login", "1", activity);
    }

    private static void dismissGetList(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    /**
     * Posts the request's "params" plus openId to the list endpoint. If rawParams lacks a "params"
     * object the failure is only logged, params stays null and the body is the text "null". On
     * code 0 each item gains "packageVersion": the cached version code when the package is
     * installed and cached, else "". The augmented array is the answer.
     */
    private static void requestSubscriptionList(final Activity activity, final ActionRequest request) {
        String openId = BBKAccountManager.getInstance(activity).getOpenid();
        JSONObject params = null;
        try {
            JSONObject body = new JSONObject(request.rawParams());
            params = body.getJSONObject("params");
            params.put("openId", openId);
        } catch (JSONException e) {
            Logger.warn(TAG, "getSubscriptionList params error: " + e);
        }
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(params));
        String vivoToken = BBKAccountManager.getInstance(activity).getvivoToken();
        Logger.debug(TAG, "getSubscriptionList params : " + params);
        Request httpRequest = new Request.Builder().addHeader("token", vivoToken == null ? "" : vivoToken).addHeader("op", openId == null ? "" : openId).url(baseUrl + "/submanager/list").post(requestBody).build();
        Logger.debug(TAG, "getSubscriptionList httpRequest headers: " + httpRequest.headers().names());
        Logger.debug(TAG, "getSubscriptionList httpRequest body params: " + params);
        httpClient.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.warn(SubscribeHelper.TAG, "getSubscriptionList onFailure: " + e);
                request.callback().answer(new ActionResponse(1003, "getSubscriptionList onFailure"));
            }

            @Override
            public void onResponse(Call call, Response response) {
                Logger.info(SubscribeHelper.TAG, "getSubscriptionList onResponse");
                try {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        String body = responseBody.string();
                        JSONObject jsonBody = new JSONObject(body);
                        int code = jsonBody.optInt("code");
                        Logger.debug(SubscribeHelper.TAG, "getSubscriptionList bodyStr: " + body);
                        if (code == 0) {
                            JSONArray data = jsonBody.optJSONArray("data");
                            JSONArray newData = new JSONArray();
                            // optJSONArray returns null when "data" is missing, in which case
                            // length() throws and the catch below answers 1004.
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject item = data.getJSONObject(i);

                                String packageName = item.optString("packageName");

                                PackageCache cacheManager = PackageCache.getInstance(activity);
                                InstalledPackage entry = cacheManager.getCachedPackage(packageName);
                                BaseAppInfo info = null;
                                if (cacheManager.isInstalled(packageName) && entry != null) {
                                    info = entry.readAppInfo();
                                }
                                item.put("packageVersion", info == null ? "" : info.getVersionCode());
                                newData.put(item);
                            }
                            request.callback().answer(new ActionResponse(newData));
                        } else {
                            String msg = jsonBody.optString("msg");
                            Logger.warn(SubscribeHelper.TAG, "getSubscriptionList fail msg: " + msg);
                            request.callback().answer(new ActionResponse(code, "getSubscriptionList fail:" + msg));
                        }
                    } else {
                        Logger.warn(SubscribeHelper.TAG, "getSubscriptionList body is empty ");
                        request.callback().answer(new ActionResponse(1004, "getSubscriptionList body is empty"));
                    }
                } catch (Exception e) {
                    Logger.warn(SubscribeHelper.TAG, "getSubscriptionList error :" + e);
                    request.callback().answer(new ActionResponse(1004, "getSubscriptionList error "));
                }
            }
        });
    }

    /**
     * Emits a statistics event when the account returns one of the stats that start password
     * verification, tagged with the package, target type and version.
     */
    private static void reportTokenInvalid(SubscribeRequest request) {
        try {
            Map<String, String> eventParams = new HashMap<>();
            eventParams.put("cp_pkg", request.getPkgName());
            eventParams.put("cp_version", getCpVersion(request));
            eventParams.put("cp_type", getCpType(request));
            StatisticsReporter.reportCodeEvent(request.getActivity(), "A613|10004", eventParams);
        } catch (Exception e) {
            Logger.warn(TAG, "reportTokenInvalid error :" + e);
        }
    }

    /**
     * Emits the password-verify outcome, with the raw stat as l_result, so -1 marks a verification
     * that let the subscribe continue.
     */
    private static void reportVerifyResult(SubscribeRequest request, int verifyResult) {
        try {
            Map<String, String> eventParams = new HashMap<>();
            eventParams.put("cp_pkg", request.getPkgName());
            eventParams.put("l_result", String.valueOf(verifyResult));
            eventParams.put("cp_version", getCpVersion(request));
            eventParams.put("cp_type", getCpType(request));
            StatisticsReporter.reportCodeEvent(request.getActivity(), "A613|10006", eventParams);
        } catch (Exception e) {
            Logger.warn(TAG, "reportTokenInvalid error :" + e);
        }
    }

    /**
     * Validates the requested templates before subscribing and gathers what the dialog shows. For
     * H5 without a userId it fills userId with a SHA-256 of the openId and marks userIdIsEmpty,
     * which later sets sub-type "0". On code 0 and data status 1 it passes templates, icon path
     * and client name to the listener. H5 requests first run checkAllTemplatesSubscribed. Every
     * failure answers with 1003 or 1008.
     */
    private static void checkTemplateIds(JSONObject params, Context context, SubscribeRequest request, SubscribeDialog.TemplatesCheckCallback listener) {
        String vivoToken = BBKAccountManager.getInstance(context).getvivoToken();
        String openId = BBKAccountManager.getInstance(context).getOpenid();
        String token = params.optString("token");
        try {
            if(request.isFromH5()){
                String userId = params.optString("userId");
                if (TextUtils.isEmpty(userId)) {
                    // 如果userId是空的，使用vivo sdk 提供的sha256算法实现userId的参数
                    String userIdHashValue = SecurityKeyCipher.sha256(openId.getBytes(StandardCharsets.UTF_8));
                    params.putOpt("userId", userIdHashValue);
                    params.put("userIdIsEmpty", true);
                }
            }
        } catch (JSONException | SecurityKeyException e) {
            Logger.error(TAG, "checkTemplateIdsAsync check user id error: " + e);
        }
        Logger.debug(TAG, "checkTemplateIdsAsync params : " + params);
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, String.valueOf(params));

        Request httpRequest = new Request.Builder().addHeader("token", vivoToken == null ? "" : vivoToken).addHeader("op", openId == null ? "" : openId).addHeader("access-token", token).url(baseUrl + "/servicemes/checkTepIds").post(requestBody).build();
        Logger.debug(TAG, "checkTemplateId httpRequest headers: " + httpRequest.headers().names());
        Logger.debug(TAG, "checkTemplateId httpRequest body params: " + params);
        httpClient.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.warn(SubscribeHelper.TAG, "checkTemplateId onFailure: " + e);
                request.callback(1003, "checkTemplateId onFailure");
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        String body = responseBody.string();
                        Logger.debug(SubscribeHelper.TAG, "checkTemplateId body: " + body);
                        JSONObject jsonBody = new JSONObject(body);
                        int code = jsonBody.optInt("code");
                        if (code == 0) {
                            JSONObject datas = jsonBody.optJSONObject("data");
                            if (datas != null) {
                                int dataStatus = datas.optInt("status");
                                if (dataStatus == 1) {
                                    JSONArray templates = datas.optJSONArray("templates");
                                    String iconUrl = datas.optString("iconUrl");
                                    String clientName = datas.optString("clientName");
                                    // optString yields the text "null" for a JSON null, so that
                                    // text counts as no icon, like an empty string.
                                    if (!TextUtils.isEmpty(iconUrl) && !iconUrl.equals("null")) {
                                        // The icon file name is the package with dots removed and
                                        // lowercased: "Com.Example.App" gives "comexampleapp.png".
                                        // An existing file is reused; otherwise it is downloaded
                                        // and the path reported by the download callback is used.
                                        String iconLocalPath = "/data/bbkcore/hybrid/icon/" + params.optString("package").replace(".", "").toLowerCase() + ".png";
                                        File iconFile = new File(iconLocalPath);
                                        if (iconFile.exists()) {
                                            if (request.isFromH5()) {
                                                checkAllTemplatesSubscribed(request, params, (subSuccess, subTemps) -> listener.onChecked(templates, iconLocalPath, clientName, subSuccess, subTemps));
                                            } else {
                                                listener.onChecked(templates, iconLocalPath, clientName, false, null);
                                            }
                                            Logger.info(TAG, "icon already exists and callback is null, skip download");
                                        } else {
                                            NotificationInfoUtils.downloadIcon(context, iconUrl, iconLocalPath, clientName, true, (filePath, from) -> {
                                                if (request.isFromH5()) {
                                                    checkAllTemplatesSubscribed(request, params, (subSuccess, subTemps) -> listener.onChecked(templates, filePath, clientName, subSuccess, subTemps));
                                                } else {
                                                    listener.onChecked(templates, filePath, clientName, false, null);
                                                }
                                            });
                                        }
                                    } else {
                                        if (request.isFromH5()) {
                                            checkAllTemplatesSubscribed(request, params, (subSuccess, subTemps) -> listener.onChecked(templates, "", "", subSuccess, subTemps));
                                        } else {
                                            listener.onChecked(templates, "", "", false, null);
                                        }
                                    }
                                } else {
                                    String error = datas.optString("error");
                                    // Errors here use the two-argument callback, so no H5 event
                                    // report is sent, and answer 1008 with the server's detail in
                                    // the message.
                                    request.callback(1008, "checkTemplateId fail, error :" + error);
                                }
                            } else {
                                request.callback(1008, "checkTemplateId fail, datas is null");
                            }
                        } else {
                            String msg = jsonBody.optString("msg");
                            Logger.warn(SubscribeHelper.TAG, "getSubscriptionList fail msg: " + msg);
                            request.callback(1008, "checkTemplateId fail, code :" + code + ", msg :" + msg);
                        }
                    } else {
                        Logger.warn(SubscribeHelper.TAG, "checkTemplateId body is empty ");
                        request.callback(1008, "checkTemplateId body is empty");
                    }
                } catch (Exception e) {
                    Logger.warn(SubscribeHelper.TAG, "checkTemplateId error :" + e);
                    request.callback(1008, "checkTemplateId error");
                }
            }
        });
    }

    /**
     * Reads "templateId" from the request's "params" object (getJSONObject throws when that object
     * is absent) and shows the sample dialog for it.
     */
    public static void subscribeByTemplateId(final ActionRequest request) throws JSONException {
        JSONObject jsonBody = new JSONObject(request.rawParams());
        showSubscribeDialog(request.hybridManager().getActivity(), jsonBody.getJSONObject("params").optString("templateId"), request);
    }

    public static void showSubscribeDialog(Context context, String templateId, ActionRequest request) {
        // Posted to the UI executor because the dialog must be created there, and callers may run
        // on other threads.
        PlatformExecutors.ui().post(() -> showSubscribeDialogIfAlive(context, request, templateId));
    }

    private static void showSubscribeDialogIfAlive(Context context, ActionRequest request, String templateId) {
        boolean isActivity = context instanceof Activity;
        if (isActivity) {
            Activity activity = (Activity) context;
            // A finishing or destroyed activity cannot host the dialog, so the request is answered
            // with CANCEL. Non-activity contexts skip this check and go straight to the dialog.
            if (activity.isFinishing() || activity.isDestroyed()) {
                if (request != null) {
                    request.callback().answer(ActionResponse.CANCEL);
                }
                return;
            }
        }
        TemplateSampleDialog dialog = new TemplateSampleDialog(context, templateId, (org.brivirel.bridge.Request2) request);
        dialog.show();

        if (isActivity) {
            Activity activity = (Activity) context;
            if(activity.getWindow() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                activity.getWindow().getDecorView().announceForAccessibility(activity.getResources().getString(R.string.popup_window_default_title));
            }
        }
    }
    
    public static void getTemplateSampleData(Context context, String templateId, TemplateSampleDialog.SampleCallback callback) {
        Logger.info(TAG, "getTemplateSampleData");
        // The sample fetch runs on the background executor; the result reaches the SampleCallback
        // from an OkHttp thread.
        PlatformExecutors.background().post(() -> requestTemplateSample(context, callback, templateId));
    }

    /**
     * Fetches template sample data with a GET that carries templateId in the query string. Logged
     * out gives (1005, null); network failure (1003, null); an empty or unparsable body (1004,
     * null). Any server code is passed through, with the "data" array only when the code is 0. The
     * params JSON here is built only for the debug log.
     */
    private static void requestTemplateSample(final Context context, final TemplateSampleDialog.SampleCallback callback, final String templateId) {
        if (!BBKAccountManager.getInstance(context).isLogin()) {
            callback.onResult(1005, null);
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("templateId", templateId);
        } catch (JSONException e) {
            Logger.warn(TAG, "getTemplateSampleData params error : " + e);
        }
        String query = "?templateId=" + templateId;
        String vivoToken = BBKAccountManager.getInstance(context).getvivoToken();
        String openId = BBKAccountManager.getInstance(context).getOpenid();
        Request httpRequest = new Request.Builder().addHeader("token", vivoToken == null ? "" : vivoToken).addHeader("op", openId == null ? "" : openId).url(baseUrl + "/servicemes/template/sample" + query).get().build();
        Logger.debug(TAG, "getTemplateSampleData httpRequest headers: " + httpRequest.headers().names());
        Logger.debug(TAG, "getTemplateSampleData httpRequest body params: " + params);
        httpClient.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.info(SubscribeHelper.TAG, "getTemplateSampleData: " + e);
                callback.onResult(1003, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Logger.info(SubscribeHelper.TAG, "getTemplateSampleData onResponse");
                try {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        String body = responseBody.string();
                        JSONObject jsonObject = new JSONObject(body);
                        int code = jsonObject.optInt("code");
                        Logger.info(SubscribeHelper.TAG, "getTemplateSampleData code : " + code);
                        JSONArray dataList = null;
                        if (code == 0) {
                            dataList = jsonObject.optJSONArray("data");
                        }
                        callback.onResult(code, dataList);
                    } else {
                        Logger.warn(SubscribeHelper.TAG, "getTemplateSampleData body is empty ");
                        callback.onResult(1004, null);
                    }
                } catch (Exception e) {
                    Logger.error(SubscribeHelper.TAG, "getTemplateSampleData error :" + e);
                    callback.onResult(1004, null);
                }
            }
        });
    }
    
    /**
     * Looks up the app id and key for a clientId and, when both are usable, asks VMCSProxy to
     * repair the subscription for pkg. The POST carries an empty form body, with clientId in the
     * query. Every outcome is only logged. A code-0 reply missing "data" throws inside the try,
     * and a zero appId or empty appKey skips the repair.
     */
    public static void repairVmcsSubscribe(final Context context, final String pkg, String clientId) {
        Logger.info(TAG, "repairVmcsSubscribe for client Id : " + clientId);
        final String url = baseUrl + "/service/getVmcsAppInfo?clientId=" + clientId;
        RequestBody requestBody = RequestBody.create(FORM_MEDIA_TYPE, "");
        String vivoToken = BBKAccountManager.getInstance(context).getvivoToken();
        String openId = BBKAccountManager.getInstance(context).getOpenid();
        Request httpRequest = new Request.Builder().addHeader("token", vivoToken == null ? "" : vivoToken)
                .addHeader("op", openId == null ? "" : openId)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .url(url).method("POST", requestBody).build();
        Logger.debug(TAG, "repairVmcsSubscribe httpRequest headers: " + httpRequest.headers().names());
        Logger.debug(TAG, "repairVmcsSubscribe httpRequest body params: " + requestBody);
        httpClient.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.info(SubscribeHelper.TAG, "getVmcsInfo onFailure: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        JSONObject body = new JSONObject(responseBody.string());
                        Logger.debug(SubscribeHelper.TAG, "getVmcsInfo result: " + body);
                        int code = body.optInt("code");
                        if (code == 0) {
                            JSONObject data = body.getJSONObject("data");
                            int appId = data.optInt("appId");
                            String appKey = data.optString("appKey");
                            if(appId != 0 && !TextUtils.isEmpty(appKey)){
                                VMCSProxy.getInstance(context).repairVmcsSubscribe(context, appId, pkg, appKey, "4", new VMCSProxy.SubscribeCallback() {
                                    @Override
                                    public void onSuccess() {
                                        Logger.info(SubscribeHelper.TAG, "repairVmcsSubscribe onSuccess ");
                                    }

                                    @Override
                                    public void onCpParamsFail(int code, String msg) {
                                        Logger.info(SubscribeHelper.TAG, "repairVmcsSubscribe onCpParamsFail, code : " + code + " , msg : " + msg);
                                    }

                                    @Override
                                    public void onSystemFail(int code, String msg) {
                                        Logger.info(SubscribeHelper.TAG, "repairVmcsSubscribe onSystemFail, code : " + code + " , msg : " + msg);
                                    }
                                });
                            }
                        }
                    } else {
                        Logger.warn(SubscribeHelper.TAG, "getVmcsInfo exist body is null");
                    }
                } catch (Exception e) {
                    Logger.warn(SubscribeHelper.TAG, "getVmcsInfo exist error : " + e);
                }
            }
        });
    }

    /**
     * Answers {"version": n} with the stored privacy version, which sendSubscribeRequest sets to 3
     * after the first successful subscribe.
     */
    public static void getPrivacyVersion(ActionRequest request) {
        Activity activity = request.hybridManager().getActivity();
        int version = AppPrefs.getPrivacyVersion(activity);
        JSONObject result = new JSONObject();
        try {
            result.put("version", version);
            request.callback().answer(new ActionResponse(result));
        } catch (JSONException e) {
            Logger.error(TAG, "getPrivacyVersion error :" + e);
            request.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, "get version error"));
        }
    }

    private static void showLoginDialog(final Activity activity, int title, int msg, final DialogInterface.OnClickListener btnCallback, final DialogInterface.OnClickListener cancelCallback) {
        // Callers run on network and listener threads, so the dialog is posted to the UI executor.
        PlatformExecutors.ui().post(() -> showLoginDialogNow(activity, title, msg, btnCallback, cancelCallback));
    }

    private static void showLoginDialogNow(Activity activity, int title, int msg, final DialogInterface.OnClickListener btnCallback, final DialogInterface.OnClickListener cancelCallback){
        // Checked on the UI thread at show time because the activity may have finished between
        // posting and running.
        if (activity.isFinishing() || activity.isDestroyed()) {
            Logger.warn(TAG, "activity isFinishing or isDestroyed, can't show login dialog");
            return;
        }
        new VAlertDialogBuilder(activity, R.style.Custom_Vigour_VDialog_Alert).setTitle(activity.getString(title)).setMessage(activity.getString(msg)).setPositiveButton(activity.getString(android.R.string.ok), btnCallback).setNegativeButton(activity.getString(android.R.string.cancel), cancelCallback).create().show();
    }

    /**
     * After a successful rpk-source subscribe, may show a dialog guiding the user to notification
     * settings. It is skipped for app targets, when the stored flag is off, or below API 28.
     * Notification permission is read at this point and passed to the dialog. The statistics event
     * is sent when the dialog is posted, even if the activity dies before it shows.
     */
    private static void showNotificationGuide(final Activity activity, final String pkgName, final SubscribeRequest request) {
        if (request.isToApp()) {
            Logger.info(TAG, "subscribe app not show notification guide dialog.");
            return;
        }
        boolean needShowDialog = AppPrefs.getNeedShowNotificationGuideDialog(activity);
        Logger.info(TAG, "need to show notification guide dialog : " + needShowDialog);
        if (needShowDialog && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            boolean isNotify = NotificationManagerCompat.from(activity).areNotificationsEnabled();
            PlatformExecutors.ui().post(() -> showNotificationGuideNow(activity, pkgName, request, isNotify));
            Map<String,String> map = new HashMap<>();
            map.put("notify", isNotify ? "1" : "0");
            map.put("cp_pkg", pkgName);
            map.put("cp_type", getCpType(request));
            map.put("cp_version", getCpVersion(request));
            StatisticsReporter.reportVCodeEvent(activity, "A613|5|1|7", map);
        }
    }

    /**
     * Shows the guide dialog only for a live activity, then speaks the popup title for
     * accessibility services.
     */
    private static void showNotificationGuideNow(Activity activity, String pkgName, SubscribeRequest request, boolean isNotify){
        if (activity.isFinishing() || activity.isDestroyed()) {
            Logger.warn(TAG, "activity isFinishing or isDestroyed, can't show notification guide dialog");
            return;
        }
        new NotificationGuideDialog(activity, pkgName, getCpType(request), isNotify).show();
        if(activity != null && activity.getWindow() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            activity.getWindow().getDecorView().announceForAccessibility(activity.getResources().getString(R.string.popup_window_default_title));
        }
    }

    /**
     * Turns on the privacy-agreed state after the first successful subscribe. It writes the secure
     * settings, marks setup-wizard status when needed, enables the analytics uploaders and stores
     * the user-experience preferences. It then broadcasts the new switch value only to this app's
     * own package. Any exception, for example from a settings write, is logged and the remaining
     * steps are skipped.
     */
    private static void savePrivacySwitch(Activity activity) {
        try {
            Settings.Secure.putInt(activity.getContentResolver(), "hybrid_privacy_version", 20240709);
            Settings.Secure.putInt(activity.getContentResolver(), "hybrid_privacy_agreed", 1);
            if (HybridUtils.shouldShowSetupWizard(activity)) {
                Settings.Global.putInt(activity.getContentResolver(), "setupwizard_hybrid_status", 1);
            }
            VivoDataReport.enableUpload(true);
            TrackerConfig.setTrackerEnable(true);
            AppPrefs.setPreUeipSwitchV3(activity, true);
            AppPrefs.setShowUeipV3(activity, 2);

            Intent updateIntent = new Intent("action.UPDATE_UEIP_SWITCH");
            updateIntent.setPackage(activity.getPackageName());
            updateIntent.putExtra("switchNewValue", true);
            updateIntent.putExtra("haveShownNavigation", 2);
            activity.sendBroadcast(updateIntent);
        } catch (Exception e) {
            Logger.warn(TAG, "savePrivacySwitch error : " + e);
        }
    }
    
    /**
     * Ensures four channels exist, with importance 1 to 4 (min, low, default, high) on API 26 and
     * later. sendSubscribeRequest calls this on every subscribe, and creating an existing channel
     * id again is allowed. Below API 26, or without the service, nothing happens.
     */
    public static void createNotificationChannels(Context context) {
        NotificationManager service = (NotificationManager) context.getSystemService("notification");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && service != null) {
            Logger.info(TAG, "createChannel start");
            service.createNotificationChannel(new NotificationChannel("comvivohybrid_1", context.getResources().getString(R.string.subscribe_notification_channel1), 1));
            service.createNotificationChannel(new NotificationChannel("comvivohybrid_2", context.getResources().getString(R.string.subscribe_notification_channel2), 2));
            service.createNotificationChannel(new NotificationChannel("comvivohybrid_3", context.getResources().getString(R.string.subscribe_notification_channel3), 3));
            service.createNotificationChannel(new NotificationChannel("comvivohybrid_4", context.getResources().getString(R.string.subscribe_notification_channel4), 4));
            Logger.info(TAG, "createChannel end");
        }
    }

    /**
     * Version of the subscription target, chosen by target type. An rpk target reads the version
     * code from PackageCache only when the package is installed and cached. An app target asks
     * NotificationInfoUtils. A null request, no matching target or an uncached rpk gives "".
     */
    private static String getCpVersion(SubscribeRequest request) {
        String clientVersion = "";
        if (request != null) {
            Activity activity = request.getActivity();
            String pkgName = request.getPkgName();
            if (request.isToRpk()) {
                BaseAppInfo info = null;
                PackageCache cacheManager = PackageCache.getInstance(activity);
                InstalledPackage entry = PackageCache.getInstance(activity).getCachedPackage(pkgName);
                if (cacheManager.isInstalled(pkgName) && entry != null) {
                    info = entry.readAppInfo();
                }
                clientVersion = String.valueOf(info != null ? info.getVersionCode() : ""); // VersionCode
            } else if (request.isToApp()) {
                clientVersion = NotificationInfoUtils.getAppVersion(activity, pkgName);
            }
        }
        return clientVersion;
    }

    /**
     * Maps the target type to "rpk" or "app" for statistics, or "" when the request is null or has
     * no matching target.
     */
    private static String getCpType(SubscribeRequest request) {
        if (request != null) {
            if (request.isToRpk()) {
                return "rpk";
            } else if (request.isToApp()) {
                return "app";
            }
        }
        return "";
    }

    public static void openSubscribeActivity(Context context, String path) {
        Intent intent = new Intent();
        // Explicit component intent, so it starts SubscribeActivity inside the hybrid package,
        // passing the page path and a true "msg_canter" extra.
        intent.setClassName("com.vivo.hybrid", "com.vivo.hybrid.msgcenter.SubscribeActivity");
        intent.putExtra("path", path);
        intent.putExtra("msg_canter", true);
        context.startActivity(intent);
    }
}
