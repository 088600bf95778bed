/*
 * Records how long each stage of a game launch takes and stores those durations in the launch-time
 * MMKV store, under keys made of the package name followed by a parameter name. It later reads
 * them back as a string map for reporting. Timestamps are nanosecond values, turned into
 * milliseconds by dividing by TIME_UNIT, and stored durations must fall strictly between 0 and
 * TIME_LIMIT. A launch start must be stored first, by saveLaunchStartTime or updateRepeatFlag,
 * because the server, app and render steps measure from that stored value and return early when it
 * is 0. getLaunchTimeParamMap resets what it reads, so each launch is reported once;
 * getExitLaunchTimeMap reads without resetting.
 */
package com.vivo.hybrid.game.runtime.common;

import android.text.TextUtils;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLaunchParamManager;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.utils.MMKVUtils;

import java.util.HashMap;

/**
 * 快应用统计设备性能相关的数据
 */
public class GameHybridPerformance {

    private static final String TAG = "GameHybridPerformance";

    public static final String PARAM_LAUNCHER_TIME = "total_time"; // 从点击到游戏界面出现所用的时间
    public static final String PARAM_RPK_BLACK_TIME = "black_time"; // 从点击到短暂黑屏的时间
    public static final String PARAM_RPK_SIZE = "rpk_size"; // rpk包的大小

    public static final String PARAM_RPK_DETAIL_REQ_TIME = "detail_time"; // 应用详情的请求时长
    public static final String PARAM_RPK_NETWORK_TIME = "network_time"; // 游戏的网络时长
    public static final String PARAM_RPK_READ_FILE_TIME = "read_file_time"; // 游戏的读文件时长

    public static final String PARAM_RPK_RUNTIME_TIME = "runtime_time"; // 启动JS引擎的时长
    public static final String PARAM_RPK_SERVER_TIME = "server_time"; // 服务器返回预置参数的时长
    public static final String PARAM_RPK_APP_TIME = "app_time"; // 占位页停留的时间
    public static final String PARAM_RPK_DOWNLOAD_TIME =  "dl_time"; // RPK下载的时长
    public static final String PARAM_RPK_INSTALL_TIME = "unzip_time"; // RPK解压（安装）的时长
    public static final String PARAM_RPK_RENDER_TIME = "render_time"; // RPK首屏渲染时长
    public static final String PARAM_RPK_LAST_BLACK_TIME = "last_black_time"; // 最后的black时间
    public static final String PARAM_RPK_LAUNCHER_START_TIME = "launcher_start_time"; // 点击的时间
    public static final String PARAM_RPK_TYPE = "plugin_rpk_type"; // rpk类型

    public static final String PARAM_LAUNCH_TYPE = "launch_type"; // 启动类型
    public static final String PARAM_GAME_PACKAGE = "package"; // 游戏包名
    public static final String PARAM_DOWNLOAD_TYPE = "stream_type"; // 下载类型


    /**
     * Example: a difference of 2,500,000,000 ns divided by 1,000,000 gives 2500 ms.
     */
    public static final long TIME_UNIT = 1000 * 1000; // 纳秒单位到毫秒的比率
    /**
     * 120,000 ms. savePerformanceTime drops values at or above it, while getLaunchTimeParamMap
     * still accepts exactly 120,000.
     */
    public static final long TIME_LIMIT = 2 * 60 * 1000; // 游戏启动统计不能超过2分钟，否则认为是异常的
    /**
     * TYPE_SET marks a launch-type key as present. TYPE_RESET is the default for unset string keys
     * and is what a reading reset writes back.
     */
    public static final String TYPE_SET = "1";
    public static final String TYPE_RESET = "0";

    /**
     * Prefix of every MMKV key the instance methods use. It stays empty until saveLaunchStartTime
     * or the manager sets it.
     */
    public String game_pkg = "";
    public long fsLauncherTimeStart; // 首页点击或调用开始执行的时间
    public long fsLauncherTimeEnd; // 游戏启动完成的时间
    public long fsLaunchTime; // 打开游戏总时长

    // 请求appDetail,即从游戏app执行到游戏detail回调给客户端的时长
    public long fsRPKDetailReqStart; // 详情请求开始的时间
    public long fsRPKDetailReqEnd; // 详情请求完成的时间
    public long fsRPKDetailReqTime; // 详情请求的时长

    // 快应用下载
    public long fsRPKDownloadTimeStart; // rpk下载开始的时间
    public long fsRPKDownloadTimeEnd; // rpk下载完成的时间
    public long fsRPKDownloadTime; // rpk下载的时长
    public long fsRPKSize; // rpk包的大小

    // 快应用安装
    public long fsRPKInstallTimeStart; // rpk安装开始的时间
    public long fsRPKInstallTimeEnd; // rpk安装完成的时间
    public long fsRPKInstallTime; // rpk安装的时长

    // 游戏的网咯请求时长
    public long fsNetworkTimeStart; // 游戏的网络请求的开始时间
    public long fsNetworkTimeEnd; // 游戏的网络请求结束时间
    public long fsNetworkTime; // 游戏的网络请求的时长

    // 游戏的文件读取时长
    public long fsReadFileTimeStart; // 游戏读文件的开始时间
    public long fsReadFileTimeEnd; // 游戏读文件结束的时间
    public long fsReadFileTime; // 游戏读文件的时长

    // 我们启动时候会出现的黑屏时间
    public long fsBlackTimeStart; // 游戏的黑色界面出现时的时间
    public long fsBlackTimeEnd; // 游戏的黑色界面结束的时间，这里我们没有统计
    public long fsRPKBlackTime; // 游戏的黑色界面出现的时间

    // 启动快应用的开始时间
    public long fsAppTimeStart; // 启动快应用界面的开始时间
    public long fsAppTimeEnd; // 快应用的占位页面开始执行的时间
    public long fsAppTime; // 快应用的占位页面停留的时间

    // 启动javascript的容器
    public long fsRuntimeTimeStart; // 启动javascript引擎的开始时间
    public long fsRuntimeTimeEnd; // 启动javascript引擎的结束时间
    public long fsRuntimeTime; // 启动javascript引擎的时长

    // 从服务器获取游戏信息的时长
    public long fsServerTimeStart; // 启动从服务器获取游戏信息的开始时间
    public long fsServerTimeEnd; // 启动从服务器获取游戏信息的结束时间
    public long fsServerTime; // 启动从服务器获取游戏信息的时长

    // 渲染游戏界面的时长
    public long fsRenderTimeStart; // 游戏界面render的开始时间
    public long fsRenderTimeEnd; // 游戏界面render的结束时间
    public long fsRPKRenderTime; // 游戏界面的render时长


    /**
     * game_pkg is assigned before clearHistoryLaunchTime because that method builds its keys from
     * game_pkg. The start key is not among those it removes, so it survives for the later save
     * methods.
     */
    public void saveLaunchStartTime(String appId, long startTime) {
        game_pkg = appId;
        fsLauncherTimeStart = startTime;
        MMKVUtils.getGameLaunchTimeMMKV().putLong(appId + PARAM_RPK_LAUNCHER_START_TIME, startTime);
        clearHistoryLaunchTime();
    }

    public void saveServerTime(long serverEndTime) {
        // The start is read from MMKV, not from fsLauncherTimeStart, so it also reflects a restart
        // written by updateRepeatFlag. Example: start 1,000,000,000 and end 1,450,000,000 give 450
        // ms.
        long serverStartTime = getMMKVTimeLong(game_pkg, PARAM_RPK_LAUNCHER_START_TIME, false);
        if (serverStartTime == 0) {
            return;
        }
        fsServerTime = (serverEndTime - serverStartTime) / TIME_UNIT;
        savePerformanceTime(game_pkg, fsServerTime, PARAM_RPK_SERVER_TIME);
    }

    public void saveDetailTime() {
        // Callers set fsRPKDetailReqStart and fsRPKDetailReqEnd directly beforehand. The result is
        // stored only if it lies strictly between 0 and TIME_LIMIT.
        fsRPKDetailReqTime =  (fsRPKDetailReqEnd - fsRPKDetailReqStart) / TIME_UNIT;
        savePerformanceTime(game_pkg, fsRPKDetailReqTime, PARAM_RPK_DETAIL_REQ_TIME);
    }

    public void saveDownloadTime() {
        fsRPKDownloadTime = (fsRPKDownloadTimeEnd - fsRPKDownloadTimeStart) / TIME_UNIT;
        savePerformanceTime(game_pkg, fsRPKDownloadTime, PARAM_RPK_DOWNLOAD_TIME);
        // The package size is written directly, without the range filter that the durations pass
        // through.
        MMKVUtils.getGameLaunchTimeMMKV().putLong(game_pkg + PARAM_RPK_SIZE, fsRPKSize);
    }

    public void saveInstallTime() {
        fsRPKInstallTime = (fsRPKInstallTimeEnd - fsRPKInstallTimeStart) / TIME_UNIT;
        savePerformanceTime(game_pkg, fsRPKInstallTime, PARAM_RPK_INSTALL_TIME);
    }

    /**
     * The start lookup uses game_pkg but the result is saved under appId, so both must name the
     * same package.
     */
    public void saveAppTime(String appId, long endTime) {
        long startTime = getMMKVTimeLong(game_pkg, PARAM_RPK_LAUNCHER_START_TIME, false);
        if (startTime == 0) {
            return;
        }
        // This also marks the start of the runtime stage, so saveRuntimeTime must run after this
        // method. If it has not run, fsRuntimeTimeStart is 0 unless a caller set it, and the
        // runtime duration becomes runtimeTimeEnd / TIME_UNIT.
        fsRuntimeTimeStart = endTime;
        fsAppTime = (endTime - startTime) / TIME_UNIT;
        savePerformanceTime(appId, fsAppTime, PARAM_RPK_APP_TIME);
    }

    public void saveRuntimeTime(String appId, long runtimeTimeEnd) {
        fsRuntimeTime = (runtimeTimeEnd - fsRuntimeTimeStart) / TIME_UNIT;
        savePerformanceTime(appId, fsRuntimeTime, PARAM_RPK_RUNTIME_TIME);
    }

    /**
     * Only fills fields and writes nothing to MMKV. fsRenderTimeEnd, fsRPKRenderTime and
     * fsLaunchTime feed getExitLaunchTimeMap and the range check in getLaunchTimeParamMap.
     */
    public void saveRenderTime(long renderTimeStart, long renderTimeEnd) {
        long launchStartTime = getMMKVTimeLong(game_pkg, PARAM_RPK_LAUNCHER_START_TIME, false);
        if (launchStartTime == 0) {
            return;
        }
        fsRenderTimeEnd = renderTimeEnd;
        fsRPKRenderTime = (renderTimeEnd - renderTimeStart) / TIME_UNIT;
        fsLaunchTime = (renderTimeEnd - launchStartTime) / TIME_UNIT;
    }

    /**
     * Unlike saveRenderTime, renderTime and blackTime arrive here as nanosecond durations rather
     * than timestamps, and all three results are persisted.
     */
    public void saveRenderAndLaunchTime(long launchEndTime, long renderTime, long blackTime) {
        long launchStartTime = getMMKVTimeLong(game_pkg, PARAM_RPK_LAUNCHER_START_TIME, false);
        if (launchStartTime == 0) {
            return;
        }
        fsLaunchTime = (launchEndTime - launchStartTime) / TIME_UNIT;
        fsRPKRenderTime = renderTime / TIME_UNIT;
        fsRPKBlackTime = blackTime / TIME_UNIT;

        savePerformanceTime(game_pkg, fsRPKRenderTime, PARAM_RPK_RENDER_TIME);
        savePerformanceTime(game_pkg, fsRPKBlackTime, PARAM_RPK_BLACK_TIME);
        savePerformanceTime(game_pkg, fsLaunchTime, PARAM_LAUNCHER_TIME);
        // With a customized loading screen, the last black time is taken as 0.
        long blackTimeNew = GameRuntime.getInstance().isCustomizeLoading() ? 0 : fsRPKBlackTime;
        savePerformanceTime(game_pkg, blackTimeNew, PARAM_RPK_LAST_BLACK_TIME);
    }

    /**
     * Reads without resetting, so the value from the previous launch stays readable. Returns 0
     * when none is stored.
     */
    public long getLastBlackTime(String appId) {
        return getMMKVTimeLong(appId, PARAM_RPK_LAST_BLACK_TIME, false);
    }

    /**
     * typeStr itself becomes the key suffix and the stored value is TYPE_SET; getMMKVTimeString
     * later reads such keys with TYPE_RESET as the default. Empty or null input is ignored.
     */
    public void saveRpkLaunchType(final String typeStr) {
        if (TextUtils.isEmpty(typeStr)) {
            return;
        }
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                // game_pkg is read when the Runnable runs, not when saveRpkLaunchType is called.
                MMKVUtils.getGameLaunchTimeMMKV().putString(game_pkg + typeStr, TYPE_SET);
            }
        });
    }

    /**
     * Zeroes the detail, download and install keys and restarts the stored launch start at
     * System.nanoTime(). Server, app and render durations taken afterwards are measured from this
     * call.
     */
    public void updateRepeatFlag() {
        // 更新重复标记
        MMKVUtils.getGameLaunchTimeMMKV().putInt(game_pkg + PARAM_RPK_DETAIL_REQ_TIME, 0);
        MMKVUtils.getGameLaunchTimeMMKV().putInt(game_pkg + PARAM_RPK_DOWNLOAD_TIME, 0);
        MMKVUtils.getGameLaunchTimeMMKV().putInt(game_pkg + PARAM_RPK_INSTALL_TIME, 0);
        MMKVUtils.getGameLaunchTimeMMKV().putLong(game_pkg + PARAM_RPK_LAUNCHER_START_TIME, System.nanoTime());
    }

    /**
     * Removes eleven duration keys for game_pkg. The launch start, package size, last black time
     * and launch-type strings are kept.
     */
    public void clearHistoryLaunchTime() {
        MMKVUtils.getGameLaunchTimeMMKV().remove(game_pkg + PARAM_RPK_SERVER_TIME);
        MMKVUtils.getGameLaunchTimeMMKV().remove(game_pkg + PARAM_RPK_DETAIL_REQ_TIME);
        MMKVUtils.getGameLaunchTimeMMKV().remove(game_pkg + PARAM_RPK_DOWNLOAD_TIME);
        MMKVUtils.getGameLaunchTimeMMKV().remove(game_pkg + PARAM_RPK_INSTALL_TIME);
        MMKVUtils.getGameLaunchTimeMMKV().remove(game_pkg + PARAM_RPK_APP_TIME);
        MMKVUtils.getGameLaunchTimeMMKV().remove(game_pkg + PARAM_RPK_RUNTIME_TIME);
        MMKVUtils.getGameLaunchTimeMMKV().remove(game_pkg + PARAM_RPK_RENDER_TIME);
        MMKVUtils.getGameLaunchTimeMMKV().remove(game_pkg + PARAM_RPK_READ_FILE_TIME);
        MMKVUtils.getGameLaunchTimeMMKV().remove(game_pkg + PARAM_RPK_NETWORK_TIME);
        MMKVUtils.getGameLaunchTimeMMKV().remove(game_pkg + PARAM_RPK_BLACK_TIME);
        MMKVUtils.getGameLaunchTimeMMKV().remove(game_pkg + PARAM_LAUNCHER_TIME);
    }

    public HashMap<String, String> getLaunchTimeParamMap() {
        // Null means there is no usable launch. fsLaunchTime must lie in (0, TIME_LIMIT] and is
        // set by saveRenderTime or saveRenderAndLaunchTime.
        if (fsLaunchTime <= 0 || fsLaunchTime > TIME_LIMIT) {
            return null;
        }
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put(PARAM_GAME_PACKAGE, game_pkg);

        // When the first-download option reads TYPE_RESET, the four pre-launch stages are reported
        // as "0" and their stored values are neither read nor reset.
        boolean isFirstShow = TYPE_RESET.equals(GameLaunchParamManager.getInstance().getFirstDlByOption(game_pkg));
        if (isFirstShow) {
            paramMap.put(PARAM_RPK_SERVER_TIME, "0");
            paramMap.put(PARAM_RPK_DETAIL_REQ_TIME, "0");
            paramMap.put(PARAM_RPK_DOWNLOAD_TIME, "0");
            paramMap.put(PARAM_RPK_INSTALL_TIME, "0");
        } else {
            // Passing true resets each key after reading, so a second call reports 0 for these
            // durations.
            paramMap.put(PARAM_RPK_SERVER_TIME, String.valueOf(getMMKVTimeLong(game_pkg, PARAM_RPK_SERVER_TIME, true)));
            paramMap.put(PARAM_RPK_DETAIL_REQ_TIME, String.valueOf(getMMKVTimeLong(game_pkg, PARAM_RPK_DETAIL_REQ_TIME, true)));
            paramMap.put(PARAM_RPK_DOWNLOAD_TIME, String.valueOf(getMMKVTimeLong(game_pkg, PARAM_RPK_DOWNLOAD_TIME, true)));
            paramMap.put(PARAM_RPK_INSTALL_TIME, String.valueOf(getMMKVTimeLong(game_pkg, PARAM_RPK_INSTALL_TIME, true)));
        }

        paramMap.put(PARAM_RPK_APP_TIME,  String.valueOf(getMMKVTimeLong(game_pkg, PARAM_RPK_APP_TIME, true)));
        paramMap.put(PARAM_RPK_RUNTIME_TIME, String.valueOf(getMMKVTimeLong(game_pkg, PARAM_RPK_RUNTIME_TIME, true)));
        paramMap.put(PARAM_RPK_RENDER_TIME, String.valueOf(getMMKVTimeLong(game_pkg, PARAM_RPK_RENDER_TIME, true)));
        paramMap.put(PARAM_RPK_READ_FILE_TIME, String.valueOf(getMMKVTimeLong(game_pkg, PARAM_RPK_READ_FILE_TIME, true)));
        paramMap.put(PARAM_RPK_NETWORK_TIME, String.valueOf(getMMKVTimeLong(game_pkg, PARAM_RPK_NETWORK_TIME, true)));
        paramMap.put(PARAM_RPK_BLACK_TIME, String.valueOf(getMMKVTimeLong(game_pkg, PARAM_RPK_BLACK_TIME, true)));
        paramMap.put(PARAM_LAUNCHER_TIME, String.valueOf(getMMKVTimeLong(game_pkg, PARAM_LAUNCHER_TIME, true)));
        paramMap.put(PARAM_RPK_SIZE, String.valueOf(getMMKVTimeLong(game_pkg, PARAM_RPK_SIZE, true)));
        // String fields default to TYPE_RESET ("0") when nothing was saved, and are reset after
        // reading.
        paramMap.put(PARAM_LAUNCH_TYPE, getMMKVTimeString(game_pkg, PARAM_LAUNCH_TYPE, true));
        paramMap.put(PARAM_DOWNLOAD_TYPE, getMMKVTimeString(game_pkg, PARAM_DOWNLOAD_TYPE, true));
        paramMap.put(PARAM_RPK_TYPE, getMMKVTimeString(game_pkg, PARAM_RPK_TYPE, true));

        return paramMap;
    }

    /**
     * Uses the same keys as getLaunchTimeParamMap but reads without resetting and is not gated on
     * fsLaunchTime. time is a nanosecond timestamp compared with fsRenderTimeEnd.
     */
    public HashMap<String, String> getExitLaunchTimeMap(String runType, long time) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put(PARAM_GAME_PACKAGE, game_pkg);
        boolean isFirstShow = TYPE_RESET.equals(GameLaunchParamManager.getInstance().getFirstDlByOption(game_pkg));
        if (isFirstShow) {
            paramMap.put(PARAM_RPK_SERVER_TIME, "0");
            paramMap.put(PARAM_RPK_DETAIL_REQ_TIME, "0");
            paramMap.put(PARAM_RPK_DOWNLOAD_TIME, "0");
            paramMap.put(PARAM_RPK_INSTALL_TIME, "0");
        } else {
            paramMap.put(PARAM_RPK_SERVER_TIME, String.valueOf(getMMKVTimeLong(game_pkg, PARAM_RPK_SERVER_TIME, false)));
            paramMap.put(PARAM_RPK_DETAIL_REQ_TIME, String.valueOf(getMMKVTimeLong(game_pkg, PARAM_RPK_DETAIL_REQ_TIME, false)));
            paramMap.put(PARAM_RPK_DOWNLOAD_TIME, String.valueOf(getMMKVTimeLong(game_pkg, PARAM_RPK_DOWNLOAD_TIME, false)));
            paramMap.put(PARAM_RPK_INSTALL_TIME, String.valueOf(getMMKVTimeLong(game_pkg, PARAM_RPK_INSTALL_TIME, false)));
        }

        paramMap.put(PARAM_RPK_APP_TIME,  String.valueOf(getMMKVTimeLong(game_pkg, PARAM_RPK_APP_TIME, false)));
        paramMap.put(PARAM_RPK_RUNTIME_TIME, String.valueOf(getMMKVTimeLong(game_pkg, PARAM_RPK_RUNTIME_TIME, false)));

        // Render-dependent values are reported only when runType is "6", after a completed render
        // with both durations strictly inside 0 to TIME_LIMIT and with time later than the render
        // end; otherwise all five are "0".
        if ("6".equals(runType) && fsRenderTimeEnd != 0
                && fsRPKRenderTime > 0 && fsRPKRenderTime < TIME_LIMIT
                && fsLaunchTime > 0 && fsLaunchTime < TIME_LIMIT && time - fsRenderTimeEnd > 0) {
            paramMap.put(PARAM_RPK_RENDER_TIME, String.valueOf(fsRPKRenderTime));
            paramMap.put(PARAM_RPK_READ_FILE_TIME, String.valueOf(getMMKVTimeLong(game_pkg, PARAM_RPK_READ_FILE_TIME, false)));
            paramMap.put(PARAM_RPK_NETWORK_TIME, String.valueOf(getMMKVTimeLong(game_pkg, PARAM_RPK_NETWORK_TIME, false)));
            // Black time here is the gap from the end of rendering to time. Example: render end
            // 10,000,000,000 and time 10,300,000,000 give 300 ms.
            paramMap.put(PARAM_RPK_BLACK_TIME, String.valueOf((time - fsRenderTimeEnd) / TIME_UNIT));
            paramMap.put(PARAM_LAUNCHER_TIME, String.valueOf(fsLaunchTime));
        } else {
            paramMap.put(PARAM_RPK_RENDER_TIME, "0");
            paramMap.put(PARAM_RPK_READ_FILE_TIME, "0");
            paramMap.put(PARAM_RPK_NETWORK_TIME, "0");
            paramMap.put(PARAM_RPK_BLACK_TIME, "0");
            paramMap.put(PARAM_LAUNCHER_TIME, "0");
        }
        return paramMap;
    }


    /********************* MMKV工具方法 begin ***************************************/
    public static long getMMKVTimeLong(String appId, String timeKey, boolean needReset) {
        // A missing key reads as 0L, which is the value the callers' start == 0 checks test for.
        long timeLong = MMKVUtils.getGameLaunchTimeMMKV().getLong(appId + timeKey, 0L);
        if (needReset) {
            // The reset writes an int 0 under the same key after the value has been read.
            MMKVUtils.getGameLaunchTimeMMKV().putInt(appId + timeKey, 0);
        }
        return timeLong;
    }

    public static String getMMKVTimeString(String appId, String timeKey, boolean needReset) {
        // A missing key returns TYPE_RESET; the reset writes TYPE_RESET back after reading.
        String timeStr = MMKVUtils.getGameLaunchTimeMMKV().getString(appId + timeKey, TYPE_RESET);
        if (needReset) {
            MMKVUtils.getGameLaunchTimeMMKV().putString(appId + timeKey, TYPE_RESET);
        }
        return timeStr;
    }

    private static void savePerformanceTime(final String appId, final long time, final String timeKey) {
        // Zero, negative and TIME_LIMIT-or-longer values are dropped without touching the store,
        // so any earlier value for the key remains.
        if (time <= 0 || time >= TIME_LIMIT) {
            return;
        }
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                // The write uses the appId, timeKey and time captured from this call.
                MMKVUtils.getGameLaunchTimeMMKV().putLong(appId + timeKey, time);
            }
        });
    }
    public static void saveReadFileTime(final String appId, final long time) {
        // Skipped once the launch has succeeded, for game cards and offscreen rendering, for an
        // empty appId, and for time outside (0, TIME_LIMIT]. Only reads made during the launch are
        // counted.
        if (TextUtils.isEmpty(appId) || GameLaunchParamManager.getInstance().getGameLaunchSuccess()
                || GameRuntime.getInstance().isGameCard() || GameRuntime.getInstance().isOffscreenRenderMode()
                || time <= 0 || time > TIME_LIMIT) {
            return;
        }
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                // If the running sum reaches TIME_LIMIT, it is discarded and the stored total
                // stops growing.
                long readTime = getMMKVTimeLong(appId, PARAM_RPK_READ_FILE_TIME, false) + time;
                if (readTime > 0 && readTime < TIME_LIMIT) {
                    // Example: a stored 1,200 plus a time of 300 writes 1,500.
                    MMKVUtils.getGameLaunchTimeMMKV().putLong(appId + PARAM_RPK_READ_FILE_TIME, readTime);
                }
            }
        });
    }
    public static void saveNetworkTime(final String appId, final long time) {
        // Same gate as saveReadFileTime: only network time during an unfinished launch of a
        // regular game is counted.
        if (TextUtils.isEmpty(appId) || GameLaunchParamManager.getInstance().getGameLaunchSuccess()
                || GameRuntime.getInstance().isGameCard() || GameRuntime.getInstance().isOffscreenRenderMode()
                || time <= 0 || time > TIME_LIMIT) {
            return;
        }
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                // The read and the add happen inside the Runnable, so each call adds to whatever
                // total is stored at that moment. A sum reaching TIME_LIMIT is discarded, and the
                // stored total stays as it was.
                long networkTime = getMMKVTimeLong(appId, PARAM_RPK_NETWORK_TIME, false) + time;
                if (networkTime > 0 && networkTime < TIME_LIMIT) {
                    MMKVUtils.getGameLaunchTimeMMKV().putLong(appId + PARAM_RPK_NETWORK_TIME, networkTime);
                }
            }
        });
    }
    /********************* MMKV工具方法 end ***************************************/
}
