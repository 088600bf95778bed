/*
 * Lets a game load engine plugin scripts and fetch subpackages on demand. The constructor captures
 * the runtime activity and the cached AppInfo once, and invokeInner refuses every action with
 * ERROR while either is unusable. requirePlugin turns the raw parameter into a script path,
 * resolving library names and the configured plugin through the main entry of their plugin.json.
 * It tries local files before the plugin manager and hands the found path to JNI.
 * preDownloadSubpackage matches the requested package type to a subpackage root and starts a
 * GameSubPkgLoader, whose handle answers the request's callback when loading ends.
 */
package com.vivo.hybrid.game.feature.runtime;

import android.app.Activity;
import android.text.TextUtils;

import com.cocos.game.CocosGameHandle;
import com.cocos.game.JNI;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.plugin.GamePluginManager;
import com.vivo.hybrid.game.runtime.analytics.GameResLoadReportHelper;
import com.vivo.hybrid.game.runtime.distribution.subpackage.GameSubPkgLoader;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FileUtils;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.brivirel.model.SubpackageInfo;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏加载js文件来替代require
 */
public class GameRequirePluginFeature extends AbstractHybridFeature {
    protected static final String FEATURE_NAME = "game.requirePlugin";
    protected static final String ACTION_REQUIRE_PLUGIN = "requirePlugin";
    protected static final String ACTION_PRE_DOWNLOAD_SUBPACKAGE = "preDownloadSubpackage";
    private static final String TAG = "GameRequirePluginFeature";
    public static final String LAYA_LIB = "laya-library";
    public static final String COCOS_LIB = "cocos-library";
    public static final String EGRET_LIB = "egret-library";
    private Activity mActivity;
    private AppInfo mAppInfo;

    public static final String WORKER_SUB_TYPE = "workers";
    public static final String PARAM_PACKAGE_TYPE = "packageType";

    private Request mPreLoadRequest;
    /**
     * Both values are fixed at construction and not refreshed per request; invokeInner checks them
     * on each call.
     */
    public GameRequirePluginFeature() {
        mActivity = GameRuntime.getInstance().getActivity();
        mAppInfo = CacheStorage.getInstance(mActivity).getCache(GameRuntime.getInstance().getAppId()).getAppInfo();
    }

    @Override
    protected Response invokeInner(Request request) throws Exception {
        // Checked on every call because the activity captured at construction may have been
        // destroyed or finished since.
        if (mActivity == null || mActivity.isDestroyed() || mActivity.isFinishing() || mAppInfo == null){
            return Response.ERROR;
        }
        String action = request.getAction();
        if (ACTION_REQUIRE_PLUGIN.equals(action)) {
            return requirePlugin(request);
        }else if(ACTION_PRE_DOWNLOAD_SUBPACKAGE.equals(action)){
            // The preload result arrives later through the request callback. The SUCCESS returned
            // below only acknowledges the call, as it also does for any unrecognised action.
            preDownloadSubpackage(request);
        }
        return Response.SUCCESS;
    }

    private void preDownloadSubpackage(Request preload) {
        LogUtils.logInfo(TAG,"preDownloadSubpackage...");
        JSONObject params = null;
        try {
            params = preload.getJSONParams();
        } catch (JSONException e) {
            LogUtils.logError(TAG,"preDownloadSubpackage failed",e);
        }
        if(params == null){
            preload.getCallback().callback(Response.ERROR);
            return;
        }

        String packageType = params.optString(PARAM_PACKAGE_TYPE, "");

        if(TextUtils.isEmpty(packageType)){
            preload.getCallback().callback(Response.ERROR);
            return;
        }
        String subRoot = "";
        String workersPath = mAppInfo.getWorkerPath();
        // A workers request is answered at once when the worker script already exists locally.
        // Otherwise it falls through to the normal subpackage lookup, which then needs a
        // subpackage named workers.
        if (!TextUtils.isEmpty(workersPath) && TextUtils.equals(WORKER_SUB_TYPE, packageType)) {
            LogUtils.logInfo(TAG, "preDownloadSubpackage workers packageType:" + packageType + " workersPath:" + workersPath);
            File workerFileJs = preload.getApplicationContext().getUnderlyingFile(workersPath);
            if (workerFileJs.exists()) {
                preload.getCallback().callback(Response.SUCCESS);
                return;
            }
        }

        List<SubpackageInfo> list = mAppInfo.getSubpackageInfos();
        if(list == null){
            preload.getCallback().callback(Response.ERROR);
            return;
        }

        // The first subpackage whose name equals the package type supplies the root; no match, or
        // a match with an empty root, ends in ERROR.
        for (SubpackageInfo pkgInfo : list) {
            if(TextUtils.equals(packageType, pkgInfo.getName())){
                subRoot = pkgInfo.getRoot();
                break;
            }
        }
        if(TextUtils.isEmpty(subRoot)){
            preload.getCallback().callback(Response.ERROR);
            return;
        }
        // Kept in one field; each handle captures the request current when it is created and
        // answers only that request.
        mPreLoadRequest = preload;
        GamePreLoadSubpackageHandle handle = new GamePreLoadSubpackageHandle();
        GameSubPkgLoader gameSubPkgLoader;
        // Offscreen render mode builds the loader without the game root view.
        if (GameRuntime.getInstance().isOffscreenRenderMode()) {
            gameSubPkgLoader = new GameSubPkgLoader(mAppInfo, mActivity, true, subRoot, packageType, handle);
        } else {
            gameSubPkgLoader = new GameSubPkgLoader(mAppInfo, mActivity, GameRuntime.getInstance().getGameRootView(), subRoot, packageType, handle);
        }
        gameSubPkgLoader.onLoadSubpackage();
    }

    private Response requirePlugin(Request request) {

        String param = request.getRawParams();
        LogUtils.logWarning(TAG, "requirePlugin:" + param);
        if (param == null) {
            LogUtils.logWtf(TAG, "param is null!");
            reportRequirePluginError("param is null!");
            return Response.ERROR;
        }
        String gamePluginJs;
        // Anything that is neither a .js path nor one of the library names has its first and last
        // characters stripped. For example, a quoted "src/main.js" ends with a quote, not .js, and
        // becomes src/main.js.
        if (!param.endsWith(".js") && !COCOS_LIB.equals(param) && !LAYA_LIB.equals(param) && !EGRET_LIB.equals(param)) {
            gamePluginJs = param.substring(1, param.length() - 1);
        } else {
            gamePluginJs = param;
        }
        // The configured plugin name and the three library names are resolved through the main
        // entry of their plugin.json, overriding the path computed above.
        if (mAppInfo.getGamePluginInfo() != null && param.equals(mAppInfo.getGamePluginInfo().getName())) {
            param = mAppInfo.getGamePluginInfo().getName();
            gamePluginJs = requirePluginJson(request, mAppInfo.getGamePluginInfo().getName());
        } else if (COCOS_LIB.equals(param) || LAYA_LIB.equals(param) || EGRET_LIB.equals(param)) {
            gamePluginJs = requirePluginJson(request, param);
        }

        if (TextUtils.isEmpty(gamePluginJs)) {
            reportRequirePluginError("gamePluginJs is null!");
            return Response.ERROR;
        }
        LogUtils.logWarning(TAG, gamePluginJs);
        // param, replaced by the plugin name in the branch above, is the folder that normalizePath
        // tries as a prefix.
        String fullPath = normalizePath(request, gamePluginJs, param);
        if (TextUtils.isEmpty(fullPath)) {
            reportRequirePluginError("fullPath is null!");
            return Response.ERROR;
        }
        JNI.executeVoidScriptWithPath(fullPath);
        return Response.SUCCESS;
    }


    /**
     * Tries the path as given, then under the plugin folder, and finally asks GamePluginManager
     * with the path trimmed: ./index.js becomes index.js and lib/core/a.js becomes core/a.js.
     * Returns an empty string when all three fail, which requirePlugin reports as an error.
     */
    private String normalizePath(Request request, String relPath, String pluginName) {
        File cocosFile = request.getApplicationContext().getUnderlyingFile(relPath);
        LogUtils.logWarning(TAG, "normalizePath Local file path:" + cocosFile.getAbsolutePath() + " exists:" + cocosFile.exists());
        if (cocosFile.exists()) {
            return cocosFile.getAbsolutePath();
        } else {
            File cocosLibraryFile = request.getApplicationContext().getUnderlyingFile(pluginName + "/" + relPath);
            if (cocosLibraryFile.exists()) {
                return cocosLibraryFile.getAbsolutePath();
            } else {
                String pluginRelPath = relPath;
                if (relPath.startsWith("./")) {
                    pluginRelPath = relPath.substring(2);
                } else if (relPath.contains("/")) {
                    pluginRelPath = relPath.substring(relPath.indexOf("/") + 1);
                }
                LogUtils.logWarning(TAG, "relativePluginPath" + ":" + pluginRelPath);
                String pluginFilePath = GamePluginManager.getInstance().getPluginFullPath(mActivity, mAppInfo, pluginRelPath);
                LogUtils.logWarning(TAG, "pluginFilePath" + ":" + pluginFilePath);
                if (TextUtils.isEmpty(pluginFilePath)) {
                    LogUtils.logWtf(TAG, relPath + " is not exists!");
                    pluginFilePath = "";
                }
                return pluginFilePath;
            }
        }
    }

    /**
     * Prefers a plugin.json under the plugin folder, otherwise the plugin manager's copy, and
     * returns its main value. The result is an empty string when the file is missing, empty,
     * unreadable, not JSON or lacks main, and requirePlugin treats that as an error.
     */
    private String requirePluginJson(Request request, String pluginName) {
        String jsonRelPath = pluginName + "/plugin.json";
        File cocosJsonFile = request.getApplicationContext().getUnderlyingFile(jsonRelPath);
        String plugJsonPathFull;
        LogUtils.logInfo(TAG, "requirePluginJson:" + cocosJsonFile.getAbsolutePath() + " exists:" + cocosJsonFile.exists());
        if (cocosJsonFile.exists()) {
            plugJsonPathFull = cocosJsonFile.getAbsolutePath();
        } else {
            plugJsonPathFull = GamePluginManager.getInstance().getPluginFullPath(mActivity, mAppInfo, "plugin.json");
        }

        if (TextUtils.isEmpty(plugJsonPathFull)) {
            LogUtils.logWtf(TAG, "plugin.json is not exists!");
            return "";
        }

        try {
            String gameJson = FileUtils.readFileAsString(plugJsonPathFull);
            if (TextUtils.isEmpty(gameJson)) {
                LogUtils.logWtf(TAG, "plugin.json content is null!");
                return "";
            }
            JSONObject plugJson = new JSONObject(gameJson);
            return plugJson.optString("main");
        } catch (JSONException e) {
            LogUtils.logWtf(TAG, "plugin.json content is not Json!");
        } catch (IOException e) {
            LogUtils.logError(TAG, "Fail to read: " + plugJsonPathFull, e);
        }
        return "";
    }

    /**
     * 上报引擎加载错误信息
     * @param errorMsg 错误提示
     */
    private static void reportRequirePluginError(String errorMsg){
        // Reported under frame error code 1011 with the message as the detail.
        GameResLoadReportHelper.getInstance().reportFrameErrorDetail(1011,errorMsg);

    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    public class GamePreLoadSubpackageHandle implements CocosGameHandle.GameLoadSubpackageHandle {

        private final Request mRequest = mPreLoadRequest;

        /**
         * Progress is ignored; only success and failure answer the request.
         */
        @Override
        public void progress(long loaded, long total) {

        }

        @Override
        public void success() {
            if(mRequest != null){
                mRequest.getCallback().callback(Response.SUCCESS);
            }
        }

        @Override
        public void failure(String errMsg) {
            if(mRequest != null){
                // Failure answers with code 300 instead of Response.ERROR, and the loader's errMsg
                // is not passed on.
                mRequest.getCallback().callback(new Response(300, "下载失败"));
            }
        }
    }
}
