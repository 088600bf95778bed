package org.brivirel.k;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's system-operation provider, registered as "sysop": shortcuts, the menu bar's items
 * and their actions, collect state, font and radius adaption, video preloads and the other
 * device-specific answers the runtime asks the host for.
 */
public interface HostSysOpProvider {
    boolean shouldCreateShortcut(Context context, String pkg);
    boolean hasShortcutInstalled(Context context, String pkg, String uri);
    boolean updateShortcut(Context context, String pkg, String source, String extra, String label, Bitmap bitmap, boolean isDelay);
    void onShortcutInstallComplete(Context context, String pkg, String appPath, String title, String appName, Uri iconUri, String appType, String serverIconUrl, org.brivirel.e.LaunchSource appSource, boolean isSuccess);
    boolean isNotificationEnabled(Context context, String pkg);
    void showSystemMenu(Context context, org.brivirel.model.BaseAppInfo appInfo);
    Intent getAudioIntent();
    List<org.brivirel.model.MenubarMenuItem> getMenubarItems(org.brivirel.model.BaseAppInfo appInfo, Context context, Context viewContext, CollectCallback callback);
    boolean handleMenubarItemClick(Context context, int index, String itemData, org.brivirel.model.MenubarMenuItem menuItemData, org.brivirel.model.BaseAppInfo appInfo, org.brivirel.render.RootView rootView, Map<String, String> datas, MenuItemCallback callback);
    Map<String, String> getMenubarShareConfig(Context context);
    void onActivityResume(org.brivirel.model.BaseAppInfo appInfo, Context context, Context viewContext, Map<String, String> params);
    void refreshMenubar(int menubarRefreshType, org.brivirel.model.BaseAppInfo appInfo, Context context, Context viewContext, Map<String, String> params);
    boolean isVideoPreloadAllowed(Context context, org.brivirel.runtime.HapEngine hapEngine, boolean isWhiteListVideoHost, Uri uri, Map<String, Object> datas);
    boolean isVideoCacheAllowed(Context context, org.brivirel.runtime.HapEngine hapEngine, boolean isWhiteListVideoHost, Uri uri, Map<String, Object> datas);
    void clearVideoData(Map<String, Object> datas);
    int getMenubarShowStatus(Context context, org.brivirel.model.BaseAppInfo appInfo, Map<String, Object> datas);
    int getMenuBarStatus(org.brivirel.render.Page page);
    boolean isAndroidQOrLater();
    ComponentName getNetworkSettingsComponent();
    int getDesignWidth(Context context, org.brivirel.model.BaseAppInfo appInfo);
    org.brivirel.bridge.e_2 createWidgetProvider(org.brivirel.bridge.RunningApp widgetAdapter);
    boolean a(Context context, org.brivirel.e.LaunchSource appSource);
    View inflateToolbarContainer(Context context);
    void initTitlebar(org.brivirel.render.RootView rootView, org.brivirel.model.BaseAppInfo appInfo, Toolbar toolbar, HashMap<String, Object> datas);
    void updateTitlebar(org.brivirel.render.RootView rootView, org.brivirel.model.BaseAppInfo appInfo, Toolbar toolbar, HashMap<String, Object> datas);
    boolean isRouterAllowed(Context context, org.brivirel.model.BaseAppInfo appInfo, Map<String, Object> datas);
    boolean isRouterDivNoDialog(Context context, org.brivirel.model.BaseAppInfo appInfo, Map<String, Object> datas);
    int getScreenOrientation(org.brivirel.render.Page page, org.brivirel.model.BaseAppInfo appInfo);
    boolean isLargeScreenDevice(Context context);
    boolean isFoldableDevice(Context context);
    int getDisplayWidth(Context context);
    int getNavigationBarHeight(Context context);
    boolean isRouterDivBlacklisted(Context context, org.brivirel.model.BaseAppInfo appInfo, Map<String, Object> datas);
    int getContainerWidth(Context context, int mode, HashMap<String, Object> datas);
    int getContainerHeight(Context context, int mode, HashMap<String, Object> datas);
    Map<String, Object> getFontLevelConfig(Context context);
    float getFontLevelAdjustSize(org.brivirel.runtime.HapEngine hapEngine, org.brivirel.render.Page page, float fontScale, float minFontScale, float maxFontScale);
    boolean isOutsideSplitMode(Context context);
    float getScreenScaleRatio(Context context);
    void onConfigurationChanged(Context context, Configuration newConfig);
    boolean isTablet(Context context);
    boolean s(Context context);
    long t(Context context);
    void preloadVideo(org.brivirel.runtime.HapEngine hapEngine, PreloadCallback frontNotify, Map<String, String> globalVars, String videoUrl, long timeout, Map<String, Object> datas);
    void stopLoadVideo(org.brivirel.runtime.HapEngine hapEngine, String videoUrl, PreloadCallback frontNotify, Map<String, Object> datas);
    void initVideoPreload(org.brivirel.runtime.HapEngine hapEngine, long threshold, PreloadCallback completListener, Map<String, Object> datas);
    void onScreenStateChanged(int screenState);
    String getColorWheelName(org.brivirel.runtime.HapEngine hapEngine, Context context, HashMap<String, Object> datas);
    float computeFilletRadius(org.brivirel.runtime.HapEngine hapEngine, Context context, float px, int radiusLevel, int defaultLevel);
    void setSystemColorSwitch(boolean enabled);
    void setFilletSwitch(boolean isOpen, int secondAdaptRadius, int autoAdaptRadius);
    void showToastTips(org.brivirel.model.BaseAppInfo appInfo, Context context, Context viewContext, String childMode, HashMap<String, Object> datas);
    void showRecentAppList(Context context, org.brivirel.model.BaseAppInfo appInfo, LinearLayout recentlayout, RecyclerView recyclerView, boolean isTalkback, boolean isFoldableDevice);
    void onCommonMenubarClick(Context context, int eventType);
    Intent a(String schemeUrl);
    void a(Window window, boolean enable);
    boolean a();
    boolean a(ImageView imageView, boolean isTalkbackEnable);
    void b(org.brivirel.model.BaseAppInfo appInfo, Context context, Context viewContext, Map<String, String> params);
    boolean b();
    boolean b(Context context, org.brivirel.model.BaseAppInfo info, Map<String, Object> datas);
    boolean c(Context context, org.brivirel.model.BaseAppInfo appInfo, Map<String, Object> params);
    boolean d();
    boolean d(Context context, org.brivirel.model.BaseAppInfo appInfo, Map<String, Object> datas);
    boolean e(Context context, org.brivirel.model.BaseAppInfo appInfo, Map<String, Object> params);
    boolean f();
    boolean g(Context context);
    float h(Context context);
    boolean n(Context context);
    boolean q(Context context);

    /** Hears the result of a menu item's action: the item, its text and any result data. */
    public interface MenuItemCallback {
        void onMenuItemResult(int index, String itemData, org.brivirel.model.MenubarMenuItem menuItemData, Map<String, Object> datas);
    }

    /**
     * Hears a collect request end: onMenubarItemUpdated() with the patched item, or
     * onCollectStateLoaded() with the package's new collect state.
     */
    public interface CollectCallback {
        void onMenubarItemUpdated(org.brivirel.model.MenubarMenuItem item);

        void onCollectStateLoaded(String rpkPkg, boolean isCollect);
    }
    /**
     * Hears how a video preload ends: onSuccess() when it succeeded, onFailure() when it failed,
     * each with a code, a message and the cache key.
     */
    public interface PreloadCallback {
        void onSuccess(int code, String msg, String key, java.util.Map<String, Object> data);

        void onFailure(int code, String msg, String key, java.util.Map<String, Object> data);
    }
}
