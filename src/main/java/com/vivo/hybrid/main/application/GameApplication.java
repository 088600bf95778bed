/*
 * Sets up a game runtime process on behalf of a host Application held in a field; each runtime,
 * delegate and SDK setup call here receives that wrapped application rather than this instance.
 * attachBaseContext hands it to RuntimeApplicationDelegate first. onCreate then sets lazy loading,
 * starts the runtime and the delegate, and forces loading. It goes on to register providers by
 * string key, launcher clients and an activity hook chain. It also installs a process-wide crash
 * handler and a local receiver for running-app broadcasts. Configuration changes are forwarded to
 * GameApplicationProxy.
 */
package com.vivo.hybrid.main.application;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vivo.hybrid.common.ObjectStore;
import com.vivo.hybrid.common.HybridContext;
import com.vivo.hybrid.common.data.SecurityKeyManager;
import com.vivo.hybrid.game.GameApplicationProxy;
import com.vivo.hybrid.game.feature.ad.AdDispatcher;
import com.vivo.hybrid.game.jsruntime.permission.GameRuntimePermissionProviderImpl;
import com.vivo.hybrid.game.runtime.ActivityHookManager;
import com.vivo.hybrid.game.runtime.LauncherManager;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.hapjs.cache.Cache;
import com.vivo.hybrid.game.runtime.hapjs.runtime.GameProviderManager;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.runtime.platform.cache.DefaultFileNotFoundHandler;
import com.vivo.hybrid.game.runtime.platform.utils.CrashHandler;
import com.vivo.hybrid.main.LaunchHelper;
import com.vivo.hybrid.main.adapter.NetworkReporter;
import com.vivo.hybrid.main.adapter.GameModeProvider;
import com.vivo.hybrid.main.adapter.HybridHookProxy;
import com.vivo.hybrid.main.traffic.TrafficManager;
import com.vivo.hybrid.main.traffic.ueip.VivoUEIPManager;
import com.vivo.hybrid.qgame.LauncherActivity;
import com.vivo.hybrid.qgame.distribution.GameDistributionProviderImpl;
import com.vivo.hybrid.qgame.distribution.StatisticsProviderImpl;
import com.vivo.hybrid.qgame.distribution.ShortcutSysOpProvider;
import com.vivo.hybrid.qgame.launcher.client.QuickGameLauncherClient;
import com.vivo.hybrid.sub.receiver.AppRunningReceiver;
import com.vivo.hybrid.ActivityHookChain;
import com.vivo.logging.LogUtils;

import org.brivirel.runtime.RuntimeApplication;

public class GameApplication extends RuntimeApplication {

    private Application application;

    public GameApplication(Application application) {
        this.application = application;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The delegate gets its context before onCreate runs, and gets the wrapped application
        // rather than the base context passed in.
        RuntimeApplicationDelegate.getInstance().setContext(application);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.initTag(this);
        LogUtils.logInfo("GameApplication","GameApplication onCreate time:" + System.currentTimeMillis());
        // Both lazy-load flags are set before the two onCreate calls that read them; ensureLoad
        // then forces loading once both have started.
        RuntimeApplicationDelegate.getInstance().setLazyLoad(true);
        org.brivirel.runtime.Runtime.getInstance().setLazyLoad(true);
        org.brivirel.runtime.Runtime.getInstance().onCreate(application);
        RuntimeApplicationDelegate.getInstance().onCreate(application);
        RuntimeApplicationDelegate.getInstance().ensureLoad();
        HybridContext.setApplication(application);
        TrafficManager.getInstance().init(application, null, false);
        VivoUEIPManager.getInstance().initInfo(application, "");
        Cache.setDefaultFileNotFoundHandler(new DefaultFileNotFoundHandler());

        GameProviderManager providerManager = GameProviderManager.getDefault();
        //包名 和 权限 支持
        GameDistributionProviderImpl distributionProvider = new GameDistributionProviderImpl(application);
        // New-package requests are forwarded to LaunchHelper.launchWithSource, which receives null
        // in place of the received bundle.
        distributionProvider.setCallback(new GameDistributionProviderImpl.NewPackageCallback() {
            @Override
            public void onNewPackage(Context context, String pkg, String query, String routerFrom, Source source, Bundle bundle) {
                LaunchHelper.launchWithSource(context, pkg, query, routerFrom, source, null);
            }
        });
        // Providers are stored under string keys, so any code fetching them from
        // GameProviderManager must use these exact names.
        providerManager.addProvider("gamePackage", distributionProvider);
        providerManager.addProvider("gamestatistics", new StatisticsProviderImpl());
        //系统级别的支持
        providerManager.addProvider("gameSysop", new ShortcutSysOpProvider());
        providerManager.addProvider("game_permission", new GameRuntimePermissionProviderImpl(application, false));

        providerManager.addProvider("injection", new HybridHookProxy(application));
        providerManager.addProvider("NetworkReport", new NetworkReporter(application));


        ObjectStore.getInstance().put("GameModelProvider", new GameModeProvider());

        LauncherManager.addClient(LauncherActivity.getLauncherClient());
        LauncherManager.addClient(QuickGameLauncherClient.getInstance());
        // Key initialisation runs on WorkerThread, so onCreate does not wait for it, and code
        // later in onCreate cannot assume the keys are ready.
        WorkerThread.run(new Runnable() {
            public void run() {
                SecurityKeyManager.init(application, true);
            }
        });
        ActivityHookChain hookChain = new ActivityHookChain();

        // AdDispatcher is registered both as a launcher client and as the only hook in the chain.
        // The chain is filled before it is passed to ActivityHookManager.init.
        LauncherManager.addClient(AdDispatcher.getLauncherClient());
        hookChain.addHook(new AdDispatcher());
        ActivityHookManager.init(hookChain);

        // This replaces any default uncaught-exception handler installed earlier in the process,
        // including one set during the runtime setup above.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        GameApplicationProxy.getInstance().init(application);
        IntentFilter filter = new IntentFilter("local.action.BROADCAST_RUNNING_APP");
        // LocalBroadcastManager delivers only in-process broadcasts, so this receiver sees this
        // action only when it is sent locally.
        LocalBroadcastManager.getInstance(application).registerReceiver(new AppRunningReceiver(), filter);
        LogUtils.logInfo("GameApplication","GameApplication onCreate end time:" + System.currentTimeMillis());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The runtime's own handling in super runs first, then the proxy is told of the change.
        GameApplicationProxy.getInstance().onConfigurationChanged(newConfig);
    }
}
