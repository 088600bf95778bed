/*
 * Lets a quick-app runtime run inside a host app by standing in as its Application object. It
 * takes the host's real Application, from an Activity or an Application context, and a separate
 * hybrid context. It then rebases itself so that class loading, resources and assets come from the
 * hybrid context, while other context calls fall through to the host. All set-up happens in the
 * constructor: initContextWrapper swaps the base context first, then initHybrid registers
 * providers, activity-start listeners, a crash listener and a local broadcast receiver, and
 * reports start timing. afterRuntimeCreate adds one more provider once the runtime reports that it
 * exists.
 */
package org.dornetor.vivo.main.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Resources;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vivo.hybrid.common.HybridContext;
import com.vivo.hybrid.common.ObjectStore;
import com.vivo.hybrid.common.ShortcutConfigManager;
import com.vivo.hybrid.common.data.SecuritySdkManager;
import com.vivo.mobilead.util.AssetsTool;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.dornetor.ActivityIntentRouter;
import org.dornetor.common.net.BanNetworkProvider;
import org.brivirel.d.LauncherClients;
import org.dornetor.features.location.baidulocation.BaiduLocationProvider;
import org.brivirel.hook.account.AccountDispatcher;
import org.brivirel.hook.alipay.AliPayDispatcher;
import org.brivirel.runtime.ProviderManager;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.statistics.PerformanceReporter;
import org.dornetor.support.RuntimeCreateCallback;
import com.vivo.hybrid.CompositeListener;
import com.vivo.hybrid.ad.ADSDKWebViewDispatcher;
import org.dornetor.vivo.main.provider.AllowListFilter;
import com.vivo.hybrid.main.adapter.WebviewSettingProvider;
import com.vivo.hybrid.main.adapter.CardSubscriptionProvider;
import com.vivo.hybrid.main.adapter.CrashListener;
import com.vivo.hybrid.main.adapter.DistributionProviderImpl;
import org.dornetor.vivo.main.provider.HybridHook;
import com.vivo.hybrid.main.adapter.BaiduMapAdapter;
import com.vivo.hybrid.main.adapter.MediaNotificationProviderImpl;
import org.dornetor.vivo.main.provider.PerformanceStats;
import com.vivo.hybrid.main.adapter.ShortcutAdapter2;
import com.vivo.hybrid.main.adapter.StatisticsProviderImpl;
import com.vivo.hybrid.main.adapter.MenubarShortcutProvider;
import com.vivo.hybrid.main.adapter.NativePackageProvider;
import com.vivo.hybrid.permission.RuntimePermissionProviderImpl;
import org.dornetor.vivo.sub.receiver.AppRunningReceiver;
import com.vivo.widget.video.VivoPlayerManagerFactory;

/**
 * 实现了虚拟Application的功能
 * 需外部引擎对象和Activity或Application对象
 */
public class QuickAppMockApplication extends Application implements RuntimeCreateCallback {
    private static final String TAG = "QuickAppMockApplication";

    /**
     * Supplies the package name, class loader, resources and assets that this mock exposes.
     */
    private Context mHybridContext;//快应用自己的Context对象
    /**
     * Host application that receives delegated calls. It stays null when the constructor context
     * is neither an Activity nor an Application, until initHybrid falls back to this object.
     */
    private Application mRealApplication;

    /**
     * The base context must be attached before initHybrid runs, because the providers built there
     * receive this object, and ContextWrapper delegates its context methods to that base.
     */
    public QuickAppMockApplication(Context context, Context hybridContext) {
        if (context instanceof Activity) {
            mRealApplication = ((Activity) context).getApplication();
        } else if (context instanceof Application) {
            mRealApplication = (Application) context;
        } else {
            // With no host, initContextWrapper returns early and leaves no base context, and
            // initHybrid later points mRealApplication at this object.
            SdkLogger.error(TAG, "mRealApplication null.context type error! " );
        }

        mHybridContext = hybridContext;

        initContextWrapper();
        initHybrid();
    }

    @Override
    public File getCacheDir() {
        // The self check matters because initHybrid may set mRealApplication to this, and
        // delegating would then call this same method again without end.
        if(mRealApplication == null || mRealApplication == this){
            SdkLogger.debug(TAG, "getCacheDir err: mRealApplication is null");
            return null;
        }
        return mRealApplication.getCacheDir();
    }

    @Override
    public String getPackageName() {
        // Reports the hybrid context's package name, not the host's.
        if(mHybridContext == null){
            SdkLogger.debug(TAG, "getPackageName err: mHybridContext is null");
            return null;
        }
        return mHybridContext.getPackageName();
    }


    /**
     * 通过反射调用父类的attachBaseContext方法,重新设置ContextWrapper的属性mBase为新的对象
     */
    private void initContextWrapper() {
        if (mRealApplication == null || mHybridContext == null) {
            SdkLogger.error(TAG, "wrapContext context null");
            return;
        }
        // Only class loading, resources and assets are redirected to the hybrid context; every
        // other call on this wrapper reaches the host application.
        ContextWrapper context = new ContextWrapper(mRealApplication) {

            @Override
            public ClassLoader getClassLoader() {
                return mHybridContext.getClassLoader();
            }

            @Override
            public Resources getResources() {
                return mHybridContext.getResources();
            }

            @Override
            public AssetManager getAssets() {
                return mHybridContext.getAssets();
            }
        };

        Method attach;
        try {
            // Looks up ContextWrapper's protected attachBaseContext and invokes it on this object
            // with the wrapper as its new base. Any failure is only logged, so the mock can be
            // left without a base context.
            attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", new Class[]{Context.class});
            attach.setAccessible(true);
            attach.invoke(this, context);
        } catch (Exception e) {
            SdkLogger.error(TAG, "attachBaseContext error", e);
        }
    }


    @Override
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        // Same self guard as getCacheDir: registration is dropped when no separate host exists.
        if(mRealApplication == null || mRealApplication == this){
            SdkLogger.debug(TAG, "registerActivityLifecycleCallbacks err: mRealApplication is null");
            return;
        }
        mRealApplication.registerActivityLifecycleCallbacks(callback);
    }

    @Override
    public void unregisterActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        if(mRealApplication == null || mRealApplication == this){
            SdkLogger.debug(TAG, "unregisterActivityLifecycleCallbacks err: mRealApplication is null");
            return;
        }
        mRealApplication.unregisterActivityLifecycleCallbacks(callback);
    }


    /**
     * 初始化快应用运行所需的provider、分发器和广播接收器
     */
    public void initHybrid() {
        // One try covers every step, so the first exception skips all later registrations and
        // reporting, and only a log line remains.
        try {
            long start = System.currentTimeMillis();

            // A null hybrid context throws here, and the catch below then skips the whole set-up.
            SecuritySdkManager.init(mHybridContext.getApplicationContext());

            // Providers are registered by string key on the shared default manager, and several of
            // them receive this mock as their context.
            ProviderManager pm = ProviderManager.getDefault();

            //fs 性能相关
            pm.addProvider("fs_screen_statistics", new PerformanceStats());

            pm.addProvider("package", new DistributionProviderImpl(this));
            pm.addProvider("statistics", new StatisticsProviderImpl());
            pm.addProvider("sysop", new MenubarShortcutProvider());
            pm.addProvider("nativePackageProvider", new NativePackageProvider());
            pm.addProvider("map", new BaiduMapAdapter());
            pm.addProvider("location", new BaiduLocationProvider(this));
            pm.addProvider("injection", new HybridHook(this));
            pm.addProvider("banNetwork", new BanNetworkProvider());
            pm.addProvider("PlayerManagerProvider", new VivoPlayerManagerFactory());
            pm.addProvider("WebviewSettingProvider", new WebviewSettingProvider());
            // The permission provider is registered first and its descriptions are filled in
            // afterwards.
            RuntimePermissionProviderImpl rpp = new RuntimePermissionProviderImpl(this);
            pm.addProvider("permission", rpp);
            rpp.initPermissionDescriptions();

            pm.addProvider("media_notification", new MediaNotificationProviderImpl());

            // The host filter is only added when the host package is one of the two browser
            // package names.
            if (isBrowser()) {
                pm.addProvider("host", new AllowListFilter());
            }

            ObjectStore store = ObjectStore.getInstance();
            store.put("menuDialogProvider", new ShortcutAdapter2());

            // Each of the three dispatchers is wired twice: its launcher client goes into
            // LauncherClients and a new instance joins the composite listener, which becomes the
            // activity-start interceptor.
            CompositeListener dispatcherRegistry = new CompositeListener();
            LauncherClients.register(AliPayDispatcher.getLauncherClient());
            dispatcherRegistry.addListener(new AliPayDispatcher());
            LauncherClients.register(AccountDispatcher.getLauncherClient());
            dispatcherRegistry.addListener(new AccountDispatcher());
            LauncherClients.register(ADSDKWebViewDispatcher.getCallback());
            dispatcherRegistry.addListener(new ADSDKWebViewDispatcher());
            org.brivirel.ActivityStartHook.setInterceptor(dispatcherRegistry);

            // The runtime receives this mock, not the host application.
            HybridContext.setApplication(this);
            // 注册Crash监听
            org.brivirel.l.CrashListeners.register(new CrashListener(this));

            // 没有宿主Application时使用自身
            if (mRealApplication == null) {
                // Happens after isBrowser has already run, so a host-less mock never gets the host
                // filter. From here on, the self guards turn the delegating overrides into no-ops.
                mRealApplication = this;
            }

            IntentFilter filter = new IntentFilter("local.action.BROADCAST_RUNNING_APP");
            // Created with this mock as context; getApplicationContext returns this object as
            // well.
            LocalBroadcastManager.getInstance(this).registerReceiver(new AppRunningReceiver(), filter);

            if (mHybridContext != null) {
                AssetsTool.setAssetManager(mHybridContext.getAssets());
            }

            ShortcutConfigManager manager = ShortcutConfigManager.getInstance(this);
            manager.refresh();

            // 上报fs性能数据
            Map<String, String> map = new HashMap<>();
            // Start time is taken before any set-up. The two later values are read back to back at
            // the end, so they differ by at most a few milliseconds; for example, a start of 1000
            // can give 1250 and 1251.
            map.put("param_fs_sdk_start", String.valueOf(start));
            map.put("param_fs_load_res_start", String.valueOf(System.currentTimeMillis()));
            map.put("param_fs_sdk_end", String.valueOf(System.currentTimeMillis()));
            PerformanceReporter.getInstance().report(map);
        } catch (Exception e) {
            SdkLogger.error(TAG, "initHybrid err:", e);
        }
    }

    /**
     * Returns false when there is no host; otherwise it compares the host's package name with two
     * fixed names.
     */
    private boolean isBrowser() {
        if(mRealApplication == null){
            return false;
        }
        String packageName = mRealApplication.getPackageName();
        return "com.vivo.browser".equals(packageName) || "com.vivo.minibrowser".equals(packageName);
    }

    @Override
    public Context getApplicationContext() {
        // Returns the mock itself rather than the host, so callers keep getting the hybrid
        // resources and class loader.
        return this;
    }

    @Override
    public void afterRuntimeCreate() {
        // Called through RuntimeCreateCallback, so this provider is added later than the ones in
        // initHybrid.
        ProviderManager.getDefault().addProvider("CardSubscriptionProvider", new CardSubscriptionProvider());
    }
}
