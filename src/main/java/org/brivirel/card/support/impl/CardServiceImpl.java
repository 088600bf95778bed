/*
 * Implements the card service a host app calls to set up the card runtime, create, install and
 * uninstall cards, and bind, unbind and destroy the render service for one host id. init prepares
 * shared runtime singletons and reads the privacy state. While the user has denied network access,
 * card creation queues proxies in pendingCards, and install, bind, unbind and destroy return
 * without acting. A later bindService that finds the denial lifted rebuilds the queued cards.
 * Cards are built on the held activity or, when none is held, on a MockActivity posted to the
 * handler made in init.
 */
package org.brivirel.card.support.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.facebook.imagepipeline.core.DefaultExecutorSupplier;
import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.vivo.card.hybridcard.HybridCardManager;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.common.util.DensityControlUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

import org.brivirel.card.api.Card;
import org.brivirel.card.api.CardService;
import org.brivirel.card.api.Inset;
import org.brivirel.card.api.InstallListener;
import org.brivirel.card.api.StatisticsListener;
import org.brivirel.card.api.VirtualCardListener;
import org.brivirel.card.api.debug.CardDebugService;
import org.brivirel.card.sdk.utils.ContextUtils;
import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.card.sdk.utils.PackageInfoUtils;
import org.brivirel.card.support.CardInstallerProxy;
import org.brivirel.card.support.MockActivity;
import org.brivirel.card.support.impl.debug.CardDebugControllerImpl;
import org.brivirel.card.support.impl.debug.CardDebugServiceImpl;
import org.brivirel.vcard.bridge.BridgeManager;
import org.brivirel.vcard.bridge.KeyguardHelper;
import org.brivirel.vcard.j.a.a.PackageUtils2;
import org.brivirel.vcard.common.executors.TaskExecutor;
import org.brivirel.vcard.common.net.NetworkManager;
import org.brivirel.vcard.common.utils.MemoryTrimHandler;
import org.brivirel.vcard.render.jsruntime.JsEnvManager;
import org.brivirel.vcard.render.jsruntime.multiprocess.ProxyServiceFactory;
import org.brivirel.vcard.runtime.ActionHandler;
import org.brivirel.vcard.runtime.HapEngine;
import org.brivirel.vcard.runtime.CardConfigManager;
import org.brivirel.vcard.runtime.PreBindHelper;
import org.brivirel.vcard.runtime.RuntimeEnvironment;
import org.brivirel.vcard.runtime.ApplicationDelegate;
import org.brivirel.vcard.runtime.SharedObjectStore;
import org.brivirel.vcard.stat.CardStatistics;
import org.brivirel.vcard.statistics.StatisticsManager;
import org.brivirel.vcard.ui.theme.manager.ThemeManager;

public class CardServiceImpl implements CardService {
    private static final String TAG = "CardServiceImpl";
    /**
     * Host id set by setHostAppId; it keys bindStates and is passed to nearly every runtime call.
     * A ConcurrentHashMap rejects null keys, so bindService throws if it is still null.
     */
    private String hostId;
    private Context context;
    /**
     * Stays -1 until setHostVersion is called, and that -1 then appears as hostVersion in every
     * built card URL and install call.
     */
    private int hostVersion = -1;
    /**
     * Created in init on the calling thread, so init must run on a thread with a Looper;
     * postCreateCard posts CardImpl construction back to that thread.
     */
    private Handler handler;
    /**
     * Written on a background thread by createCardInMockActivity and read on the caller thread,
     * hence volatile; cleared by destroy and destroyForUpdate.
     */
    private volatile Activity activity;
    private PackageReplacedReceiver packageReplacedReceiver;
    /**
     * Read in init, bind, unbind, destroy and card creation, so useProxyV8 must be called before
     * init to change whether the proxy V8 service is set up.
     */
    private boolean proxyV8Enabled = true;
    /**
     * Per host, true between bindService and unbindService; a second bind while true is recorded
     * as illegal.
     */
    private Map<String, Boolean> bindStates = new ConcurrentHashMap<>();
    // 用户是否拒绝访问网络
    private volatile boolean userDenied = false;
    // launcher 隐私协议状态
    private boolean launcherNetStatus = false;
    /**
     * Copy-on-write so bindService can iterate it while the rebuild callbacks remove entries from
     * it.
     */
    private List<CardImplProxy> pendingCards = new CopyOnWriteArrayList<>();

    @Override
    public void init(Context context, String platFormPkg) {
        // Any exception aborts the remaining steps and is only logged. If it happens before
        // context is assigned, later card creation fails with code 3.
        try {
            // 隐私过滤相关
            updateLauncherNetStatus(context);
            // Denied when the loader reports a refusal or the launcher setting turned network off;
            // this is computed before anything else so the gated methods see it.
            userDenied = NetDataLoader.isUserDenied(context) || !launcherNetStatus;
            CardConfigManager.getInstance().refreshConfig(context);
            // The package-replaced receiver is only registered on API 26 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(context);
            }
            CardLogger.info(TAG, "card service init");
            RuntimeEnvironment.getInstance().init(context, platFormPkg);
            ApplicationDelegate.getInstance().setTargetPackage(platFormPkg);
            ApplicationDelegate.getInstance().onCreate(context);
            // Uses the flag's value at this moment; a later useProxyV8(true) does not run this
            // setup.
            if (this.proxyV8Enabled) {
                JsEnvManager.getInstance().setUseProxyV8(true);
                ProxyServiceFactory.getInstance().init(context);
            }
            handler = new Handler();
            ThemeManager.init(context);
            this.context = context;
            DensityControlUtils.initDensity(context);

            // Builds an object by class name through its Context constructor and publishes it in
            // SharedObjectStore under "card_provider" for other runtime code to fetch.
            Class clazz = Class.forName("com.vivo.hybrid.main.i.c");
            Constructor constructor = clazz.getConstructor(Context.class);
            SharedObjectStore.getInstance().put("card_provider", constructor.newInstance(this.context));
            // Instantiated by name, initialised with the stored context, then published under
            // "card_provider_install_host".
            ActionHandler cpHandler = (ActionHandler) Class.forName("org.brivirel.vcard.service.a")
                    .getConstructor().newInstance();
            cpHandler.init(this.context);
            SharedObjectStore.getInstance()
                    .put("card_provider_install_host", cpHandler);

        } catch (Exception e) {
            CardLogger.error(TAG, "init Exception", e);
        }
    }

    @Override
    public void init(Context context, String platformPackage, boolean hostInstallRpk) {
        CardLogger.error(TAG, "init hostInstallRpk:" + hostInstallRpk + " platform:" + platformPackage);
        // The static flag is set before the shared init runs, so engine code read during init
        // already sees it.
        HapEngine.sHostInstallRpk = hostInstallRpk;
        init(context, platformPackage);
    }

    private void updateLauncherNetStatus(Context context) {
        // Only the named launcher package reads the global setting; any other package or a null
        // context counts as allowed.
        if (context != null && "com.evmerel.launcher2".equals(context.getPackageName())) {
            // Once true it is never re-read, so a later switch back to 0 is not picked up.
            // Example: setting absent gives -1, which is not 0, so the status becomes true.
            if (!launcherNetStatus) {
                launcherNetStatus = (Settings.Global.getInt(context.getContentResolver(), "launcher_sensitive_behavior_network", -1) == 0
                        ? false : true);
                CardLogger.error(TAG, "updateLauncherNetStatus:" + launcherNetStatus);
            }
        } else {
            launcherNetStatus = true;
        }
    }

    @Override
    public void createCard(String uri, String params, String theme, VirtualCardListener listener) {
        // Refreshes the runtime environment only for direct calls; rebuilds of queued cards from
        // bindService go straight to doCreateCard.
        RuntimeEnvironment.getInstance().refresh();
        doCreateCard(uri, params, theme, listener);
    }

    private void doCreateCard(String uri, String params, String theme, VirtualCardListener listener) {
        // The denial is re-checked on each call so that a consent given since init lets this card
        // through.
        if (userDenied) {
            updateLauncherNetStatus(context);
            userDenied = NetDataLoader.isUserDenied(context) || !launcherNetStatus;
            CardLogger.error(TAG, "createCard  USER_DENIED:" + userDenied);
            if (userDenied) {
                // The listener gets no callback here; the proxy is kept until bindService rebuilds
                // it or destroy destroys it.
                pendingCards.add(new CardImplProxy(context, uri, params, theme, listener, hostId));
                return;
            }
        }
        // Failure code 3 is reported both here and when the Yoga class cannot load, each also
        // recorded in statistics.
        if (context == null || ContextUtils.getPlatformContext(context.getApplicationContext()) == null) {
            CardLogger.error(TAG, "createCard err : Context is null === " + context);
            listener.onFailed(3);
            CardStatistics.getInstance().recordCreateFailed(hostId, uri, 3, null);
            return;
        } else {
            try {
                // Catching Throwable matters because class-loading and native-link failures
                // surface as Errors, not Exceptions.
                Class.forName("com.facebook.yoga.YogaNode");
            } catch (Throwable throwable) {
                CardLogger.error(TAG, "load yoga.so err :", throwable);
                listener.onFailed(3);
                CardStatistics.getInstance().recordCreateFailed(hostId, uri, 3, null);
                return;
            }
        }
        String cardUrl = buildCardUrl(uri, params);

        // The built URL is passed in the params slot; the raw uri still travels separately.
        createCardImpl(context, uri, cardUrl, theme, listener);
    }

    @Override
    public void install(String fastCardFullPackage, int versionCode, String token, InstallListener listener) {
        // When still denied, the call returns without invoking the install listener.
        if (userDenied) {
            updateLauncherNetStatus(context);
            userDenied = NetDataLoader.isUserDenied(context) || !launcherNetStatus;
            if (userDenied) {
                return;
            }
        }
        // Short "card:path" ids are expanded with the host id before the installer sees them.
        fastCardFullPackage = toVirtualFullPackage(fastCardFullPackage);
        CardInstallerProxy.getInstance().install(fastCardFullPackage, versionCode, hostVersion, token, listener);
    }

    @Override
    public CardDebugService getCardDebugService() {
        // Each call returns a new debug service instance.
        return new CardDebugServiceImpl(ApplicationDelegate.getInstance().getContext());
    }

    @Override
    public boolean bindService() {
        // While denied it reports success without binding anything or rebuilding pending cards.
        if (userDenied) {
            updateLauncherNetStatus(context);
            userDenied = NetDataLoader.isUserDenied(context) || !launcherNetStatus;
            if (userDenied) {
                return true;
            }
        }
        // 隐私过滤相关
        if (pendingCards.size() > 0) {
            List<CardImplProxy> newCards = new CopyOnWriteArrayList<>();
            for (CardImplProxy cardImplProxy : pendingCards) {
                // Proxies with a listener are rebuilt; those without one are collected in newCards
                // and dropped from the pending list below.
                if (cardImplProxy.mListener != null) {
                    final VirtualCardListener listener = cardImplProxy.mListener;
                    CardLogger.error(TAG, "bindService privacy_agreed rebuild card:" + cardImplProxy.mUri);
                    // The wrapper gives a created card to the proxy and removes it from
                    // pendingCards. On failure the proxy keeps a null root view and stays pending.
                    // Update and reload events pass through to the original listener.
                    doCreateCard(cardImplProxy.mUri, cardImplProxy.mParams, cardImplProxy.mTheme, new VirtualCardListener() {
                        @Override
                        public void onCreated(Card card) {
                            cardImplProxy.setRootView(card);
                            pendingCards.remove(cardImplProxy);
                            CardLogger.debug(TAG, "onCreated :" + cardImplProxy.mUri);
                        }

                        @Override
                        public boolean onUpdate() {
                            return listener.onUpdate();
                        }

                        @Override
                        public void onFailed(int i) {
                            cardImplProxy.setRootView(null);
                            CardLogger.debug(TAG, "onFailed :" + cardImplProxy.mUri);
                        }

                        @Override
                        public void onReloadStart() {
                            listener.onReloadStart();
                        }

                        @Override
                        public void onReloadEnd() {
                            listener.onReloadEnd();
                        }
                    });
                } else {
                    newCards.add(cardImplProxy);
                }
            }
            pendingCards.removeAll(newCards);
        }
        if (this.proxyV8Enabled) {
            ProxyServiceFactory.getInstance().bindV8Service(this.hostId);
            CardLogger.info(TAG, "bindService");
            // A true entry means bind was called again without an unbind between; it is logged and
            // counted but the bind still goes ahead.
            if (bindStates.get(hostId) != null && bindStates.get(hostId)) {
                CardLogger.error(TAG, "bindService illegal");
                CardStatistics.getInstance().recordIllegalBind(hostId);
            }
            bindStates.put(hostId, true);
        } else {
            CardLogger.info(TAG, "bind ,attach cards.");
            BridgeManager.getInstance().attachCards(hostId);
        }

        // Pre-bind hosts also get the installer pre-bound and the hybrid card manager preloaded.
        boolean isPreBind = PreBindHelper.getInstance().isPreBind(hostId);
        CardLogger.debug(TAG, "prebind service for hostId = " + hostId + ", isPreBind = " + isPreBind);
        if (isPreBind) {
            CardInstallerProxy.getInstance().preBind();
            HybridCardManager instance = HybridCardManager.getInstance(this.context);
            instance.preload();
        }

        return true;
    }

    @Override
    public boolean unbindService() {
        // Uses the cached flag without re-checking, unlike bindService.
        if (userDenied) {
            return true;
        }
        // Clears the bind state so the next bindService for this host is not flagged as illegal.
        this.bindStates.put(hostId, false);

        if (this.proxyV8Enabled) {
            ProxyServiceFactory.getInstance().unbindV8Service(hostId, false, false);
            CardLogger.info(TAG, "unbindService");
        } else {
            CardLogger.info(TAG, "unbind ,detach cards.");
            BridgeManager.getInstance().detachCards(hostId);
        }
        CardInstallerProxy.getInstance().unbind();

        HybridCardManager instance = HybridCardManager.getInstance(context);
        instance.unbind();
        return true;
    }

    @Override
    public boolean destroy() {
        // Returns early while denied, so pending cards, the receiver and the held activity stay in
        // place.
        if (userDenied) {
            return true;
        }
        if (this.proxyV8Enabled) {
            // Passes true as the second flag where unbindService passes false.
            ProxyServiceFactory.getInstance().unbindV8Service(hostId, true, false);
            CardLogger.info(TAG, "destroy");
        } else {
            CardLogger.info(TAG, "destroy ,destory cards.");
            BridgeManager.getInstance().destroyCards(hostId);
        }
        // Queued proxies are destroyed and the list emptied, so a later bind rebuilds nothing.
        for (Card pendingCard : pendingCards) {
            pendingCard.destroy();
        }
        pendingCards.clear();
        // Dropping the activity means the next card creation builds a new MockActivity.
        activity = null;
        CardInstallerProxy.getInstance().unbind();

        HybridCardManager instance = HybridCardManager.getInstance(context);
        instance.destroy();

        // Unregistering here pairs with the registration in init; destroyForUpdate leaves the
        // receiver registered.
        unregisterReceiver();
        MemoryTrimHandler.clear();
        return true;
    }

    @Override
    public void destroyForUpdate() {
        if (userDenied) {
            return;
        }
        if (this.proxyV8Enabled) {
            CardLogger.info(TAG, "destroyForUpdate: ProxyServiceFactory do destroy, mHostId is: " + hostId);
            // Both flags are true here, unlike destroy; pending cards, the receiver and the memory
            // trim state are left untouched.
            ProxyServiceFactory.getInstance().unbindV8Service(hostId, true, true);
        } else {
            CardLogger.info(TAG, "destroyForUpdate: destory cards.");
            BridgeManager.getInstance().destroyCards(hostId);
        }
        activity = null;
        CardInstallerProxy.getInstance().unbind();

        HybridCardManager instance = HybridCardManager.getInstance(context);
        instance.destroy();
    }

    class PackageReplacedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
                Uri data = intent.getData();
                if (data != null) {
                    String name = data.getSchemeSpecificPart();
                    // Skips the shutdown when this class was loaded from a path containing the
                    // system HybridPlatform app directory.
                    String loader = getClass().getClassLoader().toString();
                    if (PackageInfoUtils.getPlatformPackageName().equals(name) && !loader.contains("/system/app/HybridPlatform/")) {
                        CardLogger.debug(TAG, "onReceive: ACTION_PACKAGE_REPLACED: " + name);
                        shutDownFrescoForUpdate();
                    }
                }
            }
        }
    }

    @Override
    public void setJsEnvMode(int mode) {
        JsEnvManager.getInstance().setJsEnvMode(mode);
        // Uses the context stored by init, so calling this before init passes null.
        NetworkManager.getInstance().init(context);
    }

    /**
     * Synchronized and idempotent: while a receiver is held, further calls do nothing.
     */
    private synchronized void registerReceiver(Context context) {
        if (context == null) {
            CardLogger.warn(TAG, "registerReceiver context is null");
            return;
        }
        if (packageReplacedReceiver == null) {
            packageReplacedReceiver = new PackageReplacedReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addDataScheme("package");
            // From API 34 the registration passes an explicit export flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                context.getApplicationContext().registerReceiver(packageReplacedReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(packageReplacedReceiver, filter);
            }
            CardLogger.warn(TAG, "registerReceiver done");
        }
    }

    private synchronized void unregisterReceiver() {
        if (context != null && packageReplacedReceiver != null) {
            try {
                // the receiver was registered on the application context
                context.getApplicationContext().unregisterReceiver(packageReplacedReceiver);
            } catch (Exception e) {
                CardLogger.error(TAG, "unRegisterReceiver fail", e);
            }
            // The field is cleared even if unregistering threw, so a later registerReceiver can
            // create a fresh receiver.
            packageReplacedReceiver = null;

        }
    }

    private void shutDownFrescoForUpdate() {
        try {
            // The Fresco factory exposes no getter for its config, so the private field is read by
            // reflection. Any lookup or cast failure lands in the catch below.
            Field field = ImagePipelineFactory.class.getDeclaredField("mConfig");
            field.setAccessible(true);
            ImagePipelineConfig config = (ImagePipelineConfig) field.get(ImagePipelineFactory.getInstance());
            if (config != null) {
                ExecutorSupplier executorSupplier = config.getExecutorSupplier();
                // Only the default supplier is handled, because its four executors are cast
                // directly to ThreadPoolExecutor.
                if (executorSupplier instanceof DefaultExecutorSupplier) {
                    RejectedExecutionHandler rejectionHandler = new RejectedExecutionHandler() {
                        // Shared by all four executors, so at most one statistics record is made
                        // per shutdown.
                        boolean reported = false;

                        @Override
                        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
                            // Replaces the default abort behaviour, so work submitted after
                            // shutdown is logged instead of throwing RejectedExecutionException.
                            CardLogger.info(TAG, "shutDownFresoForUpdate rejectedExecution");
                            if (!reported) {
                                CardStatistics.getInstance().recordException("12", (Exception) null);
                                reported = true;
                            }
                        }
                    };
                    ((ThreadPoolExecutor) executorSupplier.forDecode()).setRejectedExecutionHandler(rejectionHandler);
                    ((ThreadPoolExecutor) executorSupplier.forDecode()).shutdownNow();
                    ((ThreadPoolExecutor) executorSupplier.forBackgroundTasks()).setRejectedExecutionHandler(rejectionHandler);
                    ((ThreadPoolExecutor) executorSupplier.forBackgroundTasks()).shutdownNow();
                    ((ThreadPoolExecutor) executorSupplier.forLightweightBackgroundTasks()).setRejectedExecutionHandler(rejectionHandler);
                    ((ThreadPoolExecutor) executorSupplier.forLightweightBackgroundTasks()).shutdownNow();
                    ((ThreadPoolExecutor) executorSupplier.forLocalStorageRead()).setRejectedExecutionHandler(rejectionHandler);
                    ((ThreadPoolExecutor) executorSupplier.forLocalStorageRead()).shutdownNow();
                    CardLogger.info(TAG, "shutDownFresoForUpdate finish");
                }
            }
        } catch (Exception e) {
            CardLogger.error(TAG, "shutDownFresoForUpdate.", e);
        }
    }

    @Override
    public void setTheme(String theme) {
        ThemeManager.setTheme(context, theme);
    }

    @Override
    public void setHostAppId(String hostAppId) {
        hostId = hostAppId;
    }

    @Override
    public void setHostVersion(int hostVersion) {
        this.hostVersion = hostVersion;
    }

    private void createCardImpl(final Context context, final String uri, final String params, final String theme, final VirtualCardListener listener) {
        Context appContext = context.getApplicationContext();

        try {
            DensityControlUtils.updateDefaultDensity(context, context.getResources().getConfiguration());
        } catch (Exception e) {
            CardLogger.error(TAG, "setCurrentWidthDp:", e);
        }

        // Reads the volatile field once so the null check and the construction use the same
        // instance.
        Activity currentActivity = activity;
        if (currentActivity != null) {
            new CardImpl(currentActivity, uri, params, theme, proxyV8Enabled, listener, hostId);
            CardStatistics.getInstance().recordCreateCard(hostId, hostVersion, uri);
        } else {
            // With no activity held, the MockActivity is created off the caller thread and the
            // card is then posted to the handler.
            TaskExecutor.background().execute(() -> createCardInMockActivity(appContext, uri, params, theme, listener));
        }
    }

    private void createCardInMockActivity(final Context context, final String uri, final String params, final String theme, final VirtualCardListener listener) {
        Activity cardActivity = null;
        if (activity == null) {
            CardLogger.info(TAG, "create MockActivity");
            // Stored in the field so later cards reuse this MockActivity until destroy clears it.
            cardActivity = activity = new MockActivity(context);
        } else {
            cardActivity = activity;
        }
        postCreateCard(cardActivity, uri, params, theme, listener);
    }

    private void postCreateCard(final Activity activity, final String uri, final String params, final String theme, final VirtualCardListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the init thread; creation statistics are recorded only after the
                // constructor returns.
                new CardImpl(activity, uri, params, theme, proxyV8Enabled, listener, hostId);
                CardStatistics.getInstance().recordCreateCard(hostId, hostVersion, uri);
            }
        });
    }

    @Override
    public CardDebugControllerImpl getCardDebugController() {
        // Each call returns a new controller instance.
        return new CardDebugControllerImpl(ApplicationDelegate.getInstance().getContext());
    }

    /**
     * Example: empty params, hostId "h", hostVersion 5 gives "/?hostId=h&hostVersion=5". Params
     * "/?a=1" gives "/?a=1&hostId=h&hostVersion=5". An empty uri yields "".
     */
    private String buildCardUrl(String uri, String params) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(uri)) {
            // With the debug marker, params are appended as-is even when empty, so the result can
            // start with "&hostId=".
            if (uri.contains("__DEBUG_PARAMS__")) {
                stringBuilder.append(params).append("&hostId=")
                        .append(hostId).append("&hostVersion=").append(hostVersion);
            } else {
                if (TextUtils.isEmpty(params)) {
                    stringBuilder.append("/?hostId=").append(hostId).append("&hostVersion=").append(hostVersion);
                } else {
                    stringBuilder.append(params).append("&hostId=").append(hostId).append("&hostVersion=").append(hostVersion);
                }
            }
        }
        return stringBuilder.toString();
    }

    private String toVirtualFullPackage(String fullPackage) {
        if (!TextUtils.isEmpty(fullPackage)) {
            //当传入的包是全路径包
            if (PackageUtils2.isValidCardId(fullPackage)) {
                return fullPackage;
            }

            // A short form needs a colon with text on both sides. Example: "x:y" is expanded,
            // while "x", ":y" and "x:" fall through and are returned unchanged.
            boolean isLiteFullPackage = fullPackage.contains(":")
                    && !fullPackage.endsWith(":")
                    && !fullPackage.startsWith(":");
            //尝试转为标准的全路径包
            if (isLiteFullPackage) {
                // Only the first two colon-separated parts are used; the card part is turned into
                // a host-specific name, then combined with the path.
                String cardPkgName = fullPackage.split(":")[0];
                String pkgPath = fullPackage.split(":")[1];
                String pkgName = PackageUtils2.buildCardName(cardPkgName, hostId);
                String pkg = PackageUtils2.combine(pkgName, pkgPath);
                return pkg;
            }
        } else {
            CardLogger.info(TAG, "Trans to virtual fullpackage failed,the pkg is empty");
        }

        return fullPackage;
    }

    @Override
    public void setKeyguardListener(Object listener) {
        KeyguardHelper.getInstance().setEngineStatusListener(listener, hostId);
    }

    @Override
    public void notifyKeyguardResult(int result) {
        KeyguardHelper.getInstance().moveToLauncher(result);
    }

    @Override
    public Inset createInset(Activity activity) {
        return new InsetImpl(activity, HapEngine.EngineMode.INSET);
    }

    @Override
    public Inset createInset(Activity activity, String pkg) {
        return new InsetImpl(activity, pkg, HapEngine.EngineMode.INSET);
    }

    @Override
    public void uninstall(String pkgId, String cardPkgId) {
        // The full id is built from the current host id, so setHostAppId must precede uninstall.
        String fullPkgPath = PackageUtils2.buildCardId(hostId, pkgId, cardPkgId);
        CardInstallerProxy.getInstance().uninstall(fullPkgPath);
    }

    @Override
    public void useProxyV8(boolean enabled) {
        this.proxyV8Enabled = enabled;
        CardLogger.info(TAG, "set use proxy v8Service =" + enabled);
    }

    @Override
    public void setStatisticsListener(StatisticsListener listener) {
        StatisticsManager.setStatisticsListener(listener);
    }
}
