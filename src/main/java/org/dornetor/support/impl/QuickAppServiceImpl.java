/*
 * Serves as the SDK entry point. init loads a mock application class from the hybrid plugin
 * context, sets up the plugin manager, the runtime and the config manager with it, and registers a
 * receiver for plugin-uninstall broadcasts. createQuickApp wraps the host activity in a mock
 * activity that routes intents, then builds a QuickAppImpl on a worker thread and records it in a
 * static list. The receiver passes each uninstalled package name to every recorded app, and
 * destroy unregisters the receiver and destroys and removes each app.
 */
package org.dornetor.support.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.lang.reflect.Constructor;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dornetor.ActivityIntentRouter;
import org.brivirel.common.utils.ThreadUtils2;
import org.brivirel.model.AppInfo;
import org.brivirel.runtime.Runtime;
import org.brivirel.runtime.HapEngine;
import org.dornetor.runtime.PluginManager;
import org.dornetor.runtime.QuickAppConfigManager;
import org.dornetor.runtime.QuickAppMockActivity;
import org.dornetor.sdk.api.QuickApp;
import org.dornetor.sdk.api.QuickAppInfo;
import org.dornetor.sdk.api.QuickAppService;
import org.dornetor.sdk.listener.ActivityProxyListener;
import org.dornetor.sdk.listener.QuickAppInfoListener;
import org.dornetor.sdk.listener.QuickAppListener;
import org.dornetor.sdk.util.PluginUtils;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.support.RuntimeCreateCallback;

public class QuickAppServiceImpl implements QuickAppService {

    /**
     * Static and copy-on-write, so all service instances share this list, the receiver and destroy
     * can iterate while other threads add apps, and removing during iteration does not throw.
     */
    private static CopyOnWriteArrayList<QuickApp> quickApps = new CopyOnWriteArrayList<>();

    private Context appContext;

    @Override
    public void init(Context context, String certFingerprint) {
        PluginUtils.initSource(context);
        appContext = context.getApplicationContext();
        Context hybridContext = PluginUtils.getHybridContext(context);
        // Any failure in this reflective setup is only logged, so the receiver below is registered
        // even when the runtime was not set up.
        try {
            // The mock application is built with the caller's and the hybrid context and becomes
            // the runtime context. afterRuntimeCreate runs only after the runtime and the config
            // manager hold it, and the cast requires it to implement RuntimeCreateCallback.
            Class<?> cls = hybridContext.getClassLoader().loadClass("org.dornetor.vivo.main.application.QuickAppMockApplication");
            Constructor<?> constructor = cls.getConstructor(Context.class, Context.class);
            Context contextApp = (Context) constructor.
                    newInstance(context, hybridContext);
            PluginManager.getInstance().init(context, certFingerprint);
            Runtime.getInstance();
            Runtime.init(certFingerprint);
            Runtime.getInstance().setPluginMode(true);
            Runtime.getInstance().setContext(contextApp);
            QuickAppConfigManager.getInstance().init(contextApp);
            ((RuntimeCreateCallback)contextApp).afterRuntimeCreate();
        } catch (Exception e) {
            SdkLogger.error("QuickAppServiceImpl", "init err: ", e);
        }

        uninstallReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SdkLogger.debug("QuickAppServiceImpl", "onReceive:" + intent.getAction());
                // pkg is null when the extra is absent and is passed on as is.
                String pkg = intent.getStringExtra("UNINSTALL_PKG_EXTRA_KEY");
                for (QuickApp quickApp : quickApps) {
                    if (quickApp != null) {
                        quickApp.onUninstall(pkg);
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("PLUGIN_UNINSTALL_PKG_BROADCAST");
        appContext.registerReceiver(uninstallReceiver, intentFilter);
    }
    /**
     * Assigned in init and cleared in destroy; it stays null when init was never called.
     */
    private BroadcastReceiver uninstallReceiver;

    @Override
    public void createQuickApp(Activity activity, final Context contextMock,
                               final Intent intent, final QuickAppListener listener) {
        // Both startActivity overloads first offer the intent to ActivityIntentRouter and fall
        // back to the real start only when the router reports that it did not route it.
        final Activity mockActivity = new QuickAppMockActivity(activity, contextMock, intent) {
            @Override
            public void startActivity(Intent intent) {
                boolean isRoute = ActivityIntentRouter.route(this, intent);
                if (!isRoute) {
                    super.startActivity(intent);
                }
            }

            @Override
            public void startActivity(Intent intent, Bundle options) {
                boolean isRoute = ActivityIntentRouter.route(this, intent);
                if (!isRoute) {
                    super.startActivity(intent, options);
                }
            }
        };

        // The app is built on the executor, so the listener callbacks from QuickAppImpl's
        // constructor run there, and this method returns before the app exists. The app is
        // recorded even when its constructor reported failure.
        ThreadUtils2.execute(new Runnable() {
            @Override
            public void run() {
                // Missing extras or keys default to empty strings.
                String url = (intent.getExtras() != null) ? intent.getExtras().
                        getString("EXTRA_PATH", "") : "";
                String sourceType = (intent.getExtras() != null)
                        ? intent.getExtras().getString("source_type", "") : "";
                QuickAppImpl quickAppImpl = new QuickAppImpl(mockActivity, url,
                        sourceType, listener);
                quickApps.add(quickAppImpl);
            }
        });
    }

    @Override
    public void createActivityProxy(final ActivityProxyListener listener) {
        ThreadUtils2.execute(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(new AcitvityProxyServiceImpl());
            }
        });
    }

    @Override
    public void getQuickAppInfo(String certFingerprint, final QuickAppInfoListener listener) {
        // App info is read on the calling thread; only the listener call is deferred, with code 0
        // carrying the info and code 1 a null result.
        final AppInfo rpkInfo = HapEngine.getInstance(certFingerprint)
                .getApplicationContext().getAppInfo();
        ThreadUtils2.execute(new Runnable() {
            @Override
            public void run() {
                if (rpkInfo == null) {
                    listener.onResult(1, null);
                } else {
                    listener.onResult(0, new QuickAppInfoImpl(rpkInfo));
                }
            }
        });
    }

    @Override
    public void destroy() {
        if (uninstallReceiver != null && appContext != null) {
            try {
                appContext.unregisterReceiver(uninstallReceiver);
            } catch (Exception e) {
                SdkLogger.error("QuickAppServiceImpl", "destroy err: ", e);
            }
            uninstallReceiver = null;
        }
        // Iterating a copy-on-write snapshot allows each app to be removed inside the loop; unlike
        // the receiver, this loop has no null check.
        for (QuickApp quickApp : quickApps) {
            quickApp.destroy();
            quickApps.remove(quickApp);
        }
    }

    /**
     * Wraps an AppInfo so that string getters return null and number getters return -1 when no
     * info is held.
     */
    class QuickAppInfoImpl implements QuickAppInfo {

        AppInfo rpkInfo;

        public QuickAppInfoImpl(AppInfo rpkInfo) {
            this.rpkInfo = rpkInfo;
        }

        @Override
        public String getRpkVersionName() {
            if (rpkInfo != null) {
                return rpkInfo.getVersionName();
            }
            return null;
        }

        @Override
        public String getRpkName() {
            if (rpkInfo != null) {
                return rpkInfo.getName();
            }
            return null;
        }

        @Override
        public String getRpkIcon() {
            if (rpkInfo != null) {
                return rpkInfo.getIcon();
            }
            return null;
        }

        @Override
        public int getRpkVersionCode() {
            if (rpkInfo != null) {
                return rpkInfo.getVersionCode();
            }
            return -1;
        }

        @Override
        public int getMiniPlatformVersion() {
            if (rpkInfo != null) {
                return rpkInfo.getMinPlatformVersion();
            }
            return -1;
        }
    }
}
