/*
 * Serves account requests from a hosted app's bridge: login status, OAuth code and token requests,
 * profile lookups, and a phone-number authorization flow driven by dialogs. Each entry point takes
 * a Request2 and answers through its callback, usually also sending a statistics event. The
 * phone-number flow keeps its state in instance fields: the active request, the chosen numbers,
 * the encrypt flag, the open dialogs and a busy flag. Dialog listeners, one ActivityResultListener
 * per activity life and an EventBus subscriber that receives network results all share these
 * fields. Network loads post their LoadResult to the default EventBus, so the object registers
 * itself before each post and unregisters when the result arrives.
 */
package org.brivirel.features.service.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmerel.account.base.BBKAccountManager;
import com.evmerel.account.base.OnPasswordInfoVerifyListener;
import com.evmerel.account.oauth.Oauth;
import com.evmerel.account.oauth.OauthCallback;
import com.evmerel.account.oauth.OauthResult;
import com.evmerel.account.oauth.UserInfoCallback;
import com.evmerel.account.oauth.UserInfoResult;
import com.torviria.core.shape.ThemeIconUtils;
import com.torviria.widget.button.VButton;
import com.torviria.widget.dialog.VAlertDialog;
import com.torviria.widget.dialog.VAlertDialogBuilder;
import com.torviria.widget.selection.VCheckBox;
import com.vivo.hybrid.common.Brand;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.FontUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.brivirel.bridge.ActivityResultListener;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.cache.CacheManager2;
import org.brivirel.common.utils.FeedbackUtils;
import org.brivirel.common.utils.ThreadUtils2;
import org.brivirel.common.utils.WideScreenUtils;
import org.brivirel.features.service.account.activity.MmsVerifyActivity;
import org.brivirel.model.AppInfo;
import org.brivirel.runtime.ConfigurationInfo;
import org.brivirel.runtime.ConfigurationRegistry;
import org.brivirel.runtime.HapEngine;
import org.brivirel.source.AppSource;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountProxy  {
    /**
     * Request codes for activities started from here are offsets from this base, so
     * onActivityResult can tell its own results apart from the host's.
     */
    private static final int requestCodeBase = Account.getFeatureFlag();

    /**
     * switchAccountRequestCode is never passed to startActivityForResult here; it is stored in
     * switchAccountState as a marker that the account login screen was opened, and onResume checks
     * for it.
     */
    private static final int switchAccountRequestCode = requestCodeBase + 1;
    /**
     * Given to MmsVerifyActivity both as the request code and as an extra; onActivityResult reads
     * the verified other number back under this code.
     */
    private static final int phoneNumRequestCode = requestCodeBase + 2;
    /**
     * onActivityResult treats results under this code as the outcome of binding a phone, then
     * either reruns invokeAuth for pendingRequest or rejects it.
     */
    private static final int bindPhoneRequestCode = requestCodeBase + 3;

    private static final long requestTimeout = SystemPropertiesUtils.isFoldable() ? 10 : 0;
    /**
     * Created once by registerActivityListener and cleared in its onDestroy; a non-null value
     * means the activity hooks are installed.
     */
    private ActivityResultListener activityResultListener;
    private BBKAccountManager accountManager;
    /**
     * Main-looper handler, created lazily by requestAppId and reused after that.
     */
    private Handler handler;
    /**
     * The phone-number request being served. Dialogs, click listeners, the activity listener and
     * the EventBus subscriber answer through this field rather than a captured request, and
     * onDestroy clears it.
     */
    private Request2 request;
    /**
     * Dialog references are kept so each dialog can be reused, rebuilt on a configuration change
     * and dismissed in onDestroy; a flow nulls its dialog when it ends.
     */
    private Dialog phoneNumberDialog;
    private com.torviria.widget.privacycompliance.PrivacyComplianceAlertDialog privacyDialog;
    private VAlertDialog confirmDialog;
    private Dialog statementDialog;
    /**
     * Loader and event callback are built lazily in postRequest and dropped in onDestroy.
     */
    private NetDataLoader<Void> httpLoader;
    /** The url of the load in flight; the loader's result holds the response text under getUrl. */
    private String postedUrl;
    private EventBusCallback<Void> eventCallback;
    private OnPasswordInfoVerifyListener passwordVerifyListener;
    /**
     * Busy flag. requestPhoneNumber sets it, and the handler that gives the final answer clears
     * it; while it is set, a second requestPhoneNumber is refused with LAST_REQUEST_BUSY.
     */
    private volatile boolean phoneNumberRequesting = false;
    /**
     * Whether the caller asked for an encrypted number. It decides between returning the plain
     * number and posting the number to the encrypt endpoint or returning the server's encrypted
     * value.
     */
    private volatile boolean encryptEnabled = false;
    /**
     * phoneNumber is the logged-in account's number shown in the selection dialog.
     * otherPhoneNumber is a number returned by MmsVerifyActivity. accountPhoneNumber is the number
     * used by the confirm-dialog flow.
     */
    private String phoneNumber;
    private String otherPhoneNumber;
    private String accountPhoneNumber;
    /**
     * True when the selection dialog's other-number option is chosen; refreshPhoneNumberViews
     * recomputes it on each refresh.
     */
    private volatile boolean useOtherPhoneNumber = false;
    /**
     * Which button set the confirm dialog shows: false for the authorize choice, true for the
     * refusal confirmation. updateConfirmDialog switches between the two.
     */
    private boolean otherPhoneChecked = false;
    /**
     * Server-supplied values kept in fields because the confirm dialog's listeners are built once
     * and read these values at click time.
     */
    private String encryptedPhoneNumber;
    private String openid;

    /**
     * Equals switchAccountRequestCode while the login screen opened from the selection dialog is
     * pending; onResume resets it to 0 and reopens the dialog.
     */
    private int switchAccountState;
    private volatile boolean bindingPhone = false;
    /**
     * pendingRequest is the auth request that is retried or rejected when a bind-phone result
     * arrives, and bindingPhone is cleared at that point.
     */
    private Request2 pendingRequest;
    private volatile boolean phoneSwitchPending = false;

    /**
     * Answers with {"isLogin": true or false} from the account manager; a JSON failure answers
     * code 200 with a message instead.
     */
    void replyLoginStatus(Request2 request) {
        Context context = request.getNativeInterface().getActivity();
        BBKAccountManager accountManager = BBKAccountManager.getInstance(context);
        boolean isLogin = accountManager.isLogin();
        JSONObject data = new JSONObject();
        try {
            data.put("isLogin", isLogin);
            request.getCallback().callback(new Response2(data));
        } catch (JSONException e) {
            Logger.w("AccountProxy", "put isLogin value failed.", e);
            request.getCallback().callback(new Response2(200, "json exception!"));
        }
    }

    /**
     * Single-method callback that hands the fetched app id to invokeAuth and getProfile.
     */
    private interface ResultConsumer<T> {
        void accept(T t);
    }

    /**
     * Looks up the app id for the calling package through a Hybrid getAppId request run on the
     * main looper. Only a non-empty id reaches callback. A non-zero code, an unparsable message or
     * a missing appId field answers the request with code 200 and reports an auth failure, so
     * callers need no error path of their own.
     */
    private void requestAppId(Request2 request, ResultConsumer<String> callback) {
        final String pkgName = request.getApplicationContext().getPackage();

        Request restAppIdRequest = new Request("getAppId");
        restAppIdRequest.addParam("pkg", pkgName);
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Hybrid.execute(request.getNativeInterface().getActivity().getApplicationContext(),
                        restAppIdRequest,
                        new Hybrid.Callback() {
                            @Override
                            public void callback(int code, String message) {
                                String appID = null;
                                // Only code 0 is parsed as JSON with an appId field; any other
                                // code leaves appID null and falls into the failure branch below.
                                if (code == 0) {
                                    JSONObject appIDObj = null;
                                    try {
                                        appIDObj = new JSONObject(message);
                                        appID = appIDObj.getString("appId");
                                    } catch (JSONException e) {
                                        Logger.w("AccountProxy", "parsing error", e);
                                    }
                                }
                                if (TextUtils.isEmpty(appID)) {
                                    Logger.e("AccountProxy", "Get AppId Failed");
                                    sendResponse(request, new Response2(200,
                                            "Get AppId Failed!"));
                                    reportAuthResult(request, "1", code, "Get AppId Failed!");
                                } else {
                                    callback.accept(appID);
                                }
                            }
                        }
                );
            }
        });
    }

    /**
     * Validates the parameters, resolves the app id, then starts a silent OAuth request for either
     * a token or a code. The result comes back through OauthResultCallback, which answers the
     * request and reports it. A parse error in the raw params answers code 200 before any network
     * work.
     */
    void invokeAuth(Request2 request) {
        try {
            JSONObject params = new JSONObject(request.getRawParams());
            String type = params.optString("type");
            // Only "code" and "token" are accepted; a missing or empty type is rejected here as
            // well.
            if (!"code".equals(type) && !"token".equals(type)) {
                Logger.e("AccountProxy", "invokeAuth invalid parameter type");
                request.getCallback().callback(new Response2(200, "invalid parameter type"));
                reportAuthResult(request, "1", 200, "invalid parameter type");
                return;
            }

            // An empty redirectUri falls back to the default address below.
            String rawRedirectUri = params.optString("redirectUri");
            String redirectUri = TextUtils.isEmpty(rawRedirectUri)
                    ? "https://passport.example"
                    : rawRedirectUri;

            // Maps the requested scope to the OAuth state string. scope.mobileNumber or
            // scope.basePhone give "phone_num", scope.basePhoneProfile gives "user_baseinfo
            // phone_num", and anything else, including no scope, gives "user_baseinfo". Only code
            // requests pass it on.
            String states =
                    "scope.mobileNumber".equals(
                            params.optString("scope")) || "scope.basePhone"
                            .equals(params.optString("scope"))
                            ? "phone_num"
                            : ("scope.basePhoneProfile"
                            .equals(params.optString("scope")) ? "user_baseinfo phone_num"
                            : "user_baseinfo");
            // Echoed back unchanged as "state" in the success answer built by buildAuthResult.
            String authState = params.optString("state");

            // The OAuth request starts only once the app id is known; a failed lookup has already
            // answered the request inside requestAppId.
            requestAppId(request, new ResultConsumer<String>() {
                @Override
                public void accept(String appID) {
                    Oauth oauth =
                            new Oauth.Builder(request.getNativeInterface().getActivity()).setAppID(appID)
                                    .setRedirectUrl(redirectUri)
                                    .setSilentAuth(true).build();
                    // Clears any callback left registered on the Oauth before a new request;
                    // OauthResultCallback clears it again when the result arrives.
                    oauth.unRegisterOauthCallback();
                    if ("token".equals(type)) {
                        oauth.requestAccesstoken(new OauthResultCallback(oauth, request, authState));
                    } else {
                        oauth.requestCode(new OauthResultCallback(oauth, request, authState),
                                states);
                    }
                }
            });
        } catch (JSONException e) {
            Logger.w("AccountProxy", "failed to get account info", e);
            request.getCallback().callback(new Response2(200, "parsing error!"));
            reportAuthResult(request, "1", 200, "parsing error!");
        }
    }

    /**
     * Turns an OauthResult into the bridge answer. Status 200 gives code 0 with state, code,
     * accessToken, expiresIn and scope, with empty strings for missing texts. Abort codes 12 and
     * 16 give 201, and any other status gives 200.
     */
    private Response2 buildAuthResult(OauthResult oauthResult, String state) {
        if (oauthResult.getStatusCode() == 200) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("state", emptyIfNull(state));
                obj.put("code", emptyIfNull(oauthResult.getCode()));
                obj.put("accessToken", emptyIfNull(oauthResult.getAccesstoken()));
                obj.put("tokenType", "");
                obj.put("expiresIn", oauthResult.getExpireIn());
                String scope = oauthResult.getScope();
                // A plain "user_baseinfo" scope is renamed "scope.baseProfile"; other scopes, such
                // as "user_baseinfo phone_num", pass through unchanged.
                obj.put("scope",
                        emptyIfNull(
                                "user_baseinfo".equals(oauthResult.getScope())
                                        ? "scope.baseProfile"
                                        : scope));
            } catch (JSONException e) {
            }
            return new Response2(0, obj);
        } else if (isAbortCode(oauthResult.getStatusCode())) {
            return new Response2(201, "user abort!");
        } else {
            return new Response2(200, "unknow error!");
        }
    }

    /**
     * Success needs an openid that is non-empty and not the literal text "null". The openid is
     * then also copied into id, and unionid is always the empty string.
     */
    private Response2 buildUserInfoResult(UserInfoResult result) {
        if (!TextUtils.isEmpty(result.getOpenid()) && !"null"
                .equalsIgnoreCase(result.getOpenid())) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("openid", emptyIfNull(result.getOpenid()));
                obj.put("id", emptyIfNull(result.getOpenid()));
                obj.put("unionid", "");
                obj.put("nickname", emptyIfNull(result.getNickname()));
                obj.put("avatar", emptyIfNull(result.getAvatar()));
                obj.put("phoneNumber", emptyIfNull(result.getPhoneNum()));
            } catch (JSONException ignore) {
            }
            return new Response2(0, obj);
        } else {
            return new Response2(200, "get user info error!");
        }
    }

    /**
     * Treats null and the text "null" in any letter case as missing, so "NULL" becomes "" while
     * "abc" is returned as is.
     */
    private static String emptyIfNull(String text) {
        return text == null || "null".equalsIgnoreCase(text) ? "" : text;
    }

    /**
     * Requires a non-empty token param. After the app id lookup it asks the Oauth for user info
     * and answers with buildUserInfoResult; no statistics are reported on this path.
     */
    void getProfile(Request2 request) {
        try {
            JSONObject params = new JSONObject(request.getRawParams());
            final String accessToken = params.optString("token");
            if (TextUtils.isEmpty(accessToken)) {
                Logger.e("AccountProxy", "getProfile miss parameter accessToken!");
                request.getCallback().callback(new Response2(200,
                        "miss parameter accessToken!"));
                return;
            }
            requestAppId(request, new ResultConsumer<String>() {
                @Override
                public void accept(String appID) {
                    Oauth oauth =
                            new Oauth.Builder(request.getNativeInterface().getActivity()).setAppID(appID).build();
                    oauth.requestUserInfo(accessToken, new UserInfoCallback() {
                        @Override
                        public void onUseInfoResult(UserInfoResult result) {
                            sendResponse(request, buildUserInfoResult(result));
                        }
                    });
                }
            });
        } catch (JSONException e) {
            Logger.w("AccountProxy", "failed to get profile info", e);
            request.getCallback().callback(new Response2(200, "parsing error!"));
        }
    }

    /**
     * 请求手机号码
     */
    protected void requestPhoneNumber(final Request2 request) {
        // Checks run in this order: whitelist, then the busy flag, then the params. These early
        // failures report with encrypt false, since encryptEnabled is read from the params only
        // afterwards.
        if (!isPhoneNumberAllowed(request)) {
            Logger.w("AccountProxy", "not allow to get phone number!");
            request.getCallback()
                    .callback(new Response2(1001,
                            "not allow to get phone number!"));
            reportPhoneNumberResult(request, true, false, "1",
                    1001, "not allow to get phone number");
            return;
        }

        // A request already in flight keeps ownership of the shared fields, so this one is
        // answered busy without touching them.
        if (phoneNumberRequesting) {
            Logger.w("AccountProxy", "last request phone number not finish!");
            request.getCallback().callback(Response2.LAST_REQUEST_BUSY);
            reportPhoneNumberResult(request, true, false, "1", 205,
                    "last request phone number not finish");
            return;
        }

        try {
            JSONObject params = new JSONObject(request.getRawParams());
            String provider = params.optString("provider");
            params.optString("openid");
            encryptEnabled = params.optBoolean("encrypt", false);
            // From here on, the shared fields belong to this request until a handler clears
            // phoneNumberRequesting.
            phoneNumberRequesting = true;
            this.request = request;

            // Installs the activity hooks before any dialog or activity result can need them.
            registerActivityListener(request);
            // A provider equal to the device brand takes the server lookup of the logged-in
            // number; any other provider, or none, shows the selection dialog.
            if (Brand.getBrand().equals(provider)) {
                fetchLoggedInPhoneNumber(request, encryptEnabled);
            } else {
                showPhoneNumberDialog(request);
            }
        } catch (JSONException e) {
            Logger.w("AccountProxy", "get parameter failed!", e);
            request.getCallback()
                    .callback(new Response2(202, "get parameter failed"));
            reportPhoneNumberResult(request, true, false, "1",
                    202, "get parameter failed");
        }
    }

    /**
     * 获取登录用户的手机号码
     */
    protected void fetchLoggedInPhoneNumber(final Request2 request, boolean encryptEnabled) {
        // Needs a logged-in account that has a phone number. Otherwise it answers 1005 for no
        // login or 1002 for no number and clears the busy flag. On success it posts the number to
        // the query endpoint, and the answer continues in processGetPhoneNumberLoadDataResult and
        // handlePhoneNumberResult.
        Activity activity = request.getNativeInterface().getActivity();

        if (BBKAccountManager.getInstance(activity).isLogin()) {
            accountPhoneNumber = BBKAccountManager.getInstance(activity).getPhonenum();
            if (TextUtils.isEmpty(accountPhoneNumber)) {
                phoneNumberRequesting = false;
                Logger.e("AccountProxy", "current acme account has not phone number");
                request.getCallback().callback(new Response2(1002,
                        "has not phone number"));
                reportPhoneNumberResult(request, false, encryptEnabled, "1",
                        1002,
                        "current acme account has not phone number");
                return;
            }

            // Registration must come before the post so the result event is not missed; the
            // subscriber unregisters when it receives the event.
            EventBus.getDefault().register(this);
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("phoneNum", accountPhoneNumber);
            // Reads the field, which requestPhoneNumber set just before this call, not the
            // parameter of the same name.
            paramsMap.put("encrypt", String.valueOf(this.encryptEnabled));
            paramsMap.put("rpkPkg", request.getApplicationContext().getPackage());
            postRequest("https://qappengine.example/user/query-by-phone-num", paramsMap, activity);
        } else {
            phoneNumberRequesting = false;
            Logger.e("AccountProxy", "acme account no login!");
            request.getCallback()
                    .callback(new Response2(1005,
                            "acme account no login!"));
            reportPhoneNumberResult(request, false, encryptEnabled, "1",
                    1005, "acme account no login");
        }
    }

    /**
     * Starts an asynchronous load whose result EventBusCallback posts to the EventBus. postedUrl
     * is overwritten on every call, so the subscriber can route only one load at a time.
     */
    private void postRequest(String url, HashMap<String, String> params, Context context) {
        if (httpLoader == null) {
            httpLoader = new NetDataLoader<>(context.getApplicationContext());
        }
        if (eventCallback == null) {
            eventCallback = new EventBusCallback<>();
        }
        postedUrl = url;
        httpLoader.load(url, params, null, eventCallback);
    }

    /**
     * 判断是否加入获取手机号码白名单
     */
    private boolean isPhoneNumberAllowed(Request2 request) {
        // Checks the package against the phoneNumberAuthWhitelist config array and returns true
        // only when it equals one entry exactly. An empty package, a missing or empty array, or a
        // JSON error all give false.
        try {
            JSONArray array = ConfigManager2
                    .getInstance(request.getNativeInterface().getActivity().getApplicationContext())
                    .getJSONArray("phoneNumberAuthWhitelist");
            String rpkPkg = request.getApplicationContext().getPackage();

            if (!TextUtils.isEmpty(rpkPkg) && array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    if (rpkPkg.equals(array.getString(i))) {
                        return true;
                    }
                }
            } else {
                return false;
            }
        } catch (JSONException e) {
            Logger.w("AccountProxy", "get allow list failed!", e);
            return false;
        }
        return false;
    }

    /**
     * 显示是否同意手机号码授权弹框
     */
    private void showPhoneNumberDialog(Request2 request) {
        // Reopens the selection dialog and keeps the option that was chosen before.
        displayPhoneNumberDialog(request, useOtherPhoneNumber);
    }

    /**
     * Handles an OAuth result for a phone-number action. Success with a logged-in number shows the
     * selection dialog with the account number chosen. No number gives 1002, abort codes 12 and 16
     * give SUCCESS_REFUSED, and any other status gives 200; each of these failing branches clears
     * the busy flag.
     */
    private void handleOauthForPhone(final Request2 request, OauthResult oauthResult) {
        if (oauthResult.getStatusCode() == 200) {
            String phoneNum = getLoggedPhoneNumber(request.getNativeInterface().getActivity());
            if (!TextUtils.isEmpty(phoneNum)) {
                displayPhoneNumberDialog(request, false);
            } else {
                Logger.e("AccountProxy", "user has no phone number!");
                phoneNumberRequesting = false;
                request.getCallback()
                        .callback(new Response2(1002,
                                "has no phone number!"));
            }
        } else if (isAbortCode(oauthResult.getStatusCode())) {
            Logger.i("AccountProxy", "user abort to get phone number");
            phoneNumberRequesting = false;
            request.getCallback().callback(Response2.SUCCESS_REFUSED);

        } else {
            Logger.e("AccountProxy", "user oauth fail! can not get phone number code:"
                    + oauthResult.getStatusCode());
            phoneNumberRequesting = false;
            request.getCallback().callback(new Response2(200, "user oauth fail!"));
        }
    }

    /**
     * Returns the account number only for a logged-in account, otherwise null.
     */
    private String getLoggedPhoneNumber(Context context) {
        BBKAccountManager iBBKAccountManager = BBKAccountManager
                .getInstance(context);
        if (iBBKAccountManager.isLogin()) {
            return iBBKAccountManager.getPhonenum();
        } else {
            Logger.e("AccountProxy", "can not get phone number if not login");
            return null;
        }
    }

    /**
     * Shows the confirm dialog for the logged-in number, building it once and reusing it. It reads
     * the shared request field, so it must run only while a phone request is active. The values
     * are stored in fields first because the click listeners, created only on the first build,
     * read the fields when clicked.
     */
    private void showConfirmDialog(final String phoneNum,
                                   final String openid, final String encryptedPhoneNumber) {
        final Activity activity = request.getNativeInterface().getActivity();

        // A finishing or destroyed activity cannot host a dialog, so this path only reports the
        // failure and returns.
        if (activity.isFinishing() || activity.isDestroyed()) {
            Logger.e("AccountProxy", "activity is finish can not show dialog");
            reportPhoneNumberResult(request, false, encryptEnabled, "1",
                    200,
                    "activity is finish can not show request get account info dialog");
            return;
        }
        accountPhoneNumber = phoneNum;
        this.encryptedPhoneNumber = encryptedPhoneNumber;
        this.openid = openid;
        // An empty number ends the flow with 1002 before any UI work.
        if (TextUtils.isEmpty(phoneNum)) {
            phoneNumberRequesting = false;
            request.getCallback()
                    .callback(new Response2(1002,
                            "account has no phone number"));
            reportPhoneNumberResult(request, false, encryptEnabled, "1",
                    1002, "account has no phone number");
            return;
        }
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Built only when absent; on later calls only the number text and the button mode
                // below are refreshed.
                if (confirmDialog == null) {
                    VAlertDialogBuilder dialogBuilder =
                            new VAlertDialogBuilder(activity, R.style.Custom_Vigour_VDialog_Alert_Mark);
                    // The button labels are blank here; updateConfirmDialog sets their text and
                    // click handlers.
                    dialogBuilder.setView(R.layout.dialog_get_vivo_account_phone_num_layout)
                            .setCancelable(false).setPositiveButton(" ", null)
                            .setNegativeButton(" ", null);
                    confirmDialog = dialogBuilder.create();
                    // Builds the content now so the findViewById calls below can reach the
                    // layout's views before show().
                    confirmDialog.create();
                    TextView confirmText = (TextView) confirmDialog.findViewById(R.id.title_auth_confirm);
                    confirmText.setTypeface(FontUtils.getTypeface(activity, 75, 0));
                    TextView cancelText = (TextView) confirmDialog.findViewById(R.id.title_auth_cancel);
                    cancelText.setTypeface(FontUtils.getTypeface(activity, 75, 0));

                    TextView contentText = (TextView) confirmDialog.findViewById(R.id.dialog_confirm_msg_tv);
                    String clickStr = activity.getString(R.string.more_info);
                    String text = activity.getString(R.string.auth_confirm_desc,
                            request.getApplicationContext().getName(), clickStr);
                    SpannableString ss = new SpannableString(text);
                    final ClickableSpan clickSpan2 =
                            new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    reportClick(request, "027|001|01|022");
                                    showStatementDialog();
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setUnderlineText(false);
                                }
                            };
                    // The link span runs from the start of the more-info text to the end of the
                    // message, so any text after it is clickable too.
                    ss
                            .setSpan(clickSpan2, text.indexOf(clickStr), text.length(),
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    // LinkMovementMethod lets the ClickableSpan receive taps, and the transparent
                    // highlight hides the pressed-state background.
                    contentText.setMovementMethod(LinkMovementMethod.getInstance());
                    contentText.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));
                    contentText.setText(ss);

                    TextView rightButton = (TextView) confirmDialog
                            .findViewById(R.id.dialog_confirm_phone_num_confirm_tv);
                    // This in-layout button answers with statusCode 101, while the authorize
                    // button set in updateConfirmDialog answers with 100. Otherwise the answers
                    // match: the encrypted number when encryption was requested, else the plain
                    // number, plus openid when present.
                    rightButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            reportClick(request, "025|002|01|022");

                            phoneNumberRequesting = false;
                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                                confirmDialog = null;
                            }

                            JSONObject phoneNumberObj = new JSONObject();
                            try {
                                phoneNumberObj.put("phoneNumber",
                                        encryptEnabled ? AccountProxy.this.encryptedPhoneNumber :
                                                AccountProxy.this.accountPhoneNumber);
                                if (!TextUtils.isEmpty(AccountProxy.this.openid)) {
                                    phoneNumberObj.put("openid", AccountProxy.this.openid);
                                }
                                phoneNumberObj.put("statusCode", 101);

                                request.getCallback()
                                        .callback(new Response2(phoneNumberObj));
                                reportPhoneNumberResult(request, false, encryptEnabled, "0", -1, null);
                            } catch (JSONException e) {
                                Logger.w("AccountProxy", "process result fail!", e);
                                request.getCallback()
                                        .callback(new Response2(200,
                                                "process result fail!"));
                                reportPhoneNumberResult(request, false, encryptEnabled, "1",
                                        200,
                                        "confirm and redirect process result fail");
                            }
                        }
                    });

                    // Colors the confirm button and the link: the theme accent by default, the
                    // system primary color on the older ROM path, and entry 2 or entry 1 of the
                    // supplied palette for day or night mode.
                    ThemeIconUtils.ThemeColorCallback callback = new ThemeIconUtils.ThemeColorCallback() {
                        @Override
                        public void setViewDefaultColor() {
                            setTextLinkColor(ThemeIconUtils.getThemeAccentColor(rightButton.getContext()));
                        }

                        @Override
                        public void setSystemColorRom13AndLess(float alpha) {
                            setTextLinkColor(ThemeIconUtils.getSystemPrimaryColor());
                        }

                        @Override
                        public void setSystemColorByDayModeRom14(int[] colors) {
                            setTextLinkColor(colors[2]);
                        }

                        @Override
                        public void setSystemColorNightModeRom14(int[] colors) {
                            setTextLinkColor(colors[1]);
                        }

                        void setTextLinkColor(int color) {
                            rightButton.setTextColor(color);
                            contentText.setLinkTextColor(color);
                        }
                    };
                    ThemeIconUtils.applySystemColors(activity, true, callback);
                }

                TextView accountPhoneView =
                        (TextView) confirmDialog.findViewById(R.id.dialog_confirm_phone_num_tv);
                // Masks the middle four digits of each eleven-digit run, so 13812345678 becomes
                // 138****5678.
                accountPhoneView.setText(
                        accountPhoneNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                // Restores the button mode, so a dialog rebuilt after a configuration change still
                // shows the refusal confirmation if that was open.
                updateConfirmDialog(otherPhoneChecked);
                // On a configuration change, a showing dialog is destroyed and rebuilt with the
                // same values, and a statement dialog that was open is recreated on top of it.
                ConfigurationRegistry.ConfigurationListener listener =
                        new ConfigurationRegistry.ConfigurationListener() {
                    @Override
                    public void onConfigurationChanged(ConfigurationInfo info) {
                        boolean statementShown =
                                statementDialog != null && statementDialog.isShowing();
                        if (confirmDialog != null
                                && confirmDialog.isShowing()) {
                            confirmDialog.dismiss();
                            confirmDialog = null;

                            if (statementShown) {
                                statementDialog.dismiss();
                                statementDialog = null;
                            }

                            showConfirmDialog(phoneNum, AccountProxy.this.openid,
                                    AccountProxy.this.encryptedPhoneNumber);

                            if (statementShown) {
                                showStatementDialog();
                            }
                        }
                    }
                };

                // Dismissal unhooks the configuration listener and resets the mode to the
                // authorize choice for the next show.
                confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ConfigurationRegistry.getInstance().removeListener(listener);
                        otherPhoneChecked = false;
                    }
                });
                ConfigurationRegistry.getInstance().addListener(listener);

                confirmDialog.show();
                reportClick(request, "024|001|02|022");
            }
        });
    }

    /**
     * Switches the confirm dialog between two button sets. false shows the authorize container:
     * confirm answers the number with statusCode 100, and the other button switches to true. true
     * shows the refusal container: OK answers SUCCESS_REFUSED and cancel switches back. The
     * handlers are reinstalled on every switch.
     */
    private void updateConfirmDialog(boolean show) {
        if (confirmDialog != null) {
            final View leftButtons = confirmDialog.findViewById(R.id.auth_confirm_container);
            final View rightButtons = confirmDialog.findViewById(R.id.auth_cancel_container);
            VButton rightButton = confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            VButton leftButton = confirmDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (show) {
                leftButtons.setVisibility(View.GONE);
                rightButtons.setVisibility(View.VISIBLE);

                rightButton
                        .setText(rightButton.getResources().getString(android.R.string.ok));
                rightButton
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                reportClick(request, "026|001|01|022");

                                phoneNumberRequesting = false;
                                if (confirmDialog != null) {
                                    confirmDialog.dismiss();
                                    confirmDialog = null;
                                }

                                request.getCallback().callback(Response2.SUCCESS_REFUSED);
                                reportPhoneNumberResult(request, false, encryptEnabled, "2",
                                        -1, null);
                            }
                        });
                leftButton
                        .setText(leftButton.getResources().getString(android.R.string.cancel));
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportClick(request, "026|002|01|022");

                        otherPhoneChecked = false;
                        updateConfirmDialog(false);
                    }
                });
            } else {
                leftButtons.setVisibility(View.VISIBLE);
                rightButtons.setVisibility(View.GONE);

                rightButton.setText(
                        rightButton.getResources().getString(R.string.confirm_auth));
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportClick(request, "025|001|01|022");
                        phoneNumberRequesting = false;
                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                            confirmDialog = null;
                        }

                        JSONObject phoneNumberObj = new JSONObject();
                        try {
                            phoneNumberObj.put("phoneNumber",
                                    encryptEnabled ? AccountProxy.this.encryptedPhoneNumber :
                                            AccountProxy.this.accountPhoneNumber);
                            if (!TextUtils.isEmpty(AccountProxy.this.openid)) {
                                phoneNumberObj.put("openid", AccountProxy.this.openid);
                            }
                            phoneNumberObj.put("statusCode", 100);

                            request.getCallback().callback(new Response2(phoneNumberObj));
                            reportPhoneNumberResult(request, false, encryptEnabled, "0", -1,
                                    null);
                        } catch (JSONException e) {
                            Logger.w("AccountProxy", "process result fail!", e);
                            request.getCallback()
                                    .callback(new Response2(200,
                                            "process result fail!"));
                            reportPhoneNumberResult(request, false, encryptEnabled, "1",
                                    200,
                                    "confirm authorization process result fail");
                        }
                    }
                });
                leftButton.setText(
                        leftButton.getResources().getString(android.R.string.cancel));
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportClick(request, "025|003|01|022");
                        // Records the mode so a rebuild after a configuration change shows the
                        // same button set.
                        otherPhoneChecked = true;
                        updateConfirmDialog(true);
                    }
                });
            }
        } else {
            // Reached only when called before the confirm dialog is built or after it was cleared.
            Logger.e("AccountProxy", "dialog is null");
            reportPhoneNumberResult(request, false, encryptEnabled, "1", 200,
                    "request get account info dialog is null");
        }
    }

    /**
     * 根据本地的状态请求手机号码 只有政务App执行请求手机号码
     */
    protected void requestPhoneNumberByState(Request2 request) {
        // Served only for one fixed package; all others get DENIED_UNSUPPORTED_FEATURE. The saved
        // phone_num_state picks the path: 0, the default when nothing is saved, shows the
        // selection dialog without encryption, and 1 answers at once with the account number.
        // Other values take neither branch.
        final String rpkPkg = request.getApplicationContext().getPackage();
        if (!"org.hap.govaffairs".equals(request.getApplicationContext().getPackage())) {
            request.getCallback().callback(Response2.DENIED_UNSUPPORTED_FEATURE);
            return;
        }

        this.request = request;

        registerActivityListener(request);

        // savePhoneNumberState writes 1 here when the user allows with the no-remind box checked
        // in the isGov variant of the dialog.
        int phoneNumberState =
                HapEngine.getInstance(rpkPkg).getApplicationContext().getSharedPreferences()
                        .getInt("phone_num_state", 0);
        if (phoneNumberState == 0) {
            this.encryptEnabled = false;
            displayPhoneNumberDialog(request, false);
        } else if (1 == phoneNumberState) {
            try {
                Context context = request.getApplicationContext().getContext();
                JSONObject data = new JSONObject();
                BBKAccountManager accountManager = BBKAccountManager.getInstance(context);
                // No dialog in this branch; the saved consent replaces it, and the current account
                // number is returned directly.
                data.put("phoneNumber", accountManager.getPhonenum());
                request.getCallback().callback(new Response2(data));
                reportPhoneNumberResult(request, true, false, "0", -1, null);
            } catch (JSONException e) {
                // On a JSON failure the answer carries only the code 803.
                request.getCallback()
                        .callback(new Response2(Integer.valueOf(803)));
                reportPhoneNumberResult(request, true, false, "1",
                        200,
                        e.getLocalizedMessage());
            }
        }
    }

    /**
     * 保存手机号码权限状态
     */
    protected void savePhoneNumberState(Request2 request, int state) {
        // apply() writes to disk asynchronously, but the in-memory preferences show the new value
        // at once, so an immediate requestPhoneNumberByState sees it.
        HapEngine
                .getInstance(request.getApplicationContext().getPackage()).getApplicationContext()
                .getSharedPreferences().edit()
                .putInt("phone_num_state", state).apply();
    }

    /**
     * 显示获取手机号码弹框
     */
    private void displayPhoneNumberDialog(Request2 request, boolean willShowAccessDialog) {
        // Shows the selection dialog listing the account number and an other number, building it
        // once and reusing it on later calls. When true, willShowAccessDialog selects the other
        // number if one is known. The account number is re-read on each call, so it reflects a
        // login done in between. Listeners installed on the first build handle allow, deny,
        // account switch and other-number verification.
        final Activity activity = request.getNativeInterface().getActivity();

        if (activity.isFinishing() || activity.isDestroyed()) {
            Logger.e("AccountProxy", "activity is finish can not show dialog");
            reportPhoneNumberResult(request, true, encryptEnabled, "1", 200,
                    "activity is finish can not show request phone number dialog");
            return;
        }

        this.phoneNumber = BBKAccountManager.getInstance(activity).getPhonenum();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The silent action marks the isGov variant, which has its own title and message
                // and shows the no-remind checkbox.
                final boolean isGov = "getPhoneNumberSilence".equals(request.getAction());
                final View dialogView;
                // On reuse, the content view is found through the dialog's custom container
                // instead of being inflated again.
                if (phoneNumberDialog == null) {
                    final View view = View.inflate(activity, R.layout.dialog_request_phone_num_layout,
                            null);
                    dialogView = view;

                    boolean isTablet = SystemPropertiesUtils.isTablet();
                    // Tablets get other arrow images, a vertical layout for the other-number row
                    // and a different typeface for the number texts.
                    if (isTablet) {
                        ((ImageView) view.findViewById(R.id.img_next1))
                                .setImageResource(R.drawable.dialog_next_pad);
                        ((ImageView) view.findViewById(R.id.img_next2))
                                .setImageResource(R.drawable.dialog_next_pad);
                        ((LinearLayout) view.findViewById(R.id.other_phone_num_container))
                                .setOrientation(LinearLayout.VERTICAL);

                        Typeface typeface = FontUtils.getTypeface(activity, 50, 0);
                        ((TextView) view.findViewById(R.id.vivo_phone_num_tv))
                                .setTypeface(typeface);
                        ((TextView) view.findViewById(R.id.vivo_has_no_phone_num_tv))
                                .setTypeface(typeface);
                        ((TextView) view.findViewById(R.id.other_phone_num_tv))
                                .setTypeface(typeface);
                        ((TextView) view.findViewById(R.id.other_has_no_phone_num_tv))
                                .setTypeface(typeface);
                    }

                    VAlertDialogBuilder dialogBuilder =
                            new VAlertDialogBuilder(activity,
                                    R.style.Custom_Vigour_VDialog_Alert_Mark);
                    dialogBuilder.setView(view).setCancelable(false);

                    final VCheckBox checkBox = (VCheckBox) view.findViewById(R.id.no_remind_checkbox);
                    // Checked by default, so allowing saves consent unless the user unticks it;
                    // the box is visible only in the isGov variant.
                    checkBox.setChecked(true);

                    dialogBuilder.setPositiveButton(R.string.phone_allow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // With no number on either option, allowing is answered like a refusal
                            // and reported as a stop.
                            if (TextUtils.isEmpty(phoneNumber) && TextUtils.isEmpty(otherPhoneNumber)) {
                                phoneNumberRequesting = false;
                                AccountProxy.this.request.getCallback().callback(Response2.SUCCESS_REFUSED);
                                reportPhoneNumberResult(request, true, encryptEnabled, "2",
                                        201,
                                        "user allowed but no phone number");
                            } else {
                                // tel_type 2 marks the other number and 1 the account number.
                                reportClickWithType(request, "021|003|01|022", useOtherPhoneNumber ? 2 : 1);

                                // Encrypted answers go through the encrypt endpoint. The chosen
                                // number is copied into the params now, so clearing
                                // otherPhoneNumber below does not affect the post; the busy flag
                                // stays set until handleEncryptResult.
                                if (encryptEnabled) {
                                    EventBus.getDefault().register(AccountProxy.this);
                                    HashMap<String, String> paramsMap =
                                            new HashMap<>();
                                    paramsMap.put("data",
                                            useOtherPhoneNumber ? otherPhoneNumber : phoneNumber);
                                    paramsMap.put("rpkPkg",
                                            AccountProxy.this.request.getApplicationContext().getPackage());
                                    postRequest("https://qappengine.example/common/encrypt", paramsMap,
                                            AccountProxy.this.request.getNativeInterface().getActivity());
                                } else {
                                    phoneNumberRequesting = false;

                                    try {
                                        JSONObject phoneNumberObj = new JSONObject();
                                        phoneNumberObj.put("phoneNumber", useOtherPhoneNumber
                                                ?
                                                otherPhoneNumber :
                                                phoneNumber);
                                        AccountProxy.this.request.getCallback()
                                                .callback(new Response2(phoneNumberObj));
                                        reportPhoneNumberResult(request, true, encryptEnabled, "0",
                                                -1, null);
                                    } catch (JSONException e) {
                                        Logger.w("AccountProxy", "get phone number fail!", e);
                                        AccountProxy.this.request.getCallback()
                                                .callback(new Response2(200,
                                                        "get phone number fail!"));
                                        reportPhoneNumberResult(request, true, encryptEnabled, "1",
                                                200, "get phone number fail");
                                    }
                                }
                            }

                            // Runs after the answered and the no-number paths alike, but only for
                            // the isGov variant.
                            if (isGov && checkBox.isChecked()) {
                                savePhoneNumberState(request, 1);
                            }

                            // Dropping these references makes the next call build a fresh dialog
                            // and forget the verified other number.
                            phoneNumberDialog = null;
                            otherPhoneNumber = null;
                        }
                    });
                    dialogBuilder.setNegativeButton(R.string.deny, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            reportClick(request, "021|002|01|022");
                            phoneNumberRequesting = false;
                            dialog.dismiss();
                            AccountProxy.this.request.getCallback().callback(Response2.SUCCESS_REFUSED);
                            reportPhoneNumberResult(request, true, encryptEnabled, "2",
                                    201,
                                    "user denied");

                            phoneNumberDialog = null;
                            otherPhoneNumber = null;
                        }
                    });
                    phoneNumberDialog = dialogBuilder.create();

                    // 隐私政策弹框
                    ImageView imageView = (ImageView) view.findViewById(R.id.dialog_img_question);
                    // Tablets keep the icon that the layout already sets.
                    if (!isTablet) {
                        imageView.setImageResource(R.drawable.ic_info_24dp);
                    }
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reportClick(request, "021|005|01|022");
                            showPrivacyDialog(request);
                        }
                    });
                    // Gives the question icon a spoken description for screen readers.
                    imageView
                            .setAccessibilityDelegate(new View.AccessibilityDelegate() {
                                @Override
                                public void onInitializeAccessibilityNodeInfo(View host,
                                                                              AccessibilityNodeInfo info) {
                                    super.onInitializeAccessibilityNodeInfo(host, info);
                                    info.setContentDescription(
                                            activity.getString(R.string.hint_access));
                                }
                            });

                    final View hasPhoneLayout =
                            view.findViewById(R.id.vivo_has_phone_num_layout);
                    hasPhoneLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Selecting the account option reruns the selection logic with false.
                            refreshPhoneNumberViews(false, view);
                        }
                    });
                    // With no account number, tapping the empty option hides the dialog and opens
                    // account login. The dialog object is kept, so onResume can show it again
                    // through switchAccountState.
                    view.findViewById(R.id.vivo_has_no_phone_num_layout)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (phoneNumberDialog != null) {
                                        phoneNumberDialog.dismiss();
                                    }

                                    reportClick(request, "021|007|01|022");

                                    try {
                                        BBKAccountManager.getInstance(activity)
                                                .accountLogin("com.vivo.hybrid",
                                                        "login",
                                                        "1", activity);
                                        // Set only after accountLogin returns without throwing; a
                                        // failure leaves the dialog hidden and only reports.
                                        switchAccountState = switchAccountRequestCode;
                                    } catch (Exception e) {
                                        Logger.w("AccountProxy", "start switch account fail!", e);
                                        reportPhoneNumberResult(request, true, encryptEnabled, "1",
                                                200,
                                                "start switch account fail");
                                    }
                                }
                            });

                    // Selecting the other option takes effect only if a verified number exists;
                    // then accessibility focus is moved to that row.
                    final View otherPhoneLayout = view.findViewById(R.id.other_has_phone_num_layout);
                    otherPhoneLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refreshPhoneNumberViews(true, view);

                            if (!TextUtils.isEmpty(otherPhoneNumber)) {
                                otherPhoneLayout.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                            }
                        }
                    });

                    // Only with TalkBack on do the option rows get delegates that expose a click
                    // action for the row that is not selected.
                    if (SystemPropertiesUtils.isTalkBackEnabled(activity)) {
                        setPhoneOptionAccessibility(activity, hasPhoneLayout, true);
                        setPhoneOptionAccessibility(activity, otherPhoneLayout, false);
                    }

                    final VButton otherNumberButton = (VButton) view.findViewById(R.id.other_switch_tv);
                    // Change-number button: hides but keeps the dialog and opens MMS verification;
                    // the result reopens the dialog through onActivityResult.
                    otherNumberButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (phoneNumberDialog != null) {
                                phoneNumberDialog.dismiss();
                            }
                            reportClick(request, "021|009|01|022");
                            startMmsVerify(activity);
                        }
                    });
                    // Unlike the change-number button, this path also drops the dialog, so the
                    // result builds a new one.
                    view.findViewById(R.id.other_has_no_phone_num_layout)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (phoneNumberDialog != null) {
                                        phoneNumberDialog.dismiss();
                                        phoneNumberDialog = null;
                                    }
                                    reportClick(request, "021|008|01|022");
                                    startMmsVerify(activity);
                                }
                            });

                    Typeface typeface =
                            FontUtils.getTypeface(activity, 63, 0);
                    otherNumberButton.getButtonTextView().setTypeface(typeface);
                } else {
                    // The platform dialog's custom container holds the layout inflated on the
                    // first build.
                    dialogView = phoneNumberDialog.getWindow()
                            .findViewById(com.torviria.widget.dialog.R.id.custom);
                }

                // On a configuration change, the showing dialog is dropped and recreated with the
                // same choice, and an open privacy dialog is dismissed and recreated above it.
                ConfigurationRegistry.ConfigurationListener listener =
                        new ConfigurationRegistry.ConfigurationListener() {
                    @Override
                    public void onConfigurationChanged(ConfigurationInfo info) {
                        boolean privacyShown = privacyDialog != null;

                        if (phoneNumberDialog != null
                                && phoneNumberDialog.isShowing()) {
                            phoneNumberDialog.dismiss();
                            phoneNumberDialog = null;

                            displayPhoneNumberDialog(request, willShowAccessDialog);

                            if (privacyShown) {
                                privacyDialog.dismiss();
                                showPrivacyDialog(request);
                            }
                        }
                    }
                };
                // Each show installs a fresh dismiss listener that removes the configuration
                // listener added just below.
                phoneNumberDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ConfigurationRegistry.getInstance().removeListener(listener);
                    }
                });
                ConfigurationRegistry.getInstance().addListener(listener);

                // Texts and option rows are refreshed on every show, including reuse.
                if (dialogView != null) {
                    TextView titleTv = (TextView) dialogView.findViewById(R.id.dialog_title_tv);
                    titleTv.setTypeface(
                            FontUtils.getTypeface(activity, 75, 0));
                    TextView messageView = (TextView) dialogView.findViewById(R.id.dialog_msg_tv);
                    if (isGov) {
                        messageView.setText(activity.getString(R.string.gov_phone_num_request_desc,
                                request.getApplicationContext().getName()));
                        titleTv.setText(activity.getString(R.string.gov_phone_num_request));
                    } else {
                        messageView.setText(activity.getString(R.string.phone_num_request_desc,
                                request.getApplicationContext().getName()));
                        titleTv.setText(activity.getString(R.string.phone_num_request));
                    }
                    dialogView.findViewById(R.id.no_remind_checkbox)
                            .setVisibility(isGov ? View.VISIBLE : View.GONE);
                    refreshPhoneNumberViews(willShowAccessDialog, dialogView);
                }

                // FLAG_SECURE keeps the window out of screenshots and screen recordings while the
                // numbers are visible.
                phoneNumberDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                phoneNumberDialog.show();
                reportClick(request, "021|001|02|022");
            }
        });
    }

    /**
     * Tints the check mark of the selected option, the other number when show is true and the
     * account number otherwise, using the same theme color rules as the confirm dialog.
     */
    private void tintSelectImage(final boolean show, View dialogView) {
        if (dialogView == null) {
            return;
        }
        final ImageView imageView = (ImageView) dialogView
                .findViewById(
                        show
                                ? R.id.other_phone_num_img_select
                                : R.id.vivo_phone_num_img_select);
        ThemeIconUtils.applySystemColors(dialogView.getContext(), true, new ThemeIconUtils.ThemeColorCallback() {
            @Override
            public void setViewDefaultColor() {
                imageView.setColorFilter(
                        ThemeIconUtils.getThemeAccentColor(dialogView.getContext()));
            }

            @Override
            public void setSystemColorRom13AndLess(float alpha) {
                int themeColor = ThemeIconUtils.getSystemPrimaryColor();
                imageView.setColorFilter(themeColor);
            }

            @Override
            public void setSystemColorByDayModeRom14(int[] colors) {
                imageView.setColorFilter(colors[2]);
            }

            @Override
            public void setSystemColorNightModeRom14(int[] colors) {
                imageView.setColorFilter(colors[1]);
            }
        });
    }

    /**
     * Decides which number is selected and updates both option rows. It must run on the main
     * thread with a built dialog; otherwise it reports a failure and changes nothing.
     */
    private void refreshPhoneNumberViews(final boolean showOtherPhoneNumber, View dialogView) {
        if (!ThreadUtils2.isMainThread() || phoneNumberDialog == null || dialogView == null) {
            Logger.e("AccountProxy", "can not update dialog when dialog is null or not in main " +
                    "thread");
            reportPhoneNumberResult(request, true, encryptEnabled, "1",
                    200, "can not update dialog when dialog is null or not in"
                            + " main thread");
            return;
        }

        // Starts from the account number each time, so the selection depends only on the argument
        // and the two numbers. For example, an empty account number, a known other number and a
        // false argument give true through the second check.
        useOtherPhoneNumber = false;
        if (showOtherPhoneNumber && !TextUtils.isEmpty(otherPhoneNumber)) {
            useOtherPhoneNumber = true;
        }

        if (TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(otherPhoneNumber)) {
            useOtherPhoneNumber = true;
        }

        if (!TextUtils.isEmpty(phoneNumber)) {
            dialogView.findViewById(R.id.vivo_has_phone_num_layout).setVisibility(View.VISIBLE);
            Resources resources = phoneNumberDialog.getContext().getResources();
            TextView phoneNumberTv = (TextView) dialogView.findViewById(R.id.vivo_phone_num_tv);
            String maskPhoneNumber = maskPhoneNumber(phoneNumber);
            String description = resources.getString(R.string.phone_number_desc);
            // Joins the masked number, a space when the number is non-empty, and the description.
            // The two spans below style everything from the end of the number, so an 11-character
            // mask starts them at index 11, covering the space and the description.
            SpannableString text = new SpannableString(maskPhoneNumber +
                    (maskPhoneNumber.length() > 0 ? " " : "")
                    + description);
            text.setSpan(
                    new ForegroundColorSpan(
                            resources.getColor(R.color.phone_dialog_phone_desc_text_color)),
                    maskPhoneNumber.length(), text.length(),
                    0);
            text.setSpan(
                    new AbsoluteSizeSpan(
                            resources.getDimensionPixelSize(R.dimen.textsize11)),
                    maskPhoneNumber.length(), text.length(),
                    0);
            phoneNumberTv.setText(text);

            // For the account row, the selected text is chosen when useOtherPhoneNumber is false.
            String contentDescription =
                    buildAccessibilityDescription(resources, maskPhoneNumber, description,
                            useOtherPhoneNumber);
            phoneNumberTv.setContentDescription(contentDescription);
            dialogView.findViewById(R.id.vivo_has_no_phone_num_layout)
                    .setVisibility(View.GONE);
        } else {
            dialogView.findViewById(R.id.vivo_has_phone_num_layout)
                    .setVisibility(View.GONE);
            dialogView.findViewById(R.id.vivo_has_no_phone_num_layout)
                    .setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(otherPhoneNumber)) {
            dialogView
                    .findViewById(R.id.other_has_phone_num_layout)
                    .setVisibility(View.VISIBLE);
            TextView otherPhoneTv =
                    (TextView) dialogView.findViewById(R.id.other_phone_num_tv);
            otherPhoneTv.setText(maskPhoneNumber(otherPhoneNumber));
            // Passing the negation makes the other row read as selected when useOtherPhoneNumber
            // is true, since buildAccessibilityDescription picks the selected text for a false
            // flag.
            String contentDescription = buildAccessibilityDescription(
                    phoneNumberDialog.getContext().getResources(),
                    maskPhoneNumber(otherPhoneNumber), "", !useOtherPhoneNumber);
            otherPhoneTv.setContentDescription(contentDescription);

            dialogView
                    .findViewById(R.id.other_has_no_phone_num_layout)
                    .setVisibility(View.GONE);
        } else {
            dialogView
                    .findViewById(R.id.other_has_phone_num_layout)
                    .setVisibility(View.GONE);
            dialogView
                    .findViewById(R.id.other_has_no_phone_num_layout)
                    .setVisibility(View.VISIBLE);
        }

        if (!useOtherPhoneNumber) {
            dialogView.findViewById(R.id.vivo_phone_num_img_select)
                    .setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.other_phone_num_img_select)
                    .setVisibility(View.GONE);
        } else {
            dialogView.findViewById(R.id.vivo_phone_num_img_select)
                    .setVisibility(View.GONE);
            dialogView.findViewById(R.id.other_phone_num_img_select)
                    .setVisibility(View.VISIBLE);
        }

        tintSelectImage(useOtherPhoneNumber, dialogView);
    }

    /**
     * For at least 11 characters, keeps the first three, puts four asterisks in place of indexes 3
     * to 6, and keeps the rest, so 13812345678 gives 138****5678. Shorter input is returned
     * unchanged.
     */
    private String maskPhoneNumber(String phoneNumber) {
        return phoneNumber.length() >= 11
                ? phoneNumber.substring(0, 3) + "****"
                + phoneNumber.substring(7, phoneNumber.length())
                : phoneNumber;
    }

    /**
     * Builds the spoken label: the selected or unselected prefix, with selected when select is
     * false, then the number with a comma after each digit and after an asterisk that comes before
     * a digit, then desc. For example, 138****5678 becomes the prefix plus 1,3,8,****,5,6,7,8,
     * plus desc. Without resources it joins number and desc.
     */
    private String buildAccessibilityDescription(Resources resources, String phoneNumber,
                                                 String desc, boolean select) {
        if (resources == null) {
            return phoneNumber + desc;
        }

        StringBuilder sb =
                new StringBuilder(
                        resources
                                .getString(!select ? R.string.selected_access :
                                        R.string.unselected_access));
        char[] tempchar = phoneNumber.toCharArray();
        for (int i = 0; i < tempchar.length - 1; i++) {
            sb.append(tempchar[i]);
            if (Character.isDigit(tempchar[i])) {
                sb.append(",");
            }
            if (('*' == tempchar[i]) && Character.isDigit(tempchar[i + 1])) {
                sb.append(",");
            }
        }
        // The last character is appended separately with a trailing comma whatever it is, so
        // phoneNumber must be non-empty; both callers pass only non-empty numbers.
        return sb
                .append(tempchar[tempchar.length - 1] + ",")
                .append(desc)
                .toString();
    }

    /**
     * Clickability is read each time TalkBack builds the node, so it follows the current
     * useOtherPhoneNumber: the account row is clickable only while the other number is selected,
     * and the reverse. Clickable rows get a click action labelled with select_access.
     */
    private void setPhoneOptionAccessibility(final Activity activity, final View view,
                                             final boolean isAccountOption) {
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                boolean clickable = isAccountOption ? useOtherPhoneNumber : !useOtherPhoneNumber;
                info.setClickable(clickable);
                if (clickable) {
                    info.addAction(
                            new AccessibilityNodeInfo.AccessibilityAction(
                                    AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK.getId(),
                                    activity.getString(R.string.select_access)));
                } else {
                    info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                }
            }
        });
    }

    /**
     * Starts MmsVerifyActivity for a result under phoneNumRequestCode, passing the screen fit mode
     * and, when available, the app's package and version and the launch source. It reads the
     * shared request, so a phone request must be active.
     */
    private void startMmsVerify(Activity activity) {
        Intent intent = new Intent(activity, MmsVerifyActivity.class);
        intent.putExtra("accountRequestCode", phoneNumRequestCode);
        intent.putExtra("wide_screen_fit_mode", WideScreenUtils.getFitMode());

        AppInfo appInfo2 = request.getApplicationContext().getAppInfo();
        if (appInfo2 != null) {
            intent.putExtra("package", appInfo2.getPackage());
            intent.putExtra("rpk_version", String.valueOf(appInfo2.getVersionCode()));
        }
        AppSource source = AppSource.getCurrent();
        if (source != null) {
            intent.putExtra("source_pkg", source.getPackageName());
            intent.putExtra("source_type", source.getType());
        }
        activity.startActivityForResult(intent, phoneNumRequestCode);
    }

    /**
     * 显示隐私政策提示弹框
     */
    private void showPrivacyDialog(final Request2 request) {
        // Shows a privacy explanation whose message contains a feedback link. The instance is
        // stored in privacyDialog, and its positive button dismisses and clears it; the selection
        // dialog's configuration listener treats a non-null field as shown and recreates it.
        final Activity activity = request.getNativeInterface().getActivity();

        if (activity.isFinishing() || activity.isDestroyed()) {
            Logger.e("AccountProxy", "activity is finish can not show dialog");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                com.torviria.widget.privacycompliance.PrivacyComplianceAlertDialog dialog =
                        new com.torviria.widget.privacycompliance.PrivacyComplianceAlertDialog.Builder(activity,
                                R.style.Custom_Vigour_VDialog_Alert)
                        .setTitle(activity.getResources().getString(R.string.phone_num_authorize))
                        .setPositiveText(activity.getResources().getString(R.string.account_phone_num_desc_agree))
                        .setMessage(buildPrivacyLink(activity, request))
                        .setCallback(new com.torviria.widget.privacycompliance.PrivacyComplianceCallback() {

                            @Override
                            public void onShow() {

                            }

                            @Override
                            public void onDismiss() {

                            }

                            @Override
                            public void onPositiveClick() {
                                if (privacyDialog != null) {
                                    privacyDialog.dismiss();
                                    privacyDialog = null;
                                }
                            }

                            @Override
                            public void onButtonClick(DialogInterface dialog, int which) {

                            }

                            @Override
                            public boolean onKey(DialogInterface dialog, int which, KeyEvent event) {
                                return false;
                            }

                            @Override
                            public void onCancel(DialogInterface dialog) {

                            }

                        }).setForceRom14(true).build();

                // setForceDarkAllowed exists from API 29; turning it off stops the system's forced
                // dark mode from recoloring the message.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    dialog.getMessageView().setForceDarkAllowed(false);
                }
                // The dimension is already in pixels, so the size is set with COMPLEX_UNIT_PX to
                // avoid scaling it again.
                dialog.getMessageView().setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        activity.getResources().getDimension(R.dimen.torviria_dialog_message_text_size));
                privacyDialog = dialog;
                privacyDialog.show();
            }
        });
    }

    /**
     * Marks the first occurrence of the feedback word as a link with no underline, in the theme
     * color. Tapping it dismisses the privacy dialog and opens the feedback screen.
     */
    private SpannableString buildPrivacyLink(final Activity activity, final Request2 request) {
        String feedback = activity.getString(R.string.feedback);
        String text = activity.getString(R.string.phone_num_authorize_desc, feedback);
        SpannableString styledText = new SpannableString(text);
        styledText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                reportClick(request, "021|006|01|022");

                if (privacyDialog != null) {
                    privacyDialog.dismiss();
                    privacyDialog = null;
                }

                FeedbackUtils.startFeedback(activity, "4");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(activity.getResources().getColor(R.color.qucikapp_theme_color));
            }
        }, text.indexOf(feedback), text.indexOf(feedback) + feedback.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return styledText;
    }

    /**
     * Shows the third-party statement dialog over the confirm dialog, building it once and reusing
     * it. Its close button only dismisses, so the same instance is shown next time until onDestroy
     * or a configuration rebuild clears it.
     */
    private void showStatementDialog() {
        if (request == null) {
            Logger.e("AccountProxy", "request is null can not show dialog");
            return;
        }
        final Activity activity = request.getNativeInterface().getActivity();

        if (activity.isFinishing() || activity.isDestroyed()) {
            Logger.e("AccountProxy", "activity is finish can not show dialog");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (statementDialog == null) {
                    statementDialog = new VAlertDialogBuilder(activity,
                            R.style.Custom_Vigour_VDialog_Alert)
                            .setView(
                                    R.layout.dialog_privacy_statement_for_third_party_services)
                            .setPositiveButton(R.string.close,
                                    (dialog, which) -> {
                                        if (statementDialog != null) {
                                            statementDialog.dismiss();
                                        }
                                    }).create();

                    // Builds the content now so the title and divider lookups below find their
                    // views.
                    statementDialog.create();
                    TextView confirmText = (TextView) statementDialog.findViewById(R.id.dialog_title_tv);
                    confirmText.setTypeface(
                            FontUtils.getTypeface(activity, 75, 0));
                    // The divider id is looked up by name in the app package; when found, alpha 0
                    // hides it while it keeps its space.
                    View view = statementDialog.findViewById(activity.getResources()
                            .getIdentifier("torviria_dialog_divider", "id", activity.getPackageName()));
                    if (view != null) {
                        view.setAlpha(0);
                    }
                }

                statementDialog.show();
            }
        });
    }

    /**
     * 注册回调，如果已经注册就不必重新注册
     */
    private void registerActivityListener(Request2 request) {
        // Only the first call registers, and the first after onDestroy dropped it. The listener
        // then serves every later request of this object through this.request. Only the removal in
        // onDestroy uses the request captured at that registration.
        if (activityResultListener == null) {
            activityResultListener = new ActivityResultListener() {

                @Override
                public void onDestroy() {
                    // dialog正在显示时，activity状态发生了改变
                    if (phoneNumberDialog != null && phoneNumberDialog.isShowing()) {
                        phoneNumberDialog.dismiss();
                    }

                    if (privacyDialog != null && privacyDialog.isShowing()) {
                        privacyDialog.dismiss();
                    }

                    if (confirmDialog != null && confirmDialog.isShowing()) {
                        confirmDialog.dismiss();
                    }

                    if (statementDialog != null && statementDialog.isShowing()) {
                        statementDialog.dismiss();
                    }

                    // After the dismissals, every dialog reference and all flow state are reset so
                    // a later activity starts from empty state. Clearing the busy flag keeps later
                    // requests from being refused as busy.
                    phoneNumberDialog = null;
                    privacyDialog = null;
                    confirmDialog = null;
                    statementDialog = null;
                    AccountProxy.this.request = null;
                    phoneNumber = null;
                    otherPhoneNumber = null;
                    phoneNumberRequesting = false;
                    encryptEnabled = false;
                    switchAccountState = 0;
                    useOtherPhoneNumber = false;
                    httpLoader = null;
                    eventCallback = null;
                    accountPhoneNumber = null;
                    encryptedPhoneNumber = null;
                    openid = null;
                    bindingPhone = false;
                    pendingRequest = null;
                    if (accountManager != null && passwordVerifyListener != null) {
                        accountManager.unRegistOnPasswordInfoVerifyListener(passwordVerifyListener);
                        passwordVerifyListener = null;
                    }
                    accountManager = null;

                    // Removes itself using the request captured at registration, then clears the
                    // field so the next phone request registers again.
                    request.getNativeInterface().removeActivityResultListener(this);
                    activityResultListener = null;
                    // Unregisters in case a network load was still pending when the activity went
                    // away.
                    if (EventBus.getDefault().isRegistered(AccountProxy.this)) {
                        EventBus.getDefault().unregister(AccountProxy.this);
                    }
                }

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // MMS verification result: a non-empty number replaces otherPhoneNumber. With
                    // or without one, the selection dialog is shown again, preferring the other
                    // number.
                    if (requestCode == phoneNumRequestCode) {
                        if (data != null) {
                            String accountOtherPhoneNumber =
                                    data.getStringExtra("accountOtherPhoneNumber");
                            if (!TextUtils.isEmpty(accountOtherPhoneNumber)) {
                                otherPhoneNumber = accountOtherPhoneNumber;
                            }
                        } else {
                            Logger.e("AccountProxy", "has no result");
                        }
                        displayPhoneNumberDialog(AccountProxy.this.request, true);
                    } else if (requestCode == bindPhoneRequestCode) {
                        // RESULT_OK reruns the whole auth flow for pendingRequest; any other
                        // result answers 201 and reports a stop.
                        if (resultCode == Activity.RESULT_OK) {
                            invokeAuth(pendingRequest);
                        } else {
                            Logger.e("AccountProxy", "user deny to bind phone");
                            pendingRequest.getCallback().callback(new Response2(201, "deny bind phone"));
                            reportAuthResult(pendingRequest, "2", 201, "deny bind phone");
                        }
                        bindingPhone = false;
                    } else {
                        Logger.e("AccountProxy", "ignore this requestCode");
                    }
                }

                @Override
                public void onResume() {
                    // 恢复显示手机号码授权弹框
                    if (AccountProxy.this.request != null
                            && switchAccountState == switchAccountRequestCode) {
                        // Reset first so later resumes do not reopen the dialog; the reopened
                        // dialog re-reads the account number, which may now come from a new login.
                        switchAccountState = 0;
                        displayPhoneNumberDialog(AccountProxy.this.request, false);
                    }
                }
            };
            request.getNativeInterface().addActivityResultListener(activityResultListener);
        }
    }

    /**
     * Sends a trace event of type 5 with package and version for the given position id; when app
     * info is missing it only logs.
     */
    private void reportClick(Request2 request, String pos) {
        AppInfo appInfo2 = request.getApplicationContext().getAppInfo();

        if (appInfo2 != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("package", appInfo2.getPackage());
            params.put("rpk_version", String.valueOf(appInfo2.getVersionCode()));

            StatisticsReporter.reportTrace(request.getNativeInterface().getActivity(),
                    5, pos,
                    params, true);
        } else {
            Logger.e("AccountProxy", "appinfo is null, can not report");
        }
    }

    /**
     * Same as reportClick, plus tel_type to say which number option was used.
     */
    private void reportClickWithType(Request2 request, String pos, int type) {
        AppInfo appInfo2 = request.getApplicationContext().getAppInfo();

        if (appInfo2 != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("package", appInfo2.getPackage());
            params.put("rpk_version", String.valueOf(appInfo2.getVersionCode()));
            params.put("tel_type", String.valueOf(type));

            StatisticsReporter.reportTrace(request.getNativeInterface().getActivity(),
                    5, pos,
                    params, true);
        } else {
            Logger.e("AccountProxy", "appinfo is null, can not report");
        }
    }

    private void sendResponse(Request2 request, Response2 response) {
        request.getCallback().callback(response);
    }

    /**
     * Forwards both success and failure results to the default EventBus, where
     * processGetPhoneNumberLoadDataResult receives them on the main thread.
     */
    public static class EventBusCallback<T> implements DataLoader2.LoadCallback<T> {
        @Override
        public void onSuccess(LoadResult<T> result) {
            EventBus.getDefault().post(result);
        }

        @Override
        public void onFailure(LoadResult<T> result) {
            EventBus.getDefault().post(result);
        }
    }

    /**
     * Handles a network result on the main thread. It unregisters first because each post
     * registers again, and EventBus rejects registering the same subscriber twice. Code 0 is
     * routed by postedUrl, -2 answers 1003 for no network, and any other code answers 1004.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processGetPhoneNumberLoadDataResult(LoadResult<Void> loadResult) {
        EventBus.getDefault().unregister(this);
        if (loadResult == null || request == null) {
            Logger.e("AccountProxy", "loadResult or current request is null!");
            reportPhoneNumberResult(request, true, encryptEnabled, "1", 200,
                    "loadResult or current request is null");
            return;
        }
        int resultCode = loadResult.getCode();
        if (resultCode == 0) {
            // Routing uses the url stored by postRequest; the LoadResult itself carries the
            // response text.
            String requestUrl = postedUrl;
            if (requestUrl.startsWith("https://qappengine.example/user/phone-num")
                    || requestUrl.startsWith("https://qappengine.example/user/query-by-phone-num")) {
                handlePhoneNumberResult(loadResult);
            } else if (requestUrl.startsWith("https://qappengine.example/common/encrypt")) {
                handleEncryptResult(loadResult);
            } else {
                Logger.e("AccountProxy", "unexcept url requestUrl:" + requestUrl);
                reportPhoneNumberResult(request, true, encryptEnabled, "1",
                        200, "unexcept url");
            }
        } else if (resultCode == -2) {
            Logger.e("AccountProxy",
                    "get phone number failed cause can not connect network");
            phoneNumberRequesting = false;
            request.getCallback()
                    .callback(new Response2(1003,
                            "can not connect network"));
            reportPhoneNumberResult(request, true, encryptEnabled, "1",
                    1003,
                    "encrypt or get phone number failed cause can not connect network");
        } else {
            Logger.e("AccountProxy", "get phone number fail! resultCode:" + resultCode
                    + " exception:" + loadResult.getException());
            phoneNumberRequesting = false;
            request.getCallback()
                    .callback(new Response2(1004, "server error"));
            reportPhoneNumberResult(request, true, encryptEnabled, "1", resultCode,
                    "encrypt or get phone number fail");
        }
    }

    /**
     * Parses the server text and maps its code. SUCCESS shows the confirm dialog, ILLEGAL_PARAMS
     * or USER_NOT_EXISTS answer 202, APP_ID_NOT_FOUND or NOT_IN_WHITELIST answer 1001, and
     * anything else or unparsable text answers 1004. Only the failure branches clear the busy
     * flag; the confirm dialog clears it when the user chooses.
     */
    private void handlePhoneNumberResult(LoadResult<Void> loadResult) {
        try {
            JSONObject resultObj = new JSONObject(loadResult.getUrl());
            String requestUrl = postedUrl;
            String code = resultObj.optString("code");
            if ("SUCCESS".equals(code)) {
                otherPhoneChecked = false;
                JSONObject dataObj =
                        resultObj.optJSONObject("data");
                if (requestUrl.startsWith("https://qappengine.example/user/phone-num")) {
                    // Plain endpoint: the returned number is shown with no openid and no encrypted
                    // value.
                    showConfirmDialog(dataObj.optString("phoneNum"), null, null);
                } else if (requestUrl.startsWith("https://qappengine.example/user/query-by-phone-num")) {
                    // Query endpoint: the number shown stays the local account number, the
                    // server's phoneNum is kept as the encrypted value, and openId is passed
                    // through.
                    String phoneNum = dataObj.optString("phoneNum");
                    String openId = dataObj.optString("openId");
                    showConfirmDialog(accountPhoneNumber, openId, phoneNum);
                } else {
                    Logger.e("AccountProxy", "unexcept url requestUrl:" + requestUrl);
                    reportPhoneNumberResult(request, false, encryptEnabled, "1",
                            200, "get account info failed, unexcept url");
                }
            } else if ("ILLEGAL_PARAMS".equals(code) || "USER_NOT_EXISTS"
                    .equals(code)) {
                Logger.e("AccountProxy", "get phone number faild code:" + code);
                phoneNumberRequesting = false;
                request.getCallback().callback(new Response2(202,
                        "invalid openid"));
                // The reported text lowercases the code and turns underscores into spaces, so
                // USER_NOT_EXISTS becomes "user not exists".
                reportPhoneNumberResult(request, false, encryptEnabled, "1",
                        202,
                        "get phone number faild code: " + code.replace("_", " ").toLowerCase());
            } else if ("APP_ID_NOT_FOUND".equals(code)
                    || "NOT_IN_WHITELIST".equals(code)) {
                Logger.e("AccountProxy", "get phone number faild code:" + code);
                phoneNumberRequesting = false;
                request.getCallback()
                        .callback(new Response2(1001,
                                "not allow to get phone number!"));
                reportPhoneNumberResult(request, false, encryptEnabled, "1",
                        1001,
                        "get account info failed code: " + code.replace("_", " ").toLowerCase());
            } else {
                Logger.e("AccountProxy", "get phone number faild resultJsonObj:" + resultObj);
                phoneNumberRequesting = false;
                request.getCallback().callback(new Response2(1004, "server error"));
                reportPhoneNumberResult(request, false, encryptEnabled, "1",
                        1004, "get account info failed, server error");
            }
        } catch (JSONException e) {
            Logger.w("AccountProxy", "get phone number failed!", e);
            phoneNumberRequesting = false;
            request.getCallback().callback(new Response2(1004, "server error"));
            reportPhoneNumberResult(request, false, encryptEnabled, "1", 200,
                    "parse account info failed");
        }
    }

    /**
     * On SUCCESS it answers with the server's data string as phoneNumber; otherwise it answers
     * 1006 with the server's msg. The busy flag is cleared after every outcome, including a parse
     * error.
     */
    private void handleEncryptResult(LoadResult<Void> loadResult) {
        try {
            JSONObject resultObj = new JSONObject(loadResult.getUrl());
            String code = resultObj.optString("code");
            if ("SUCCESS".equals(code)) {
                String data = resultObj.optString("data");
                JSONObject phoneNumberObj = new JSONObject();
                phoneNumberObj.put("phoneNumber", data);
                request.getCallback().callback(new Response2(phoneNumberObj));
                reportPhoneNumberResult(request, true, encryptEnabled, "0", -1, null);
            } else {
                String msg = resultObj.optString("msg");
                Logger.e("AccountProxy", "encrypt phone number failed! msg = " + msg);
                request.getCallback().callback(new Response2(1006, msg));
                reportPhoneNumberResult(request, true, encryptEnabled, "1",
                        1006, "encrypt phone number failed! code = " +
                                code);
            }
        } catch (JSONException e) {
            Logger.w("AccountProxy", "encrypt phone number failed!", e);
            request.getCallback().callback(new Response2(1006, "server error"));
            reportPhoneNumberResult(request, true, encryptEnabled, "1", 200,
                    "parse encrypt result failed");
        }
        phoneNumberRequesting = false;
    }

    /**
     * Reports an auth outcome. return_result is "0" for success, "2" for a user stop and "1" for
     * any other value; non-success adds failure_type and err_msg, and rpk_version is added only
     * when app info is cached.
     */
    public void reportAuthResult(Request2 request, String retrunResult, int status, String msg) {
        Context context = request.getApplicationContext().getContext();
        String rpkPkg = request.getApplicationContext().getPackage();
        AppInfo appInfo2 = CacheManager2.getInstance(context).getCache(rpkPkg).getAppInfo();
        Map<String, String> map = new HashMap<>();

        if (appInfo2 != null) {
            map.put("rpk_version", String.valueOf(appInfo2.getVersionCode()));
        }
        map.put("package", rpkPkg);
        if ("0".equals(retrunResult)) {
            map.put("return_result", "0");
        } else if ("2".equals(retrunResult)) {
            map.put("return_result", "2");
            map.put("failure_type", String.valueOf(status));
            map.put("err_msg", msg);
        } else {
            map.put("return_result", "1");
            map.put("failure_type", String.valueOf(status));
            map.put("err_msg", msg);
        }

        AppSource source = AppSource.getCurrent();
        map.put("source_pkg", (source != null ? source.getPackageName() : null));
        map.put("source_type", (source != null ? source.getType() : null));
        StatisticsReporter.reportEvent(context, "00068|022", map, true);
    }

    /**
     * 上报手机号授权结果
     *
     * @param retrunResult  0 授权成功 2 授权终止 1 授权失败
     */
    public void reportPhoneNumberResult(Request2 request, boolean isGovLoglevel,
                                        boolean isEncrypt, String retrunResult, int failureType, String errMsg) {
        // A null request, as after onDestroy cleared the shared field, skips the report entirely.
        if (request == null) {
            Logger.e("AccountProxy", "request is null");
            return;
        }
        Context context = request.getApplicationContext().getContext();
        String rpkPkg = request.getApplicationContext().getPackage();
        CacheManager2 cacheManager = CacheManager2.getInstance(context);
        // The version comes only from a cached manifest; without a cache, rpk_version is sent as
        // null.
        boolean isExist = cacheManager.hasCache(rpkPkg);
        AppInfo appInfo2 = null;
        if (!isExist) {
            Logger.w("AccountProxy", "manifest.json is not available, can not get app info");
        } else {
            appInfo2 = cacheManager.getCache(rpkPkg).getAppInfo();
        }

        Map<String, String> map = new HashMap<>();
        map.put("rpk_version",
                (appInfo2 != null ? String.valueOf(appInfo2.getVersionCode()) : null));
        map.put("package", rpkPkg);
        if ("0".equals(retrunResult)) {
            map.put("return_result", "0");
        } else if ("2".equals(retrunResult)) {
            map.put("return_result", "2");
            // For a stop, a failureType of -1 is sent as null; for a failure it is sent as the
            // text "-1".
            map.put("failure_type",
                    (failureType != -1 ? String.valueOf(failureType) : null));
            map.put("err_msg", errMsg);
        } else {
            map.put("return_result", "1");
            map.put("failure_type", String.valueOf(failureType));
            map.put("err_msg", errMsg);
        }

        // is_get_phone_num is "1" when isGovLoglevel is set, else "2"; is_encrypt is "1" or "0".
        map.put("is_get_phone_num", isGovLoglevel ? "1" : "2");
        map.put("is_encrypt", isEncrypt ? "1" : "0");
        AppSource source = AppSource.getCurrent();
        map.put("source_pkg", (source != null ? source.getPackageName() : null));
        map.put("source_type", (source != null ? source.getType() : null));
        StatisticsReporter.reportEvent(context, "00121|022", map, true);
    }

    /**
     * Status codes treated as the user aborting; buildAuthResult and handleOauthForPhone use this
     * check.
     */
    private boolean isAbortCode(int code) {
        return code == 12 || code == 16;
    }

    /**
     * Per-request OAuth callback that carries the Oauth to unregister, the request to answer and
     * the caller's state.
     */
    private class OauthResultCallback implements OauthCallback {
        Oauth oauth;
        Request2 request;
        String state;

        public OauthResultCallback(Oauth oauth, Request2 request, String state) {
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
            Logger.i("AccountProxy", "call oauth callback! result:" + result);
            // Unregisters first, leaving the Oauth without a callback once this result is handled.
            oauth.unRegisterOauthCallback();

            // The phone-number action goes to handleOauthForPhone; every other action gets the
            // auth answer and a report.
            if (("getAccountPhoneNumber".equals(request.getAction())
                    || "getAccountPhoneNumber".equals(request.getAction()))) {
                handleOauthForPhone(request, result);
            } else {
                sendResponse(request, buildAuthResult(result, state));
                String rtnResult = "1";
                // Reporting covers more codes than the answer: 12, 16, 17 and 18 report "2", but
                // only 12 and 16 answer 201. For example, status 17 answers 200 "unknow error!"
                // yet reports as a stop.
                if (200 == result.getStatusCode()) {
                    rtnResult = "0";
                } else if (12 == result
                        .getStatusCode() ||
                        16 == result
                                .getStatusCode()
                        || 18 == result
                        .getStatusCode() ||
                        17 == result
                                .getStatusCode()) {
                    rtnResult = "2";
                }
                reportAuthResult(request, rtnResult, result.getStatusCode(), null);
            }
        }
    }
}
