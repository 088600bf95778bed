/*
 * Answers game-side report calls for the "game.report" feature. invokeInner refreshes the current
 * activity, then sends each action to a handler that builds a string map or JSON payload and
 * passes it to an analytics helper. Launch and role-creation events carry the package, start
 * source, open id and time since launch. Reference-error and WASM compile events go out as frame
 * error details with fixed codes. reportGameInfo merges the game's JSON with the home page, plugin
 * id, engine versions and stored GL details, saves a combined engine tag per app, and reports the
 * result.
 */
package com.vivo.hybrid.game.feature.report;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.plugin.GamePluginManager;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.analytics.GameResLoadReportHelper;
import com.vivo.hybrid.game.runtime.analytics.GameRuntimeReportHelper;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLaunchParamManager;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏相关数据上报
 */
public class GameReportFeature extends AbstractHybridFeature {
    protected static final String FEATURE_NAME = "game.report";
    protected static final String ACTION_REPORT_LAUNCH_GAME = "reportLaunchGame";
    protected static final String ACTION_REPORT_CREATE_ROLE = "reportCreateRole";
    protected static final String ACTION_REPORT_GAME_INFO = "reportGameInfo";
    protected static final String ACTION_REPORT_REFER_ERROR = "reportReferError";
    protected static final String ACTION_REPORT_WASM_BEGIN = "reportWASMBegin";
    protected static final String ACTION_REPORT_WASM_RESULT = "reportWASMResult";
    private static final String TAG = "GameReportFeature";
    private Activity mActivity;
    public static final String GAME_HOMEPAGE = "homePage";
    /**
     * These keys name the stored GL values read in reportGameInfo and also the fields they are
     * written under in the reported JSON. GAME_GL_VERSION and GAME_GL_SUPPORT_EXTENSION come from
     * the default MMKV store, the other two from the per-app platform store.
     */
    public static final String GAME_GL_VERSION = "glVerison";
    public static final String GAME_GL_SUPPORT_EXTENSION = "glSupportExtension";
    public static final String GAME_GL_EXTENSION = "glExtension";
    public static final String GAME_WEBGL_TYPE = "webglType";
    /**
     * 游戏引擎
     */
    public static final String GAME_PLUGIN_INFO = "game_plugin_info";
    /**
     * Engine keys looked up in the game's JSON. In reportGameInfo, a later one in the order cocos,
     * laya, egret, unity overrides an earlier one when the engine tag is built.
     */
    public static final String GAME_PLUGIN_COCOS = "cocos";
    public static final String GAME_PLUGIN_LAYA = "laya";
    public static final String GAME_PLUGIN_EGRET = "egret";
    public static final String GAME_PLUGIN_UNITY = "unity";

    @Override
    protected Response invokeInner(Request request) throws Exception {
        // Refreshed on every call, so the handlers and getGameUsedTime read ids and stores through
        // the activity that is current for this request.
        mActivity = GameRuntime.getInstance().getActivity();
        String action = request.getAction();
        switch (action) {
            case ACTION_REPORT_LAUNCH_GAME:
                return reportLaunchGame(request);
            case ACTION_REPORT_CREATE_ROLE:
                return reportCreateRole(request);
            case ACTION_REPORT_GAME_INFO:
                return reportGameInfo(request);
            case ACTION_REPORT_REFER_ERROR:
                return reportJSReferError(request);
            case ACTION_REPORT_WASM_BEGIN:
                return reportWASMCompileBegin(request);
            case ACTION_REPORT_WASM_RESULT:
                return reportWASMCompileResult(request);
        }
        // Unknown actions yield NO_MODULE rather than ERROR.
        return Response.NO_MODULE;
    }

    /**
     * 统计游戏启动
     */
    private Response reportLaunchGame(Request request) {
        // The request body is not read here; only the event id differs from reportCreateRole's
        // base fields.
        Map<String, String> reportMap = new HashMap<>();
        reportMap.put("package", GameRuntime.getInstance().getAppInfo().getPackage());
        reportMap.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
        reportMap.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        reportMap.put("openId", GameAccountManager.getOpenId(mActivity));
        reportMap.put("used_time", getGameUsedTime());
        GameReportHelper.reportSingle(mActivity, "00107|068", reportMap, false);
        return Response.SUCCESS;
    }

    private Response reportCreateRole(Request request) {
        String roleInfo = request.getRawParams();
        Map<String, String> reportMap = new HashMap<>();
        reportMap.put("package", GameRuntime.getInstance().getAppInfo().getPackage());
        reportMap.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
        reportMap.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        reportMap.put("openId", GameAccountManager.getOpenId(mActivity));
        reportMap.put("used_time", getGameUsedTime());
        // Raw request params are sent unparsed as role_info; a null body becomes an empty string
        // so the map never holds null.
        reportMap.put("role_info", roleInfo !=null? roleInfo: "");
        GameReportHelper.reportSingle(mActivity, "00108|068", reportMap, false);
        return Response.SUCCESS;
    }

    /**
     * Reads moduleName and methodName from the JSON params, with missing keys becoming empty
     * strings, and reports them under frame error code 1031. If parsing throws, the report still
     * goes out with whatever entries were added, possibly none.
     */
    private Response reportJSReferError(Request request) {
        HashMap<String, String> errMap = new HashMap<>();
        try {
            JSONObject jsonObject = request.getJSONParams();
            String moduleName = jsonObject.optString("moduleName","");
            String methodName = jsonObject.optString("methodName","");
            errMap.put("moduleName", moduleName);
            errMap.put("methodName", methodName);
        } catch (Exception e) {
            e.getMessage();
        }
        GameResLoadReportHelper.getInstance().reportFrameErrorDetail(1031,null,errMap);
        return Response.SUCCESS;
    }

    /**
     * Marks the start of a WASM compile with frame error code 2001, tagged with first_dl and scene
     * looked up by the current app id. reportWASMCompileResult sends the matching 2002 event.
     */
    private Response reportWASMCompileBegin( Request request ){
        HashMap<String, String> extMap = new HashMap<>();
        extMap.put( "first_dl", GameLaunchParamManager.getInstance().getFirstDlByOption( GameRuntime.getInstance().getAppId()));
        extMap.put( "scene", GameLaunchParamManager.getInstance().getSceneByOption( GameRuntime.getInstance().getAppId()));
        GameResLoadReportHelper.getInstance().reportFrameErrorDetail( 2001,null, extMap);
        return Response.SUCCESS;
    }

    private Response reportWASMCompileResult( Request request ){
        HashMap<String, String> extMap = new HashMap<>();
        try {
            // The raw params, unparsed, become the result value.
            extMap.put("result", request.getRawParams());
        } catch (Exception e) {
            e.getMessage();
        }
        extMap.put( "first_dl", GameLaunchParamManager.getInstance().getFirstDlByOption( GameRuntime.getInstance().getAppId()));
        extMap.put( "scene", GameLaunchParamManager.getInstance().getSceneByOption( GameRuntime.getInstance().getAppId()));
        GameResLoadReportHelper.getInstance().reportFrameErrorDetail( 2002,null, extMap);
        return Response.SUCCESS;
    }

    /**
     * Returns ERROR if the request body is not valid JSON or any step below throws; nothing is
     * reported or stored in that case.
     */
    private Response reportGameInfo(Request request) {
        String gameInfo = request.getRawParams();
        AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
        try {
            String appId = GameRuntime.getInstance().getAppId();
            JSONObject jsonObject = new JSONObject(gameInfo);
            String gameEngine = "";
            if (appInfo != null) {
                if (!TextUtils.isEmpty(appInfo.getHomePage())) {
                    jsonObject.put(GAME_HOMEPAGE, appInfo.getHomePage());
                }
                String pluginInfo = GamePluginManager.getInstance().getPluginId(appInfo.getGamePluginInfo());
                if (!TextUtils.isEmpty(pluginInfo)) {
                    jsonObject.put(GAME_PLUGIN_INFO, pluginInfo);
                }
                // The unity version comes from the runtime, not the payload. It is written into
                // the JSON so the unity check further down picks it up as well.
                String unity = GameStartHelper.getUnityVersion(request.getApplicationContext());//unity引擎
                if (!TextUtils.isEmpty(unity)) {
                    jsonObject.put(GAME_PLUGIN_UNITY, unity);
                    gameEngine = GAME_PLUGIN_UNITY + "_" + unity;
                }
            }
            // optString returns an empty string for missing keys, so an absent or empty engine key
            // is removed from the payload and leaves gameEngine unchanged. Because each non-empty
            // key overwrites gameEngine, the last present one in the order cocos, laya, egret,
            // unity wins: with {"cocos":"2.4","laya":"1.8"} the tag ends as laya_1.8.
            String cocos = jsonObject.optString(GAME_PLUGIN_COCOS);
            if (TextUtils.isEmpty(cocos)) {
                jsonObject.remove(GAME_PLUGIN_COCOS);
            }else {
                gameEngine = GAME_PLUGIN_COCOS + "_" +cocos;
            }

            String laya = jsonObject.optString(GAME_PLUGIN_LAYA);
            if (TextUtils.isEmpty(laya)) {
                jsonObject.remove(GAME_PLUGIN_LAYA);
            }else {
                gameEngine = GAME_PLUGIN_LAYA + "_" + laya;
            }

            String egret = jsonObject.optString(GAME_PLUGIN_EGRET);
            if (TextUtils.isEmpty(egret)) {
                jsonObject.remove(GAME_PLUGIN_EGRET);
            }else {
                gameEngine = GAME_PLUGIN_EGRET + "_" + egret;
            }

            String unity = jsonObject.optString(GAME_PLUGIN_UNITY);
            if (TextUtils.isEmpty(unity)) {
                jsonObject.remove(GAME_PLUGIN_UNITY);
            }else {
                gameEngine = GAME_PLUGIN_UNITY + "_" + unity;
            }

            // A non-empty wxEngine only prefixes the tag: {"cocos":"2.4","wxEngine":"1"} gives
            // wx_cocos_2.4. With no engine key at all, the tag becomes just wx_, which still
            // counts as non-empty below.
            String wxEngine = jsonObject.optString("wxEngine");
            if (TextUtils.isEmpty(wxEngine)) {
                jsonObject.remove("wxEngine");
            }else {
                gameEngine = "wx_" + gameEngine;
            }

            // Read with an empty-string default, so a missing entry adds nothing to the payload.
            String glVerison = MMKVUtils.getDefaultMMKV().getString(GAME_GL_VERSION,"");
            if (!TextUtils.isEmpty(glVerison)) {
                jsonObject.put(GAME_GL_VERSION, glVerison);
            }

            String glSupportExtension = MMKVUtils.getDefaultMMKV().getString(GAME_GL_SUPPORT_EXTENSION,"");
            if (!TextUtils.isEmpty(glSupportExtension)) {
                jsonObject.put(GAME_GL_SUPPORT_EXTENSION, glSupportExtension);
            }

            // glExtension and webglType are scoped to the current app id in the platform store,
            // unlike the two values above.
            String glExtension = GameMMKVStore.getPlatformMMKVByContext(mActivity, GameRuntime.getInstance().getAppId()).getString(GAME_GL_EXTENSION,"");
            if (!TextUtils.isEmpty(glExtension)) {
                jsonObject.put(GAME_GL_EXTENSION, glExtension);
            }

            String webglType = GameMMKVStore.getPlatformMMKVByContext(mActivity, GameRuntime.getInstance().getAppId()).getString(GAME_WEBGL_TYPE,"");
            if (!TextUtils.isEmpty(webglType)) {
                jsonObject.put(GAME_WEBGL_TYPE, webglType);
            }

            // The combined tag is saved per app under GAME_ENGINE_VERSION before reporting; an
            // empty tag leaves any earlier saved value untouched.
            if (!TextUtils.isEmpty(gameEngine)) {
                LogUtils.logInfo(TAG, "reportGameInfo " + " appId:" + appId + " gameEngine version:" + gameEngine);
                GameMMKVStore.getPlatformMMKVByContext(mActivity,appId).putString("GAME_ENGINE_VERSION", gameEngine);
            }
            String reportParams = jsonObject.toString();
            GameRuntimeReportHelper.reportGameInfo(mActivity, reportParams);
        } catch (Exception e) {
            LogUtils.logError(TAG, "reportGameInfo Json exception:", e);
            return Response.ERROR;
        }
        return Response.SUCCESS;
    }

    /**
     * 获得游戏使用时常
     */
    private String getGameUsedTime() {
        // Looks up the launch record stored under the game's package name. With no record, or if
        // getLong fails on it, nowTime stays 0 and "0" is returned.
        String gameInfo = MMKVUtils.getGameLaunchTimeMMKV().getString(GameRuntime.getInstance().getAppInfo().getPackage());
        long nowTime = 0;
        if (!TextUtils.isEmpty(gameInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(gameInfo);
                nowTime = jsonObject.getLong("launcher_start_time");
                nowTime = System.currentTimeMillis() - nowTime / 1000000;
            } catch (JSONException e) {
                LogUtils.logWtf(TAG, "getGameUsedTime failed!");
            }
        }
        return String.valueOf(nowTime);
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }
}
