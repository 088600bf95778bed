package org.brivirel.sysop;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.JsBridge;
import org.brivirel.model.AppInfo;
import org.brivirel.model.MenubarItemData;

/**
 * What the platform decides for the runtime (registered under "sysop"): the menubar's menu, its
 * red points and shortcut state, the web bridge, notification permission and pay timeouts.
 */
public interface SysopProvider {

    /** Told when the provider changes a menu entry after the menu was built. */
    interface MenubarDataCallback {
        void onUpdateMenubarData(MenubarItemData item);

        void onUpdateStatus(String pkg, boolean isShow);
    }

    /** Told the outcome of a menu click the provider handled. */
    interface MenubarClickCallback {
        void onMenubarClickCallback(int callbackCode, String callbackText, MenubarItemData callbackItem,
                                    HashMap<String, Object> metaMap);
    }

    boolean isConfigShowPointTip(Context context, AppInfo appInfo, Map<String, Object> extra);

    boolean isConfigShortCutStatus(Context context, AppInfo appInfo, Map<String, Object> extra);

    void onMenubarResume(AppInfo appInfo, Context hybridContext, Context menubarContext, Map<String, Object> extra);

    void recordStatistics(int type, AppInfo appInfo, Context hybridContext, Context menubarContext, Map<String, Object> extra);

    /** True when the provider consumed the click, false to leave it to the runtime. */
    boolean onMenuBarItemClick(Context context, int resultCode, String resultText, MenubarItemData item,
                               AppInfo appInfo, Map<String, Object> extra, Map<String, String> shareData,
                               MenubarClickCallback callback);

    List<MenubarItemData> getMenuBarData(AppInfo appInfo, Context hybridContext, Context context,
                                         MenubarDataCallback callback);

    Map<String, String> getShareConfig(Context context);

    JsBridge createJsBridge(HybridManager hybridManager);

    long getH5PayTimeout(Activity activity);

    void notifyState(int state);

    boolean isNotificationAllowed(Activity activity, String pkg);
}
