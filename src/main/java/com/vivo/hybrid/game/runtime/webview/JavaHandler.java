/*
 * Singleton bridge that registers native handlers on a CommonWebView so page script can ask the
 * host to log in, open the wallet page, launch a game, query play time or package versions,
 * refresh real-name state, press back, or open a link in a new window. initJavaHandler must run
 * first: it stores the webview and activity and registers every named handler. Most handlers are
 * anonymous CallBack objects that capture the webview and context passed in at that time. The
 * reflective three-argument onCallBack instead resolves a method of this class by name and calls
 * it with the page's parameter and callback id. Replies go back through callJs using the callback
 * id the page supplied. Because one instance is shared, each initJavaHandler call replaces the
 * stored webview and activity, and setGamePkg sets the package used when a login refreshes
 * cookies.
 */
package com.vivo.hybrid.game.runtime.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.logging.LogUtils;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.jsruntime.GameAccountManager2;
import com.vivo.hybrid.game.runtime.webview.widget.ResDownloadJs;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;
import com.vivo.ic.jsonparser.JsonParserUtil;
import com.vivo.ic.multiwebview.CallBack;
import com.vivo.ic.multiwebview.CallBack2;
import com.vivo.ic.multiwebview.CommonWebView;

import java.util.HashMap;

import org.json.JSONObject;

public class JavaHandler implements CallBack2 {

    private static final String TAG = "GameWeb-JavaHandler";
    private String mGamePkg;

    private static class JavaHandlerHolder {
        /**
         * The holder idiom creates the instance when the holder class is first loaded, which
         * happens on the first getInstance call.
         */
        private static JavaHandler instance = new JavaHandler();
    }

    public static synchronized JavaHandler getInstance() {
        return JavaHandlerHolder.instance;
    }

    private JavaHandler() {

    }

    /**
     * Value of the "from" field that makes updateRealNameState refresh user info.
     */
    public static final String FROM_REAL_NAME_FINISH = "1";


    @Override
    public void onCallBack(String param, String callback, String method) {
        LogUtils.logWarning("JsBridgeCallback", "onCallBack javaHandler " + method);
        try {
            // Only a method taking exactly (String, String) is found; for example, method
            // "openLinkInNewWindow" resolves to openLinkInNewWindow(param, callback).
            java.lang.reflect.Method methodReflect = getClass().getDeclaredMethod(method, String.class, String.class);
            // setAccessible lets the call reach the method whatever its declared visibility.
            methodReflect.setAccessible(true);
            methodReflect.invoke(this, param, callback);
        } catch (Exception e) {
            try {
                // Second attempt in the direct superclass; if both lookups fail the request is
                // only logged and the page gets no reply.
                java.lang.reflect.Method methodReflect = getClass().getSuperclass().getDeclaredMethod(method, String.class, String.class);
                methodReflect.setAccessible(true);
                methodReflect.invoke(this, param, callback);
            } catch (Exception ex) {
                LogUtils.logError(TAG, "Fail to reflect", e);
            }
        }

    }

    /**
     * Set by initJavaHandler and read by openLinkInNewWindow, which does nothing until both are
     * non-null.
     */
    private CommonWebView mWebView;
    private Activity mActivity;

    public void initJavaHandler(CommonWebView commonWebView, Activity activity) {
        // The webview is stored even when activity is null. In that case no handler is registered
        // and mActivity keeps any earlier value.
        mWebView = commonWebView;
        if (activity == null) {
            return;
        }
        LogUtils.logInfo(TAG, "initJavaHandler...");
        mActivity = activity;
        // Registers the singleton itself under this name, while every handler added below is a
        // separate anonymous CallBack.
        mWebView.addJavaHandler("openLinkInNewWindow", this);
        ResDownloadJs.init(mActivity, mWebView);
        login(commonWebView, mActivity);
        jumpToWallet(commonWebView, mActivity);
        gameStart(commonWebView, mActivity);
        checkPlayTime(commonWebView, mActivity);
        updateRealNameState(commonWebView, mActivity);
        onBackPressed(commonWebView, mActivity);
        checkPkgVersion(commonWebView, mActivity);
    }

    private void checkPkgVersion(CommonWebView webView, Context context) {
        if (webView == null) {
            return;
        }
        webView.addJavaHandler("checkPkgVersion", new CallBack() {
            @Override
            public void onCallBack(String data, final String response) {
                try {
                    // Expects JSON with a "pkgName" string. Bad JSON or a missing key throws, the
                    // catch logs it, and the page gets no reply.
                    JSONObject params = new JSONObject(data);
                    String pkgName = params.getString("pkgName");
                    HashMap<String, String> param = new HashMap<>();
                    // The reply is a JSON object of two strings, with versionCode turned into
                    // text.
                    param.put("versionName", PackageUtils2.getVersionName(context, pkgName));
                    param.put("versionCode", String.valueOf(PackageUtils2.getVersionCode(context, pkgName)));
                    String jsParam = new JSONObject(param).toString();
                    LogUtils.logInfo(TAG, "checkPkgVersion jsParam:" + param + " pkgName:" + pkgName);
                    webView.callJs(response, null, jsParam);
                } catch (Exception e) {
                    LogUtils.logWtf(TAG, "checkPkgVersion failed");
                }
            }
        });
    }

    private void onBackPressed(CommonWebView webView, Activity activity) {
        if (webView == null) {
            return;
        }
        webView.addJavaHandler("onBackPressed", new CallBack() {
            @Override
            public final void onCallBack(String data, String response) {
                LogUtils.logInfo(TAG, "onBackPressed...");
                try {
                    // Delegates to the activity's own back handling, and any exception it throws
                    // is logged rather than passed to the page.
                    activity.onBackPressed();
                } catch (Exception e) {
                    LogUtils.logError(TAG, "Fail to onBackPressed", e);
                }
            }
        });
    }

    private void login(CommonWebView webView, Context context) {
        if (webView == null) {
            return;
        }
        webView.addJavaHandler("login", new CallBack() {
            @Override
            public final void onCallBack(String data, String response) {
                LogUtils.logInfo(TAG, "login data:" + data + " response:" + response);
                // When already logged in, it opens the account screen and returns without reading
                // the data or registering a login listener.
                if (GameAccountManager2.getInstance(context).isLogin() && context instanceof Activity) {
                    GameAccountManager.toVivoAccountSystem((Activity) context);
                    return;
                }
                JSONObject jsonObject;
                // Defaults are no refresh, no jump and no target URL; a parse failure keeps these
                // defaults.
                String loginType = LOGIN_TYPE_NONE;
                String loginSuccessSkipUrl = null;
                try {
                    LogUtils.logInfo(TAG, "data is " + data);
                    jsonObject = new JSONObject(data);
                    loginType = JsonParserUtil.getString("type", jsonObject);
                    loginSuccessSkipUrl = JsonParserUtil.getString("url", jsonObject);
                } catch (Exception e) {
                    LogUtils.logError(TAG, "login", e);
                }

                GameAccountManager.toVivoAccountSystem((Activity) context);
                // Copies into effectively final locals so the anonymous listener can capture them.
                String finalLoginType = loginType;
                String finalLoginSuccessSkipUrl = loginSuccessSkipUrl;
                // The listener is registered after the account screen is opened, and only
                // loginSuccess acts.
                GameAccountManager.registeLoginListener((Activity) context, new GameAccountManager.LoginListener() {
                    @Override
                    public void loginSuccess() {
                        int type = -1;
                        // Maps the page's type to an action: "0" gives 2 (nothing), "1" gives 0
                        // (refresh) and "2" gives 1 (jump). Any other value leaves -1, which falls
                        // to default and does nothing.
                        switch (finalLoginType) {
                            case LOGIN_TYPE_NONE:
                                type = 2;   //不刷新也不跳转
                                break;
                            case LOGIN_TYPE_REFRESH:
                                type = 0; //刷新当前页面
                                break;
                            case LOGIN_TYPE_SKIP:
                                type = 1; //跳转到指定页面
                                break;
                        }

                        switch (type) {
                            case 0:
                                // Cookies for the current URL and mGamePkg are written before
                                // reload so the reloaded page sees the new login; a
                                // RedPacketWebview also gets its extra cookie set.
                                CookieHelpers.setCookies(context, webView.getUrl(), mGamePkg);
                                if (webView instanceof RedPacketWebview) {
                                    CookieHelpers.setCookiesByRedPacket(context);
                                }
                                webView.reload();
                                break;
                            case 1:
                                // An empty or missing target URL makes the jump a no-op.
                                if (!TextUtils.isEmpty(finalLoginSuccessSkipUrl)) {
                                    // View.post queues the load on the UI thread.
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.loadUrl(finalLoginSuccessSkipUrl);
                                        }
                                    });
                                }
                                break;
                            case 2: //do nothing
                            default:
                                break;
                        }
                    }

                    @Override
                    public void loginFailed() {

                    }

                });


            }
        });

    }

    /**
     * Must be called before a login refresh for the refreshed cookies to carry the game package;
     * the value is shared by all handlers.
     */
    public void setGamePkg(String packageName) {
        mGamePkg = packageName;
    }

    private void jumpToWallet(CommonWebView webView, Context context) {
        if (webView == null) {
            return;
        }
        webView.addJavaHandler("jumpToWallet", new CallBack() {
            @Override
            public void onCallBack(String data, String response) {
                try {
                    LogUtils.logInfo(TAG, "jumpToWallet data:" + data + " response:" + response);
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("wallet://wallet.example/personcenter/red_packet?"
                            + "source=com.vivo.hybrid&page=com.vivo.hybrid.activity&bf=1&&lec=1&f_spm=16_77_198_1_10_20220517"));
                    // NEW_TASK lets startActivity launch from a context that is not an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Checks that some installed app handles the deep link; if none does, a toast
                    // asks the user to upgrade instead of starting a dead intent.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    } else {
                        ToastUtils.makeToast(context, "请升级Example钱包", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    LogUtils.logError(TAG, "jumpToWallet failed", e);
                }
            }
        });

    }

    private void gameStart(CommonWebView webView, Context context) {
        if (webView == null) {
            return;
        }
        webView.addJavaHandler("gameStart", new CallBack() {
            @Override
            public void onCallBack(String data, String response) {
                try {
                    LogUtils.logInfo(TAG, "gameStart data:" + data + " response:" + response);

                    //json,{'package_name',gamePkgName}
                    JSONObject jsonObject = new JSONObject(data);
                    // The request must carry "package_name"; if it is missing, the thrown
                    // exception is logged and nothing is launched.
                    String gamePkgName = jsonObject.getString("package_name");

                    Intent launchIntent = new Intent(Intent.ACTION_VIEW);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launchIntent.setPackage(context.getPackageName());

                    String source = "m_red_envelope";
                    launchIntent.setData(Uri.parse(String.format("hap://app/%s/?__SRC__={packageName:%s,type:%s}",
                            gamePkgName, "com.vivo.hybrid", source)));
                    context.startActivity(launchIntent);

                } catch (Exception e) {
                    LogUtils.logError(TAG, "start game error in red envelope page!", e);
                }
            }
        });

    }


    private void checkPlayTime(CommonWebView webView, Context context) {
        if (webView == null) {
            return;
        }
        webView.addJavaHandler("checkPlayTime", new CallBack() {
            @Override
            public final void onCallBack(String data, final String response) {
                LogUtils.logInfo(TAG, "checkPlayTime data:" + data + " response:" + response);
                // The query is delegated to Hybrid.execute, and the page's data is ignored.
                Request request = new Request("checkPlayTime");
                Hybrid.execute(context, request, new Hybrid.Callback() {
                    @Override
                    public final void callback(int code, String s) {
                        // The page is answered only on code 0; any other code sends nothing, so
                        // the page callback never fires.
                        if (code == 0) {
                            webView.callJs(response, (CallBack) null, s);
                        }
                    }
                });
            }
        });
    }


    public void updateRealNameState(CommonWebView webView, Context context) {
        if (webView == null) {
            return;
        }

        webView.addJavaHandler("updateRealNameState", new CallBack() {
            @Override
            public final void onCallBack(String data, String response) {
                try {
                    LogUtils.logInfo(TAG, "updateRealNameState data:" + data + " response:" + response);
                    JSONObject jsonObject = new JSONObject(data);
                    String from = JsonParserUtil.getString("from", jsonObject);
                    // Only from equal to "1" acts, and even then user info is refreshed
                    // asynchronously only when the user is logged in.
                    if (FROM_REAL_NAME_FINISH.equals(from)) {
                        //已经登陆就刷新，否则不刷新
                        if (GameAccountManager2.getInstance(context).isLogin()) {
                            GameAccountManager.refreshUserInfoAsync(context);
                        }
                    }

                } catch (Exception e) {
                    LogUtils.logError(TAG, "updateRealNameState failed", e);
                }
            }
        });
    }


    public void openLinkInNewWindow(String param, String callback) {
        LogUtils.logInfo(TAG, "openLinkInNewWindow data = " + param + "," + callback);
        // Requires initJavaHandler to have stored both the webview and the activity; otherwise the
        // request is dropped silently.
        if (TextUtils.isEmpty(param) || mWebView == null || mActivity == null) {
            return;
        }
        try {
            HashMap<String, String> result = new HashMap<>();

            JSONObject jsonObject = new JSONObject(param);
            // The result starts as "true" and flips to "false" only for an empty "uri". A missing
            // "uri" key throws, which skips the reply entirely.
            result.put("result", "true");
            String url = jsonObject.getString("uri");
            if (TextUtils.isEmpty(url)) {
                result.put("result", "false");
            } else {
                GameStartHelper.startHybridH5(mActivity, url, "com.vivo.hybrid", true , true);
            }

            // A reply such as {"result":"true"} is sent only when the page passed a callback id.
            if (!TextUtils.isEmpty(callback)) {
                JSONObject varJSON = new JSONObject(result);
                mWebView.callJs(callback, null, varJSON.toString());
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "Fail to openLinkInNewWindow", e);
        }

    }

    /**
     * The two-argument CallBack2 entry is left empty, so requests arriving through it do nothing.
     */
    @Override
    public void onCallBack(String param, String callback) {

    }

    /**
     * Values the page sends in the login "type" field, mapped to actions inside login's listener.
     */
    private static final String LOGIN_TYPE_NONE = "0";
    private static final String LOGIN_TYPE_REFRESH = "1";
    private static final String LOGIN_TYPE_SKIP = "2";


}
