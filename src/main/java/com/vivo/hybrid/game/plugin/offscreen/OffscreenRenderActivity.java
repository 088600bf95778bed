/*
 * Activity object that the presenter constructs directly with a host context. It reflectively
 * attaches a wrapper around that context, so resources, assets, application info and theme come
 * from the host, and it sends activity starts, system services and receiver registration to the
 * host context. The presenter calls handleStart, handleResume, handlePause, handleStop and
 * handleDestroy; these drive the speed-up helper, the running-app broadcast and the home-key
 * receiver. isDestroyed and isFinishing both return the flag that handleDestroy sets and
 * handleResume clears. finish tears down the runtime and kills the process.
 */
package com.vivo.hybrid.game.plugin.offscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;

import com.vivo.hybrid.game.feature.ad.AdManager;
import com.vivo.hybrid.game.plugin.helper.SpeedUpHelper;
import com.vivo.hybrid.game.runtime.platform.utils.LocalBroadcastHelper;
import com.vivo.hybrid.game.utils.ProcessUtils2;
import com.vivo.hybrid.game.utils.SystemReceiverHelper;
import com.vivo.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class OffscreenRenderActivity extends Activity implements SystemReceiverHelper.HomeKeyListener {
    private boolean destroyed = false;
    private Context context;
    private String orientation;
    private SpeedUpHelper runtimeHelper;
    private OffscreenRenderHelper gameRuntime;
    /**
     * Receivers registered through this object, created on first use. unregisterReceiver only
     * passes on the ones recorded here.
     */
    private List<BroadcastReceiver> receivers;
    private String packageName;
    private BroadcastReceiver homeKeyReceiver;
    /**
     * Stops repeated resumes from registering the home-key receiver twice.
     */
    private boolean homeKeyRegistered;
    /**
     * Cleared on pause so the next resume broadcasts again.
     */
    private boolean runningAppNotified;

    public OffscreenRenderActivity(Context base, String packageName) {
        this.context = base;
        this.packageName = packageName;
        // gameRuntime is still null here. setGameRuntime supplies it later through
        // setOffscreenProxy.
        runtimeHelper = new SpeedUpHelper(gameRuntime, base);
        runtimeHelper.release();
        runtimeHelper.show();
        wrapBaseContext();
        notifyRunningApp(this.packageName);
        registerHomeKeyReceiver();
    }

    public void setGameRuntime(OffscreenRenderHelper gameRuntime) {
        this.gameRuntime = gameRuntime;
        if (runtimeHelper != null) {
            runtimeHelper.setOffscreenProxy(gameRuntime);
        }
    }

    /**
     * The base context is attached by calling ContextWrapper.attachBaseContext through reflection
     * on this object. A failure is only logged.
     */
    private void wrapBaseContext() {
        if (context == null) {
            LogUtils.logWtf("OffscreenRenderActivity", "wrapContext context null");
            return;
        }

        // Each override returns the host context's own value.
        ContextWrapper contextWrapper = new ContextWrapper(context) {
            @Override
            public Resources getResources() {
                return context.getResources();
            }

            @Override
            public AssetManager getAssets() {
                return context.getAssets();
            }

            @Override
            public ApplicationInfo getApplicationInfo() {
                return context.getApplicationInfo();
            }

            @Override
            public Resources.Theme getTheme() {
                return context.getTheme();
            }
        };

        try {
            Method attachBaseContext = ContextWrapper.class.getDeclaredMethod("attachBaseContext",
                    Context.class);
            attachBaseContext.setAccessible(true);
            attachBaseContext.invoke(this, contextWrapper);
        } catch (Exception e) {
            LogUtils.logError("OffscreenRenderActivity", "wrapContext ", e);
        }
    }

    protected void handleStart() {
        LogUtils.logInfo("OffscreenRenderActivity", "onStart");
        if (runtimeHelper != null) {
            runtimeHelper.release();
        }
    }

    protected void handleResume() {
        LogUtils.logInfo("OffscreenRenderActivity", "onResume");
        if (runtimeHelper != null) {
            runtimeHelper.show();
        }
        // Clearing the flag lets a session resumed after handleDestroy report itself as alive
        // again.
        destroyed = false;
        notifyRunningApp(this.packageName);
        registerHomeKeyReceiver();
    }

    protected void handlePause() {
        LogUtils.logInfo("OffscreenRenderActivity", "onPause");
        if (runtimeHelper != null) {
            runtimeHelper.hide();
        }
        // Lets the next resume broadcast the running app again.
        runningAppNotified = false;
        unregisterHomeKeyReceiver();
    }

    protected void handleStop() {
        LogUtils.logInfo("OffscreenRenderActivity", "onStop");
        if (runtimeHelper != null) {
            runtimeHelper.restore();
        }
    }

    protected void handleDestroy() {
        LogUtils.logInfo("OffscreenRenderActivity", "onDestroy");
        destroyed = true;
    }


    @Override
    public void finish() {
        if (gameRuntime != null) {
            gameRuntime.onActivityPause();
            gameRuntime.onActivityStop();
            gameRuntime.onActivityDestroy();
            gameRuntime.exitGame();
        }
        ProcessUtils2.killProcess(android.os.Process.myPid());
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    @Override
    public void startActivity(Intent intent) {
        if (context == null) {
            return;
        }
        // The ad dispatcher sees the intent before the host context starts it. Nothing happens
        // without a host context.
        AdManager.dispatcher(this, intent);
        context.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        if (context == null) {
            return;
        }
        AdManager.dispatcher(this, intent);
        context.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (context == null) {
            return;
        }
        // A host Activity receives the result request. Any other host starts the intent normally
        // and logs a stack trace.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            AdManager.dispatcher(this, intent);
            LogUtils.logError("OffscreenRenderActivity", "startActivityForResult but the context " +
                    "is not Activity!", new Throwable());
            context.startActivity(intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            LogUtils.logError("OffscreenRenderActivity", "startActivityForResult but the context " +
                    "is not Activity!", new Throwable());
            AdManager.dispatcher(this, intent);
            context.startActivity(intent);
        }
    }

    @Override
    public Object getSystemService(String name) {
        if (context == null) {
            LogUtils.logWtf("OffscreenRenderActivity", "wrapContext context null");
            return null;
        }

        return context.getSystemService(name);
    }

    private void addReceiver(BroadcastReceiver receiver) {
        if (receivers == null) {
            receivers = new ArrayList<BroadcastReceiver>();
        }
        receivers.add(receiver);
    }

    private boolean hasReceiver(BroadcastReceiver r) {
        if (receivers != null) {
            return receivers.contains(r);
        }
        return false;
    }

    private void removeReceiver(BroadcastReceiver r) {
        if (receivers != null) {
            receivers.remove(r);
        }
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (context == null || receiver == null) {
            return null;
        }

        addReceiver(receiver);
        return context.registerReceiver(receiver, filter);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Unknown receivers, or a second unregister, never reach the host context.
        if (context == null || receiver == null || !hasReceiver(receiver)) {
            return;
        }
        removeReceiver(receiver);
        context.unregisterReceiver(receiver);
    }


    @Override
    public int getRequestedOrientation() {
        // Only "landscape", in any case, gives landscape; anything else, null included, gives
        // portrait.
        return "landscape".equalsIgnoreCase(orientation) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public boolean isFinishing() {
        return destroyed;
    }

    private void notifyRunningApp(String packageName) {
        // Broadcasts once until handlePause clears the flag.
        if (!runningAppNotified) {
            LocalBroadcastHelper.getInstance().broadcastRunningApp(packageName, getClass());
            runningAppNotified = true;
        }
    }

    private void registerHomeKeyReceiver() {
        if (!homeKeyRegistered) {
            homeKeyReceiver = SystemReceiverHelper
                    .registerHomeKeyReceiver(context, OffscreenRenderActivity.this);
            LogUtils.logInfo("OffscreenRenderActivity", "registerHomeKeyReceiver");
            homeKeyRegistered = true;
        }
    }

    private void unregisterHomeKeyReceiver() {
        // Only the log depends on the flag; the unregister call and the reset always run.
        if (homeKeyRegistered) {
            LogUtils.logInfo("OffscreenRenderActivity", "unRegisterHomeKeyReceiver");
        }
        SystemReceiverHelper.unregisterReceiver(context, homeKeyReceiver);
        homeKeyReceiver = null;
        homeKeyRegistered = false;
    }

    @Override
    public void homeKey() {
        if (runtimeHelper != null) {
            runtimeHelper.hide();
        }
    }
}
