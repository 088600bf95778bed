/*
 * Process-wide uncaught exception handler. For two known crash messages it starts
 * HybridCrashAssistService to reinstall the app, then hands the crash to the handler that was
 * installed before it. init must run first, because it saves that previous handler and registers
 * this one.
 */
package com.vivo.hybrid.main.crash;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;

/**
 * 轻量化崩溃处理器，按崩溃信息触发重新安装修复
 *
 */
public class HybridCrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;

    private Context context;

    public synchronized static HybridCrashHandler getInstance() {
        return CrashHandlerHolder.INSTANCE;
    }

    private HybridCrashHandler() {
    }

    public void init(Context context) {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Before init, or with a null throwable, the crash is neither checked nor forwarded.
        if (e != null && defaultHandler != null) {
            boolean needReinstall = false;

            if (!TextUtils.isEmpty(e.getMessage())) {
                // Matches substrings of the message only; causes and the exception type are not
                // examined.
                if (e.getMessage().contains("Missing android.support.FILE_PROVIDER_PATHS meta-data") ||
                        e.getMessage().contains("Attempt to invoke virtual method 'android.content.res.Configuration android.content.res.Resources.getConfiguration()' on a null object reference")) {
                    needReinstall = true;
                }
            }

            if (needReinstall) {
                // Reads only the global setting, the copy the assist service also writes. A count
                // below 2 starts the service, so a count of 2 stops further attempts.
                int count = Settings.Global.getInt(context.getContentResolver(), "key_reinstall_times_1.20.0.701", 0);
                Logger.info("HybridCrashHandler", "reinstall times is " + count);
                if (count < 2) { //最多只修复两次
                    startAssistService();
                }
            }

            // Chained after the check, so the previous handler still processes every forwarded
            // crash.
            defaultHandler.uncaughtException(t, e);
        }
    }

    /**
     * 达到一定条件自动重新安装Hybrid组件
     */
    private void startAssistService() {
        // On API levels below 24, nothing is scheduled and only a debug line is logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Logger.info("HybridCrashHandler", "start crash assist service.");
            Intent intent = new Intent(context, HybridCrashAssistService.class);
            intent.putExtra("key_task", "task_reinstall_hybrid");
            HybridCrashAssistService.start(context, intent);
        } else {
            Logger.debug("HybridCrashHandler", "Do not execute job schedule on SDK_INT: " + Build.VERSION.SDK_INT);
        }
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call.
     */
    private static class CrashHandlerHolder {
        private static final HybridCrashHandler INSTANCE = new HybridCrashHandler();
    }
}
