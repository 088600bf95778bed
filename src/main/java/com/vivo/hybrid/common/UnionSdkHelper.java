/*
 * Groups entry points that each build a config object with the current process name and two false
 * flags, then pass it with an app id to w.a. The initLegacy methods do the same with classes from
 * the unionsdkold package, plus a config.a(0) call. In initAndPay and initUnionSdk, the account
 * and follow-up steps sit inside a listener given to config.a and run only for retCode 0. The
 * other entry points make all their calls directly, one after another. init and initLegacy only
 * forward a null extra.
 */
package com.vivo.hybrid.common;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.ProcessUtils2;
import com.vivo.logging.LogUtils;
import com.vivo.unionsdk.l.n;
import com.vivo.unionsdk.l.p;
import com.vivo.unionsdk.l.q;
import com.vivo.unionsdk.l.w;
import com.vivo.unionsdkold.d.g;
import com.vivo.unionsdkold.d.m;

import java.util.List;
import java.util.Map;

public class UnionSdkHelper {

    public static void init(Application application, Activity activity, String appID, q callback, p payCallback) {
        initWithExtra(application, activity, appID, null, callback, payCallback);
    }

    public static void initWithExtra(Application application, Activity activity, String appID, String extra,
                                     q callback, p payCallback) {
        // Order: config, then w.a with the application, then the optional extra, then w.a with the
        // activity and callbacks. A null or empty extra is skipped.
        n config = new n();
        config.a(ProcessUtils2.getProcessName());
        config.b(false);
        config.a(false);

        w.a(application, appID, false, config);
        if (!TextUtils.isEmpty(extra)) {
            w.b(extra);
        }
        w.a(activity, callback, payCallback);
    }

    /**
     * There are two paths. With a non-empty userInfo, the extra and the activity callbacks are
     * applied inside onInit, and only when retCode is 0. Without userInfo, the extra is applied at
     * once and the callbacks are registered after w.a with the application.
     */
    public static void initAndPay(Application application, Activity activity, String appID, String extra, q callback, Map<String, String> userInfo, p payCallback) {
        n config = new n();
        config.a(ProcessUtils2.getProcessName());
        config.b(false);
        config.a(false);

        if (null != userInfo && userInfo.size() > 0) {
            // The values are read into locals so the anonymous listener can capture them, since
            // captured locals must be effectively final.
            String openId = userInfo.get("openId");
            String token = userInfo.get("token");
            String emptyKeyValue = userInfo.get("");
            String userName = userInfo.get("userName");

            config.a(new com.vivo.unionsdk.l.d_2() {
                @Override
                public void onInit(int retCode) {
                    if (retCode == 0) {
                        // The account call needs openId, token and the third value all non-empty.
                        // userName may be empty.
                        if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(emptyKeyValue)) {
                            w.a(activity, openId, token, userName, emptyKeyValue);
                            callback.b(openId);
                        }

                        if (!TextUtils.isEmpty(extra)) {
                            w.b(extra);
                        }
                        w.a(activity, callback, payCallback);
                    } else {
                        // For a nonzero retCode, the -100 result is reported only when both
                        // callbacks are present.
                        if (payCallback != null && callback != null) {
                            com.vivo.unionsdk.l.f_2 paramsBuild = new com.vivo.unionsdk.l.f_2.a_2().c(callback.m()).a();
                            payCallback.onVivoPayResult(-100, paramsBuild);
                        }
                    }
                }
            });
        } else {
            if (!TextUtils.isEmpty(extra)) {
                w.b(extra);
            }
        }

        w.a(application, appID, false, config);
        // This is the same emptiness test as above, so this call runs exactly when no listener was
        // installed.
        if (null == userInfo || userInfo.size() == 0) {
            w.a(activity, callback, payCallback);
        }
    }

    /**
     * 初始化VIVO sdk，添加初始化结果的监听
     *
     * @param application the application context
     * @param appInfoMap  信息包含payAppId openId token
     * @param listener    监听
     */
    public static void initWithListener(Application application, Map<String, String> appInfoMap, Runnable onSDKInited, com.vivo.unionsdk.l.e_2 listener) {
        // w.a with the listener is still called when initUnionSdk returned early on a null map.
        initUnionSdk(application, appInfoMap, onSDKInited);
        w.a(application, listener);
    }

    /**
     * 初始化VIVO SDK，额外传入config参数
     *
     * @param application 生命周期长的的context,建议使用ApplicationContext
     * @param appInfoMap  初始化VIVO发行需要的信息,包含payAppId 等信息
     * @param config         sdk额外配置信息
     */
    public static void initWithConfig(Application application, Map<String, String> appInfoMap, String config) {
        // applyConfig runs only through onSDKInited, that is, after retCode 0 with all three
        // credentials non-empty.
        initUnionSdk(application, appInfoMap, () -> applyConfig(config));
    }

    private static void applyConfig(String config) {
        w.a(config);
    }

    /**
     * 初始化VIVO SDK，提供VIVO SDK额外的配置值
     *
     * @param application application
     * @param appInfoMap  初始化VIVO SDK需要的参数，包括payAppId，openId，token等参数
     * @param configList  VIVO SDK配置参数
     * @param offlineMode VIVO SDK配置开关
     */
    public static void initWithConfigList(Application application, Map<String, String> appInfoMap, List<String> configList, boolean offlineMode) {
        // Like initWithConfig, the config list is applied only on a successful result that carries
        // credentials.
        initUnionSdk(application, appInfoMap, () -> applyConfigList(configList, offlineMode));
    }

    private static void applyConfigList(List configList, boolean offlineMode) {
        w.a(configList, offlineMode);
    }

    public static void initUnionSdk(Application application, Map<String, String> appInfoMap, Runnable onSDKInited) {
        // A null map does nothing. A map without payAppId passes a null appId on to w.a.
        if (appInfoMap == null) {
            return;
        }

        n config = new n();
        config.a(ProcessUtils2.getProcessName());
        config.b(false);
        config.a(false);

        String appId = appInfoMap.get("payAppId");
        String openId = appInfoMap.get("openId");
        String token = appInfoMap.get("token");
        String emptyKeyValue = appInfoMap.get("");
        String userName = appInfoMap.get("userName");

        config.a(retCode -> onSdkInitResult(openId, token, emptyKeyValue, userName, onSDKInited, retCode));

        w.a(application, appId, false, config);
    }

    /**
     * Example: retCode 0 with an empty token skips both the account call and onSDKInited, and logs
     * nothing. A nonzero retCode only logs the code.
     */
    private static void onSdkInitResult(String openId, String token, String emptyKeyValue, String userName, Runnable onSDKInited, int retCode) {
        if (retCode == 0) {
            if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(emptyKeyValue)) {
                // The activity is passed as null here, unlike in initAndPay.
                w.a(null, openId, token, userName, emptyKeyValue);
                if (onSDKInited != null) {
                    onSDKInited.run();
                }
            }
        } else {
            LogUtils.logWtf("VivoUnionPayManager", "initUnionSDK failed code:" + retCode);
        }
    }

    public static void initLegacy(Application application, Activity activity, String appID, g loginCallback, com.vivo.unionsdkold.d.f_2 payCallback) {
        initLegacyWithExtra(application, activity, appID, null, loginCallback, payCallback);
    }

    public static void initLegacyWithExtra(Application application, Activity activity, String appID, String extra,
                                           g login, com.vivo.unionsdkold.d.f_2 payCallback) {
        com.vivo.unionsdkold.d.d_2 config = new com.vivo.unionsdkold.d.d_2();
        config.a(0);
        config.a(ProcessUtils2.getProcessName());
        config.b(false);
        config.a(false);

        m.a(application, appID, false, config);
        if (!TextUtils.isEmpty(extra)) {
            m.a(extra);
        }
        m.a(activity, login, payCallback);
    }
}
