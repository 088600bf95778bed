/*
 * Serves account features to quick apps through the account manager: login status, login, profile
 * fields, the account center, whether a phone number is bound, and phone number binding. The
 * simple calls answer at once or when the host page resumes. fetchAccountInfo and getPhoneNumber
 * share the static activity, request and two flags with passwordVerifyListener and a host
 * lifecycle listener, so a flow's answer can arrive through either listener long after the call
 * returns. Each outcome of those two flows is reported through reportAccountEvent, which reads the
 * same statics.
 */
package com.vivo.hybrid.privately.bridge;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.evmerel.account.base.BBKAccountManager;
import com.evmerel.account.base.OnPasswordInfoVerifyListener;
import com.evmerel.account.base.utils.AccountUtils;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.bridge.SimpleHostLifecycleListener;
import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.model.BaseAppInfo;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快应用账号相关接口
 */
public class AccountHandler {
    /**
     * True from the start of a getPhoneNumber flow until its answer is sent; getPhoneNumber
     * rejects new calls while it is set.
     */
    private static volatile boolean passwordVerifying;
    /**
     * Set by fetchAccountInfo and cleared once it answers; while set, a passed password check
     * reruns fetchAccountInfo instead of opening phone binding.
     */
    private static volatile boolean phoneBindRequested;
    private static String TAG = "AccountHandler";
    /**
     * Non-null while registered; registerResultListener creates it and its own onHostDestroy
     * resets it.
     */
    private static SimpleHostLifecycleListener activityResultListener;

    /**
     * 查询帐号登录状态
     */
    public static void queryLoginStatus(final ActionRequest request) {

        final Activity activity = request.hybridManager().getActivity();
        BBKAccountManager accountManager = BBKAccountManager.getInstance(activity);

        boolean isLogin = accountManager.isLogin();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isLogin", isLogin);
            request.callback().answer(new ActionResponse(jsonObject));
        } catch (JSONException e) {
            Logger.error(TAG, "put isLogin value failed.", e);
            // Code 200 with a message is the error reply used for JSON and other failures
            // throughout this class.
            request.callback().answer(new ActionResponse(200, "json exception!"));
        }
    }

    /**
     * 跳转登录界面
     * 未登录：
     * -用户点击登录，从未登录状态跳转到登录界面，最终结果为登录成功后返回isLogin: true
     * -用户取消登录，最终结果为取消登录后返回isLogin: false
     * 已登录：
     * -直接返回isLogin: true
     */
    public static void login(final ActionRequest request) {
        final Activity activity = request.hybridManager().getActivity();
        final BBKAccountManager accountManager = BBKAccountManager.getInstance(activity);
        boolean isLogin = accountManager.isLogin();

        // Already logged in: answer true without opening the login screen.
        if (isLogin) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("isLogin", true);
                request.callback().answer(new ActionResponse(jsonObject));
            } catch (Exception e) {
                Logger.error(TAG, "login failed.", e);
                request.callback().answer(new ActionResponse(200, "login fail"));
            }
            return;
        }

        // Registered before accountLogin starts so its callback is not missed. Whichever of onHostResume or
        // onHostDestroy runs first unregisters it, so the reply is sent at most once.
        request.hybridManager().register(new SimpleHostLifecycleListener() {
            @Override
            public void onHostResume() {
                request.hybridManager().unregister(this);
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Login state is read again when the page comes back, so a cancelled login
                    // answers false.
                    jsonObject.put("isLogin", accountManager.isLogin());
                    request.callback().answer(new ActionResponse(jsonObject));
                } catch (JSONException e) {
                    Logger.error(TAG, "login fail", e);
                    request.callback().answer(new ActionResponse(200, "login fail"));

                }
            }

            @Override
            public void onHostDestroy() {
                // If the page is destroyed first, the listener is removed and no answer is sent.
                request.hybridManager().unregister(this);
            }
        });

        accountManager.accountLogin(activity.getPackageName(), "hybrid_system_feature", "1", activity);
    }

    /**
     * 获取登陆用户的信息，只返回非空的字段：
     * vivoToken, uuId, openId, userName, email, telephone
     */
    public static void getProfile(ActionRequest request) {
        final Activity activity = request.hybridManager().getActivity();
        BBKAccountManager accountManager = BBKAccountManager.getInstance(activity);
        JSONObject jsonObject = new JSONObject();
        try {
            String userToken = accountManager.getvivoToken();
            String userName = accountManager.getUserName();
            String openId = accountManager.getOpenid();
            String uuId = accountManager.getUuid();
            String userEmail = accountManager.getEmail();
            String phone = accountManager.getPhonenum();
            // remove null value
            if (userToken != null)
                jsonObject.put("vivoToken", userToken);
            if (uuId != null)
                jsonObject.put("uuId", uuId);
            if (openId != null)
                jsonObject.put("openId", openId);
            if (userName != null)
                jsonObject.put("userName", userName);
            if (userEmail != null)
                jsonObject.put("email", userEmail);
            if (phone != null)
                jsonObject.put("telephone", phone);
            // If every getter returned null, the reply is an empty JSON object.
            request.callback().answer(new ActionResponse(jsonObject));
        } catch (JSONException e) {
            Logger.error(TAG, "getProfile.", e);
            request.callback().answer(new ActionResponse(200, "json exception!"));
        }
    }

    /**
     * 跳转vivo账号中心
     */
    public static void toVivoAccount(final ActionRequest request) {
        try {
            final Activity activity = request.hybridManager().getActivity();
            BBKAccountManager accountManager = BBKAccountManager.getInstance(activity);
            // Opens the same screen as login but registers no listener, so only a thrown exception
            // produces a reply.
            accountManager.accountLogin(activity.getPackageName(), "hybrid_system_feature", "1", activity);
        } catch (Exception e) {
            Logger.error(TAG, "toVivoAccount failed.", e);
            request.callback().answer(new ActionResponse(200, "toVivoAccount failed!"));
        }
    }

    /**
     * Static and shared by fetchAccountInfo and getPhoneNumber, so a newer call overwrites them
     * and only one flow can answer at a time. The onHostDestroy() callback of activityResultListener clears
     * both.
     */
    private static Activity activity;
    private static ActionRequest request;
    /**
     * Registered by getPhoneNumber and by handleAccountInfo on stat 20002 or 441. One object
     * serves both flows, which are told apart by the two flags.
     */
    private static OnPasswordInfoVerifyListener passwordVerifyListener = new OnPasswordInfoVerifyListener() {
        @Override
        public void onPasswordInfoVerifyResult(String resultStr) {
            // Both are null once the onHostDestroy() callback has run. The flags are reset so a later
            // getPhoneNumber is not rejected as unfinished.
            if (activity == null || request == null) {
                Logger.warn(TAG, "activity or request can not be null");
                passwordVerifying = false;
                phoneBindRequested = false;
                return;
            }
            try {
                JSONObject jo = new JSONObject(resultStr);
                // A missing stat throws and goes to the JSONException branch, which also clears
                // both flags.
                int resultCode = jo.getInt("stat");
                // A stat of -1 takes the pass path; any other value is a failure answered with
                // 1002.
                if (resultCode == -1) {
                    if (passwordVerifying && !phoneBindRequested) {
                        // Phone flow: the binding screen opens with request code 111, and
                        // onHostActivityResult of activityResultListener sends the answer later;
                        // passwordVerifying stays set until then.
                        BBKAccountManager.getInstance(activity.getApplicationContext()).accountBindPhone(111, null, activity);
                    } else {
                        // Info flow: phoneBindRequested is still true, so account info is fetched
                        // again for the stored request.
                        fetchAccountInfo(request);
                    }
                } else {
                    // The flow is decided before the flags are cleared because that choice picks
                    // the event id.
                    boolean phoneNumberRequest = passwordVerifying && !phoneBindRequested;
                    request.callback().answer(new ActionResponse(1002, "password check failed"));
                    passwordVerifying = false;
                    phoneBindRequested = false;
                    if (phoneNumberRequest) {
                        reportAccountEvent("00090|022", "password check failed", String.valueOf(1002), "1");
                    } else {
                        reportAccountEvent("00089|022", "password check failed", String.valueOf(1002), "1");
                    }
                }
            } catch (JSONException e) {
                // Same flow choice as above, made before the flags are cleared.
                boolean phoneNumberRequest = passwordVerifying && !phoneBindRequested;
                passwordVerifying = false;
                phoneBindRequested = false;
                request.callback().answer(new ActionResponse(200, "json exception"));
                if (phoneNumberRequest) {
                    reportAccountEvent("00090|022", "json exception", String.valueOf(200), "1");
                } else {
                    reportAccountEvent("00089|022", "json exception", String.valueOf(200), "1");
                }
            }
            // No need to listen the result later because result has got here
            BBKAccountManager.getInstance(activity.getApplicationContext()).unRegistOnPasswordInfoVerifyListener(this);
        }
    };


    /**
     * 查询用户是否绑定手机号
     */
    public static void fetchAccountInfo(ActionRequest request) {
        // Assigned before the login check because reportAccountEvent reads the static activity and
        // the static request.
        activity = request.hybridManager().getActivity();
        AccountHandler.request = request;
        // The application context is used for the manager here, while the account-info call below
        // still receives the activity.
        BBKAccountManager accountManager = BBKAccountManager.getInstance(activity.getApplicationContext());
        // 判断用户是否登录
        if (!accountManager.isLogin()) {
            // The statics were already replaced, so this 1001 event is reported for this request.
            request.callback().answer(new ActionResponse(1001, "user is not logged in"));
            reportAccountEvent("00089|022", "user is not logged in", String.valueOf(1001), "1");
            return;
        }

        // Set only after the login check, so a logged-out call answers without marking a flow.
        phoneBindRequested = true;

        // The result string arrives later and goes to handleAccountInfo with the same account
        // manager.
        accountManager.getAccountInfoForResult(true, activity, result -> handleAccountInfo(accountManager, result));
    }

    /**
     * Maps the account info result to one answer or to a wait for password verification; every
     * answering branch clears phoneBindRequested.
     */
    private static void handleAccountInfo(BBKAccountManager accountManager, String resultStr) {
        try {
            JSONObject jsonObject = new JSONObject(resultStr);
            // A non-empty openid wins whatever the stat. 20002 or 441 waits for password
            // verification without answering. 13 answers 1004. Any other status with no openid
            // answers 200.
            int status = jsonObject.optInt("stat");
            String openId = jsonObject.optString("openid");
            if (!TextUtils.isEmpty(openId)) {
                JSONObject jo = new JSONObject();
                // Bound means a non-empty phonenum; for example {"openid":"a","phonenum":""}
                // answers isPhoneBind false.
                jo.put("isPhoneBind", !TextUtils.isEmpty(jsonObject.optString("phonenum")));
                request.callback().answer(new ActionResponse(jo));
                phoneBindRequested = false;

                reportAccountEvent("00089|022", null, null, "0");
            } else if (20002 == status || 441 == status) {
                Logger.warn(TAG, "account login invalid");
                // Nothing is answered yet. phoneBindRequested stays true, so a passed check calls
                // fetchAccountInfo again and a failed one answers 1002.
                accountManager.registeOnPasswordInfoVerifyListener(passwordVerifyListener);
            } else if (13 == status) {
                // 网络异常时，返回给快应用1004
                Logger.warn(TAG, "network error occurred when getting account info");
                phoneBindRequested = false;
                request.callback().answer((new ActionResponse(1004, "network error occurred when getting account info")));
                reportAccountEvent("00089|022", "network error occurred when getting account info", String.valueOf(1004), "1");
            } else {
                Logger.warn(TAG, "get account info failed, stat: " + status);
                phoneBindRequested = false;
                request.callback().answer(new ActionResponse(200, "get account info failed"));
                reportAccountEvent("00089|022", "get account info failed", String.valueOf(200), "1");
            }

        } catch (JSONException e) {
            Logger.error(TAG, "parse account info result failed", e);
            request.callback().answer(new ActionResponse(200, "json exception"));
            phoneBindRequested = false;
            reportAccountEvent("00089|022", "json exception", String.valueOf(200), "1");
        }
    }

    /**
     * Synchronized and guarded by the null check, so the listener is created and registered only
     * once until its page is destroyed, on the request stored at that time.
     */
    private static synchronized void registerResultListener() {
        if (activityResultListener == null) {
            activityResultListener = new SimpleHostLifecycleListener() {
                @Override
                public void onHostActivityResult(int requestCode, int resultCode, Intent data) {
                    super.onHostActivityResult(requestCode, resultCode, data);
                    // 111 matches the request code passed to accountBindPhone in
                    // passwordVerifyListener.
                    if (requestCode == 111) {    // 绑定手机号返回
                        try {
                            JSONObject json = new JSONObject();
                            // Activity.RESULT_OK is -1, so phoneBindResult is true only when the
                            // binding screen reports success.
                            json.put("phoneBindResult", -1 == resultCode);
                            request.callback().answer(new ActionResponse(json));
                            reportAccountEvent("00090|022", null, null, "0");
                        } catch (JSONException e) {
                            Logger.error(TAG, "json exception", e);
                            request.callback().answer(new ActionResponse(200, "json exception"));
                            reportAccountEvent("00090|022", "json exception", String.valueOf(200), "1");
                        }
                    } else {
                        Logger.warn(TAG, "ignore this requestCode");
                    }
                    // Cleared after every activity result, matched or ignored, so getPhoneNumber
                    // then accepts a new call.
                    passwordVerifying = false;
                }

                @Override
                public void onHostDestroy() {
                    super.onHostDestroy();
                    // After activity and request are cleared, a late password result takes the
                    // early return in passwordVerifyListener and reportAccountEvent skips
                    // reporting.
                    request.hybridManager().unregister(AccountHandler.activityResultListener);
                    activityResultListener = null;
                    activity = null;
                    request = null;
                }
            };
            request.hybridManager().register(activityResultListener);
        }
    }

    /**
     * 获取用户手机号
     */
    public static void getPhoneNumber(ActionRequest request) {
        final Activity currentActivity = request.hybridManager().getActivity();
        // The statics are not touched before the checks below, so a rejected call leaves a running
        // flow as it was.
        BBKAccountManager accountManager = BBKAccountManager.getInstance(currentActivity.getApplicationContext());
        // 判断用户是否登录
        if (!accountManager.isLogin()) {
            request.callback().answer(new ActionResponse(1001, "user is not logged in"));
            reportAccountEvent("00090|022", "user is not logged in", String.valueOf(1001), "1");
            return;
        }

        // When the account app lacks AIDL support, the call answers 1003 and starts nothing.
        if (AccountUtils.isAccountAppSupportAIDL()) {
            // Only one phone-number flow may run; a second call gets ActionResponse.LAST_REQUEST_BUSY and leaves the running
            // flow untouched.
            if (passwordVerifying) {
                Logger.error(TAG, "last request phone number not finish!");
                request.callback().answer(ActionResponse.LAST_REQUEST_BUSY);
                reportAccountEvent("00090|022", "last request phone number not finish!", String.valueOf(ActionResponse.LAST_REQUEST_BUSY), "1");
                return;
            }
            // The request must be stored before registerResultListener, which registers through
            // request.hybridManager(). Both listeners are in place before verifyPasswordInfo starts.
            activity = currentActivity;
            AccountHandler.request = request;
            registerResultListener();
            // Set after registerResultListener and before verification starts, so a second call
            // arriving now is rejected as busy.
            passwordVerifying = true;
            accountManager.registeOnPasswordInfoVerifyListener(passwordVerifyListener);
            // Its result arrives at passwordVerifyListener; with passwordVerifying set and
            // phoneBindRequested false, it follows the phone flow.
            accountManager.verifyPasswordInfo(0, activity.getPackageName(), activity, null);
        } else {
            request.callback().answer(new ActionResponse(1003, "account apk version is too low"));
            reportAccountEvent("00090|022", "account apk version is too low", String.valueOf(1003), "1");
        }
    }

    /**
     * Builds the event from the stored static request's app info, not from a request argument.
     */
    private static void reportAccountEvent(String eventId, String errMsg, String failureType, String returnResult) {
        Map<String, String> map = new HashMap<>();
        // After the page is destroyed, request is null and the event is only logged as missing.
        // activity is always set and cleared together with request, so it is usable whenever
        // request is.
        BaseAppInfo appInfo = request != null ? request.installedAppContext().appInfo() : null;
        if (appInfo != null) {
            map.put("package", appInfo.getPackage());
            map.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
            // errMsg and failureType are null on success reports, which pass "0" as returnResult;
            // failures pass "1".
            map.put("err_msg", errMsg);
            map.put("failure_type", failureType);
            map.put("return_result", returnResult);
            StatisticsReporter.reportEvent(activity.getApplicationContext(), eventId, map, true);
        } else {
            Logger.error(TAG, "AppInfo is null");
        }
    }
}
