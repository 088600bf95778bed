/*
 * Builds the JavaScript side of the native bridge. registerModules turns the metadata of every
 * feature in FeatureMap into a JSON array string and passes it to the engine's _registerModules
 * function through JNI. getEnvStr assembles the source of a JavaScript Env object from device
 * metrics, host package versions, debug settings and the game's AppInfo. The static bridge methods
 * route engine calls to one shared AsyncDispatcher.
 */
package com.vivo.hybrid.game.jsruntime;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.cocos.game.JNI;
import com.vivo.hybrid.common.HybridContext;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Feature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.FeatureMap;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.sdk.HybridPlatformInfo;
import com.vivo.logging.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 注册原生模块
 */
public class GameJsRegister {

    /**
     * Compared with the running package name to choose where hostVersion comes from.
     */
    private static final String APP_PROCESS_NAME = "com.vivo.hybrid";
    private static final String TAG = "GameJsRegister";
    /**
     * Created on the first getJsBridge call and then shared by every instance and both static
     * invoke methods.
     */
    private static AsyncDispatcher sJsBridge;
    private Context mContext;
    private ScriptExecutor mJsExecutor;
    private AppInfo mAppInfo;

    public GameJsRegister(Context context, ScriptExecutor executor, AppInfo from) {
        mContext = context;
        mJsExecutor = executor;
        mAppInfo = from;
    }

    public void registerModules() {
        String script = buildRegisterJavascript();
        String[] scripts = {script};
        LogUtils.logInfo(TAG, "registerModules start...");
        // The script goes to the engine as the only element of the argument array.
        JNI.executeVoidFunction("_registerModules", scripts);
    }

    public static AsyncDispatcher getJsBridge() {
        if (sJsBridge == null) {
            sJsBridge = new AsyncDispatcher();
        }
        return sJsBridge;
    }

    // Builds the JavaScript declaration of the Env object.
    public String getEnvStr(String userAgent) {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        String packageName = mContext.getPackageName();
        // With no package name no Env source is built, and the caller receives null.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        // Missing config keys give 0 for both timeouts.
        int anrTime = GameConfig.getInstance().getInt("anrTime", 0);
        int stuckTime = GameConfig.getInstance().getInt("stuckTime", 0);
        HybridPlatformInfo hybridPlatformInfo =
                HybridContext.getHybridPlatformInfo(GameRuntime.getInstance().getActivity());
        String platFormVersion = "";
        if (hybridPlatformInfo != null) {
            platFormVersion = String.valueOf(hybridPlatformInfo.getPkgVersionCode());
        }
        // Inside the com.vivo.hybrid package, hostVersion equals the platform version code, or an
        // empty string when no platform info exists. Any other host reports its own package
        // version code.
        String hostVerison =
                APP_PROCESS_NAME.equals(packageName) ? platFormVersion
                        : String.valueOf(PackageUtils2.getVersionCode(
                                GameRuntime.getInstance().getActivity(), packageName));
        // Emitted as a number: 100 when running as a browser, otherwise 0.
        int isBrowser = GameRuntime.getInstance().isIsBrowser() ? 100 : 0;
        String logType = "";
        // logType stays empty unless performance mode is on; it then becomes "memory" when memory
        // logging is set and "audit" otherwise.
        if (DebugManager.getInstance().isPerformanceOpen()) {
            logType = DebugManager.getInstance().isLogMemory() ? "memory" : "audit";
        }
        int deviceWidth = GameRuntime.getInstance().getScreenWidth();
        int deviceHeight = GameRuntime.getInstance().getScreenHeight();
        String appName = "";
        if (mAppInfo != null && mAppInfo.getName() != null) {
            appName = mAppInfo.getName();
        }
        String envStr =
                "var Env = {provider: 'vivo',"
                        + "USER_DATA_PATH: 'internal://files',"
                        + "platform: 'android',"
                        + "osVersion: '"
                        + Build.VERSION.RELEASE
                        + "',"
                        + "osVersionInt: "
                        + Build.VERSION.SDK_INT
                        + ","
                        + "anrTime: "
                        + anrTime
                        + ","
                        + "stuckTime: "
                        + stuckTime
                        + ","
                        + "isBrowser: "
                        + isBrowser
                        + ","
                        + "platformVersionName: '1.20',"
                        + "logType: '"
                        + logType
                        + "',"
                        + "platformVersionCode: 1200,";

        String logLevel;
        if (mAppInfo != null && mAppInfo.getConfigInfo() != null) {
            // The configured level is wrapped in single quotes with a trailing comma, so "warn"
            // becomes 'warn', ready to be followed by the next field.
            logLevel = "'" + mAppInfo.getConfigInfo().getString("logLevel") + "'" + ",";
        } else {
            logLevel = "'log'" + ",";
        }
        String err = "";
        // 调试模式下去掉对logLevel的配置限制
        boolean isDebugMode = DebugManager.getInstance().isDebugMode();
        // Outside debug mode the configured level is always kept. In debug mode it is kept only if
        // it contains one of the five level names; otherwise, for example with 'off', it becomes
        // 'log' and a console.warn line is queued. The default 'log' always passes.
        if (!isDebugMode
                || logLevel.contains("error")
                || logLevel.contains("warn")
                || logLevel.contains("info")
                || logLevel.contains("log")
                || logLevel.contains("debug")) {
            // 保留配置的logLevel
        } else {
            err =
                    "\nconsole.warn('logLevel被关闭，调试模式下会设置为log进行调试，线上模式仍会关闭！！！')";
            logLevel = "'log'" + ",";
        }

        // App version fields are written only when config info exists. logLevel is written either
        // way, and its trailing comma lets appName follow.
        if (mAppInfo != null && mAppInfo.getConfigInfo() != null) {
            envStr +=
                    "appVersionName: '"
                            + mAppInfo.getVersionName()
                            + "',"
                            + "appVersionCode: "
                            + mAppInfo.getVersionCode()
                            + ","
                            + "logLevel: "
                            + logLevel;
        } else {
            envStr += "logLevel: " + logLevel;
        }

        // appName is escaped by doubling backslashes first and then prefixing single quotes. For
        // example, a name O'Neil is written as O\'Neil inside the quoted literal.
        envStr +=
                "appName: '"
                        + appName.replace("\\", "\\\\").replace("'", "\\'")
                        + "',"
                        + "density: "
                        + displayMetrics.density
                        + ", densityDpi: "
                        + displayMetrics.densityDpi
                        + ", deviceWidth: "
                        + deviceWidth
                        + ", deviceHeight: "
                        + deviceHeight
                        + ", hostName: '"
                        + packageName
                        + "',"
                        + "hostVersion: '"
                        + hostVerison
                        + "',"
                        + "engineVersion: '"
                        + platFormVersion
                        + "',"
                        + "userAgent:'"
                        + userAgent
                        + "'};";

        // The warning is appended after the closing "};", so it runs as a separate statement once
        // Env is defined.
        envStr += err;
        return envStr;
    }

    public String buildRegisterJavascript() {
        String script = "";

        // Java Features
        JSONArray features = getJSONFeatures();
        String featuresString = features.toString();
        LogUtils.logInfo(TAG, featuresString);
        // Backslashes are doubled before quotes are escaped. Reversing the order would also double
        // the backslashes added in front of quotes.
        script += featuresString.replace("\\", "\\\\").replace("'", "\\'");
        return script;
    }

    /**
     * Features are skipped when FeatureMap is null, the feature manager is null or no metadata is
     * found, so the result can be an empty array. A JSONException becomes an unchecked
     * RuntimeException.
     */
    private JSONArray getJSONFeatures() {
        try {
            JSONArray features = new JSONArray();
            if (FeatureMap.getFeatureMap() != null) {
                for (String feature : FeatureMap.getFeatureMap().keySet()) {
                    if (GameRuntime.getInstance().getFeatureManager() != null) {
                        Feature featureObj =
                                GameRuntime.getInstance()
                                        .getFeatureManager()
                                        .getFeatureMetadata(feature);
                        if (featureObj != null) {
                            features.put(featureObj.toJSON());
                        }
                    }
                }
            }
            return features;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static String bridgeInvoke(
            String pkgName,
            String featureName,
            String action,
            String rawParams,
            int callbackId) {
        return getJsBridge().invoke(pkgName, featureName, action, rawParams, callbackId);
    }

    /**
     * rawParams comes before action in this signature. A null rawParams still reaches
     * setDataString as a one-element array holding null. An empty or null buffer leaves
     * hasArrayBuffer false.
     */
    public static Object bridgeInvokeDataObject(
            String pkgName,
            String featureName,
            String rawParams,
            String action,
            int callbackId,
            byte[] arrayBuffer) {
        ParamsObject params = new ParamsObject();
        params.setDataString(rawParams);
        params.setArrayBuffer(arrayBuffer);
        return getJsBridge().invokeWithData(pkgName, featureName, params, action, callbackId);
    }
}
