/*
 * Records diagnostic events as text lines in per-day log files under the app cache directory. init
 * sets the directory and the dated current file, then posts a startup task that prunes old files,
 * writes the first lines and registers network, navigation and permission listeners. Those
 * listeners, and the page listener set by attachPageManager, report through log, which posts each
 * write to the same executor as the startup task. writeLine moves to a new dated file when the day
 * changes and deletes the whole directory once size limits are reached. release stops new entries
 * at once and posts listener removal and state reset behind any writes already queued.
 */
package com.vivo.hybrid.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import com.vivo.hybrid.LauncherActivity;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.hybrid.common.util.NetworkUtils;
import com.vivo.hybrid.log.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.brivirel.bridge.HybridView;
import org.brivirel.common.b.PlatformExecutors;
import org.brivirel.common.b.RuntimeExecutor;
import org.brivirel.common.utils.RouterUtils;
import org.brivirel.g.AppPermissionStore;
import org.brivirel.render.PageManager;
import org.brivirel.render.RootView;

/**
 * 日志工具类
 * 记录与跟踪问题有关的信息到应用的缓存路径下
 */
public class FaqLogUtils {

    /**
     * Also used as the key of the first startup line, so each session begins with "FaqLogUtils:
     * {pkg} start launching...".
     */
    private static final String TAG = FaqLogUtils.class.getSimpleName();

    /** 日志路径 */
    private static String logDir;

    /** 当前日志文件 */
    private static File currentLogFile;

    /** 已设置页面监听器的 PageManager */
    private static PageManager pageManager;

    /** 日志文件名格式pattern */
    private static final Pattern LOG_FILE_PATTERN =
            Pattern.compile("^(\\d{4}-\\d{1,2}-\\d{1,2})\\.log$");
    /** 日志文件名前缀SimpleDateFormat */
    private static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /** 日志所使用的的线程 */
    private static final RuntimeExecutor executor = PlatformExecutors.single();
    /** 日志记录初始化后的标识：为true表示可进行日志记录 */
    private static volatile boolean initialized = false;
    /** Network 状态监听器 */
    private static NetworkStateCallback networkCallback;

    /**
     * 初始化日志路径与当前日志文件，
     * 并在日志线程中记录首行日志：  {pkg} start launching...
     */
    public static synchronized void init(Context ctx, String pkg) {
        // A second init is ignored, so the first package's directory stays in use until release; a
        // null context or empty package name also leaves the class uninitialized.
        if (initialized || ctx == null || TextUtils.isEmpty(pkg)) {
            return;
        }

        // The directory is {cacheDir}/{pkg}/log; it is not created here but by cleanOldLogs in the
        // startup task.
        logDir = ctx.getCacheDir().getPath() + File.separatorChar + pkg + File.separatorChar + "log";
        // The yyyy-MM-dd name plus ".log" matches LOG_FILE_PATTERN, which is how cleanOldLogs
        // recognizes these files.
        String fileName = DATE_FORMAT.format(new Date(System.currentTimeMillis())) + ".log";
        currentLogFile = new File(logDir + File.separatorChar + fileName);
        // The flag is set before the startup task is posted, so log calls made right after init
        // are accepted and posted after that task.
        initialized = true;
        executor.post(() -> logStartup(pkg, ctx));
    }

    /**
     * cleanOldLogs runs first because it creates the log directory, which writeLine needs before
     * it can create the file; startup lines carry no timestamp because needInfo is false.
     */
    private static void logStartup(String pkg, Context ctx) {
        cleanOldLogs(logDir);
        writeLine(formatEntry(TAG, pkg + " start launching...", false));
        // The second argument is passed as the default, giving e.g. "Android 30" when the property
        // is unavailable.
        String system = DeviceInfo.getSystemProperty("ro.vivo.os.build.display.id", "Android " + Build.VERSION.SDK_INT);
        writeLine(formatEntry("system", system, false));
        boolean result = HybridUtils.isPrivacyAgreedCompat(ctx);
        writeLine(formatEntry("isPrivacyCheck", String.valueOf(result), false));
        writeLine(formatEntry("initPerm", AppPermissionStore.getModes(ctx, pkg).toString(), false));
        registerListeners(ctx);
    }

    /**
     * 注册监听器
     */
    private static void registerListeners(Context ctx) {
        // Registration happens on the executor from the startup task, after the startup lines are
        // written.
        registerNetworkCallback(ctx);
        registerNavListener();
        registerPermListener();
    }

    /**
     * 获取PageManager，并设置页面构建与404监听器
     */
    public static synchronized void attachPageManager(LauncherActivity activity, String pkg) {
        if (activity == null || TextUtils.isEmpty(pkg)) {
            return;
        }
        // Lets page logging start even when init was not called, using the activity as the
        // context.
        if (!initialized) {
            FaqLogUtils.init(activity, pkg);
        }
        HybridView hybridView = activity.getHybridView();
        if (hybridView != null) {
            View view = hybridView.getWebView();
            // When the view is not a RootView no listener is set and the stored pageManager is
            // left unchanged.
            if (!(view instanceof RootView)) {
                return;
            }
            PageManager pm = ((RootView) view).getPageManager();
            if (pm != null) {
                pm.setPageBuildListener(new PageManager.PageBuildListener() {
                    @Override
                    public void onPageBuilt(String pkg, String pagePath) {
                        if (pagePath != null) {
                            // Query strings are dropped so only the page path is logged, e.g.
                            // "/detail?id=3" becomes "/detail" and the value is "{pkg}/detail"; a
                            // null path is logged as "{pkg}null".
                            int index = pagePath.indexOf('?');
                            if (index != -1) {
                                pagePath = pagePath.substring(0, index);
                            }
                        }
                        log("pageBuild", pkg + pagePath);
                    }

                    @Override
                    public void onPageNotFound(String pkg, String pagePath) {
                        if (pagePath != null) {
                            int index = pagePath.indexOf('?');
                            if (index != -1) {
                                pagePath = pagePath.substring(0, index);
                            }
                        }
                        log("pageNotFound", pkg + pagePath);
                    }
                });
            } else {
                Logger.e(TAG, "pageManager is null");
            }
            // Kept so unregisterListeners can remove the listener later; a null manager is stored
            // too.
            pageManager = pm;
        }
    }

    /**
     * 注册页面跳转监听
     */
    private static void registerNavListener() {
        // The anonymous listener keeps its navToMarket flag between calls, so each navigation line
        // reports the value set by the latest onNavToMarket.
        RouterUtils.setNavigationListener(new RouterUtils.NavigationListener() {
            // Holds the last value reported through onNavToMarket and is logged with every navigation
            // after it. It is false until the first report.
            private boolean navToMarket = false;

            @Override
            public void onNavigate(String pkg, String uri, String nativeApp, String nativeActivity, String routerAppFrom, boolean result, String result_desc, String sourceH5) {
                Map<String, Object> navInfo = new HashMap<>(7);
                if (uri != null) {
                    // As with page paths, the query part is cut so parameters are not written to
                    // the log.
                    int index = uri.indexOf('?');
                    if (index != -1) {
                        uri = uri.substring(0, index);
                    }
                }
                navInfo.put("uri", uri);
                navInfo.put("nativeApp", nativeApp);
                navInfo.put("nativeActivity", nativeActivity);
                navInfo.put("routerAppFrom", routerAppFrom);
                navInfo.put("routerAppResult", result ? "success" : "fail");
                navInfo.put("result_desc", result_desc);
                // sourceH5 is added only when non-empty, so navigation lines carry six or seven
                // entries.
                if (!TextUtils.isEmpty(sourceH5)) {
                    navInfo.put("sourceH5", sourceH5);
                }
                // Two separate entries are posted, the market flag first and then the navigation
                // details.
                log("isNavToMarket", String.valueOf(navToMarket));
                log("navToUri", navInfo.toString());
            }

            @Override
            public void onNavToMarket(boolean navToMarket) {
                this.navToMarket = navToMarket;
            }
        });
    }

    /**
     * 注册权限监听
     */
    private static void registerPermListener() {
        AppPermissionStore.setListener(new AppPermissionStore.Listener() {

            @Override
            public void onGranted(String action, String[] perms) {
                // Arrays.toString gives "[a, b]" and turns a null array into "null".
                FaqLogUtils.log("grantPerm", Arrays.toString(perms));
            }

            @Override
            public void onRejected(String action, String[] perms, boolean shouldIntercept) {
                FaqLogUtils.log("rejectPerm", Arrays.toString(perms) + ", forbidden=" + shouldIntercept);
            }
        });
    }

    /**
     * 注册 Network 状态监听器
     */
    private static void registerNetworkCallback(Context ctx) {
        if (ctx == null) {
            return;
        }
        // One callback instance is reused so that unregisterListeners removes the same object that
        // was registered.
        if (networkCallback == null) {
            networkCallback = new NetworkStateCallback(ctx);
        }
        NetworkUtils.registerNetworkCallback(ctx, networkCallback);
    }

    /**
     * 注销网络状态监听器及各Notifier的listener
     */
    private static void unregisterListeners(Context ctx) {
        if (ctx != null) {
            try {
                // Failures are logged and swallowed so the remaining listeners are still cleared.
                NetworkUtils.unregisterNetworkCallback(ctx, networkCallback);
            } catch (Exception e) {
                Logger.e(TAG, "fail to unregister network callback: " + e);
            }
        }
        // The navigation and permission hooks are global, so null is set to detach this class from
        // them.
        RouterUtils.setNavigationListener(null);
        AppPermissionStore.setListener(null);
        if (pageManager != null) {
            pageManager.setPageBuildListener(null);
        }
    }

    /**
     * 打印日志
     * @param key 事件
     * @param value 详情，用于说明事件的详细信息
     */
    public static void log(String key, String value) {
        // Entries logged this way always carry a timestamp.
        logEntry(key, value, true);
    }

    /**
     * 打印日志
     * @param key 事件
     * @param value 详情，用于说明事件的详细信息
     * @param needInfo 是否需要在日志信息中拼装时间
     */
    public static synchronized void logEntry(String key, String value, final boolean needInfo) {
        // Calls before init or after release are dropped with a debug message rather than queued.
        if (!initialized || key == null) {
            Logger.d(TAG, "FaqLogUtils has not initialized yet or key is null");
            return;
        }
        if (executor != null) {
            // The arguments are captured now and formatted only when the task runs, so the
            // timestamp reflects write time, not call time.
            executor.post(() -> writeEntry(key, value, needInfo));
        }
    }

    private static void writeEntry(String key, String value, boolean needInfo) {
        final String text = formatEntry(key, value, needInfo);
        writeLine(text);
    }

    private static String formatEntry(String key, String value, boolean needInfo) {
        Date date = new Date();
        // Without info the line is "key: value"; with info %tF and %tT prefix the date and time,
        // as in "yyyy-MM-dd HH:mm:ss/ netState: ...".
        return !needInfo ? String.format(Locale.getDefault(), "%s: %s", key, value) :
                String.format(Locale.getDefault(), "%tF %tT/ %s: %s", date, date, key, value);
    }

    /**
     * 清理过期日志信息
     * 清理日志文件容量上限的信息
     * @param logPath 日志文件路径
     */
    private static void cleanOldLogs(String logPath) {
        File parentDir = new File(logPath);
        if (!parentDir.exists()) {
            // A missing directory is created and, being empty, makes listFiles return no files
            // below, so nothing more happens.
            parentDir.mkdirs();
        } else if (!parentDir.isDirectory() || !parentDir.canRead()) {
            return;
        }

        File[] files = parentDir.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }

        long now = System.currentTimeMillis();
        long passedDays;
        int usedSize = 0;
        for (File file : files) {
            // Only files named like a dated log count; other files are neither aged out nor
            // counted toward the size.
            if (file.isFile() && file.exists() && LOG_FILE_PATTERN.matcher(file.getName()).matches()) {
                // Age is in whole days since last modification: a file last written 6.9 days ago
                // gives 6 and is kept, one written 7.2 days ago gives 7 and is deleted.
                passedDays = (now - file.lastModified()) / 86400000L;
                if (passedDays >= 7) {
                    file.delete();
                } else {
                    usedSize += file.length();
                }
            }
        }

        // If the kept log files total 50 KB (51200 bytes) or more, every file in the directory is
        // removed, not just the oldest.
        if (usedSize < 50 * 1024) {
            return;
        } else {
            deleteLogFiles();
        }
    }

    /**
     * 将日志写进到文件中
     */
    private static void writeLine(String line) {
        if (currentLogFile != null && logDir != null) {
            // A single file reaching 51200 bytes wipes the directory, after which the file no
            // longer exists and is recreated in the canWrite step below.
            if (currentLogFile.length() >= 50 * 1024) {
                deleteLogFiles();
            }

            // 日期变更后切换到当天的日志文件
            if (currentLogFile.exists()) {
                // The day check relies on the last modification time and only runs when the file
                // exists.
                boolean isToday = DateUtils.isToday(currentLogFile.lastModified());
                if (!isToday) {
                    long now = System.currentTimeMillis();
                    currentLogFile = new File(logDir + File.separatorChar + DATE_FORMAT.format(new Date(now)) + ".log");
                }
            }

            // canWrite is false for a missing file too, so this step also creates the day's file;
            // cleanOldLogs runs first so the directory exists before createNewFile.
            if (!currentLogFile.canWrite()) {
                if(currentLogFile.exists()){
                    currentLogFile.delete();
                }
                cleanOldLogs(logDir);
                try {
                    currentLogFile.createNewFile();
                } catch (IOException e) {
                    Logger.e(TAG, "fail to create log file: " + e);
                    return;
                }
            }

            // The file is opened in append mode and closed after each line, so every entry is on
            // disk before the next task runs.
            try (FileWriter writer = new FileWriter(currentLogFile, true);
                 BufferedWriter bw = new BufferedWriter(writer)) {
                bw.write(line);
                bw.newLine();
            } catch (IOException e) {
                Logger.e(TAG, "fail to write log file: " + e);
            }
        }
    }

    /**
     * 释放日志相关资源
     */
    public static synchronized void release(Context ctx) {
        // Clearing the flag first stops new entries immediately, while the release task is posted
        // behind writes already queued.
        initialized = false;
        executor.post(() -> releaseInternal(ctx));
    }

    private static void releaseInternal(Context ctx) {
        unregisterListeners(ctx);
        // clearState runs after unregistering so the stored callback and page manager are still
        // available for removal.
        clearState();
    }

    private static synchronized void clearState() {
        // If init ran again before this task executed, the new directory and file are kept instead
        // of being cleared.
        if (initialized) {
            return;
        }
        logDir = null;
        currentLogFile = null;
        pageManager = null;
        networkCallback = null;
    }

    /**
     * 日志容量达到上限时，删除日志目录下的所有文件
     */
    private static void deleteLogFiles() {
        // Removes every entry in the directory regardless of name; nothing happens when no
        // directory is set.
        if (logDir == null) {
            return;
        }

        File parentDir = new File(logDir);
        if (!parentDir.isDirectory()) {
            return;
        }

        File[] files = parentDir.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }

        for (File file : files) {
            file.delete();
        }
    }

    /**
     * 网络状态监听器
     */
    static class NetworkStateCallback extends ConnectivityManager.NetworkCallback {

        /** 上一次网络状态 */
        public static volatile int lastNetState = -1;
        private Context appContext;

        public NetworkStateCallback(Context ctx) {
            // Only the application context is held, so a context passed to init is not retained by
            // the callback.
            appContext = ctx.getApplicationContext();
        }

        @Override
        public void onAvailable(Network network) {
            // Logs directly through log, which posts the write to the executor.
            FaqLogUtils.log("netState", "network=" + network + " available");
        }

        @Override
        public void onCapabilitiesChanged(final Network network, final NetworkCapabilities networkCapabilities) {
            if (executor != null && appContext != null) {
                // The capability check is posted to the executor instead of running in the
                // callback.
                executor.post(() -> reportCapabilities(network, networkCapabilities));
            }
        }

        /**
         * netState is 1 for a fast network and 0 otherwise; a line is logged only when this
         * differs from lastNetState, so the first report after start or loss (state -1) is logged
         * and repeated reports of the same speed are not.
         */
        private void reportCapabilities(Network network, NetworkCapabilities networkCapabilities) {
            String netType = NetworkUtils.getNetworkType(appContext, network, networkCapabilities);
            boolean isFast = NetworkUtils.isFastNetwork(appContext);
            int netState = isFast ? 1 : 0;
            if (lastNetState != netState) {
                String content = String.format("network=%s capabilities Changed, netType=%s, fast=%b, networkCapabilities=%s",
                        network.toString(), netType, isFast, networkCapabilities.toString());
                FaqLogUtils.log("netState", content);
                lastNetState = netState;
            }
        }

        @Override
        public void onLost(final Network network) {
            if (executor == null) {
                return;
            }
            executor.post(() -> reportLost(network));
        }

        private static void reportLost(Network network) {
            FaqLogUtils.log("netState", "network=" + network + " lost");
            // Resetting to -1 makes the next capability report after a loss be logged even if the
            // speed class is unchanged.
            lastNetState = -1;
        }
    }
}
