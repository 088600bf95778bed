/*
 * Serves the account-related bridge actions of a hosted app: the login check, OAuth code or token
 * authorization, profile lookup and phone-number retrieval. Each action takes an ApiRequest and
 * answers through that request's callback, often after several asynchronous steps. These steps
 * include a main-thread Hybrid lookup of the app id, OAuth callbacks, account-manager listeners,
 * network loads whose results return through EventBus, and Activity results and resumes delivered
 * to one lifecycle listener. Shared fields hold at most one phone-number flow and one
 * account/bind-phone flow, each guarded by a volatile in-progress flag. Dialogs are built once per
 * page and reused, and onDestroy resets all shared state.
 */
package org.dornetor.features.service.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmerel.account.base.BBKAccountManager;
import com.evmerel.account.base.OnAccountInfoResultListener;
import com.evmerel.account.base.OnPasswordInfoVerifyListener;
import com.evmerel.account.base.utils.AccountUtils;
import com.evmerel.account.oauth.Oauth;
import com.evmerel.account.oauth.OauthCallback;
import com.evmerel.account.oauth.OauthResult;
import com.evmerel.account.oauth.UserInfoCallback;
import com.evmerel.account.oauth.UserInfoResult;
import com.vivo.hybrid.common.Brand;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.brivirel.cache.CacheStorage;
import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.dornetor.bridge.LifecycleListener;
import org.dornetor.common.utils.ReportUtils2;
import org.brivirel.common.utils.ThreadUtils2;
import org.dornetor.features.service.account.activity.MmsVerifyActivity;
import org.brivirel.model.AppInfo;
import org.dornetor.sdk.util.PluginUtils;
import org.dornetor.sdk.util.SdkLogger;

public class AccountProxy {
    /**
     * Request codes are consecutive offsets from the account version value, so the three are
     * distinct from each other. MMS verification and bind-phone codes are matched in
     * onActivityResult; the switch-account code is only stored in pendingRequestCode and checked
     * in onResume.
     */
    private static final int BASE_REQUEST_CODE = Account.getVersion();
    private static final int SWITCH_ACCOUNT_REQUEST_CODE = BASE_REQUEST_CODE + 1;
    private static final int MMS_VERIFY_REQUEST_CODE = BASE_REQUEST_CODE + 2;
    private static final int BIND_PHONE_REQUEST_CODE = BASE_REQUEST_CODE + 3;
    /**
     * The phone-number request being served. getPhoneNumber sets it, and it is read by dialog
     * buttons, network-result handlers and lifecycle callbacks, which answer through it. onDestroy
     * clears it, after which late network results are dropped.
     */
    private ApiRequest request;
    /**
     * Main-looper handler, created on first use by fetchAppId.
     */
    private Handler handler;
    /**
     * Each dialog is created on its first show, reused by later shows, and set to null in
     * onDestroy so the next page builds it again against its own activity.
     */
    private Dialog phoneNumDialog;
    private Dialog phoneNumOauthDialog;
    private Dialog privacyDialog;
    private Dialog phoneNumConfirmDialog;
    /**
     * Re-read from the account manager each time the selection dialog is shown, so a number added
     * by an account switch appears on the next show.
     */
    private String localPhoneNum;
    /**
     * Set only from the MMS verification result. A result without a number keeps the previous
     * value.
     */
    private String otherPhoneNum;
    /**
     * Non-null exactly while the lifecycle listener is registered; registerActivityListener uses
     * this to add it once.
     */
    private LifecycleListener activityResultListener;
    /**
     * True from the moment getPhoneNumber accepts a request until a result, cancel or error is
     * sent. A second getPhoneNumber in that window gets REQUEST_NOT_FINISHED.
     */
    private volatile boolean phoneNumRequestInProgress = false;
    /**
     * Taken from the "encrypt" parameter. It decides whether the confirm dialog returns the
     * server-encrypted number and whether the allow button sends the chosen number to the encrypt
     * endpoint.
     */
    private volatile boolean encryptEnabled = false;
    /**
     * Recomputed by every updateSelectionViews call; it picks which number the allow button
     * returns.
     */
    private volatile boolean otherPhoneSelected = false;
    /**
     * Holds SWITCH_ACCOUNT_REQUEST_CODE after an account login is started from the selection
     * dialog. onResume reshows the dialog once and resets it to 0.
     */
    private int pendingRequestCode;
    /**
     * The loader and the callback are created lazily and reused for every postRequest. The
     * callback only re-posts results to EventBus.
     */
    private NetDataLoader<Void> loader;
    private EventBusCallback<Void> loadCallback;
    /**
     * The confirm dialog reads these three fields when a button is pressed. phoneNum is also set
     * by queryLocalPhoneNum before the server call, so handleQueryResult can pair it with the
     * encrypted number the server returns.
     */
    private String phoneNum;
    private String encryptedPhoneNum;
    private String openId;
    /**
     * Lazily obtained in invokeAuth. requestAccountInfo, requestBindPhone and the password
     * listener all depend on it being set first.
     */
    private BBKAccountManager accountManager;
    /**
     * Guards requestAccountInfo against a second caller. It stays true across password
     * verification and binding, and is cleared on each terminal result.
     */
    private volatile boolean accountRequestInProgress = false;
    /**
     * Tells the password-verify listener what a successful verification should do next: start
     * phone binding when true, or retry the account-info query when false.
     */
    private volatile boolean needBindPhone = false;
    /**
     * The authorization request that is waiting on the account-info, password and bind-phone
     * steps; their results are sent through it.
     */
    private ApiRequest bindPhoneRequest;
    /**
     * One listener instance, created lazily. It unregisters itself on every result, so it must be
     * registered again before each verification.
     */
    private OnPasswordInfoVerifyListener passwordVerifyListener;

    /**
     * Answers {"isLogin": true|false} from the account manager's login state. Error code 200 is
     * sent only if building the JSON fails.
     */
    void handleIsLogin(ApiRequest request) {
        boolean isLogin = BBKAccountManager.getInstance(request.getNativeInterface().getActivity()).isLogin();
        JSONObject data = new JSONObject();
        try {
            data.put("isLogin", isLogin);
            request.getCallback().callback(new ApiResult(data));
        } catch (JSONException e) {
            SdkLogger.error("AccountProxy", "put isLogin value failed.", e);
            request.getCallback().callback(new ApiResult(200, "json exception!"));
        }
    }

    /**
     * Resolves the hosted app's app id through the Hybrid "getAppId" call on the main thread. On
     * failure it sends error 200 and reports it itself, so the callback only ever receives a
     * non-empty id. For example, code 0 with data {"appId":"a1"} calls onValue("a1"). A non-zero
     * code, or data lacking "appId", ends in the failure branch.
     */
    private void fetchAppId(final ApiRequest request, final ValueCallback2<String> callback) {
        final String pkg = request.getAppContext().getPackage();
        final Request request2 = new Request("getAppId");
        request2.addParam("pkg", pkg);
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Hybrid.execute(request.getNativeInterface().getActivity().getApplicationContext(), request2,
                        new Hybrid.Callback() {
                    @Override
                    public void callback(int code, String data) {
                        // Stays null when the code is non-zero or parsing fails, so both cases
                        // fall into the single failure branch below.
                        String appId = null;
                        if (code == 0) {
                            try {
                                JSONObject orgResult = new JSONObject(data);
                                appId = orgResult.getString("appId");
                            } catch (JSONException e) {
                                SdkLogger.error("AccountProxy", "parsing error", e);
                            }
                        }
                        if (TextUtils.isEmpty(appId)) {
                            SdkLogger.error("AccountProxy", "Get AppId Failed");
                            sendResult(request, new ApiResult(200, "Get AppId Failed!"));
                            reportAuthResult(request, "1", code, "Get AppId Failed!");
                        } else {
                            callback.onValue(appId);
                        }
                    }
                });
            }
        });
    }

    /**
     * Validates the type, picks the auth type from the scope, and for phone scopes may first run
     * the account-info flow. It then fetches the app id and starts a silent OAuth request.
     * needCheckLogin is false when the account-info or bind-phone flow calls back in, so that call
     * goes straight to OAuth instead of looping.
     */
    void invokeAuth(final ApiRequest request, boolean needCheckLogin) {
        try {
            JSONObject paramObj = new JSONObject(request.getRawParams());
            final String type = paramObj.optString("type");
            // A missing type reads as an empty string and is rejected like any other value besides
            // "code" or "token".
            if (!"code".equals(type) && !"token".equals(type)) {
                SdkLogger.error("AccountProxy", "invokeAuth invalid parameter type");
                request.getCallback().callback(new ApiResult(200, "invalid parameter type"));
                reportAuthResult(request, "1", 200,
                        "invalid parameter type");
                return;
            }
            String redirectUrl = paramObj.optString("redirectUri");
            // An absent or empty redirectUri falls back to a fixed default.
            final String redirectUri = TextUtils.isEmpty(redirectUrl) ? "https://account.example" : redirectUrl;
            String requestAuthType;
            final String scope = paramObj.optString(("scope"));
            // The two phone scopes map to "phone_num". Every other scope, including an empty one,
            // maps to "user_baseinfo".
            if ("scope.mobileNumber".equals(scope) || "scope.basePhone".equals(scope)) {
                requestAuthType = "phone_num";
                if (accountManager == null) {
                    accountManager = BBKAccountManager.getInstance(
                            request.getNativeInterface().getActivity().getApplicationContext());
                }

                // A logged-in user is first checked for an open id and a bound phone;
                // requestAccountInfo re-enters here with needCheckLogin false once that passes. A
                // logged-out user goes straight to OAuth.
                if (accountManager.isLogin() && needCheckLogin) {
                    requestAccountInfo(request, false);
                    return;
                }
            } else {
                requestAuthType = "user_baseinfo";
            }
            final String authType = requestAuthType;
            final String optionalState = paramObj.optString("state");
            fetchAppId(request, new ValueCallback2<String>() {
                @Override
                public void onValue(String appId) {
                    final Oauth oauth = new Oauth.Builder(request.getNativeInterface().getActivity()).setAppID(appId).
                            setRedirectUrl(redirectUri).setSilentAuth(true).build();
                    oauth.unRegisterOauthCallback();
                    // "token" asks for an access token. "code" asks for an authorization code with
                    // the auth type chosen above.
                    if ("token".equals(type)) {
                        oauth.requestAccesstoken(new OauthResultListener(oauth, request, optionalState));
                    } else {
                        oauth.requestCode(new OauthResultListener(oauth, request, optionalState), authType);
                    }
                }
            });
        } catch (JSONException e) {
            // Only the raw-parameter parse can throw here. Errors from the asynchronous steps are
            // answered inside their own callbacks.
            SdkLogger.error("AccountProxy", "failed to get account info", e);
            request.getCallback().callback(new ApiResult(200, "parsing error!"));
            reportAuthResult(request, "1", 200, "parsing error!");
        }
    }

    /**
     * isRetry is true only when the password listener calls back after a successful verification.
     * That bypasses the guard, because accountRequestInProgress is still true at that point. The
     * request is kept in bindPhoneRequest, and the lifecycle listener is registered so that a
     * bind-phone result can reach onActivityResult.
     */
    private void requestAccountInfo(final ApiRequest request, boolean isRetry) {
        if (accountRequestInProgress && !isRetry) {
            request.getCallback().callback(new ApiResult(205, "last request not finish"));
            reportAuthResult(request, "1", 205, "last request not finish");
            return;
        }
        accountRequestInProgress = true;
        bindPhoneRequest = request;
        registerActivityListener(request);
        Activity activity = request.getNativeInterface().getActivity();
        // With an open id and a phone number, authorization continues. With an open id but no
        // phone, binding starts. Without an open id, the stat picks the branch: 441 or 20002 asks
        // for password verification, 13 returns 1003, and any other value returns 200.
        accountManager.getAccountInfoForResult(true, activity, new OnAccountInfoResultListener() {
            @Override
            public void onAccountInfoResult(String infoJson) {
                // onDestroy clears bindPhoneRequest, so a result arriving after the page is gone
                // is dropped.
                if (bindPhoneRequest == null) {
                    SdkLogger.error("AccountProxy","mCurrentBindPhoneRequest can not be null");
                    return;
                }
                try {
                    JSONObject infoObj = new JSONObject(infoJson);
                    int stat = infoObj.optInt("stat");
                    String openid = infoObj.optString("openid");
                    if (!TextUtils.isEmpty(openid)) {
                        String phoneNum = infoObj.optString("phonenum");
                        if (!TextUtils.isEmpty(phoneNum)) {
                            invokeAuth(bindPhoneRequest, false);
                            // The flag is cleared only after invokeAuth has been called, so a
                            // caller arriving during the call is still rejected.
                            accountRequestInProgress = false;
                        } else {
                            // Set before requestBindPhone so the password listener starts binding,
                            // rather than retrying, once verification succeeds.
                            needBindPhone = true;
                            requestBindPhone(bindPhoneRequest);
                        }
                    } else {
                        if (441 == stat || 20002 == stat) {
                            SdkLogger.error("AccountProxy", "account login invalid");
                            // Only the listener is registered here, with needBindPhone left false.
                            // A successful verification result then retries requestAccountInfo,
                            // and accountRequestInProgress stays true meanwhile.
                            initPasswordVerifyListener();
                            accountManager.registeOnPasswordInfoVerifyListener(passwordVerifyListener);
                        } else if (13 == stat) {
                            SdkLogger.error("AccountProxy", "get account info get net error");
                            accountRequestInProgress = false;
                            bindPhoneRequest.getCallback().callback(
                                    new ApiResult(1003, "get net error"));
                            reportAuthResult(bindPhoneRequest, "1",
                                    1003, "get net error");
                        } else {
                            SdkLogger.error("AccountProxy", "get account info get unknow error rsult:" + infoJson);
                            accountRequestInProgress = false;
                            bindPhoneRequest.getCallback().callback(new ApiResult(200, "get unknown error"));
                            reportAuthResult(bindPhoneRequest, "1", 200,
                                    "get account info get unknow error rsult:" + infoJson);
                        }
                    }
                } catch (JSONException ex) {
                    SdkLogger.error("AccountProxy", "parse account info result fail", ex);
                    accountRequestInProgress = false;
                    bindPhoneRequest.getCallback().callback(new ApiResult(200, "parse account info result fail"));
                    reportAuthResult(bindPhoneRequest, "1", 200,
                            "parse account info result fail");
                }
            }
        });
    }

    /**
     * Binding needs AIDL support in the account app. Verification runs first; the listener then
     * launches accountBindPhone with BIND_PHONE_REQUEST_CODE, and its outcome arrives in
     * onActivityResult. Without that support, error 1002 is sent and the flow ends.
     */
    private void requestBindPhone(ApiRequest request) {
        if (AccountUtils.isAccountAppSupportAIDL()) {
            Activity activity = request.getNativeInterface().getActivity();
            initPasswordVerifyListener();
            accountManager.registeOnPasswordInfoVerifyListener(passwordVerifyListener);
            accountManager.verifyPasswordInfo(0,
                    activity.getPackageName(), activity, null);
        } else {
            SdkLogger.error("AccountProxy", "example account low version not support bind phone");
            accountRequestInProgress = false;
            request.getCallback().callback(new ApiResult(1002, "has no phone number"));
            reportAuthResult(request, "1", 1002,
                    "example account low version not support bind phone");
        }
    }

    /**
     * A stat of -1 continues the flow. With needBindPhone set, it starts binding; otherwise it
     * retries the account-info query. Any other stat is sent as 201 and reported with result type
     * "2". A parse failure is sent as 200.
     */
    private void initPasswordVerifyListener() {
        if (passwordVerifyListener == null) {
            passwordVerifyListener = new OnPasswordInfoVerifyListener() {
                @Override
                public void onPasswordInfoVerifyResult(String params) {
                    // Unregistered before handling, so each registration gets exactly one result.
                    accountManager.unRegistOnPasswordInfoVerifyListener(this);
                    try {
                        JSONObject verifyRet = new JSONObject(params);
                        int status = verifyRet.optInt("stat");
                        if (status == -1) {
                            if (needBindPhone) {
                                // Cleared before binding starts, so a later verification in the
                                // same flow retries the account-info query instead of binding
                                // again.
                                needBindPhone = false;
                                accountManager.accountBindPhone(
                                        BIND_PHONE_REQUEST_CODE, null,
                                        bindPhoneRequest.getNativeInterface().getActivity());
                            } else {
                                requestAccountInfo(bindPhoneRequest, true);
                            }
                        } else {
                            accountRequestInProgress = false;
                            bindPhoneRequest.getCallback().callback(new ApiResult(201,
                                    "deny verify password"));
                            reportAuthResult(bindPhoneRequest, "2",
                                    201, "deny verify password");
                        }
                    } catch (JSONException ex) {
                        SdkLogger.error("AccountProxy", "parse verify result fail", ex);
                        accountRequestInProgress = false;
                        bindPhoneRequest.getCallback().callback(new ApiResult(200, "parse verify result fail"));
                        reportAuthResult(bindPhoneRequest, "1",
                                200, "parse verify result fail");
                    }
                }
            };
        }
    }

    /**
     * Holds the Oauth instance, the request and the caller's state value, so one OAuth result can
     * be answered and reported without shared fields.
     */
    private class OauthResultListener implements OauthCallback {
        Oauth oauth;
        ApiRequest request;
        String state;

        public OauthResultListener(Oauth oauth, ApiRequest request, String state) {
            this.oauth = oauth;
            this.request = request;
            this.state = state;
        }

        @Override
        public void onStartLoading() {

        }

        @Override
        public void onEndLoading() {

        }

        @Override
        public void onResult(OauthResult result) {
            SdkLogger.info("AccountProxy", "call oauth callback! result:" + result);
            oauth.unRegisterOauthCallback();
            // A request whose action is "getAccountPhoneNumber" is answered through the
            // phone-number dialog flow. Every other request gets the OAuth payload and an auth
            // report.
            if ("getAccountPhoneNumber".equals(request.getAction())
                    || "getAccountPhoneNumber".equals(request.getAction())) {
                handleOauthPhoneResult(request, result);
            } else {
                sendResult(request, buildOauthResult(result, this.state));
                // Status 200 is reported as "0". Codes 12, 16, 17 and 18 are reported as "2", and
                // anything else as "1". For example, 17 is reported as "2", while buildOauthResult
                // answers 17 with 200, because isCancelCode covers only 12 and 16.
                String type = 200 == result.getStatusCode() ? "0" :
                        (12 == result.getStatusCode() ||
                        16 == result.getStatusCode() ||
                        18 == result.getStatusCode() ||
                        17 == result.getStatusCode()
                        ? "2" : "1");
                reportAuthResult(request, type, result.getStatusCode(), null);
            }
        }
    }

    /**
     * Single-method callback through which fetchAppId hands over the resolved id.
     */
    private interface ValueCallback2<T> {
        void onValue(T value);
    }

    /**
     * A 200 status becomes a data object. Its scope "user_baseinfo" is renamed to
     * "scope.baseProfile", and other scopes pass through unchanged. Cancel codes 12 and 16 become
     * 201 "user abort!"; every other status becomes 200.
     */
    private ApiResult buildOauthResult(OauthResult result, String state) {
        if (result.getStatusCode() == 200) {
            JSONObject data = new JSONObject();
            try {
                data.put("state", nullToEmpty(state));
                data.put("code", nullToEmpty(result.getCode()));
                data.put("accessToken", nullToEmpty(result.getAccesstoken()));
                data.put("tokenType", "");
                data.put("expiresIn", result.getExpireIn());
                String scope = result.getScope();
                String mcScope = "user_baseinfo".equals(result.getScope()) ? "scope.baseProfile" : scope;
                data.put("scope", nullToEmpty(mcScope));
            } catch (JSONException e) {
                //do nothing
            }
            // If a put fails, the fields added before it are still returned as a success.
            return new ApiResult(0, data);
        } else if (isCancelCode(result.getStatusCode())) {
            return new ApiResult(201, "user abort!");
        } else {
            return new ApiResult(200, "unknow error!");
        }
    }

    /**
     * Success needs an open id that is non-empty and not the literal "null" in any case. The open
     * id fills both "openid" and "id", and "unionid" is always empty.
     */
    private ApiResult buildUserInfo(UserInfoResult result) {
        if (!TextUtils.isEmpty(result.getOpenid()) && !"null".equalsIgnoreCase(result.getOpenid())) {
            JSONObject data = new JSONObject();
            try {
                data.put("openid", nullToEmpty(result.getOpenid()));
                data.put("id", nullToEmpty(result.getOpenid()));
                data.put("unionid", "");//no unionid
                data.put("nickname", nullToEmpty(result.getNickname()));
                data.put("avatar", nullToEmpty(result.getAvatar()));
            } catch (JSONException e) {
                //do nothing
            }
            return new ApiResult(0, data);
        } else {
            return new ApiResult(200, "get user info error!");
        }
    }

    /**
     * null and any case of "null" become "". For example, "NULL" yields "" and "abc" yields "abc".
     */
    private static String nullToEmpty(String value) {
        return value != null && !"null".equalsIgnoreCase(value) ? value : "";
    }

    /**
     * Needs a non-empty "token" parameter, otherwise it answers 200 at once. The Oauth instance is
     * built with only the app id, and the user-info result is passed through buildUserInfo. Unlike
     * invokeAuth, nothing here calls reportAuthResult.
     */
    void getProfile(final ApiRequest request) {
        final String token;
        try {
            JSONObject paramObj = new JSONObject(request.getRawParams());
            token = paramObj.optString("token");
            if (TextUtils.isEmpty(token)) {
                SdkLogger.error("AccountProxy", "getProfile miss parameter accessToken!");
                request.getCallback().callback(new ApiResult(200, "miss parameter accessToken!"));
                return;
            }
            fetchAppId(request, new ValueCallback2<String>() {
                @Override
                public void onValue(String appId) {
                    Oauth oauth = new Oauth.Builder(request.getNativeInterface().getActivity()).setAppID(appId).build();
                    oauth.requestUserInfo(token, new UserInfoCallback() {
                        @Override
                        public void onUseInfoResult(UserInfoResult result) {
                            sendResult(request, buildUserInfo(result));
                        }
                    });
                }
            });
        } catch (JSONException e) {
            SdkLogger.error("AccountProxy", "failed to get profile info", e);
            request.getCallback().callback(new ApiResult(200, "parsing error!"));
        }
    }

    /**
     * The whitelist check comes first (1001), then the in-progress check. Only after both pass are
     * the flag and the request field set, so the dialogs and network handlers that follow can
     * answer through the field. A provider equal to Brand.getBrand() takes the server query and
     * confirm-dialog path; any other provider shows the selection dialog.
     */
    protected void getPhoneNumber(final ApiRequest request) {
        if (!isPhoneNumberWhitelisted(request)) {
            SdkLogger.warn("AccountProxy", "not allow to get phone number!");
            request.getCallback().callback(new ApiResult(1001, "not allow to get phone number!"));
        } else if (phoneNumRequestInProgress) {
            SdkLogger.warn("AccountProxy", "last request phone number not finish!");
            request.getCallback().callback(ApiResult.REQUEST_NOT_FINISHED);
        } else {
            try {
                JSONObject paramObj = new JSONObject(request.getRawParams());
                String provider = paramObj.optString("provider");
                paramObj.optString("openid");
                encryptEnabled = paramObj.optBoolean("encrypt", false);
                phoneNumRequestInProgress = true;
                this.request = request;
                // Registered before either path starts, because the MMS result, the account-switch
                // resume and the cleanup all arrive through this listener.
                registerActivityListener(request);
                if (Brand.getBrand().equals(provider)) {
                    queryLocalPhoneNum(request, encryptEnabled);
                } else {
                    requestPhoneNumDirect(request);
                }
            } catch (JSONException e) {
                SdkLogger.error("AccountProxy", "get parameter failed!", e);
                request.getCallback().callback(new ApiResult(202, "get parameter failed"));
            }
        }
    }

    /**
     * Requires a logged-in account that has a phone number; otherwise it answers 1005 or 1002 and
     * clears the flag. The server result goes through processGetPhoneNumberLoadDataResult and
     * handleQueryResult to the confirm dialog. The "encrypt" value sent is taken from the
     * encryptEnabled field.
     */
    protected void queryLocalPhoneNum(final ApiRequest request, boolean needEncrypted) {
        Activity activity = request.getNativeInterface().getActivity();
        if (BBKAccountManager.getInstance(activity).isLogin()) {
            phoneNum = BBKAccountManager.getInstance(activity).getPhonenum();
            if (!TextUtils.isEmpty(phoneNum)) {
                // Registered before the load starts, so the posted LoadResult finds a subscriber.
                // The subscriber unregisters on the first event.
                EventBus.getDefault().register(this);
                HashMap<String, String> params = new HashMap<>();
                params.put("phoneNum", phoneNum);
                params.put("encrypt", String.valueOf(encryptEnabled));
                params.put("rpkPkg", request.getAppContext().getPackage());
                postRequest("https://api.example/user/query-by-phone-num", params, activity);
            } else {
                phoneNumRequestInProgress = false;
                SdkLogger.error("AccountProxy", "current example account has not phone number");
                request.getCallback().callback(new ApiResult(1002, "has not phone number"));
            }
        } else {
            phoneNumRequestInProgress = false;
            SdkLogger.error("AccountProxy", "example account no login!");
            request.getCallback().callback(new ApiResult(1005, "example account no login!"));
        }
    }

    private void postRequest(String url, HashMap<String, String> params, Context context) {
        if (loader == null) {
            loader = new NetDataLoader<>(context.getApplicationContext());
        }
        if (loadCallback == null) {
            loadCallback = new EventBusCallback<Void>();
        }
        loader.load(url, params, null, loadCallback);
    }

    /**
     * Exact package-name match against the "phoneNumberAuthWhitelist" config array. An empty
     * package, a missing or empty list, or a JSON error all return false.
     */
    private boolean isPhoneNumberWhitelisted(ApiRequest request) {
        JSONArray list = null;
        try {
            list = ConfigManager2.getInstance(request.getNativeInterface().getActivity().getApplicationContext())
                    .getJSONArray("phoneNumberAuthWhitelist");
            String packageName = request.getAppContext().getPackage();
            if (!TextUtils.isEmpty(packageName)) {
                if ((null != list) && (list.length() > 0)) {
                    for (int i = 0; i < list.length(); i++) {
                        String accuratePkg = list.getString(i);
                        if (packageName.equals(accuratePkg)) {
                            return true;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            SdkLogger.error("AccountProxy", "get allow list failed!", e);
        }
        return false;
    }

    /**
     * Keeps the previous otherPhoneSelected as the preference, so a number chosen earlier in this
     * page stays selected.
     */
    private void requestPhoneNumDirect(ApiRequest request) {
        showPhoneNumDialog(request, otherPhoneSelected);
    }

    /**
     * A 200 status with a local number shows the selection dialog, preferring the local number. A
     * 200 status without one answers 1002. Cancel codes answer USER_CANCEL, and other statuses
     * answer 200. Every answer here clears the in-progress flag.
     */
    private void handleOauthPhoneResult(ApiRequest request, OauthResult result) {
        if (result.getStatusCode() == 200) {
            String localPhoneNum = getAccountPhoneNum(request.getNativeInterface().getActivity());
            if (!TextUtils.isEmpty(localPhoneNum)) {
                showPhoneNumDialog(request, false);
            } else {
                SdkLogger.error("AccountProxy", "user has no phone number!");
                phoneNumRequestInProgress = false;
                request.getCallback().callback(new ApiResult(1002, "has no phone number!"));
            }
        } else {
            if (isCancelCode(result.getStatusCode())) {
                SdkLogger.info("AccountProxy", "user abort to get phone number");
                phoneNumRequestInProgress = false;
                request.getCallback().callback(ApiResult.USER_CANCEL);
            } else {
                SdkLogger.error("AccountProxy",
                        "user oauth fail! can not get phone number code:" + result.getStatusCode());
                phoneNumRequestInProgress = false;
                request.getCallback().callback(new ApiResult(200, "user oauth fail!"));
            }
        }
    }

    /**
     * Returns null when logged out; callers treat null and empty alike.
     */
    private String getAccountPhoneNum(Context context) {
        if (BBKAccountManager.getInstance(context).isLogin()) {
            return BBKAccountManager.getInstance(context).getPhonenum();
        } else {
            SdkLogger.error("AccountProxy", "can not get phone number if not login");
            return null;
        }
    }

    /**
     * Reads the activity and app name from the request field, not from a parameter. The three
     * values are stored in fields because the button listeners are built only on the first show
     * and read the fields when clicked; they would otherwise return the values of the first call.
     * An empty phone number answers 1002 without showing the dialog.
     */
    private void showPhoneNumConfirmDialog(String phoneNum, String openId, String encryptedPhoneNum) {
        final Activity activity = request.getNativeInterface().getActivity();
        if (activity.isFinishing() || activity.isDestroyed()) {
            SdkLogger.error("AccountProxy", "activity is finish can not show dialog");
            return;
        }
        this.phoneNum = phoneNum;
        this.encryptedPhoneNum = encryptedPhoneNum;
        this.openId = openId;
        if (TextUtils.isEmpty(phoneNum)) {
            phoneNumRequestInProgress = false;
            request.getCallback().callback(new ApiResult(1002, "account has no phone number"));
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (phoneNumConfirmDialog == null) {
                    phoneNumConfirmDialog = new Dialog(activity, R.style.VivoDialogTheme);
                    phoneNumConfirmDialog.setContentView(R.layout.dornetor_dialog_get_vivo_account_phone_num_layout);
                    phoneNumConfirmDialog.setCancelable(false);

                    TextView agreementTv = (TextView) phoneNumConfirmDialog.findViewById(R.id.dialog_confirm_msg_tv);
                    String moreInfo = activity.getString(R.string.dornetor_more_info);
                    final String agreement = activity.getString(R.string.dornetor_auth_confirm_desc,
                            request.getAppContext().getName(), moreInfo);
                    SpannableString spannableString = new SpannableString(agreement);
                    // Underline and click spans run from the first occurrence of moreInfo to the
                    // end of the text, so moreInfo is expected to close the formatted message.
                    spannableString.setSpan(new UnderlineSpan(), agreement.indexOf(moreInfo),
                            agreement.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            reportEvent(request, "027|001|01|022");
                            showPrivacyDialog();
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            int color = activity.getResources().getColor(R.color.dialog_deny_text_color);
                            ds.setColor(color);
                        }
                    }, agreement.indexOf(moreInfo),
                            agreement.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    // LinkMovementMethod lets the clickable span receive taps. The transparent
                    // highlight avoids a colored flash when it is tapped.
                    agreementTv.setMovementMethod(LinkMovementMethod.getInstance());
                    agreementTv.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));
                    agreementTv.setText(spannableString);

                    // Tapping the phone-number row answers with statusCode 101; the confirm button
                    // below answers with 100. Both return the encrypted or the plain number,
                    // depending on encryptEnabled, and add openid only when it is non-empty.
                    phoneNumConfirmDialog.findViewById(R.id.dialog_confirm_phone_num_confirm_tv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reportEvent(request, "025|002|01|022");
                            phoneNumRequestInProgress = false;
                            phoneNumConfirmDialog.dismiss();
                            JSONObject data = new JSONObject();
                            try {
                                data.put("phoneNumber", encryptEnabled ? AccountProxy.this.encryptedPhoneNum : AccountProxy.this.phoneNum);
                                if (!TextUtils.isEmpty(AccountProxy.this.openId)) {
                                    data.put("openid", AccountProxy.this.openId);
                                }
                                data.put("statusCode", 101);
                                request.getCallback().callback(new ApiResult(data));
                            } catch (JSONException e) {
                                SdkLogger.error("AccountProxy", "process result fail!", e);
                                request.getCallback().callback(new ApiResult(200, "process result fail!"));
                            }
                        }
                    });

                    phoneNumConfirmDialog.findViewById(R.id.auth_confirm_btn_confirm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reportEvent(request, "025|001|01|022");
                            phoneNumRequestInProgress = false;
                            phoneNumConfirmDialog.dismiss();
                            JSONObject data = new JSONObject();
                            try {
                                data.put("phoneNumber", encryptEnabled ? AccountProxy.this.encryptedPhoneNum : AccountProxy.this.phoneNum);
                                if (!TextUtils.isEmpty(AccountProxy.this.openId)) {
                                    data.put("openid", AccountProxy.this.openId);
                                }
                                data.put("statusCode", 100);
                                request.getCallback().callback(new ApiResult(data));
                            } catch (JSONException e) {
                                SdkLogger.error("AccountProxy", "process result fail!", e);
                                request.getCallback().callback(new ApiResult(200, "process result fail!"));
                            }
                        }
                    });

                    // The first cancel only swaps in the cancel-confirm panel. Its confirm answers
                    // USER_CANCEL, and its cancel returns to the confirm panel.
                    phoneNumConfirmDialog.findViewById(R.id.auth_confirm_btn_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reportEvent(request, "025|003|01|022");
                            updateConfirmButtons(true);
                        }
                    });

                    phoneNumConfirmDialog.findViewById(R.id.auth_cancel_btn_confirm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reportEvent(request, "026|001|01|022");
                            phoneNumRequestInProgress = false;
                            phoneNumConfirmDialog.dismiss();
                            request.getCallback().callback(ApiResult.USER_CANCEL);
                        }
                    });

                    phoneNumConfirmDialog.findViewById(R.id.auth_cancel_btn_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reportEvent(request, "026|002|01|022");
                            updateConfirmButtons(false);
                        }
                    });

                    // Bottom-anchored, full-width sheet; the same window setup is used by every
                    // dialog in this class.
                    Window window = phoneNumConfirmDialog.getWindow();
                    window.setGravity(Gravity.BOTTOM);
                    window.setWindowAnimations(R.style.bottomDialogWindowAnim);
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                TextView phoneNumTv = (TextView) phoneNumConfirmDialog.findViewById(R.id.dialog_confirm_phone_num_tv);
                // Masks the middle four of the first run of 11 digits. For example, "13812345678"
                // shows as "138****5678". Strings without 11 consecutive digits are shown
                // unchanged.
                phoneNumTv.setText(AccountProxy.this.phoneNum.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                // Every show starts on the confirm panel, even if the previous show ended on the
                // cancel-confirm panel.
                updateConfirmButtons(false);
                phoneNumConfirmDialog.show();
                reportEvent(request, "024|001|02|022");
            }
        });
    }

    /**
     * true shows the cancel-confirm container and hides the confirm one; false does the reverse.
     * It only logs if the dialog was never built.
     */
    private void updateConfirmButtons(boolean isShowCanceConfirm) {
        if (phoneNumConfirmDialog != null) {
            View confirmContainer = phoneNumConfirmDialog.findViewById(R.id.auth_confirm_container);
            View cancelConfirmContainer = phoneNumConfirmDialog.findViewById(R.id.auth_cancel_container);
            if (isShowCanceConfirm) {
                confirmContainer.setVisibility(View.GONE);
                cancelConfirmContainer.setVisibility(View.VISIBLE);
            } else {
                confirmContainer.setVisibility(View.VISIBLE);
                cancelConfirmContainer.setVisibility(View.GONE);
            }
        } else {
            SdkLogger.error("AccountProxy", "dialog is null");
        }
    }

    /**
     * localPhoneNum is refreshed before the UI post on every show, so numbers added by an account
     * switch or verification appear. hasMmsVerify becomes the preference passed to
     * updateSelectionViews. Listeners are created only on the first show and answer through the
     * request field.
     */
    private void showPhoneNumDialog(final ApiRequest request, final boolean hasMmsVerify) {
        final Activity activity = request.getNativeInterface().getActivity();
        if (activity.isFinishing() || activity.isDestroyed()) {
            SdkLogger.error("AccountProxy", "activity is finish can not show dialog");
            return;
        }
        localPhoneNum = BBKAccountManager.getInstance(activity).getPhonenum();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (phoneNumDialog == null) {
                    phoneNumDialog = new Dialog(activity, R.style.VivoDialogTheme);
                    phoneNumDialog.setContentView(R.layout.dornetor_dialog_request_phone_num_layout);
                    phoneNumDialog.setCancelable(false);
                    ImageView questionImg = phoneNumDialog.findViewById(R.id.dialog_img_question);
                    questionImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reportEvent(request, "021|005|01|022");
                            showPhoneNumOauthDescDialog(request);
                        }
                    });

                    phoneNumDialog.findViewById(R.id.vivo_has_phone_num_layout)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    updateSelectionViews(false);
                                }
                            });

                    // Shown when the account has no number. It starts account login and records
                    // pendingRequestCode, so onResume reopens this dialog after returning. If
                    // login cannot start, it answers 200 and clears the flag.
                    phoneNumDialog.findViewById(R.id.vivo_has_no_phone_num_layout)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    phoneNumDialog.dismiss();
                                    reportEvent(request, "021|007|01|022");
                                    try {
                                        BBKAccountManager.getInstance(activity).
                                                accountLogin("com.vivo.hybrid", "login",
                                                        "1", activity);
                                        pendingRequestCode = SWITCH_ACCOUNT_REQUEST_CODE;
                                    } catch (Exception ex) {
                                        SdkLogger.error("AccountProxy", "start switch account fail!", ex);
                                        phoneNumRequestInProgress = false;
                                        AccountProxy.this.request.getCallback().callback(
                                                new ApiResult(200, "start switch account fail!"));
                                    }
                                }
                            });

                    phoneNumDialog.findViewById(R.id.other_has_phone_num_layout)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    updateSelectionViews(true);
                                }
                            });

                    // Both the switch link and the add-number row start MMS verification. Its
                    // result reopens this dialog with the other number preferred.
                    phoneNumDialog.findViewById(R.id.other_switch_tv)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    phoneNumDialog.dismiss();
                                    reportEvent(request, "021|009|01|022");
                                    startMmsVerify(activity);
                                }
                            });

                    phoneNumDialog.findViewById(R.id.other_has_no_phone_num_layout)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    phoneNumDialog.dismiss();
                                    reportEvent(request, "021|008|01|022");
                                    startMmsVerify(activity);
                                }
                            });
                    String askPhoneNumDesc = activity.getString(R.string.dornetor_phone_num_request_desc,
                            request.getAppContext().getName());
                    TextView titleTv = (TextView) phoneNumDialog.findViewById(R.id.dialog_msg_tv);
                    titleTv.setText(askPhoneNumDesc);

                    // With no number on either side, allow acts as a cancel. With encryption, the
                    // selected number goes to the encrypt endpoint and handleEncryptResult answers
                    // and clears the flag. Otherwise the plain number is answered at once.
                    Button allowBtn = (Button) phoneNumDialog.findViewById(R.id.dialog_btn_allow);
                    allowBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            phoneNumDialog.dismiss();
                            if (TextUtils.isEmpty(localPhoneNum) && TextUtils.isEmpty(otherPhoneNum)) {
                                phoneNumRequestInProgress = false;
                                AccountProxy.this.request.getCallback().callback(ApiResult.USER_CANCEL);
                            } else {
                                // tel_type is 2 when the other number is chosen and 1 for the
                                // account number.
                                reportEventWithType(request, "021|003|01|022",
                                        otherPhoneSelected ? 2 : 1);
                                if (encryptEnabled) {
                                    // Registered before posting, for the same reason as in
                                    // queryLocalPhoneNum.
                                    EventBus.getDefault().register(AccountProxy.this);
                                    HashMap<String, String> params = new HashMap<>();
                                    String mobile = otherPhoneSelected ? otherPhoneNum : localPhoneNum;
                                    params.put("data", mobile);
                                    params.put("rpkPkg",
                                            AccountProxy.this.request.getAppContext().getPackage());
                                    postRequest("https://api.example/common/encrypt",
                                            params, AccountProxy.this.request.getNativeInterface().getActivity());
                                } else {
                                    phoneNumRequestInProgress = false;
                                    try {
                                        JSONObject data = new JSONObject();
                                        String mobile = otherPhoneSelected ? otherPhoneNum : localPhoneNum;
                                        data.put("phoneNumber", mobile);
                                        AccountProxy.this.request.getCallback().callback(new ApiResult(data));
                                    } catch (JSONException e) {
                                        SdkLogger.error("AccountProxy", "get phone number fail!", e);
                                        AccountProxy.this.request.getCallback().callback(
                                                new ApiResult(200, "get phone number fail!"));
                                    }
                                }
                            }
                        }
                    });

                    final Button denyBtn = (Button) phoneNumDialog.findViewById(R.id.dialog_btn_deny);
                    denyBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reportEvent(request, "021|002|01|022");
                            phoneNumRequestInProgress = false;
                            phoneNumDialog.dismiss();
                            AccountProxy.this.request.getCallback().callback(ApiResult.USER_CANCEL);
                        }
                    });

                    Window window = phoneNumDialog.getWindow();
                    window.setGravity(Gravity.BOTTOM);
                    window.setWindowAnimations(R.style.bottomDialogWindowAnim);
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // Reapplied on each show, because either number may have changed since the dialog
                // was built.
                updateSelectionViews(hasMmsVerify);
                phoneNumDialog.show();
                reportEvent(request, "021|001|02|022");
            }
        });
    }

    /**
     * Touches views, so it runs only on the main thread and only while the dialog exists;
     * otherwise it just logs. Each side shows either its number row or its add row. The other
     * number is selected when it is preferred and present, or when it is the only one present.
     * Example: local empty, other set, preference false gives otherPhoneSelected true; both empty
     * gives false.
     */
    private void updateSelectionViews(boolean hasOtherPhoneNum) {
        if (!ThreadUtils2.isMainThread() || phoneNumDialog == null) {
            SdkLogger.error("AccountProxy", "can not update dialog when dialog is null or not in main thread");
            return;
        }
        if (!TextUtils.isEmpty(localPhoneNum)) {
            phoneNumDialog.findViewById(R.id.vivo_has_phone_num_layout).setVisibility(View.VISIBLE);
            TextView vivoMobileTv = (TextView) phoneNumDialog.findViewById(R.id.vivo_phone_num_tv);
            vivoMobileTv.setText(localPhoneNum);
            phoneNumDialog.findViewById(R.id.vivo_has_no_phone_num_layout).setVisibility(View.GONE);
        } else {
            phoneNumDialog.findViewById(R.id.vivo_has_phone_num_layout).setVisibility(View.GONE);
            phoneNumDialog.findViewById(R.id.vivo_has_no_phone_num_layout).setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(otherPhoneNum)) {
            phoneNumDialog.findViewById(R.id.other_has_phone_num_layout).setVisibility(View.VISIBLE);
            TextView otherPhoneTv = (TextView) phoneNumDialog.findViewById(R.id.other_phone_num_tv);
            otherPhoneTv.setText(otherPhoneNum);
            phoneNumDialog.findViewById(R.id.other_has_no_phone_num_layout).setVisibility(View.GONE);
            phoneNumDialog.findViewById(R.id.dialog_bottom_line).setVisibility(View.VISIBLE);
        } else {
            phoneNumDialog.findViewById(R.id.other_has_phone_num_layout).setVisibility(View.GONE);
            phoneNumDialog.findViewById(R.id.other_has_no_phone_num_layout).setVisibility(View.VISIBLE);
            phoneNumDialog.findViewById(R.id.dialog_bottom_line).setVisibility(View.GONE);
        }

        otherPhoneSelected = false;
        if (hasOtherPhoneNum && !TextUtils.isEmpty(otherPhoneNum)) {
            otherPhoneSelected = true;
        }

        if (TextUtils.isEmpty(localPhoneNum) && !TextUtils.isEmpty(otherPhoneNum)) {
            otherPhoneSelected = true;
        }

        if (otherPhoneSelected) {
            phoneNumDialog.findViewById(R.id.vivo_phone_num_img_select).setVisibility(View.GONE);
            phoneNumDialog.findViewById(R.id.other_phone_num_img_select).setVisibility(View.VISIBLE);
        } else {
            phoneNumDialog.findViewById(R.id.vivo_phone_num_img_select).setVisibility(View.VISIBLE);
            phoneNumDialog.findViewById(R.id.other_phone_num_img_select).setVisibility(View.GONE);
        }
    }

    /**
     * Explicit intent to MmsVerifyActivity inside the host package, carrying
     * MMS_VERIFY_REQUEST_CODE and, when available, the app's package and version. The result comes
     * back through the lifecycle listener's onActivityResult. App info is read from the request
     * field.
     */
    private void startMmsVerify(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(PluginUtils.getHostPackage(),
                MmsVerifyActivity.class.getName());
        intent.putExtra("accountRequestCode", MMS_VERIFY_REQUEST_CODE);
        AppInfo appInfo = request.getAppContext().getAppInfo();
        if (appInfo != null) {
            intent.putExtra("package", appInfo.getPackage());
            intent.putExtra("rpk_version", String.valueOf(appInfo.getVersionCode()));
        }
        activity.startActivityForResult(intent, MMS_VERIFY_REQUEST_CODE);
    }

    /**
     * Explains the phone-number authorization, with a feedback link. This dialog keeps the default
     * cancelable setting, unlike the selection and confirm dialogs.
     */
    private void showPhoneNumOauthDescDialog(final ApiRequest request) {
        final Activity activity = request.getNativeInterface().getActivity();
        if (activity.isFinishing() || activity.isDestroyed()) {
            SdkLogger.error("AccountProxy", "activity is finish can not show dialog");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (phoneNumOauthDialog == null) {
                    phoneNumOauthDialog = new Dialog(activity, R.style.VivoDialogTheme);
                    phoneNumOauthDialog.setContentView(R.layout.dornetor_dialog_phone_num_oauth_desc_layout);
                    ImageView closeImg = phoneNumOauthDialog.findViewById(R.id.dialog_img_close);
                    closeImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            phoneNumOauthDialog.dismiss();
                        }
                    });
                    String feedback = activity.getString(R.string.dornetor_feedback);
                    String descMsg = activity.getString(R.string.dornetor_phone_num_authorize_desc, feedback);
                    SpannableString spannableString = new SpannableString(descMsg);
                    // The spans cover exactly the first occurrence of the feedback text inside the
                    // formatted message.
                    spannableString.setSpan(new UnderlineSpan(), descMsg.indexOf(feedback),
                            descMsg.indexOf(feedback) + feedback.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            reportEvent(request, "021|006|01|022");
                            phoneNumOauthDialog.dismiss();
                            ReportUtils2.startFeedback(activity, "4");
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            int color = activity.getResources().getColor(R.color.dialog_deny_text_color);
                            ds.setColor(color);
                        }
                    }, descMsg.indexOf(feedback),
                            descMsg.indexOf(feedback) + feedback.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    TextView msgTv = (TextView) phoneNumOauthDialog.findViewById(R.id.dialog_msg_tv);
                    msgTv.setMovementMethod(LinkMovementMethod.getInstance());
                    msgTv.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));
                    msgTv.setText(spannableString);

                    Window window = phoneNumOauthDialog.getWindow();
                    window.setGravity(Gravity.BOTTOM);
                    window.setWindowAnimations(R.style.bottomDialogWindowAnim);
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                phoneNumOauthDialog.show();
            }
        });
    }

    /**
     * Needs the request field for its activity, so it does nothing after onDestroy has cleared it.
     * Its only control is the close icon.
     */
    private void showPrivacyDialog() {
        if (request == null) {
            SdkLogger.error("AccountProxy", "request is null can not show dialog");
            return;
        }
        final Activity activity = request.getNativeInterface().getActivity();
        if (activity.isFinishing() || activity.isDestroyed()) {
            SdkLogger.error("AccountProxy", "activity is finish can not show dialog");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (privacyDialog == null) {
                    privacyDialog = new Dialog(activity, R.style.VivoDialogTheme);
                    privacyDialog.setContentView(R.layout.dornetor_dialog_privacy_statement_for_third_party_services);
                    ImageView closeImg = privacyDialog.findViewById(R.id.dialog_img_close);
                    closeImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            privacyDialog.dismiss();
                        }
                    });

                    Window window = privacyDialog.getWindow();
                    window.setGravity(Gravity.BOTTOM);
                    window.setWindowAnimations(R.style.bottomDialogWindowAnim);
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                privacyDialog.show();
            }
        });
    }

    private void registerActivityListener(final ApiRequest request) {
        // Registered once per page and shared by the phone-number, MMS and bind-phone flows.
        // onDestroy removes it through the request that was passed when it was registered.
        if (activityResultListener == null) {
            activityResultListener = new LifecycleListener() {

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // A verification result without a number keeps any earlier other number. The
                    // selection dialog is reopened in every case, with the other number preferred.
                    if (requestCode == MMS_VERIFY_REQUEST_CODE) {
                        if (data != null) {
                            String otherPhoneNum = data.getStringExtra("accountOtherPhoneNumber");
                            if (!TextUtils.isEmpty(otherPhoneNum)) {
                                AccountProxy.this.otherPhoneNum = otherPhoneNum;
                            }
                        } else {
                            SdkLogger.error("AccountProxy", "has no result");
                        }
                        showPhoneNumDialog(AccountProxy.this.request, true);
                    } else if (requestCode == BIND_PHONE_REQUEST_CODE) {
                        if (resultCode == Activity.RESULT_OK) {
                            invokeAuth(bindPhoneRequest, false);
                        } else {
                            SdkLogger.error("AccountProxy", "user deny to bind phone");
                            bindPhoneRequest.getCallback().callback(new ApiResult(201, "deny bind phone"));
                            reportAuthResult(bindPhoneRequest, "2",
                                    201, "deny bind phone");
                        }
                        accountRequestInProgress = false;
                    } else {
                        SdkLogger.error("AccountProxy", "ignore this requestCode");
                    }
                }

                @Override
                public void onResume() {
                    // Runs on every resume, but reshows the selection dialog only once, after an
                    // account login started from it, and only while a phone-number request is
                    // still held.
                    if ((null != AccountProxy.this.request) && (pendingRequestCode == SWITCH_ACCOUNT_REQUEST_CODE)) {
                        pendingRequestCode = 0;
                        showPhoneNumDialog(AccountProxy.this.request, false);
                    }
                }

                // Dialogs are dismissed while still referenced and then dropped, and every flag
                // and cached value is reset so that the next page starts clean. The verify
                // listener is unregistered. EventBus is unregistered only if still registered, so
                // a load in flight at this point never answers.
                @Override
                public void onDestroy() {
                    if (phoneNumDialog != null && phoneNumDialog.isShowing()) {
                        phoneNumDialog.dismiss();
                    }

                    if (phoneNumOauthDialog != null && phoneNumOauthDialog.isShowing()) {
                        phoneNumOauthDialog.dismiss();
                    }

                    if (phoneNumConfirmDialog != null && phoneNumConfirmDialog.isShowing()) {
                        phoneNumConfirmDialog.dismiss();
                    }

                    if (privacyDialog != null && privacyDialog.isShowing()) {
                        privacyDialog.dismiss();
                    }
                    phoneNumDialog = null;
                    phoneNumOauthDialog = null;
                    phoneNumConfirmDialog = null;
                    privacyDialog = null;
                    AccountProxy.this.request = null;
                    localPhoneNum = null;
                    otherPhoneNum = null;
                    phoneNumRequestInProgress = false;
                    encryptEnabled = false;
                    pendingRequestCode = 0;
                    otherPhoneSelected = false;
                    loader = null;
                    loadCallback = null;
                    phoneNum = null;
                    encryptedPhoneNum = null;
                    openId = null;
                    accountRequestInProgress = false;
                    bindPhoneRequest = null;
                    if (accountManager != null && passwordVerifyListener != null) {
                        accountManager.unRegistOnPasswordInfoVerifyListener(passwordVerifyListener);
                        passwordVerifyListener = null;
                    }
                    accountManager = null;
                    request.getNativeInterface().removeLifecycleListener(this);
                    activityResultListener = null;
                    if (EventBus.getDefault().isRegistered(AccountProxy.this)) {
                        EventBus.getDefault().unregister(AccountProxy.this);
                    }
                }
            };
            request.getNativeInterface().addLifecycleListener(activityResultListener);
        }
    }

    /**
     * Sends trace type 5 with the package and version code. It is skipped, with a log, when the
     * app has no AppInfo.
     */
    private void reportEvent(ApiRequest request, String key) {
        AppInfo appInfo = request.getAppContext().getAppInfo();
        if (appInfo != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("package", appInfo.getPackage());
            params.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
            StatisticsReporter.reportTrace(request.getNativeInterface().getActivity(), 5,
                    key, params, true);
        } else {
            SdkLogger.error("AccountProxy", "appinfo is null, can not report");
        }
    }

    /**
     * Same trace as reportEvent, plus a "tel_type" entry.
     */
    private void reportEventWithType(ApiRequest request, String key, int telType) {
        AppInfo appInfo = request.getAppContext().getAppInfo();
        if (appInfo != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("package", appInfo.getPackage());
            params.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
            params.put("tel_type", String.valueOf(telType));
            StatisticsReporter.reportTrace(request.getNativeInterface().getActivity(), 5,
                    key, params, true);
        } else {
            SdkLogger.error("AccountProxy", "appinfo is null, can not report");
        }
    }

    private void sendResult(ApiRequest request, ApiResult msg) {
        request.getCallback().callback(msg);
    }

    /**
     * Delivered on the main thread. Unregisters at once, so each registration handles a single
     * result; every load registers again before posting. Results are dispatched by URL prefix.
     * Code -2 answers 1003, and any other non-zero code answers 1004. Nothing is answered once
     * onDestroy has cleared the request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processGetPhoneNumberLoadDataResult(
            LoadResult<Void> loadResult) {
        EventBus.getDefault().unregister(this);
        if ((null != loadResult) && (null != request)) {
            int resultCode = loadResult.getCode();
            if (resultCode == 0) {
                String requestUrl = loadResult.getUrl();
                // Both the phone-number endpoint and the query-by-number endpoint are handled by
                // handleQueryResult, which tells them apart again.
                if (requestUrl.startsWith("https://api.example/user/phone-num") ||
                        requestUrl.startsWith("https://api.example/user/query-by-phone-num")) {
                    handleQueryResult(loadResult);
                } else if (requestUrl.startsWith("https://api.example/common/encrypt")) {
                    handleEncryptResult(loadResult);
                } else {
                    SdkLogger.error("AccountProxy", "unexcept url requestUrl:" + requestUrl);
                }
            } else if (resultCode == -2) {
                SdkLogger.error("AccountProxy", "get phone number failed cause can not connect network");
                phoneNumRequestInProgress = false;
                request.getCallback().callback(new ApiResult(1003, "can not connect network"));
            } else {
                SdkLogger.error("AccountProxy",
                        "get phone number fail! resultCode:" + resultCode + " exception:" + loadResult.getError());
                phoneNumRequestInProgress = false;
                request.getCallback().callback(new ApiResult(1004, "server error"));
            }
        } else {
            SdkLogger.error("AccountProxy", "loadResult or current request is null!");
        }
    }

    /**
     * A "SUCCESS" code returns the server's "data" string as phoneNumber. Other codes answer 1006
     * with the server's message, and parse failures answer 1006 "server error". The flag is
     * cleared after every outcome.
     */
    private void handleEncryptResult(LoadResult<Void> loadResult) {
        try {
            String responseData = loadResult.getData();
            JSONObject result = new JSONObject(responseData);
            String resCode = result.optString("code");
            if ("SUCCESS".equals(resCode)) {
                String phoneNumber = result.optString("data");
                JSONObject data = new JSONObject();
                data.put("phoneNumber", phoneNumber);
                request.getCallback().callback(new ApiResult(data));
            } else {
                String resMsg = result.optString("msg");
                SdkLogger.error("AccountProxy", "encrypt phone number failed! msg = " + resMsg);
                request.getCallback().callback(new ApiResult(1006, resMsg));
            }
        } catch (JSONException e) {
            SdkLogger.error("AccountProxy", "encrypt phone number failed!", e);
            request.getCallback().callback(new ApiResult(1006, "server error"));
        }
        phoneNumRequestInProgress = false;
    }

    /**
     * On "SUCCESS", the phone-number endpoint leads to a confirm dialog showing the returned plain
     * number. The query-by-number endpoint shows the stored phoneNum, with the server's open id
     * and encrypted number. ILLEGAL_PARAMS and USER_NOT_EXISTS answer 202; APP_ID_NOT_FOUND and
     * NOT_IN_WHITELIST answer 1001; others answer 1004. On success the flag stays set until a
     * confirm-dialog button answers.
     */
    private void handleQueryResult(LoadResult<Void> loadResult) {
        try {
            String requestData = loadResult.getData();
            JSONObject resObj = new JSONObject(requestData);
            String requestUrl = loadResult.getUrl();
            String resCode = resObj.optString("code");
            if ("SUCCESS".equals(resCode)) {
                JSONObject data = resObj.optJSONObject("data");
                if (requestUrl.startsWith("https://api.example/user/phone-num")) {
                    String phoneNum = data.optString("phoneNum");
                    showPhoneNumConfirmDialog(phoneNum, null, null);
                } else if (requestUrl.startsWith("https://api.example/user/query-by-phone-num")) {
                    String encryptedPhoneNum = data.optString("phoneNum");
                    String openId = data.optString("openId");
                    showPhoneNumConfirmDialog(this.phoneNum, openId, encryptedPhoneNum);
                } else {
                    SdkLogger.error("AccountProxy", "unexcept url requestUrl:" + requestUrl);
                }
            } else if ("ILLEGAL_PARAMS".equals(resCode) || "USER_NOT_EXISTS".equals(resCode)) {
                SdkLogger.error("AccountProxy", "get phone number faild code:" + resCode);
                phoneNumRequestInProgress = false;
                request.getCallback().callback(new ApiResult(202, "invalid openid"));
            } else if ("APP_ID_NOT_FOUND".equals(resCode) || "NOT_IN_WHITELIST".equals(resCode)) {
                SdkLogger.error("AccountProxy", "get phone number faild code:" + resCode);
                phoneNumRequestInProgress = false;
                request.getCallback().callback(new ApiResult(1001, "not allow to get phone number!"));
            } else {
                SdkLogger.error("AccountProxy", "get phone number faild resultJsonObj:" + resObj);
                phoneNumRequestInProgress = false;
                request.getCallback().callback(new ApiResult(1004, "server error"));
            }
        } catch (JSONException e) {
            SdkLogger.error("AccountProxy", "get phone number failed!", e);
            phoneNumRequestInProgress = false;
            request.getCallback().callback(new ApiResult(1004, "server error"));
        }
    }

    /**
     * Posts successes and failures alike. The subscriber separates them by the result code.
     */
    public static class EventBusCallback<T> implements DataLoader2.LoadCallback<T> {
        @Override
        public void onSuccess(LoadResult<T> loadResult) {
            EventBus.getDefault().post(loadResult);
        }

        @Override
        public void onFailure(LoadResult<T> loadResult) {
            EventBus.getDefault().post(loadResult);
        }
    }

    /**
     * Records event "00068|022" with the package, the version code when cached AppInfo exists, and
     * return_result. Any resultType other than "0" or "2" is recorded as "1". Only non-success
     * results also carry failure_type and err_msg.
     */
    public void reportAuthResult(ApiRequest apiRequest, String resultType, int failureType, String errMsg) {
        Context context = apiRequest.getAppContext().getContext();
        String pkgName = apiRequest.getAppContext().getPackage();
        CacheStorage appManager = CacheStorage.getInstance(context);
        AppInfo appInfo = appManager.getCache(pkgName).getAppInfo();

        Map<String, String> eventContent = new HashMap<>();
        if (appInfo != null) {
            eventContent.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
        }
        eventContent.put("package", pkgName);
        if ("0".equals(resultType)) {
            eventContent.put("return_result", "0");
        } else if ("2".equals(resultType)) {
            eventContent.put("return_result", "2");
            eventContent.put("failure_type", String.valueOf(failureType));
            eventContent.put("err_msg", errMsg);
        } else {
            eventContent.put("return_result", "1");
            eventContent.put("failure_type", String.valueOf(failureType));
            eventContent.put("err_msg", errMsg);
        }
        StatisticsReporter.reportEvent(context, "00068|022", eventContent, true);
    }

    /**
     * Only 12 and 16 count as user cancellation here. reportAuthResult also treats 17 and 18 as
     * type "2".
     */
    private boolean isCancelCode(int code) {
        return code == 12 || code == 16;
    }
}
