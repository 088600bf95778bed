/*
 * A process-wide singleton collects the parameters used by launch-monitoring reports. Per-package
 * LaunchOption entries in a concurrent map feed getters that return "-1" (DEFAULT_NOT_REPORT) for
 * an empty package or one that was never registered. shouldReportEvent accepts a package only when
 * all four of its values are set. Per-package persistent state (back status, launch stage,
 * compress type) lives in the default MMKV under keys built as pkg plus a suffix. Writes go
 * through WorkerThread.runMMKV, while reads happen on the caller's thread. setIsBackStatus ties
 * these together: when the game goes to the background before launch has succeeded, it reads the
 * stored stage and launch time and reports a process exit.
 */
package com.vivo.hybrid.game.runtime.analytics.launch;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.hybrid.game.runtime.common.GameHybridPerformance;
import com.vivo.hybrid.game.runtime.common.GameHybridPerformanceManager;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.logging.LogUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 专门用于启动监控上报时的参数收集和存储
 */
public class GameLaunchParamManager {
    private static final String TAG = "GameLaunchParamManager";

    public static final String LAUNCH_BY_NORMAL = "0"; //非插件拉起
    public static final String LAUNCH_BY_PLUGIN = "1"; //插件拉起
    public static final String LAUNCH_BY_PLUGIN_ALIVE = "2"; //插件进程存在
    public static final String LAUNCH_BY_CARD = "3"; //卡片启动

    public static final String STATUS_IN_BCK = "1"; //游戏正在后台
    public static final String STATUS_HAS_BACK = "2"; //游戏后台过

    public static final String STATUS_NOT_BACK = "0"; //游戏没有后台过

    public static final String STATUS_NORMAL = "0";
    public static final String STATUS_TASK_EXIST = "1";

    // 游戏应用启动时进程基础状态，对应的statusCode码
    public static final String STATUS_INIT = "0"; //游戏launcher未启动
    public static final String STATUS_SERVER = "1"; //游戏服务端请求
    public static final String STATUS_DETAIL = "2"; //游戏详情页
    public static final String STATUS_DOWNLOAD = "3"; //游戏下载中页
    public static final String STATUS_INSTALL = "4"; //游戏安装中页
    public static final String STATUS_RUNTIME = "5"; //游戏runtime启动页
    public static final String STATUS_GAME_JS = "6"; //游戏js开始执行
    public static final String STATUS_ACCOUNT = "7"; //账户页面
    public static final String STATUS_SPLASH_AD = "8"; //启动开屏广告
    /**
     * This has the same value as STATUS_DETAIL, so a stored "2" matches both.
     */
    public static final String STATUS_UPDATE_INSTALLING = "2"; //游戏更新安装中
    public static final String SCENE_NORMAL = "0";
    public static final String SCENE_NO_NET = "1";
    public static final String SCENE_BACK_ALIVE = "2";
    public static final String SCENE_RETRY = "3";

    public static final String HAS_LAUNCH_SUCCESS = "0";
    public static final String NOT_LAUNCH_SUCCESS = "1";

    public static final String DEFAULT_NOT_REPORT = "-1";

    // 上报链数据需要上报的字段缓存key
    public static final String EXTRA_LAUNCH_TYPE = "EXTRA_LAUNCH_TYPE";
    public static final String EXTRA_LAUNCH_SCENE = "EXTRA_LAUNCH_SCENE";
    public static final String EXTRA_LAUNCH_MODE = "EXTRA_LAUNCH_MODE";
    public static final String EXTRA_LAUNCH_IS_PRELOAD = "EXTRA_LAUNCH_IS_PRELOAD";
    public static final String EXTRA_IS_VIRTUAL_PKG = "IS_VIRTUAL_PKG";
    public static final String EXTRA_VIRTUAL_PKG_NAME = "VIRTUAL_PKG_NAME";

    public static final String FIRST_LAUNCH = "1";
    public static final String NOT_FIRST_LAUNCH = "0";

    public static final String UPDATE_LAUNCH = "2";
    public static final String IS_PRELOAD = "1";
    public static final String NOT_PRELOAD = "0";
    public static final int ERROR_CODE_BLACK = 1001; //游戏命中灰度或黑名单


    /**
     * These flags are plain fields on the shared instance. They are set by callers and read by the
     * getters and by the task in setIsBackStatus.
     */
    private boolean mHasGameRegisterReport = false; //游戏是否上报runtime启动成功
    private boolean mHasGameJsRunReport = false; //游戏是否上报游戏的js启动成功
    private boolean mHasGameLaunchSuccess = false; //游戏是否最终启动成功
    private String mScene;
    private String mIsPreLoad;
    /**
     * This changes only on the background path of setIsBackStatus, so it keeps "0" until the first
     * exit report attempt.
     */
    private String mRecordExitStatus = "0"; //记录上次退出时的启动状态
    private boolean mSplashShow;
    private Context mContext;
    /**
     * Each package has one entry, and a later setLaunchOption for the same package replaces the
     * earlier one.
     */
    private ConcurrentHashMap<String, LaunchOption> mLaunchOptionMap = new ConcurrentHashMap<>();

    private GameLaunchParamManager() {
    }

    public static GameLaunchParamManager getInstance() {
        return GameLaunchParamManagerHolder.instance;
    }

    /**
     * Class initialization runs once, on the first getInstance call, so every caller gets the same
     * instance.
     */
    private static class GameLaunchParamManagerHolder {
        private static GameLaunchParamManager instance = new GameLaunchParamManager();
    }

    public void setScene(String scene) {
        mScene = scene;
    }

    public void setLaunchOption(Context context, String pkg, String firstDl, String scene, String isPrePG, String type) {
        LogUtils.logInfo(TAG, pkg + " firstDl:" + firstDl + " scene:" + scene + " isPreLoad:" + isPrePG + " type:" + type);
        // mContext is replaced on every call and is later used by the exit report. It stays null
        // until the first call.
        mContext = context;
        mLaunchOptionMap.put(pkg, new LaunchOption(firstDl, scene, isPrePG, type));
    }

    /**
     * When the scene is back-alive, the stored back status and launch stage are kept. Otherwise
     * both are reset to "0" directly on the caller's thread, not through the worker.
     */
    public void clearSaveStatus(String pkg) {
        LogUtils.logInfo(TAG, "clearSaveStatus mScene:" + mScene);
        //后台存活场景不清除
        if (SCENE_BACK_ALIVE.equals(mScene)) {
            return;
        }
        //清除之前游戏后台记录
        MMKVUtils.getDefaultMMKV().putString(pkg + "game_launch_back_status", "0");
        MMKVUtils.getDefaultMMKV().putString(pkg + "game_launch_process_status", "0");
    }

    public void setIsPreLoad(boolean isPrePG) {
        mIsPreLoad = isPrePG ? IS_PRELOAD : NOT_PRELOAD;
    }

    public String getScene() {
        return mScene;
    }

    public String getIsPreLoad() {
        return mIsPreLoad;
    }

    public String getFirstDlByOption(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return DEFAULT_NOT_REPORT;
        }
        LaunchOption option = mLaunchOptionMap.get(pkg);
        return option != null ? option.mFirstDl : DEFAULT_NOT_REPORT;
    }

    /**
     * An empty package or a missing option counts as a hybrid launch. The result is false only
     * when an option exists and its type is not "0".
     */
    public boolean isHybridLaunch(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return true;
        }
        LaunchOption option = mLaunchOptionMap.get(pkg);
        return option == null || TextUtils.equals(option.mType, LAUNCH_BY_NORMAL);
    }

    public String getSceneByOption(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return DEFAULT_NOT_REPORT;
        }
        LaunchOption option = mLaunchOptionMap.get(pkg);
        return option != null ? option.mScene : DEFAULT_NOT_REPORT;
    }

    public String getIsPreByOption(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return DEFAULT_NOT_REPORT;
        }
        LaunchOption option = mLaunchOptionMap.get(pkg);
        return option != null ? option.mIsPreLoad : DEFAULT_NOT_REPORT;
    }

    public String getTypeByOption(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return DEFAULT_NOT_REPORT;
        }
        LaunchOption option = mLaunchOptionMap.get(pkg);
        return option != null ? option.mType : DEFAULT_NOT_REPORT;
    }

    /**
     * All four values must differ from "-1". A null field passes this check because
     * "-1".equals(null) is false. For example, an option ("1", "0", "-1", "3") gives false because
     * its preload value is "-1".
     */
    public boolean shouldReportEvent(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        boolean result = false;
        LaunchOption option = mLaunchOptionMap.get(pkg);
        if (option != null &&
                !DEFAULT_NOT_REPORT.equals(option.mFirstDl) &&
                !DEFAULT_NOT_REPORT.equals(option.mIsPreLoad) &&
                !DEFAULT_NOT_REPORT.equals(option.mScene) &&
                !DEFAULT_NOT_REPORT.equals(option.mType)) {
            result = true;
        }
        if (!result) {
            LogUtils.logInfo(TAG, "shouldReportEvent : " + result);
        }
        return result;
    }

    public String getRpkCompressType(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return "0";
        }
        // This returns "0" when nothing has been stored for the package.
        String rpkType = MMKVUtils.getDefaultMMKV().getString(pkg + "compress_type", "0");
        return rpkType;
    }


    public void setRpkCompressType(final String pkg, final String compressType) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        // The write goes through the MMKV worker, not the caller's thread, so a read made right
        // after this call may still see the old value.
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                MMKVUtils.getDefaultMMKV().putString(pkg + "compress_type", compressType);
            }
        });

    }

    /**
     * An empty package yields "", not the "0" default used for stored lookups.
     */
    public String getIsBackStatus(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return "";
        }
        String backStatus = MMKVUtils.getDefaultMMKV().getString(pkg + "game_launch_back_status", "0");
        return backStatus;
    }

    /**
     * On resume, a stored "1" (currently in background) becomes "2" (has been in background), and
     * any other value becomes "0". On pause, "1" is stored, and if launch has not yet succeeded,
     * the current stage is reported as the exit stage.
     */
    public void setIsBackStatus(final String pkg, final boolean isResume) {
        // The time is taken on the calling thread before queuing, so the report reflects the
        // moment of the call. The launch status is read inside the task, after earlier queued writes.
        final long curTime = System.nanoTime();
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                if (isResume) {
                    boolean hasBack = STATUS_IN_BCK.equals(MMKVUtils.getDefaultMMKV().getString(pkg
                            + "game_launch_back_status", STATUS_NOT_BACK));
                    MMKVUtils.getDefaultMMKV().putString(pkg + "game_launch_back_status", hasBack ? STATUS_HAS_BACK : STATUS_NOT_BACK);
                } else {
                    MMKVUtils.getDefaultMMKV().putString(pkg + "game_launch_back_status", STATUS_IN_BCK);
                    // mHasGameLaunchSuccess is read inside the task, when it runs.
                    if (!mHasGameLaunchSuccess) {
                        //获取当前的启动状态
                        String status = getLaunchStatus(pkg);
                        //获取启动游戏的时间戳
                        long launchTime = GameHybridPerformance.getMMKVTimeLong(pkg, "launcher_start_time", false);
                        HashMap<String, String> exitLaunchTimeMap =
                                GameHybridPerformanceManager.getDefault().getPerformanceByPkgName(pkg).getExitLaunchTimeMap(status, curTime);
                        //开屏广告展示过时以开屏广告状态作为退出状态
                        mRecordExitStatus = mSplashShow ? STATUS_SPLASH_AD : status;
                        // launchTime is subtracted from a System.nanoTime value, and dividing by
                        // 1,000,000 turns the difference into milliseconds. For example,
                        // 35,000,000,000 minus 5,000,000,000 gives 30,000 ms, which is reported.
                        // Only values strictly between 0 and 120,000 ms are reported.
                        long delta = (curTime - launchTime) / 1000000;
                        if (delta > 0 && delta < 120 * 1000) {
                            //上报进程退出上报，记录退出时的阶段
                            GameLauncherReportHelper.reportLaunchProcessExit(mContext, pkg, delta,
                                    mRecordExitStatus, exitLaunchTimeMap);
                        }
                    }
                }
            }
        }
        );
    }

    public boolean hasGameRegisterReport() {
        return mHasGameRegisterReport;
    }

    public void setHasGameRegisterReport(boolean hasGameRegisterReport) {
        mHasGameRegisterReport = hasGameRegisterReport;
    }

    public boolean hasGameJsRunReport() {
        return mHasGameJsRunReport;
    }

    public void setHasGameJsRunReport(boolean hasGameJsReport) {
        mHasGameJsRunReport = hasGameJsReport;
    }

    /**
     * 获取游戏是否启动成功
     */
    public String hasGameLaunchSuccess() {
        // The strings are inverted relative to the boolean: success yields "0" and no success
        // yields "1".
        return mHasGameLaunchSuccess ? HAS_LAUNCH_SUCCESS : NOT_LAUNCH_SUCCESS;
    }

    /**
     * 获取游戏是否启动成功
     */
    public boolean getGameLaunchSuccess() {
        return mHasGameLaunchSuccess;
    }

    public void setHasGameLaunchSuccess(boolean hasGameLaunchSuccess) {
        mHasGameLaunchSuccess = hasGameLaunchSuccess;
    }

    /**
     * 获取当前启动阶段
     */
    public String getLaunchStatus(String pkg) {
        // The read happens directly on the caller's thread, so a setLaunchStatus issued just
        // before may not be visible yet. A package with no stored stage yields "0".
        return MMKVUtils.getDefaultMMKV().getString(pkg + "game_launch_process_status", "0");
    }

    /**
     * 记录游戏当前的启动阶段
     */
    public void setLaunchStatus(final String pkg, final String status) {
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                MMKVUtils.getDefaultMMKV().putString(pkg + "game_launch_process_status", status);
            }
        });
    }

    /**
     * 记录游戏开屏是否展示
     */
    public void setSplashShow(boolean isShow) {
        mSplashShow = isShow;
    }


    /**
     * 获取最近一次退出时的阶段
     */
    public String getRecordExitStatus() {
        return mRecordExitStatus;
    }

    /**
     * The path is Source JSON, then the "internal" string parsed as JSON, then "custom_params"
     * parsed as JSON, then the "cus_origin_uri" query. If a key is missing, optString gives "" and
     * new JSONObject("") throws. Any failure is swallowed, and whatever was collected so far is
     * returned.
     */
    public JSONObject parseLaunchSource(Source mSource) {
        //从source中获取更多游戏启动的相关参数（允许失败）
        JSONObject gameParams = new JSONObject();
        if (mSource == null) {
            return gameParams;
        }
        try {
            JSONObject sourceJson = mSource.toJson();
            LogUtils.logInfo(TAG, "parseLaunchSource:" + sourceJson);
            String internalJsonStr = sourceJson.optString("internal");
            JSONObject internalJson = new JSONObject(internalJsonStr);

            String customStr = internalJson.optString("custom_params");
            JSONObject customJson = new JSONObject(customStr);
            String launchUriStr = customJson.optString("cus_origin_uri");
            Uri launchUri = Uri.parse(launchUriStr);

            // 解析启动uri中的query参数
            String query = launchUri.getQuery();
            if (query != null && query.length() > 0) {
                String[] pairs = query.split("&");
                String key;
                String value;

                for (String pair : pairs) {
                    int index = pair.indexOf("=");
                    // "a=1" gives key "a" and value "1". "flag" and "b=" give a null value. "=x"
                    // has its '=' at index 0, so the whole pair "=x" becomes the key with a null
                    // value.
                    key = index > 0 ? pair.substring(0, index) : pair;
                    value = (index > 0 && pair.length() > index + 1) ? pair.substring(index + 1) : null;
                    try {
                        key = URLDecoder.decode(key, "UTF-8");
                    } catch (Exception ex) {
                    }
                    try {
                        // Decoding a null value throws, and that is swallowed, so the value stays
                        // null. org.json's put with a null value removes the key, so valueless
                        // pairs do not appear in the result.
                        value = URLDecoder.decode(value, "UTF-8");
                    } catch (Exception ex) {
                    }

                    // 排除掉gameExtras
                    if (!TextUtils.equals(key, "gameExtras")) {
                        gameParams.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
        }
        return gameParams;
    }

    /**
     * This is a non-static inner class that holds the four launch values exactly as given,
     * including null.
     */
    public class LaunchOption {
        public String mFirstDl;
        public String mScene;
        public String mIsPreLoad;
        public String mType;

        public LaunchOption(String firstDl, String scene, String isPreLoad, String type) {
            mFirstDl = firstDl;
            mScene = scene;
            mIsPreLoad = isPreLoad;
            mType = type;
        }
    }
}
