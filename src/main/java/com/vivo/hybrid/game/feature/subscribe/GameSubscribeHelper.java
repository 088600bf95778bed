/*
 * Runs the game message-subscription flow and its server calls. subscribeWithTokenCheck checks
 * that the activity is alive and the account is logged in, then queries account info. On stat 0,
 * or after a successful password re-check when the login is reported invalid, it reaches
 * showSubscribeDialog, which caps how many times a day the dialog opens before showing
 * GameSubscribeDialog. The other public methods, except getState, each send one signed, encrypted
 * POST-style request (method 1) to a message-center URL and report the outcome as a numeric code
 * through the request's or caller's callback. The only shared mutable state is the static
 * password-verify listener.
 */
package com.vivo.hybrid.game.feature.subscribe;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.TypeReference;
import com.evmerel.account.base.BBKAccountManager;
import com.evmerel.account.base.OnAccountInfoResultListener;
import com.evmerel.account.base.OnPasswordInfoVerifyListener;
import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.net.HttpClientFactory;
import com.vivo.hybrid.game.net.SimpleRequestCallback;
import com.vivo.hybrid.game.net.bean.NullDataBean;
import com.vivo.hybrid.game.net.result.Transformer;
import com.vivo.hybrid.game.net.msgcenter.MsgCenterUrls;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.utils.json.JsonUtil;
import com.vivo.hybrid.msgcenter.NotificationInfoUtils;
import com.vivo.hybrid.msgcenter.SubscribeHelper;
import com.vivo.hybrid.msgcenter.VMCSProxy;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSubscribeHelper {
    /**
     * JSON content type passed with setUrlAndMediaType for every request below that sends a JSON
     * body.
     */
    public static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    protected static final String PARAM_TEMPLATE_ID = "templateId";
    protected static final String PARAM_APP_PACKAGE = "appPackage";
    protected static final String PARAM_RPK_PACKAGE = "rpkPackage";
    protected static final String PARAM_PACKAGE = "package";
    protected static final String PARAM_EVENT_ID = "eventId";
    protected static final String PARAM_OPEN_ID = "openId";
    protected static final String PARAM_USER_ID_IS_EMPTY = "userIdIsEmpty";
    protected static final String PARAM_SOURCE = "source";
    protected static final String PARAM_PACKAGE_TYPE = "packageType";
    protected static final String PARAM_PACKAGE_TYPE_RPK = "rpk";
    protected static final String PARAM_PACKAGE_TYPE_APP = "app";
    protected static final String PARAM_CLIENT_ID = "clientId";
    public static final String SUBSCRIBE_SOURCE_RPK = "subscribeSourceRpk";
    public static final String SUBSCRIBE_SOURCE_H5 = "subscribeSourceH5";
    public static final String SUBSCRIBE_SOURCE_APP = "subscribeSourceApp";
    public static final String SUBSCRIBE_TARGET_RPK = "subscribeTargetRpk";
    public static final String SUBSCRIBE_TARGET_APP = "subscribeTargetApp";
    public static final String SUBSCRIBE_TARGET_UNKNOWN = "subscribeTargetUnknown";


    private static final String TAG = "GameSubscribeHelper";

    private static final String RESULT_PARAM_STAT = "stat";
    /**
     * Login-invalid stat values from the account-info query; either one routes to password
     * re-verification.
     */
    private static final int OAUTH_NEW_STATUS_LOGIN_INVALID = 20002;
    private static final int OAUTH_OLD_STATUS_LOGIN_INVALID = 441;
    /**
     * The password-verify result signals success with stat -1, while the account-info query uses 0
     * (STATUS_OK) for success.
     */
    private static final int PASSWORD_VERIFY_SUCCESS = -1;
    private static final int STATUS_OK = 0;

    /**
     * Created only when null by initPasswordInfoVerifyListener and set back to null once it has
     * handled a result.
     */
    private static OnPasswordInfoVerifyListener mVivoAccountOnPasswordInfoVerifyListener = null;

    /**先判断vivo账户登出，没有token的话调起vivo账户相关对话框处理，不弹出游戏订阅消息对话框*/
    public static void subscribeWithTokenCheck(final GameSubscribeRequest request) {
        final Activity activity = request.getActivity();
        // A finishing activity cannot host a dialog, so the flow stops with code 1007 before any
        // account call.
        if(activity.isFinishing()){
            LogUtils.logDebug(TAG, "activity is finish");
            request.callback(1007, "activity is finish");
            return;
        }
        BBKAccountManager bbkAccountManager = BBKAccountManager.getInstance(activity.getApplicationContext());
        // Not logged in: the caller gets 1005 at once and a login prompt is posted to the UI
        // thread; nothing here restarts the subscription after the user logs in.
        if(!bbkAccountManager.isLogin()) {
            LogUtils.logWarning(TAG, "vivo account not login");
            request.callback(1005, "Not logged in");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new GameSubscribeLoginOsDialog(activity).show();
                }
            });
            return;
        }
        // The result is a JSON string whose "stat" field picks the branch: 0 opens the dialog, 441
        // or 20002 starts password verification, 13 is treated as a network error, and any other
        // value is an unknown error; the last two both report 1090.
        bbkAccountManager.getAccountInfoForResult(true, activity, new OnAccountInfoResultListener() {

            @Override
            public void onAccountInfoResult(String result) {
                try {
                    // A result that is not valid JSON throws here and ends in the catch below with
                    // code 1090.
                    JSONObject object = new JSONObject(result);
                    int state = object.optInt(RESULT_PARAM_STAT);
                    LogUtils.logWarning(TAG, "account login stat : " + state);
                    if(state == STATUS_OK) {
                        showSubscribeDialog(request);
                    } else if(OAUTH_OLD_STATUS_LOGIN_INVALID == state
                            || OAUTH_NEW_STATUS_LOGIN_INVALID == state) {
                        LogUtils.logDebug(TAG,"account login invalid");
                        // 登录失效：显示密码认证
                        initPasswordInfoVerifyListener(request);
                        bbkAccountManager.registeOnPasswordInfoVerifyListener(mVivoAccountOnPasswordInfoVerifyListener);
                    } else if(13 ==  state) {
                        LogUtils.logDebug(TAG,"get account info get net error");
                        request.callback(1090, "get account info get net error");
                    } else {
                        LogUtils.logDebug(TAG,"get account info get unknow error rsult:" + result);
                        request.callback(1090, "get account info get unknow error");
                    }
                } catch (Exception e) {
                    LogUtils.logError(TAG, "parse account info result fail", e);
                    request.callback(1090, "parse account info result fail");
                }
            }
        });

    }

    /**密码认证对话框监听*/
    private static void initPasswordInfoVerifyListener(final GameSubscribeRequest request) {
        final Activity activity = request.getActivity();
        if (mVivoAccountOnPasswordInfoVerifyListener == null) {
            mVivoAccountOnPasswordInfoVerifyListener = new OnPasswordInfoVerifyListener() {
                @Override
                public void onPasswordInfoVerifyResult(String verifyResult) {
                    // Unregisters itself before handling the result, so one registration yields at
                    // most one callback.
                    BBKAccountManager.getInstance(activity).unRegistOnPasswordInfoVerifyListener(this);
                    try {
                        JSONObject object = new JSONObject(verifyResult);
                        int state = object.optInt(RESULT_PARAM_STAT);
                        LogUtils.logWarning(TAG, "verifyResult state : " + state);
                        // Only stat -1 continues to the subscribe dialog; any other stat, or
                        // unparsable JSON, reports 1091.
                        if (state == PASSWORD_VERIFY_SUCCESS) {
                            showSubscribeDialog(request);
                        } else {
                            LogUtils.logDebug(TAG, "deny verify password");
                            request.callback(1091, "verifyResult state : " + state);
                        }
                    } catch (Exception e) {
                        LogUtils.logError(TAG, "parse verify result fail", e);
                        request.callback(1091, "parse verify result fail");
                    }
                    // Clearing the field lets the next invalid-login flow build a new listener
                    // bound to its own request.
                    mVivoAccountOnPasswordInfoVerifyListener = null;
                }

            };
        }
    }

    /**消息订阅对话框*/
    private static void showSubscribeDialog(final GameSubscribeRequest request) {
        final Activity activity = request.getActivity();
        final String pkgName = request.getPkgName();
        // A null activity ends the flow silently, without calling the request's callback.
        if(activity == null){
            return;
        }
        // Everything below runs on the UI thread because it creates and shows a dialog.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject params = request.getParams();
                    if(params == null) {
                        LogUtils.logDebug(TAG, "subscribe params is null");
                        request.callback(9999, "subscribe params is null");
                        return;
                    }
                    String packageName = request.getPkgName();
                    // When the request's package is the literal "com.quickapp.msg", the real
                    // target comes from params "package", falling back to "rpkPackage"; e.g.
                    // params {"rpkPackage":"a.b"} resolves to "a.b". Any other request package is
                    // used as is.
                    boolean packageEmpty = "com.quickapp.msg".equals(packageName);
                    if(packageEmpty) {
                        packageName = params.optString(PARAM_PACKAGE);
                        if(TextUtils.isEmpty(packageName)){
                            packageName = params.optString(PARAM_RPK_PACKAGE);
                        }
                    }

                    // The clientId is stored under the resolved package before the activity check,
                    // so it is saved even when no dialog appears.
                    if (params.has(PARAM_CLIENT_ID)) {
                        AppPrefs.setNotificationMsgString(activity, packageName, params.optString(PARAM_CLIENT_ID));
                    }

                    if(activity.isFinishing() || activity.isDestroyed()){
                        LogUtils.logDebug(TAG, "activity is finish");
                        request.callback(1007, "activity is finish");
                        return;
                    }
                    // Daily cap: the counter key is "game_subscribe_show_times" plus today's
                    // yyyyMMdd date. It lives in the MMKV store for the request's own package, not
                    // the resolved one, so a new day starts again at 0.
                    final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    String currentDate = format.format(new Date());
                    MMKV mmkv = GameMMKVStore.getPlatformMMKVByContext(activity, pkgName);
                    String date = "game_subscribe_show_times".concat(currentDate);
                    int showTimes = mmkv.decodeInt(date, 0);
                    boolean isDebugOpen = DebugManager.getInstance().isDebugOpen();
                    // Example: a stored count of 2 shows the dialog and stores 3; a count of 3
                    // reports 1092 with no dialog. Debug mode skips the cap, but the count still
                    // goes up.
                    if(!isDebugOpen && showTimes >= 3){
                        LogUtils.logDebug(TAG, "subscribe dialog show more times");
                        request.callback(1092, "subscribe dialog show more times");
                    } else {
                        new GameSubscribeDialog(activity, packageName, request, params).show();
                        // Pre-increment stores showTimes + 1, and this happens only after show()
                        // returns.
                        GameMMKVStore.getPlatformMMKVByContext(activity, pkgName).encode("game_subscribe_show_times".concat(currentDate), ++showTimes);
                    }
                } catch (Exception e) {
                    // Errors here are only logged; the request's callback is not called on this
                    // path.
                    LogUtils.logWtf(TAG, "parse params error : " + e);
                }
            }

        });
    }

    /**check templateId interface*/
    public static void checkTemplateIdsAsync(GameSubscribeRequest request, final Context context, final JSONObject params, final GameSubscribeDialog.CheckTemplateCallback callback) {
        // Missing account token or open id are sent as empty strings; "access-token" is the app
        // token from params "token", or "" when that key is absent.
        String token = BBKAccountManager.getInstance(context).getvivoToken();
        String op = BBKAccountManager.getInstance(context).getOpenid();
        String appToken = params.optString("token");
        Map<String, String> headers = new HashMap<>();
        headers.put("token", token == null ? "" : token);
        headers.put("op", op == null ? "" : op);
        headers.put("access-token",appToken);
        // params is sent as the JSON body and the header map through setParams; the identity
        // transformer below passes the parsed bean through unchanged.
        HttpClientFactory.create(context).setNeedCommonParams(true).setNeedSign(true)
                .setNeedEncrypt(true).setRequestMethod(1).setParams(headers).setJsonParams(params)
                .setUrlAndMediaType(MsgCenterUrls.CHECK_TEP_IDS_URL, MEDIA_TYPE)
                .setResultClass(GameCheckTemplateBean.class).setTransformer(new Transformer<GameCheckTemplateBean, GameCheckTemplateBean>() {
            @Override
            public GameCheckTemplateBean apply(GameCheckTemplateBean t) {
                return t;
            }

        }).setCallback(new SimpleRequestCallback<GameCheckTemplateBean>() {

            @Override
            public void onRequestFinish(GameCheckTemplateBean datas) {
                // A null bean reports 1008, and so does any status other than 1, with the server's
                // error text. Status 1 reports success through callback.onChecked before the icon
                // work starts.
                if(datas == null) {
                    request.callback(1008, "checkTemplateId fail, datas is null");
                } else if(datas.status == 1){
                    //根据icon下载，判断桌面消息展示title
                    callback.onChecked(datas, false, null);
                    final String iconUrl = datas.iconUrl;
                    final String clientName = datas.clientName;
                    // Skips both an empty URL and the literal text "null", which a serialized null
                    // field can produce.
                    if (!TextUtils.isEmpty(iconUrl) && !iconUrl.equals("null")) {
                        // The file name is params "package" with dots removed and lowercased, e.g.
                        // "com.Foo.Game" becomes "comfoogame.png". It is downloaded only when
                        // absent, so an existing icon is never replaced here.
                        final String iconFilePath = "/data/bbkcore/hybrid/icon/" + params.optString(PARAM_PACKAGE).replace(".", "").toLowerCase() + ".png";
                        if(!new File(iconFilePath).exists()){
                            NotificationInfoUtils.downloadIcon(context, iconUrl, iconFilePath, clientName, true, null);
                        }
                    }
                } else {
                    String error = datas.error;
                    request.callback(1008, "checkTemplateId fail, error :" + error);
                }
            }

            @Override
            public void onRequestError(int code, String msg) {
                // Every transport or server error maps to 1003; the original code and message are
                // not forwarded.
                request.callback(1003, "checkTemplateId onFailure");
            }

        }).execute();
    }

    /**获取消息模板样例数据*/
    public static void getTemplateSampleData(Context context, final String templateId, final GameSubscribeTipsDialog.SampleCallback callback) {
        LogUtils.logWarning(TAG, "getTemplateSampleData");
        // Not logged in returns 1005 with a null list and makes no network call.
        if(!BBKAccountManager.getInstance(context).isLogin()){
            callback.onResult(1005, null);
            return;
        }
        // Only the template id is sent as request params; unlike the other calls, no account token
        // or open id headers are added.
        Map<String, String> params = new HashMap<>();
        params.put(PARAM_TEMPLATE_ID, templateId);
        HttpClientFactory.create(context).setNeedCommonParams(true).setNeedSign(true).setNeedEncrypt(true).setRequestMethod(1).setParams(params)
               .setUrl(MsgCenterUrls.TEMPLATE_SAMPLE_URL).setResultClass(String.class)
                .setTransformer(new Transformer<String, String>() {
            @Override
            public String apply(String t) {
                return t;
            }
        }).setCallback(new SimpleRequestCallback<String>() {

            @Override
            public void onRequestFinish(String data) {
                LogUtils.logWarning(TAG, "getTemplateSampleData onResponse");
                try {
                    if(data != null) {
                        // The raw body is parsed as a JSON array of GameTemplateSampleBean through
                        // fastjson's TypeReference. Success reports 0 with the list; a null body
                        // or a parse failure reports 1004, and a network error reports 1003.
                        ArrayList<GameTemplateSampleBean> datas = JsonUtil.fromJson(data, new TypeReference<ArrayList<GameTemplateSampleBean>> (){}.getType());
                        callback.onResult(0, datas);
                    } else {
                        LogUtils.logDebug(TAG, "getTemplateSampleData body is empty ");
                        callback.onResult(1004, null);
                    }
                } catch (Exception e) {
                    LogUtils.logWtf(TAG, "getTemplateSampleData error :" + e);
                    callback.onResult(1004, null);
                }
            }

            @Override
            public void onRequestError(int code, String msg) {
                LogUtils.logWarning(TAG, "getTemplateSampleData: " + msg);
                callback.onResult(1003, null);
            }

        }).execute();
    }

    /**订阅接口*/
    public static void subscribe(final Activity activity, JSONObject params, final GameSubscribeRequest request, final String pkg, final boolean bSubTypeRpk) {
        // Notification channels are created before subscribing so that messages sent after success
        // have a channel to post to.
        SubscribeHelper.createNotificationChannels(activity);
        try {
            // The open id is added to the body as "openId"; if the put fails the flow stops with
            // 1002 and sends nothing.
            params.put(PARAM_OPEN_ID, BBKAccountManager.getInstance(activity).getOpenid());
        } catch (JSONException e) {
            LogUtils.logWtf(TAG, "put openId error: " + e);
            request.callback(1002, "get openId fail");
            return;
        }
        // Two tokens travel as headers: the app's token from params becomes "access-token", and
        // the account token becomes "token".
        final String token = params.optString("token");
        String tokenVivo = BBKAccountManager.getInstance(activity).getvivoToken();
        String op = BBKAccountManager.getInstance(activity).getOpenid();
        Map<String, String> headers = new HashMap<>();
        headers.put("token", tokenVivo == null ? "" : tokenVivo);
        headers.put("op", op == null ? "" : op);
        headers.put("sub-type", "0");
        headers.put("access-token",token);
        HttpClientFactory.create(activity).setNeedCommonParams(true).setNeedSign(true)
                .setNeedEncrypt(true).setRequestMethod(1).setParams(headers).setJsonParams(params)
                .setUrlAndMediaType(MsgCenterUrls.SUBSCRIBE_URL, MEDIA_TYPE)
                .setResultClass(NullDataBean.class).setTransformer(new Transformer<NullDataBean, NullDataBean>() {

            @Override
            public NullDataBean apply(NullDataBean t) {
                return t;
            }

        }).setCallback(new SimpleRequestCallback<NullDataBean>() {

            @Override
            public void onRequestFinish(NullDataBean data) {
                try {
                    // Any non-null body counts as success: code 0 is reported first, then the
                    // notification guide for rpk-origin requests, then the toast.
                    if(data != null){
                        LogUtils.logWarning(TAG, "subscribe code: " + data);
                        request.callback(0, "success");
                        if (request.isFromRpk()) {
                            showNotificationGuideDialog(activity, pkg, request);
                        }
                        ToastUtils.makeToast(activity, "消息订阅成功", Toast.LENGTH_LONG).show();
                    } else {
                        LogUtils.logDebug(TAG, " subscribe body is null");
                        request.callback(1004, "onResponse body is null");
                    }
                } catch (Exception e) {
                    LogUtils.logWtf(TAG, "parse response error : " + e);
                    request.callback(1004, "onResponse data parse exception");
                }
            }

            @Override
            public void onRequestError(int code, String msg) {
                // Unlike the template check, the server or transport code and message go to the
                // caller unchanged.
                request.callback(code, msg);
            }

        }).execute();
    }

    private static void showNotificationGuideDialog(Activity activity, String pkg, SubscribeHelper.SubscribeRequest request) {
        // Below Android P no guide is shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        NotificationManagerCompat manager = NotificationManagerCompat.from(activity);
        // NotificationManagerCompat reports whether notifications are enabled for this app as a
        // whole; the guide dialog appears only when they are off.
        boolean enable = manager.areNotificationsEnabled();
        if (!enable) {
            new GameNotificationGuideDialog(activity, pkg).show();
        }
    }

    /**删除订阅接口*/
    public static void unsubscribe(final GameSubscribeRequest request, boolean bSubTypeRpk) throws JSONException {
        JSONObject params = request.getParams();
        // request.activity is a plain Context here, so the login prompt below is shown only when
        // it is actually an Activity.
        final Context activity = request.activity;
        if(!BBKAccountManager.getInstance(activity).isLogin()) {
            LogUtils.logWarning(TAG, "vivo account not login");
            // As in subscribeWithTokenCheck, 1005 is reported before the login prompt is posted.
            request.callback(1005, "vivo account not login");
            if(activity instanceof Activity) {
                ((Activity) activity).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new GameSubscribeLoginOsDialog((Activity) activity).show();
                    }
                });
            }
            return;
        }
        // With null params the body holds only the open id; a failing put throws JSONException to
        // the caller.
        if (params == null) {
            params = new JSONObject();
        }
        params.put(PARAM_OPEN_ID, BBKAccountManager.getInstance(activity).getOpenid());
        String token = BBKAccountManager.getInstance(activity).getvivoToken();
        String op = BBKAccountManager.getInstance(activity).getOpenid();
        // No "access-token" header is sent here, only the account token, open id and sub-type "0".
        Map<String, String> headers = new HashMap<>();
        headers.put("token", token == null ? "" : token);
        headers.put("op", op == null ? "" : op);
        headers.put("sub-type", "0");
        HttpClientFactory.create(activity).setNeedCommonParams(true).setNeedSign(true)
           .setNeedEncrypt(true).setRequestMethod(1).setJsonParams(params).setParams(headers)
           .setUrlAndMediaType(MsgCenterUrls.UNSUBSCRIBE_URL, MEDIA_TYPE)
           .setResultClass(NullDataBean.class).setTransformer(new Transformer<NullDataBean, NullDataBean>() {
            @Override
            public NullDataBean apply(NullDataBean t) {
                return t;
            }

        }).setCallback(new SimpleRequestCallback<NullDataBean>() {

            @Override
            public void onRequestFinish(NullDataBean data) {
                try {
                    // A non-null body means the unsubscribe succeeded; the caller gets 0 and the
                    // user a toast.
                    if(data != null){
                        request.callback(0, "success");
                        ToastUtils.makeToast(activity, "取消订阅成功", Toast.LENGTH_LONG).show();
                    } else {
                        LogUtils.logDebug(TAG, "unsubscribe body is null");
                        request.callback(1004, "onResponse body is null");
                    }
                } catch (Exception e) {
                    LogUtils.logDebug(TAG, "unsubscribe error : " + e);
                    request.callback(1004, "onResponse data parse exception");
                }
            }

            @Override
            public void onRequestError(int code, String msg) {
                LogUtils.logWarning(TAG, "onFailure: "+ msg);
                // Server or transport failures pass their own code and message through to the
                // caller.
                request.callback(code, msg);
            }

        }).execute();
    }

    /**判断找到是否允许订阅*/
    public static void getState(final GameSubscribeRequest request) {
        // Delegates the whole support check to VMCSProxy, which reports back through the same
        // request.
        VMCSProxy.getInstance(request.activity).checkGameFakeNotifySupport(request);
    }

    /**
     * 是否存在应用和账号的订阅关系
     */
    public static void isRelationExist(final GameSubscribeRequest request, boolean bSubTypeRpk) throws JSONException {
        JSONObject params = request.getParams();
        // Same login check and prompt as unsubscribe: 1005 first, then the dialog only when the
        // context is an Activity.
        final Context activity = request.activity;
        if(!BBKAccountManager.getInstance(activity).isLogin()) {
            LogUtils.logWarning(TAG, "vivo account not login");
            request.callback(1005, "vivo account not login");
            if(activity instanceof Activity) {
                ((Activity) activity).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new GameSubscribeLoginOsDialog((Activity) activity).show();
                    }
                });
            }
            return;
        }
        // With null params the body holds only the open id; JSONException from the put goes to the
        // caller.
        if (params == null) {
            params = new JSONObject();
        }
        params.put(PARAM_OPEN_ID, BBKAccountManager.getInstance(activity).getOpenid());
        String token = BBKAccountManager.getInstance(activity).getvivoToken();
        String op = BBKAccountManager.getInstance(activity).getOpenid();
        Map<String, String> headers = new HashMap<>();
        headers.put("token", token == null ? "" : token);
        headers.put("op", op == null ? "" : op);
        headers.put("sub-type", "0");
        // Same headers as unsubscribe; the response is read as a raw string instead of a bean.
        HttpClientFactory.create(activity).setNeedCommonParams(true).setNeedSign(true)
                .setNeedEncrypt(true).setRequestMethod(1).setParams(headers).setJsonParams(params)
                .setUrlAndMediaType(MsgCenterUrls.RELATION_EXIST_URL, MEDIA_TYPE)
                .setResultClass(String.class).setTransformer(new Transformer<String, String>() {
            @Override
            public String apply(String t) {
                return t;
            }

        }).setCallback(new SimpleRequestCallback<String>() {

            @Override
            public void onRequestFinish(String data) {
                try {
                    if (data != null) {
                        LogUtils.logWarning(TAG, "relation exist code: " + data);
                        // The raw response string is handed to the caller unparsed with code 0, so
                        // interpreting it is left to the caller.
                        request.callback(0, data);
                    } else {
                        LogUtils.logDebug(TAG, "relation exist body is null");
                        request.callback(1004, "onResponse body is null");
                    }
                } catch (Exception e) {
                    LogUtils.logDebug(TAG, "relation exist error : " + e);
                    request.callback(1004, "onResponse data parse exception");
                }
            }

            @Override
            public void onRequestError(int code, String msg) {
                LogUtils.logWarning(TAG, "onFailure: " + msg);
                // Failures forward the original code and message unchanged.
                request.callback(code, msg);
            }

        }).execute();
    }

}
