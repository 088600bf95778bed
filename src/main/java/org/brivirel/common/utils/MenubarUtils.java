package org.brivirel.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brivirel.bridge.ApiTypes;
import org.brivirel.bridge.Callback2;
import org.brivirel.bridge.ExtensionManager;
import org.brivirel.bridge.Response2;
import org.brivirel.model.MenubarItemData;
import org.brivirel.render.RootView;
import org.brivirel.render.jsruntime.JsThread;

/**
 * Menubar helpers: the red-point state kept in the app's preferences, the shortcut state asked
 * of the "system.shortcut" feature, and splitting a page path from its query.
 */
public class MenubarUtils {
    private static final String TAG = "MenubarUtils";
    private static final String PREFS_NAME = "menubar_prefs";
    private static final String KEY_POINT_MENU_STATUS = "menubar_point_menu_status";
    private static final String KEY_ITEM_CLICKED_PREFIX = "menubar_item_clicked_";
    private static final String SHORTCUT_FEATURE = "system.shortcut";
    public static final String HAS_SHORTCUT_INSTALLED = "has_shortcut_installed";

    /** Set on pause and cleared on the report, so entering the menubar is reported once per return. */
    public static volatile boolean sNeedReportEnter = true;

    public interface MenubarStatusCallback {
        void onMenubarStatusCallback(HashMap<String, Object> resultData);
    }

    /** A page path split into its path and its query parameters. */
    public static class UrlResult {
        public String path;
        public Map<String, String> params;
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The capsule's red point shows until every pointed menu entry was clicked once. */
    public static boolean isShowRedPoint(Context hybridContext, Context context) {
        Context prefsContext = hybridContext != null ? hybridContext : context;
        if (prefsContext == null) {
            return false;
        }
        return getPrefs(prefsContext).getBoolean(KEY_POINT_MENU_STATUS, true);
    }

    public static void putBooleanValue(Context context, String key, boolean value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static void saveMenuItemClicked(Context context, String itemKey) {
        putBooleanValue(context, KEY_ITEM_CLICKED_PREFIX + itemKey, true);
    }

    /** Counts the entries that still show a point; an entry clicked before shows none. */
    public static int getShowPointCount(Context context, List<MenubarItemData> items) {
        int count = 0;
        if (items == null) {
            return count;
        }
        SharedPreferences prefs = context != null ? getPrefs(context) : null;
        for (MenubarItemData item : items) {
            if (item == null || !item.isShowPoint()) {
                continue;
            }
            if (prefs != null && prefs.getBoolean(KEY_ITEM_CLICKED_PREFIX + item.getKey(), false)) {
                item.setShowPoint(false);
            } else {
                count++;
            }
        }
        return count;
    }

    public static UrlResult parseUrl(String url) {
        UrlResult result = new UrlResult();
        result.params = new HashMap<>();
        if (TextUtils.isEmpty(url)) {
            result.path = url;
            return result;
        }
        int index = url.indexOf('?');
        result.path = index < 0 ? url : url.substring(0, index);
        if (index >= 0) {
            Uri uri = Uri.parse("q://q/" + url.substring(index));
            for (String name : uri.getQueryParameterNames()) {
                result.params.put(name, uri.getQueryParameter(name));
            }
        }
        return result;
    }

    /** Asks whether the app's shortcut is installed; the answer comes as has_shortcut_installed. */
    public static void checkShortcutInstalled(Context context, String pkg, RootView rootView,
                                              MenubarStatusCallback callback, ExtensionManager extensionManager) {
        callShortcut("hasInstalled", rootView, callback, extensionManager);
    }

    /** Creates the app's shortcut; has_shortcut_installed tells whether it now is. */
    public static void createShortcut(RootView rootView, MenubarStatusCallback callback) {
        callShortcut("install", rootView, callback, null);
    }

    private static void callShortcut(final String action, RootView rootView, final MenubarStatusCallback callback,
                                     ExtensionManager extensionManager) {
        if (extensionManager == null && rootView != null) {
            JsThread jsThread = rootView.getJsThread();
            extensionManager = jsThread != null ? jsThread.getBridgeManager() : null;
        }
        if (extensionManager == null) {
            Log.e(TAG, action + " extensionManager is null.");
            return;
        }
        Response2 response = extensionManager.invoke(SHORTCUT_FEATURE, action, "{}", "-1", -1,
                new Callback2(extensionManager, "-1", ApiTypes.ExecutionMode.ASYNC) {
                    @Override
                    public void callback(Response2 response) {
                        notifyShortcutState(action, response, callback);
                    }
                });
        if (response != null) {
            notifyShortcutState(action, response, callback);
        }
    }

    private static void notifyShortcutState(String action, Response2 response, MenubarStatusCallback callback) {
        if (callback == null) {
            return;
        }
        HashMap<String, Object> resultData = new HashMap<>();
        boolean success = response.getCode() == Response2.CODE_SUCCESS;
        Object content = response.getContent();
        resultData.put(HAS_SHORTCUT_INSTALLED, "install".equals(action) ? success
                : success && (Boolean.TRUE.equals(content) || "true".equals(String.valueOf(content))));
        callback.onMenubarStatusCallback(resultData);
    }
}
