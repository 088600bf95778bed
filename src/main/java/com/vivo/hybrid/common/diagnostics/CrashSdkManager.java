/*
 * Starts the crash collection SDK once and then gives it the current package name, the extra key
 * and crash callbacks. init is synchronized and sets the initialized flag only after the SDK
 * accepts it, so a failed attempt is tried again on the next call. The other methods call init
 * lazily with the application stored by initAsync. If initAsync never ran, that value is null,
 * init only logs, and the settings are still handed to the collector.
 */
package com.vivo.hybrid.common.diagnostics;

import android.app.Application;
import android.os.AsyncTask;

import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.ic.crashcollector.CrashCollector;
import com.vivo.ic.crashcollector.model.InitParam;
import com.vivo.ic.crashcollector.strategy.CrashStrategy;
import com.vivo.ic.crashcollector.utils.OnCrashCallBack;

public class CrashSdkManager {

    private static volatile boolean initialized = false;
    private static volatile Application application;

    /**
     * The parameter shadows the static field, which init never writes; only initAsync stores it.
     */
    public synchronized static void init(Application application) {
        if (initialized) {
            Logger.info("CrashSdkManager", "has init!");
            return;
        }
        if (application == null) {
            Logger.error("CrashSdkManager", "init ignore cause application null");
            return;
        }
        try {
            CrashCollector.getInstance().init(application, false, true,
                    IdentifierFactory.createIdentifier(application), () -> isMainProcess(application));
            CrashCollector.getInstance().setSendLog(true);
        } catch (Exception e) {
            Logger.warn("CrashSdkManager", "crash sdk init failed.", e);
            return;
        }
        initialized = true;
    }

    private static boolean isMainProcess(Application context) {
        return HybridUtils.isPrivacyAgreedCompat(context);
    }

    public static void initAsync(Application app) {
        application = app;
        // Runs init on the shared AsyncTask pool so the caller does not wait for SDK setup.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                init(app);
            }
        });
    }

    public static void setPackageName(String rpkName) {
        if (!initialized) {
            init(application);
        }
        // Each call builds a fresh InitParam that holds only the package name, unlike
        // setPackageAndExtras, which also supplies the widget key.
        InitParam initInterface = new InitParam.ParamBuilder().setRpkPkgNameInter(() -> rpkName)
                .build();
        CrashCollector.getInstance().setInitParam(initInterface);
    }

    public static void setPackageAndExtras(String rpkName, String widgetKey) {
        if (!initialized) {
            init(application);
        }
        InitParam initInterface = new InitParam.ParamBuilder()
                .setRpkPkgNameInter(() -> rpkName)
                .setInitExtraParams(() -> widgetKey).build();
        CrashCollector.getInstance().setInitParam(initInterface);
    }

    public static void addCrashCallback(OnCrashCallBack crashCallBack) {
        Logger.info("CrashSdkManager", "addCrashStrategy");
        if (!initialized) {
            init(application);
        }
        CrashStrategy crashStrategy = new CrashStrategy();
        crashStrategy.setOnCrashCallBack(crashCallBack);
        CrashCollector.getInstance().addCrashStrategy(crashStrategy);
    }

}
