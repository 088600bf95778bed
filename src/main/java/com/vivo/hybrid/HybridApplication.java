/*
 * Acts as the real Android application and hands its lifecycle to a delegate Application chosen by
 * process type. attachBaseContext picks the delegate and binds it by reflection to a wrapper whose
 * application context is this object. onCreate, the memory callbacks and configuration changes are
 * forwarded to the delegate after the superclass call. startActivity may point an intent at a
 * different activity class before launching. Theme accent colors are applied at creation and on
 * each configuration change unless the delegate is the game one, and platform info is cached once
 * per process.
 */
package com.vivo.hybrid;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.torviria.core.shape.ThemeIconUtils;
import com.torviria.resmap.ResMapManager;
import com.torviria.widget.dialog.DialogSettings;
import com.vivo.hybrid.ad.RewardVideoADActivityDispatcher;
import com.vivo.hybrid.common.util.DensityControlUtils;
import com.vivo.hybrid.common.util.ProcessUtils2;
import com.vivo.hybrid.game.feature.ad.AdManager;
import com.vivo.hybrid.game.utils.GameUpslideUtil;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.application.AppApplication;
import com.vivo.hybrid.main.application.CardApplication;
import com.vivo.hybrid.main.application.GameApplication;
import com.vivo.hybrid.main.application.MainApplication;
import com.vivo.hybrid.main.application.OtherApplication;
import com.vivo.hybrid.main.application.PluginApplication;
import com.vivo.hybrid.main.application.UpslideUtil2;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.HybridPlatformInfo;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * hybrid platform application
 */
public class HybridApplication extends Application {
    private static final String TAG = "HybridApplication";

    /**
     * Set in attachBaseContext; true only when the process type is 1.
     */
    private static boolean sMainProcess;
    // 应用程序
    private Application mApplication;
    // 当前运行进程类型
    private int mCurrentProcessType = 0;

    /**
     * Filled on the first call to getPlatformInfo and reused for the life of the process.
     */
    private static HybridPlatformInfo sHybridPlatformInfo;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // The type code chooses the delegate below; any code not listed falls to the default
        // branch.
        mCurrentProcessType = ProcessUtils2.getCurrentProcessType(this);
        Logger.info(TAG, "mCurrentProcessType:" + mCurrentProcessType);
        sMainProcess = mCurrentProcessType == 1;

        // 针对不同进程创建相对应的虚拟application实例
        switch (mCurrentProcessType) {
            // Density control is initialised only for types 1, 4 and 2; the game, plugin and other
            // processes skip it.
            case 1: // 主进程
                DensityControlUtils.initDensity(base);
                mApplication = new MainApplication(this);
                break;
            case 3: // 游戏进程
                mApplication = new GameApplication(this);
                break;
            case 4: // 卡片进程
                DensityControlUtils.initDensity(base);
                mApplication = new CardApplication(this);
                break;
            case 2: // 快应用进程
                DensityControlUtils.initDensity(base);
                // Unlike the other delegates, this one is built without a reference to this
                // object.
                mApplication = new AppApplication();
                break;
            case 5: // 插件进程
                mApplication = new PluginApplication(this);
                break;
            default: // 其他进程
                mApplication = new OtherApplication(this);
                break;
        }

        //包装HybridApplication，作为虚拟application的base context
        ContextWrapper contextWrapper = new ContextWrapper(this) {
            // These overrides make the delegate see this application's package name, and this
            // object as its application context.
            @Override
            public String getPackageName() {
                return HybridApplication.this.getPackageName();
            }

            @Override
            public Context getApplicationContext() {
                return HybridApplication.this;
            }

            @Override
            public Context createPackageContext(String packageName, int flags)
                    throws PackageManager.NameNotFoundException {
                // Any requested package name is replaced by this app's own package, so the
                // delegate only gets contexts for the host package.
                return super.createPackageContext(getPackageName(), flags);
            }
        };

        //反射调用虚拟application的attachBaseContext方法，将其mBase指向contextWrapper
        try {
            // attachBaseContext is protected on ContextWrapper, so it is looked up there and made
            // accessible. If this fails, the error is only logged and the delegate is left without
            // a base context.
            Method attachBaseContext = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attachBaseContext.setAccessible(true);
            attachBaseContext.invoke(mApplication, contextWrapper);
        } catch (Exception e) {
            Logger.warn(TAG, "attachBaseContext error", e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The upslide helpers are set up before the delegate's onCreate runs.
        UpslideUtil2.init(this);
        GameUpslideUtil.initUpslide(this);
        //调用虚拟application的onCreate方法
        if (mApplication != null) {
            mApplication.onCreate();
        }
        // Theme colors are applied after the delegate has been created.
        applyThemeColors();
    }

    @Override
    public void startActivity(Intent intent) {
        if (mApplication != null) {
            String canonicalName = null;
            // For the game delegate, the ad manager gets the intent and canonicalName stays null,
            // so no component is set. For the app delegate, an activity class name may be resolved
            // for the intent.
            if (mApplication instanceof GameApplication) {
                Logger.debug("RewardedAdFeature", "game application");
                AdManager.dispatcher(mApplication, intent);
            } else if (mApplication instanceof AppApplication) {
                canonicalName = RewardVideoADActivityDispatcher.resolveActivityClassName(this, intent);
            }
            // When a name was resolved, the intent is pinned to that class in this package before
            // the normal launch.
            if (!TextUtils.isEmpty(canonicalName)) {
                Logger.debug("RewardedAdFeature", "Application ：" + canonicalName);
                intent.setComponent(new ComponentName(getPackageName(), canonicalName));
            }
        }
        super.startActivity(intent);
    }

    /**
     * Synchronized so that concurrent first callers fetch the info only once. The first caller's
     * context is the one used for the fetch.
     */
    public static synchronized HybridPlatformInfo getPlatformInfo(Context context) {
        if (sHybridPlatformInfo == null) {
            sHybridPlatformInfo = Hybrid.getHybridPlatformInfo(context);
        }
        return sHybridPlatformInfo;
    }

    /**
     * Null until attachBaseContext has run.
     */
    public Application getApplication() {
        return mApplication;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (mApplication != null) {
            mApplication.onTrimMemory(level);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mApplication != null) {
            mApplication.onLowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mApplication != null) {
            mApplication.onConfigurationChanged(newConfig);
        }
        applyThemeColors();
    }

    public void applyThemeColors() {
        // The game delegate gets no theme overrides.
        if (mApplication instanceof GameApplication){
            return;
        }


        // Resources come from the context that ResMapManager.byRomVer returns. The same color
        // serves as the accent and as the snackbar action text override.
        Context context = ResMapManager.byRomVer(this);
        int color = context.getResources().getColor(R.color.dialog_agree_text_color_rom14_0);
        ThemeIconUtils.setAccentColor(color,false);
        HashMap<String, Integer> colorsMap = new HashMap<>();
        colorsMap.put("torviria.snackbar.actionview_textcolor", context.getResources().getColor(R.color.dialog_agree_text_color_rom14_0));
        ThemeIconUtils.setColorOverrides(colorsMap,false);
        DialogSettings.setFollowAppColor(true);

    }
}
