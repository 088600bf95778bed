/*
 * Gives a hybrid app page account operations: login checks, login, profile, account info and phone
 * binding, each answered through the request's callback as an ApiResult. The account-info and
 * phone-bind flows are asynchronous and share static state: the latest request and activity, two
 * pending flags, one password-verify listener and one page lifecycle listener. An account-info
 * reply that marks an invalid login registers the password listener. A passed password check then
 * either opens phone binding, whose outcome comes back as an activity result with request code
 * 111, or fetches the account info again. Outcomes of both flows are also sent as statistics
 * events carrying package, version, error text, error code and a result code.
 */
package org.dornetor.vivo.privately.handlers;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.evmerel.account.base.BBKAccountManager;
import com.evmerel.account.base.OnPasswordInfoVerifyListener;
import com.evmerel.account.base.utils.AccountUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.dornetor.bridge.LifecycleListener;
import org.brivirel.model.AppInfo;
import org.dornetor.sdk.util.SdkLogger;

import com.vivo.hybrid.common.ui.StatisticsReporter;

/**
 * Privately api for account
 */
public class AccountHandler {
    private static String logTag = AccountHandler.class.getSimpleName();
    /**
     * Set by bindPhone before the password check and cleared by each bind outcome: the activity
     * result, a failed or unparsable password check, or the null-state check in the password
     * listener. While it is set, another bindPhone call gets BUSY.
     */
    private static volatile boolean phoneBindPending = false;
    /**
     * True while an account-info request is in flight, including the wait for a password check
     * after an invalid-login stat. When both flags are set, a passed password check fetches the
     * account info again rather than starting a phone bind.
     */
    private static volatile boolean loginPending = false;
    private static LifecycleListener activityListener;
    /**
     * Hold the caller of the latest requestAccountInfo or bindPhone call. Both are set to null
     * when that page is destroyed, and the password listener checks for this before using them.
     */
    private static Activity activity;
    private static ApiRequest request;
    /**
     * One instance serves both flows, so it can be registered and unregistered by reference. A
     * stat of -1 lets the flow go on, and the flags then pick the next step. Any other stat
     * answers the current request with 1002.
     */
    private static OnPasswordInfoVerifyListener passwordListener = new OnPasswordInfoVerifyListener() {
        @Override
        public void onPasswordInfoVerifyResult(String result) {
            // After onDestroy has cleared the shared state there is no request left to answer, so
            // both flows are only marked finished.
            if (activity == null || request == null) {
                SdkLogger.error(logTag, "activity or request can not be null");
                phoneBindPending = false;
                loginPending = false;
                return;
            }
            try {
                JSONObject resultObj = new JSONObject(result);
                // getInt throws JSONException when stat is missing or not numeric, and the catch
                // below then answers 200.
                if (resultObj.getInt("stat") == -1) {
                    // This is the bind flow only when binding is pending and no account-info
                    // request is. accountBindPhone opens the binding screen with request code 111,
                    // which onActivityResult in the activity listener matches. Otherwise
                    // requestAccountInfo runs again, sets loginPending again and returns through
                    // handleAccountInfo.
                    if (phoneBindPending && !loginPending) {
                        BBKAccountManager.getInstance(activity.getApplicationContext()).accountBindPhone(
                            111, null, activity);
                    } else {
                        requestAccountInfo(request);
                    }
                } else {
                    // The flow is captured before the flags are cleared because it selects the
                    // report id: 00090|022 as used on the bind paths, 00089|022 as used on the
                    // account-info paths.
                    boolean bindPhoneFlow = phoneBindPending && !loginPending;
                    request.getCallback().callback(new ApiResult(1002, "password check failed"));
                    phoneBindPending = false;
                    loginPending = false;
                    if (bindPhoneFlow) {
                        reportResult("00090|022",
                            "password check failed", String.valueOf(1002), "1");
                    } else {
                        reportResult("00089|022",
                            "password check failed", String.valueOf(1002), "1");
                    }
                }
            } catch (JSONException e) {
                // The flow is captured the same way, but here the flags are cleared before the
                // callback is sent.
                boolean bindPhoneFlow = phoneBindPending && !loginPending;
                phoneBindPending = false;
                loginPending = false;
                request.getCallback().callback(new ApiResult(200, "json exception"));
                if (bindPhoneFlow) {
                    reportResult("00090|022", "json exception",
                        String.valueOf(200), "1");
                } else {
                    reportResult("00089|022", "json exception",
                        String.valueOf(200), "1");
                }
            }
            // The listener removes itself after either outcome, so the next registration by
            // handleAccountInfo or bindPhone adds it afresh.
            BBKAccountManager.getInstance(activity.getApplicationContext())
                .unRegistOnPasswordInfoVerifyListener(passwordListener);
        }
    };

    /**
     * check user is logged in
     *
     * @param apiRequest api request
     */
    public static void checkLogin(ApiRequest apiRequest) {
        // Answers at once with {"isLogin": true} or {"isLogin": false}, using the host activity as
        // the account manager's context.
        boolean isLogin = BBKAccountManager.getInstance(apiRequest.getHost().getActivity()).isLogin();
        JSONObject data = new JSONObject();
        try {
            data.put("isLogin", isLogin);
            apiRequest.getCallback().callback(new ApiResult(data));
        } catch (JSONException e) {
            SdkLogger.error(logTag, "put isLogin value failed.", e);
            apiRequest.getCallback().callback(new ApiResult(200, "json exception!"));
        }
    }

    /**
     * login
     *
     * @param apiRequest api request
     */
    public static void login(final ApiRequest apiRequest) {
        // If the user is already logged in, the page gets isLogin true at once. Otherwise the
        // account login screen is started and the answer waits until the page resumes.
        Activity activity = apiRequest.getHost().getActivity();
        final BBKAccountManager accountManager = BBKAccountManager.getInstance(activity);
        if (accountManager.isLogin()) {
            JSONObject resultData = new JSONObject();
            try {
                resultData.put("isLogin", true);
                apiRequest.getCallback().callback(new ApiResult(resultData));
            } catch (Exception e) {
                SdkLogger.error(logTag, "login failed.", e);
                apiRequest.getCallback().callback(new ApiResult(200, "login fail"));
            }
        } else {
            // This listener is added before accountLogin so that the resume after the login screen
            // closes is seen. It fires once: the first onResume removes it and reports the login
            // state at that moment, so leaving the login screen without logging in gives isLogin
            // false. Destroying the page removes the listener without answering.
            apiRequest.getHost().addLifecycleListener(new LifecycleListener() {
                @Override
                public void onDestroy() {
                    apiRequest.getHost().removeLifecycleListener(this);
                }

                @Override
                public void onResume() {
                    apiRequest.getHost().removeLifecycleListener(this);
                    try {
                        JSONObject result = new JSONObject();
                        result.put("isLogin", accountManager.isLogin());
                        apiRequest.getCallback().callback(new ApiResult(result));
                    } catch (JSONException e) {
                        SdkLogger.error(logTag, "login fail", e);
                        apiRequest.getCallback().callback(new ApiResult(200, "login fail"));
                    }
                }
            });
            accountManager.accountLogin(activity.getPackageName(), "hybrid_system_feature", "1", activity);
        }
    }

    /**
     * get user profile
     *
     * @param apiRequest api request
     */
    public static void getProfile(ApiRequest apiRequest) {
        // Each field that comes back null is left out, so the page may get an empty object. The
        // keys uuId and telephone differ from the getter names.
        BBKAccountManager accountManager = BBKAccountManager.getInstance(apiRequest.getHost().getActivity());
        JSONObject result = new JSONObject();
        try {
            String vivoToken = accountManager.getvivoToken();
            String userName = accountManager.getUserName();
            String openId = accountManager.getOpenid();
            String uuid = accountManager.getUuid();
            String email = accountManager.getEmail();
            String phone = accountManager.getPhonenum();
            if (vivoToken != null) {
                result.put("vivoToken", vivoToken);
            }
            if (uuid != null) {
                result.put("uuId", uuid);
            }
            if (openId != null) {
                result.put("openId", openId);
            }
            if (userName != null) {
                result.put("userName", userName);
            }
            if (email != null) {
                result.put("email", email);
            }
            if (phone != null) {
                result.put("telephone", phone);
            }
            apiRequest.getCallback().callback(new ApiResult(result));
        } catch (JSONException e) {
            SdkLogger.error(logTag, "getProfile.", e);
            apiRequest.getCallback().callback(new ApiResult(200, "json exception!"));
        }
    }

    /**
     * switch to vivo account
     *
     * @param apiRequest api request
     */
    public static void toVivoAccount(ApiRequest apiRequest) {
        // Starts the account login screen for the host package. The callback is used only when
        // this throws, and it answers 200.
        try {
            Activity activity = apiRequest.getHost().getActivity();
            BBKAccountManager.getInstance(activity)
                .accountLogin(activity.getPackageName(), "hybrid_system_feature", "1", activity);
        } catch (Exception e) {
            SdkLogger.error(logTag, "toVivoAccount failed.", e);
            apiRequest.getCallback().callback(new ApiResult(200, "toVivoAccount failed!"));
        }
    }

    /**
     * Requires request to be set, since the listener is added to its host. It is created once per
     * page until that page is destroyed, and its handlers read the static request at event time,
     * so they answer whichever request is current.
     */
    private static void initActivityListener() {
        if (activityListener != null) {
            return;
        }
        activityListener = new LifecycleListener() {
            @Override
            public void onDestroy() {
                super.onDestroy();
                // request is used here before it is cleared. Resetting activityListener to null
                // lets a later bindPhone add a new listener. The null activity and request make a
                // late password result stop at the listener's null check.
                request.getHost().removeLifecycleListener(activityListener);
                activityListener = null;
                activity = null;
                request = null;
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                // 111 is the request code that the password listener passes to accountBindPhone.
                // Results with any other code are only logged.
                if (requestCode == 111) {
                    try {
                        JSONObject result = new JSONObject();
                        // Only RESULT_OK counts as bound. A cancelled screen or any other result
                        // code gives phoneBindResult false, which is still reported with result
                        // code "0".
                        result.put("phoneBindResult", Activity.RESULT_OK == resultCode);
                        request.getCallback().callback(new ApiResult(result));
                        reportResult("00090|022", null, null, "0");
                    } catch (JSONException e) {
                        SdkLogger.error(logTag, "json exception", e);
                        request.getCallback().callback(new ApiResult(200, "json exception"));
                        reportResult("00090|022",
                            "json exception", String.valueOf(200), "1");
                    }
                } else {
                    SdkLogger.error(logTag, "ignore this requestCode");
                }
                // Cleared for every activity result that reaches this listener, including results
                // with other request codes.
                phoneBindPending = false;
            }
        };
        request.getHost().addLifecycleListener(activityListener);
    }

    /**
     * request account info
     *
     * @param apiRequest api request
     */
    public static void requestAccountInfo(final ApiRequest apiRequest) {
        // Stored before the login check because reportResult reads them for the context and the
        // app info.
        activity = apiRequest.getHost().getActivity();
        AccountHandler.request = apiRequest;
        // The account manager is taken from the application context, whereas checkLogin and login
        // pass the activity.
        final BBKAccountManager accountManager = BBKAccountManager.getInstance(activity.getApplicationContext());
        if (!accountManager.isLogin()) {
            // The shared request is already set at this point, so the report below reads this
            // call's app info.
            apiRequest.getCallback().callback(new ApiResult(1001, "user is not logged in"));
            reportResult("00089|022", "user is not logged in",
                String.valueOf(1001), "1");
            return;
        }

        // loginPending is set only after the login check passes. The reply comes through
        // handleAccountInfo.
        loginPending = true;
        // The lambda keeps this accountManager, so handleAccountInfo registers the password
        // listener on the same instance.
        accountManager.getAccountInfoForResult(true, activity,
            result -> handleAccountInfo(accountManager, result));
    }

    /**
     * A non-empty openid means success, with isPhoneBind true when phonenum is non-empty. Stat
     * 20002 or 441 (logged as invalid login) starts a password check and keeps loginPending set so
     * the listener retries. Stat 13 ends with 1004. Any other stat without openid ends with 200.
     */
    private static void handleAccountInfo(BBKAccountManager accountManager, String result) {
        try {
            JSONObject resultObj = new JSONObject(result);
            // optInt gives 0 for a missing or non-numeric stat, and optString gives "" for a
            // missing openid. A reply of {} therefore falls to the last branch and is answered
            // with 200.
            int stat = resultObj.optInt("stat");
            // openid is checked first, so stat is ignored when openid is present. Example:
            // {"openid":"a","phonenum":""} is answered with {"isPhoneBind": false}.
            if (!TextUtils.isEmpty(resultObj.optString("openid"))) {
                JSONObject data = new JSONObject();
                data.put("isPhoneBind", !TextUtils.isEmpty(resultObj.optString("phonenum")));
                request.getCallback().callback(new ApiResult(data));
                loginPending = false;
                reportResult("00089|022", null, null, "0");
            } else {
                if (20002 == stat || 441 == stat) {
                    SdkLogger.error(logTag, "account login invalid");
                    // No callback is sent yet and loginPending stays true. The password listener
                    // answers later, either by fetching the account info again or with 1002.
                    accountManager.registeOnPasswordInfoVerifyListener(passwordListener);
                } else if (13 == stat) {
                    SdkLogger.error(logTag, "network error occurred when getting account info");
                    loginPending = false;
                    request.getCallback()
                        .callback(new ApiResult(1004, "network error occurred when getting account info"));
                    reportResult("00089|022",
                        "network error occurred when getting account info", String.valueOf(1004), "1");
                } else {
                    SdkLogger.error(logTag, "get account info failed, stat: " + stat);
                    loginPending = false;
                    request.getCallback().callback(new ApiResult(200, "get account info failed"));
                    reportResult("00089|022", "get account info failed", String.valueOf(200), "1");
                }
            }
        } catch (JSONException e) {
            SdkLogger.error(logTag, "parse account info result failed", e);
            // Reached only when the reply text is not valid JSON or a put fails.
            request.getCallback().callback(new ApiResult(200, "json exception"));
            loginPending = false;
            reportResult("00089|022", "json exception",
                String.valueOf(200), "1");
        }
    }

    /**
     * bind phone number
     *
     * @param apiRequest api request
     */
    public static void bindPhone(final ApiRequest apiRequest) {
        final Activity currentActivity = apiRequest.getHost().getActivity();
        final BBKAccountManager accountManager = BBKAccountManager.getInstance(currentActivity.getApplicationContext());
        // Checks run in a fixed order: not logged in gives 1001, no AIDL support gives 1003, a
        // pending bind gives BUSY. None of them touches the shared request or activity.
        if (!accountManager.isLogin()) {
            apiRequest.getCallback().callback(new ApiResult(1001, "user is not logged in"));
            // Reports against this call's own request and app info.
            reportResult(apiRequest, "00090|022", "user is not logged in",
                String.valueOf(1001), "1");
            return;
        }
        if (!AccountUtils.isAccountAppSupportAIDL()) {
            apiRequest.getCallback().callback(new ApiResult(1003, "account apk version is too low"));
            reportResult("00090|022", "account apk version is too low",
                String.valueOf(1003), "1");
            return;
        }
        if (phoneBindPending) {
            SdkLogger.warn(logTag, "last request phone number not finish!");
            apiRequest.getCallback().callback(ApiResult.BUSY);
            reportResult("00090|022", "last request phone number not finish!",
                String.valueOf(ApiResult.BUSY), "1");
            return;
        }
        // The shared fields are set before initActivityListener because it adds its listener to
        // the host of request, and the password listener reads activity and request when its
        // result arrives.
        activity = currentActivity;
        AccountHandler.request = apiRequest;
        initActivityListener();
        // Set before verifyPasswordInfo so that a second call during the check gets BUSY. While
        // loginPending is false, the password listener then takes the bind branch.
        phoneBindPending = true;
        accountManager.registeOnPasswordInfoVerifyListener(passwordListener);
        // The verify result goes to passwordListener. On a pass it opens the binding screen with
        // request code 111, and that result reaches the activity listener.
        accountManager.verifyPasswordInfo(0, activity.getPackageName(), activity, null);
    }

    /**
     * Uses the shared request. Nothing is sent when the request or its app info is null.
     * err_msg and failure_type are null on success.
     */
    private static void reportResult(String reportId, String errMsg, String errCode, String resultCode) {
        reportResult(request, reportId, errMsg, errCode, resultCode);
    }

    /**
     * Fills package, rpk_version from the app's version code, err_msg, failure_type and
     * return_result. Every caller in this class passes "0" for success and "1" for failure. The
     * event is sent with the host activity's application context.
     */
    private static void reportResult(ApiRequest apiRequest, String reportId, String errMsg, String errCode,
        String resultCode) {
        Map<String, String> map = new HashMap<String, String>();
        AppInfo appInfo = apiRequest == null ? null : apiRequest.getAppContext().getAppInfo();
        if (appInfo != null) {
            map.put("package", appInfo.getPackage());
            map.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
            map.put("err_msg", errMsg);
            map.put("failure_type", errCode);
            map.put("return_result", resultCode);
            StatisticsReporter.reportEvent(apiRequest.getHost().getActivity().getApplicationContext(), reportId,
                map, true);
        } else {
            SdkLogger.warn(logTag, "AppInfo is null");
        }
    }
}
