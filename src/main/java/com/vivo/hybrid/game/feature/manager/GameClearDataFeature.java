/*
 * Handles a game's game.clearData call. It refuses in offscreen render or game card mode, and it
 * also refuses unless a live activity, an app id and app info all exist. Otherwise, on a worker
 * thread, it reads clearDir and type from the JSON params, deletes the selected internal
 * directories, and then either answers success or hands a reload to the hybrid SDK. Each outcome
 * reaches the game through the request's callback, while invokeInner returns SUCCESS once the work
 * is queued. clearDirIml must succeed before reloadGameType runs, and reloadGameType refuses when
 * the app id and version code match the ones stored in MMKV.
 */
package com.vivo.hybrid.game.feature.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.hybrid.game.feature.storage.file.FileStorage;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.analytics.GameRuntimeReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.bridge.CallbackHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.logging.LogUtils;

import org.json.JSONObject;

/**
 * 游戏清除文件
 */
public class GameClearDataFeature extends CallbackHybridFeature {

    protected static final String FEATURE_NAME = "game.clearData";


    /**
     * Values of the type param, where 0 is also the default when type is absent and only clears; 1
     * and 2 both restart the game and are passed to the SDK unchanged as its type.
     */
    public static final int KEY_NOT_RELOAD = 0;
    public static final int KEY_RELOAD = 1;
    public static final int KEY_DELETE_RPK_RELOAD = 2;


    /**
     * Values of the clearDir param, defaulting to 0 when absent; each value selects which internal
     * directories clearDirIml removes, and 4 also clears the game's local storage.
     */
    public static final int KEY_NOT_DELETE = 0;
    public static final int KEY_DELETE_CACHE_DIR = 1;
    public static final int KEY_DELETE_FILE_DIR = 2;
    public static final int KEY_DELETE_FILE_AND_CACHE_DIR = 3;
    public static final int KEY_DELETE_ALL_FILE = 4;


    protected static final String ACTION_CLEAR_DATA = "clearData";
    public static final String PARAM_CLEAR_DIR = "clearDir";
    public static final String PARAM_TYPE = "type";

    /**
     * JavaScript evaluated in the game runtime for KEY_DELETE_ALL_FILE, so storage kept by the
     * game's script is wiped along with the files.
     */
    public static final String COMMAND_CLEAR_STORAGE = "qg.clearStorageSync()";
    private static final String TAG = "GameClearDataFeature";

    @Override
    protected Response invokeInner(Request request) throws Exception {
        String action = request.getAction();
        // In offscreen render or game card mode the callback gets ERROR and the same ERROR is
        // returned, so no data is touched.
        if (GameRuntime.getInstance().isOffscreenRenderMode() || GameRuntime.getInstance().isGameCard()) {
            request.getCallback().callback(Response.ERROR);
            return Response.ERROR;
        }
        // Other actions fall through and still return SUCCESS without calling the callback.
        if (ACTION_CLEAR_DATA.equals(action)) {
            clearData(request);
        }
        // SUCCESS here only means clearData was accepted; the real result arrives later through
        // the callback from the worker thread.
        return Response.SUCCESS;
    }


    private void clearData(final Request request) {
        final Activity activity = GameRuntime.getInstance().getActivity();
        final String appId = GameRuntime.getInstance().getAppId();
        final AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
        // Everything the reload needs is captured here on the calling thread; a finishing or
        // destroyed activity is rejected because reloadGameType finishes it before relaunching.
        if (activity == null || activity.isFinishing() || activity.isDestroyed() || TextUtils.isEmpty(appId) || appInfo == null) {
            request.getCallback().callback(Response.ERROR);
            return;
        }
        // Deletion and the SDK call run off the calling thread, and any exception inside is caught
        // and reported to the game as ERROR.
        WorkerThread.run(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonParams = request.getJSONParams();
                    // Missing keys default to 0, so a call with no params deletes nothing, skips
                    // the reload and answers SUCCESS after the report is sent.
                    int clearDir = jsonParams.optInt(PARAM_CLEAR_DIR, KEY_NOT_DELETE);
                    int type = jsonParams.optInt(PARAM_TYPE, KEY_NOT_RELOAD);
                    GameRuntimeReportHelper.reportGameClearData(activity, clearDir, type);
                    LogUtils.logWarning(TAG, "clearData ,clearDir:" + clearDir + " " +
                            "type:" + type);
                    // clearDirIml returns true when the deletion worked, so false stops here with
                    // code 300 before any reload is tried.
                    boolean hasErr = clearDirIml(request, clearDir);
                    if (!hasErr) {
                        LogUtils.logWtf(TAG, "clearDir has error!");
                        request.getCallback().callback(new Response(300, "clearDir has error!"));
                        return;
                    }
                    // With type 0 the files are already cleared and the game keeps running, so
                    // success is reported at once.
                    if (type == KEY_NOT_RELOAD) {
                        LogUtils.logInfo(TAG, "no need reload, clearData success!");
                        request.getCallback().callback(Response.SUCCESS);
                        return;
                    }

                    reloadGameType(request, type, appId, appInfo, activity);
                } catch (Exception ex) {
                    LogUtils.logError(TAG, "clearData fail!", ex);
                    request.getCallback().callback(Response.ERROR);
                }
            }
        });

    }

    /**
     * 根据clearDir逐个类型处理
     */
    private boolean clearDirIml(final Request request, int clearDir) {
        // A clearDir outside 0 to 4 matches no case and also returns true, so it is treated as
        // nothing to delete.
        switch (clearDir) {
            case KEY_NOT_DELETE:
                break;
            case KEY_DELETE_CACHE_DIR:
                try {
                    FileStorage.rmdir(request.getApplicationContext(), "internal://cache/", false, false);
                } catch (Exception ex) {
                    LogUtils.logError(TAG, "clearDirIml fail!", ex);
                    return false;
                }
                break;
            case KEY_DELETE_FILE_DIR:
                try {
                    FileStorage.rmdir(request.getApplicationContext(), "internal://files/", false, false);
                } catch (Exception ex) {
                    LogUtils.logError(TAG, "clearDirIml fail!", ex);
                    return false;
                }
                break;
            case KEY_DELETE_FILE_AND_CACHE_DIR:
                try {
                    // Cache is removed before files; if the cache removal throws, the files
                    // directory is left in place and false is returned.
                    FileStorage.rmdir(request.getApplicationContext(), "internal://cache/", false, false);
                    FileStorage.rmdir(request.getApplicationContext(), "internal://files/", false, false);
                } catch (Exception ex) {
                    LogUtils.logError(TAG, "clearDirIml fail!", ex);
                    return false;
                }
                break;
            case KEY_DELETE_ALL_FILE:
                try {
                    // Same two deletions as case 3, then the storage command runs only after both
                    // directories are gone; a throw from any of the three steps returns false.
                    FileStorage.rmdir(request.getApplicationContext(), "internal://cache/", false, false);
                    FileStorage.rmdir(request.getApplicationContext(), "internal://files/", false, false);
                    // 同时清除游戏的本地存储
                    GameRuntime.getInstance().evaluateVoidJavascript(GameClearDataFeature.COMMAND_CLEAR_STORAGE, false);
                } catch (Exception ex) {
                    LogUtils.logError(TAG, "clearDirIml fail!", ex);
                    return false;
                }
                break;

        }
        return true;
    }


    private void reloadGameType(Request request, int type, String appId, AppInfo appInfo , Activity activity) {
        // MMKV holds a package and a version code under these keys; the defaults, an empty string
        // and -1, mean no earlier reload is recorded for the check below.
        String lastPackage = MMKVUtils.getDefaultMMKV().getString("clearDataReloadPackage", "");
        int lastVersionCode = MMKVUtils.getDefaultMMKV().getInt("clearDataReloadPackageVersion", -1);
        // Example: an app id equal to the stored package with version code 5 equal to the stored 5
        // ends with code 201 and the activity left running, while any differing id or version goes
        // on to the reload.
        if (appId.equals(lastPackage) && appInfo.getVersionCode() == lastVersionCode) {
            LogUtils.logWtf(TAG, "the current game version has been restarted! appId : " + appId + " versionCode:" + appInfo.getVersionCode());
            request.getCallback().callback(new Response(201, "has been restarted!"));
            return;
        }


        // Only types 1 and 2 restart; any other non-zero type gets ERROR after the directories
        // have already been deleted.
        if (type == KEY_RELOAD || type == KEY_DELETE_RPK_RELOAD) {
            activity.finish();
            com.vivo.hybrid.sdk.Request feature = new com.vivo.hybrid.sdk.Request("gameClearData");
            feature.addParam("packageName", appId);
            feature.addParam("type", type);
            // The SDK answers through this callback, with code 0 mapped to SUCCESS and any other
            // code and its data passed to the game unchanged.
            Hybrid.execute(request.getApplicationContext().getContext(), feature, new Hybrid.Callback() {
                @Override
                public void callback(int code, String data) {
                    if (code == 0) {
                        request.getCallback().callback(Response.SUCCESS);
                    } else {
                        request.getCallback().callback(new Response(code, data));
                    }
                }
            });
        } else {
            request.getCallback().callback(Response.ERROR);
        }
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }
}
