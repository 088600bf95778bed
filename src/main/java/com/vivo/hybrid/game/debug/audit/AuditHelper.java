/*
 * Checks launch time, black-screen time, frame rate and memory against fixed limits and reports
 * each result twice: a JSON line through CloudTestHelper for automated tests, and a message to the
 * in-game console through DebugManager.onVConsoleMsg. Every check and tip returns at once unless
 * DebugManager reports cloud-test or audit-test mode. The singleton only remembers the last FPS
 * and memory readings, so console messages repeat only after a noticeable change, while the
 * cloud-test line is written on every call. getConsoleLog separately builds JavaScript snippets
 * for console output and vConsole network and storage plugin events.
 */
package com.vivo.hybrid.game.debug.audit;

import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;

public class AuditHelper {

    //最大内存限制 1228M
    public static final long MAX_MEMORY_AUDIT_LIMIT = 1228;
    //剩余内存限制 300M
    public static final long FREE_MEMORY_AUDIT_LIMIT = 300;
    //最低帧率15fps
    public static final long FPS_AUDIT_LIMIT = 15;
    //游戏启动时长5秒
    public static final long GAME_LAUNCH_TIME_LIMIT = 5000;
    //游戏黑屏时长3秒
    public static final long GAME_BLACK_TIME_LIMIT = 3000;


    //console类型
    public static final String CONSOLE_LOG = "log";
    public static final String CONSOLE_DEBUG = "debug";
    public static final String CONSOLE_INFO = "info";
    public static final String CONSOLE_WARN = "warn";
    public static final String CONSOLE_ERROR = "error";

    //network调试
    public static final String NETWORK_REQUEST_WILL_BE_SENT = "requestWillBeSent";
    /**
     * These names double as getConsoleLog types, and each is mapped to a vConsole plugin event.
     */
    public static final String NETWORK_RESPONSE_RECEIVED = "responseReceived";
    public static final String NETWORK_LOADING_FINISHED = "loadingFinished";
    public static final String NETWORK_LOADING_FAILED = "loadingFailed";

    //storage调试
    public static final String STORAGE_REFRESH_GAME_LOCAL_STORAGE = "refreshGameLocalStorage";

    //上次的值，波动较大时再打印
    private long lastFps = 0;
    /**
     * Both stored readings start at 0, so a first FPS of 5 or more, or a first memory of 50 or
     * more, always reaches the console.
     */
    private long lastMemory = 0;

    //广告调用提示
    public static final String IS_NATIVE_AD_SCREENED = "nativeAd 原生";
    public static final String IS_INTERSTITIAL_AD_SCREENED = "interstitialAd 插屏";
    public static final String IS_BANNER_AD_SCREENED = "bannerAd banner";
    public static final String IS_VIDEO_AD_SCREENED = "rewardedAd 视频";

    //账号调用提示
    public static final String ACCOUNT_OLD_LOGIN = "qg.authorize 老账号";
    public static final String ACCOUNT_NEW_LOGIN = "qg.login 新账号";


    private AuditHelper() {

    }

    /**
     * The holder class is loaded on the first getInstance call, and JVM class initialization
     * creates exactly one instance.
     */
    public static AuditHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final AuditHelper INSTANCE = new AuditHelper();
    }

    public long getLastFps() {
        return lastFps;
    }

    public void setLastFps(long lastFps) {
        this.lastFps = lastFps;
    }

    public long getLastMemory() {
        return lastMemory;
    }

    public void setLastMemory(long lastMemory) {
        this.lastMemory = lastMemory;
    }

    /**
     * console调试js代码生成
     *
     * @param value  值
     * @param type   log, debug, info, warn, error
     * @param system 是否系统日志
     */
    public static String getConsoleLog(String value, String type, boolean system) {
        // Switching on a null type throws NullPointerException. The five console types become
        // console calls, the network and storage names become vConsole plugin events, and any
        // other type is logged as a system info line.
        switch (type) {
            case CONSOLE_LOG:
            case CONSOLE_DEBUG:
            case CONSOLE_INFO:
            case CONSOLE_WARN:
            case CONSOLE_ERROR:
                if (system) {
                    // System messages embed value unchanged, so any quote or line break in it
                    // lands raw inside the JavaScript string literal.
                    return "console." + type + "('[system]'," + "\"" + value + "\"" + ")";
                } else {
                    // User messages drop CR and LF, then escape each double quote not already
                    // preceded by a backslash: say "hi" becomes console.log("say \"hi\"").
                    return "console." + type + "(" + "\"" + value.replaceAll("\r|\n", "")
                            .replaceAll("(?<!\\\\)\"", "\\\\\"") + "\"" + ")";
                }
            case "requestWillBeSent":
                // value is spliced in as a JavaScript expression, not a string, so it has to be an
                // object literal such as serialized JSON.
                return "vConsole.triggerPluginEvent('network', 'requestWillBeSent'," + value + ")";
            case "responseReceived":
                return "vConsole.triggerPluginEvent('network', 'responseReceived'," + value + ")";
            case "loadingFinished":
                return "vConsole.triggerPluginEvent('network', 'loadingFinished'," + value + ")";
            case "loadingFailed":
                return "vConsole.triggerPluginEvent('network', 'loadingFailed'," + value + ")";
            case "refreshGameLocalStorage":
                return "vConsole.triggerPluginEvent('storage', 'refreshGameLocalStorage'," + value + ")";
            default:
                // Unknown types fall back to a system info line with value unescaped.
                return "console.info('[system]'," + "\"" + value + "\"" + ")";
        }
    }


    /**
     * 启动时长，黑屏时长检测
     */
    public static void checkLaunchTimeAndBlackTime(long launchTime, long blankTime) {
        // Times are in milliseconds, since the limits of 5000 and 3000 are divided by 1000 to
        // print as seconds. Unity games always pass, with both times still reported.
        if (!isTestMode())
            return;

        AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
        if (appInfo != null && appInfo.isUnity()) {
            DebugManager.getInstance().onVConsoleMsg("当前游戏是unity游戏，启动时长可放开限制！", CONSOLE_INFO);
            DebugManager.getInstance().onVConsoleMsg("当前启动时长：" + launchTime + " " + "黑屏时长：" + blankTime, CONSOLE_INFO);
            CloudTestHelper.printCloudTestResult(true, CloudTestHelper.CloudTest.LaunchTime,
                    "unity游戏" + "启动时长放开限制，" + "当前启动时长：" + launchTime + " " + "黑屏时长：" + blankTime);
            return;
        }

        // Both limits are inclusive and both must hold: launch 4800 with black screen 3200 fails
        // on the black-screen time.
        if (launchTime <= GAME_LAUNCH_TIME_LIMIT && blankTime <= GAME_BLACK_TIME_LIMIT) {
            DebugManager.getInstance().onVConsoleMsg("当前启动时长：" + launchTime + " " + "黑屏时长：" + blankTime, CONSOLE_INFO);
            CloudTestHelper.printCloudTestResult(true, CloudTestHelper.CloudTest.LaunchTime,
                    "当前启动时长：" + launchTime + " " + "黑屏时长：" + blankTime);
        } else {
            DebugManager.getInstance().onVConsoleMsg("启动时长超过" + GAME_LAUNCH_TIME_LIMIT / 1000 + "s或"
                    + "黑屏时长超过" + GAME_BLACK_TIME_LIMIT / 1000 + "s，" + "时长不达标，建议打回修改！", CONSOLE_ERROR);
            DebugManager.getInstance().onVConsoleMsg("当前启动时长：" + launchTime + " " + "黑屏时长：" + blankTime, CONSOLE_ERROR);
            CloudTestHelper.printCloudTestResult(false, CloudTestHelper.CloudTest.LaunchTime,
                    "启动时长超过" + GAME_LAUNCH_TIME_LIMIT / 1000 + "s或"
                            + "黑屏时长超过" + GAME_BLACK_TIME_LIMIT / 1000 + "s，" + "时长不达标。"
                            + "当前启动时长：" + launchTime + " " + "黑屏时长：" + blankTime);
        }
    }

    /**
     * 帧率低于15计算
     *
     * @param fps 帧率
     */
    public static void checkFps(long fps) {
        if (!isTestMode())
            return;

        // The bound is strict: 14 fps fails and 15 passes.
        if (fps < FPS_AUDIT_LIMIT) {
            CloudTestHelper.printCloudTestResult(false, CloudTestHelper.CloudTest.FPS,
                    "每分钟平均帧率不能低于" + FPS_AUDIT_LIMIT + "fps，" + "帧率不达标。当前平均帧率为：" + fps);
        } else {
            CloudTestHelper.printCloudTestResult(true, CloudTestHelper.CloudTest.FPS,
                    "当前平均帧率为：" + fps);
        }
        // The stored FPS is updated even when the change stays quiet, so slow drift never prints.
        // Example: last 20 then 23 differs by 3, so 23 is stored silently; a next value of 17
        // differs by 6, so it prints and is stored.
        long web = AuditHelper.getInstance().getLastFps();
        long abs = Math.abs(web - fps);
        if (abs < 5) {
            //波动在5以内
            AuditHelper.getInstance().setLastFps(fps);
            return;
        }

        //波动大于5，更新
        if (fps < FPS_AUDIT_LIMIT) {
            DebugManager.getInstance().onVConsoleMsg("每分钟平均帧率不能低于" + FPS_AUDIT_LIMIT + "fps，" + "帧率不达标，建议打回修改！", CONSOLE_ERROR);
            DebugManager.getInstance().onVConsoleMsg("当前平均帧率为：" + fps, CONSOLE_ERROR);
        } else {
            DebugManager.getInstance().onVConsoleMsg("当前平均帧率为：" + fps, CONSOLE_INFO);
        }
        AuditHelper.getInstance().setLastFps(fps);
    }

    /**
     * 内存占用计算
     *
     * @param maxMemory  最大内存
     * @param freeMemory 剩余内存
     */
    public static void checkMemory(long maxMemory, long freeMemory) {
        if (!isTestMode())
            return;

        // Passes only when maxMemory is at most 1228 and freeMemory is at least 300, both bounds
        // inclusive, in whatever unit the caller measures.
        if (maxMemory <= MAX_MEMORY_AUDIT_LIMIT && freeMemory >= FREE_MEMORY_AUDIT_LIMIT) {
            CloudTestHelper.printCloudTestResult(true, CloudTestHelper.CloudTest.Memory,
                    "当前最大内存为：" + maxMemory + " 剩余内存：" + freeMemory);
        } else {
            CloudTestHelper.printCloudTestResult(false, CloudTestHelper.CloudTest.Memory,
                    "最大占用内存不能超过1G，"
                            + "最小剩余内存不能低于300M，"
                            + "内存不达标。当前最大内存为：" + maxMemory + " 剩余内存：" + freeMemory);
        }

        long web = AuditHelper.getInstance().getLastMemory();
        long abs = Math.abs(web - maxMemory);
        // Same quiet-update rule as checkFps, with a threshold of 50 instead of 5.
        if (abs < 50) {
            //波动在50以内
            AuditHelper.getInstance().setLastMemory(maxMemory);
            return;
        }
        //波动大于50，更新
        if (maxMemory <= MAX_MEMORY_AUDIT_LIMIT && freeMemory >= FREE_MEMORY_AUDIT_LIMIT) {
            DebugManager.getInstance().onVConsoleMsg("当前最大内存为：" + maxMemory + " 剩余内存：" + freeMemory, CONSOLE_INFO);
        } else {
            DebugManager.getInstance().onVConsoleMsg("最大占用内存不能超过1G，"
                    + "最小剩余内存不能低于300M，" + "内存不达标，"
                    + "建议打回修改！！！", CONSOLE_ERROR);
            DebugManager.getInstance().onVConsoleMsg("当前最大内存为：" + maxMemory + " 剩余内存：" + freeMemory, CONSOLE_ERROR);
        }
        AuditHelper.getInstance().setLastMemory(maxMemory);
    }

    /**
     * 广告调用提示
     */
    public static void showAdType(String adTipsKey) {
        if (!isTestMode())
            return;
        // adTipsKey is expected to be one of the IS_*_AD_SCREENED labels and is printed as a
        // warning with a fixed suffix.
        DebugManager.getInstance().onVConsoleMsg(adTipsKey + "广告被调用！", CONSOLE_WARN);
    }

    public static void showAccountType(String accountTipsKey) {
        if (!isTestMode())
            return;
        // Only the old authorize label gets the extra advice to switch to qg.login; any other key
        // gets the plain notice.
        if (ACCOUNT_OLD_LOGIN.equals(accountTipsKey)) {
            DebugManager.getInstance().onVConsoleMsg(accountTipsKey + "被调用，建议使用新账号qg.login！", CONSOLE_WARN);
        } else {
            DebugManager.getInstance().onVConsoleMsg(accountTipsKey + "被调用！", CONSOLE_WARN);
        }
    }

    private static boolean isTestMode() {
        // True when either cloud-test or audit-test mode is on in DebugManager.
        return DebugManager.getInstance().isCloudTest() || DebugManager.getInstance().isAuditTest();
    }
}
