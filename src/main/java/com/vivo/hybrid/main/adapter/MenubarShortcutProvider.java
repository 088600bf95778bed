/*
 * Acts as the host's system-operation provider for a quick-app runtime, under both provider
 * interfaces it implements. It covers home-screen shortcut checks, creation and icon updates. It
 * builds the floating menubar, handles clicks on its items, and runs the collect (favorite)
 * requests that keep one menu item's title current. It also answers layout questions (container
 * size, orientation, font scale), video preload and cache gating, and title-bar setup. Several
 * paths share state: the cached device ids, the menubar item list guarded by menubarLock, and the
 * collect flags. The static shortcut helpers depend on romSupported, which only the constructor
 * sets.
 */
package com.vivo.hybrid.main.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.hybrid.R;
import com.vivo.hybrid.addcard.AddCardDialog;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.ObjectStore;
import com.vivo.hybrid.common.ShortcutConfigManager;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.filter.ShortcutItem;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.MMKVUtils;
import com.vivo.hybrid.common.util.NavigationBarUtils;
import com.vivo.hybrid.common.util.ScreenUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.common.view.HybridSnackbar;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.DispatcherActivity;
import org.brivirel.vcard.ui.FontLevelUtils;
import com.vivo.hybrid.main.QuickAppSwitch;
import com.vivo.hybrid.main.activity.QuickAppSettingActivity;
import com.vivo.hybrid.main.easytransfer.model.TransferShortcutInfo;
import com.vivo.hybrid.main.theme.ColorFilletManager;
import com.vivo.hybrid.main.model.MessageInfo;
import com.vivo.hybrid.main.recent.RecentRpkController;
import com.vivo.hybrid.main.notification.NotificationUtils2;
import com.vivo.hybrid.main.view.CollectDialog;
import com.vivo.hybrid.main.view.TalkBackTitleBar;
import com.vivo.hybrid.platform.adapter.PlatformAdapter;
import com.vivo.hybrid.privately.bridge.AppWidgetHandler;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;
import com.vivo.identifier.IdentifierManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.brivirel.common.utils.DisplayUtil;
import org.brivirel.render.Page;
import org.brivirel.render.RootView;
import org.brivirel.runtime.HapEngine;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.runtime.RuntimeActivity;
import org.brivirel.webviewapp.view.PageView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenubarShortcutProvider implements org.brivirel.k.HostSysOpProvider, org.brivirel.system.SysopProvider
{

    /**
     * Read once at class load from a system property. getMenubarShareConfig compares it with three
     * test-mode strings to pick a share target address. The default literal matches none of them,
     * so that default leads to the final branch.
     */
    private final static String menubarCtrlMode = Logger.getSystemProperty("persist.sys.menubar.ctrl", "vivopro");

    /**
     * Packages for which getMenubarShowStatus returns 1 (menubar not allowed), checked by exact
     * string match in isMenubarAllowed.
     */
    private static final String[] blockedMenubarPackages = new String[] {
        "com.quickapp.center",
        "com.vivo.service.center",
        "com.vivo.quickgamecenter"
    };

    /**
     * Product-version prefixes that hide the setting item. isShowSetting matches them
     * case-insensitively against the first two underscore-separated parts of the product version,
     * joined together.
     */
    private static final String[] unsupportedProductPrefixes = new String[] {"PD1415D"};

    /**
     * Bound to the main looper so that work posted from shortcut callbacks, which may arrive on
     * other threads, runs on the UI thread.
     */
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static, but assigned only in the constructor. The static helpers getShortcutPkgSet and
     * getInstalledShortcutInfos therefore see false, and return null, until at least one instance
     * has been created.
     */
    private static boolean romSupported;
    /**
     * Process-wide cache of the device id filled by getCurrentDeviceId. While it is empty,
     * startCollectRequest sends nothing, so menu and resume paths fetch the ids on a background
     * thread first.
     */
    private static String curDeviceId = "";
    /**
     * Process-wide cache filled by getCurrentDeviceVAId. It stays empty at or below Android P,
     * where no VAID is read.
     */
    private static String curDeviceVAId = "";

    /**
     * Both device-class flags are read once at class load. getContainerWidth and
     * getContainerHeight use them, while other methods query SystemPropertiesUtils fresh on each
     * call.
     */
    private static boolean isPadDevice = SystemPropertiesUtils.isLargeScreenDevice();
    private static boolean isTabletLayout = SystemPropertiesUtils.isTablet();

    /**
     * Weak so that the shortcut confirmation dialog is not kept alive by this provider.
     * showSystemMenu uses it only to ignore a new request while the previous dialog is still
     * showing.
     */
    private WeakReference<Dialog> shownDialogRef = null;
    /**
     * One shared list that getMenubarItems clears and refills on each call and returns to the
     * caller. Collect responses later change titles of items in it, so every read or write of it
     * happens under menubarLock.
     */
    private List<org.brivirel.model.MenubarMenuItem> menubarItems = new ArrayList<>();
    /**
     * Guards menubarItems between the menu build on the caller's thread and collect responses that
     * arrive later from the net loader.
     */
    private final Object menubarLock = new Object();
    /**
     * settingChecked makes isShowSetting compute settingShowable once per instance. Later calls
     * return the cached answer.
     */
    private boolean settingShowable = true, settingChecked = false;

    /**
     * Last known collect state of the current app. The collect responses set it, and
     * getMenubarItems reads it to choose between the collect and cancel-collect titles.
     */
    private boolean isCollected = false;
    /**
     * True once a check response for the current app has arrived. refreshMenubarCollectState sets
     * it back to false, so the next getMenubarItems starts a new check.
     */
    private boolean collectDataLoaded = false;
    /**
     * Fetched lazily from ObjectStore under the key "menuDialogProvider" on the first
     * create-shortcut click, then reused.
     */
    private PlatformAdapter menuDialogProvider;
    /**
     * Starts at 88 but is overwritten with NavigationBarUtils.getNavigationBarHeight() on every
     * pad call to getContainerWidth, before any branch adds it to a landscape width.
     */
    private int navBarWidth  = 88;

    // 收藏按钮在菜单数据中的位置
    private static int collectItemIndex = 2;

    /**
     * Sets the static romSupported flag that hasShortcutInstalled and the static shortcut helpers
     * check first.
     */
    public MenubarShortcutProvider() {
        romSupported = DeviceInfo.isRom2OrLater();
    }

    /**
     * Logs the blocking and install state for diagnosis only. The answer rests solely on the
     * caller blacklist and the use-count rule.
     */
    @Override
    public boolean shouldCreateShortcut(Context context, String pkg) {
        Logger.info("SysOpProviderImpl",
            "vivoShouldCreateShortcut pkg=" + pkg + ",sDisabledBySystem=" + !org.brivirel.l.LaunchNotifier.getInstance().isPinShortcutSupported() +
                ",isEnableByApp=" + org.brivirel.common.utils.QuickAppShortcuts.isShortcutAllowed(pkg));
        Logger.info("SysOpProviderImpl", "hasNativeAppInstalled true");
        Logger.info("SysOpProviderImpl", "hasShortcutInstalled :" + org.brivirel.common.utils.QuickAppShortcuts.hasShortcutInstalled(context, pkg));
        // A prompt is wanted only when the launching source is not blacklisted and the use count
        // has reached a multiple of the required count.
        return !isForbiddenCallingPackage(context) && isUseTimesReached(context, pkg);
    }

    /**
     * Answers true when it cannot check (ROM too old, or pin requests unsupported), so callers
     * treat an unknown state as installed and do not prompt. The uri argument is not read. From OS
     * 12 on, only the launcher favorites table is consulted.
     */
    @Override
    public boolean hasShortcutInstalled(Context context, String pkg, String uri) {
        // Returning true here makes shouldCreateShortcut's callers and doCreateShortcut behave as
        // if a shortcut already exists.
        if (!romSupported) {
            Logger.warn("SysOpProviderImpl", "hasShortcutInstalled return, lower than rom2.0");
            return true;
        }
        // On OS 12 and later the launcher favorites table is the single source checked, ahead of
        // any SDK-level branch.
        if (SystemPropertiesUtils.getOsVersion() >= 12.0D) {
            return isShortcutInLauncher(context, pkg, "content://com.evmerel.launcher2.settings/favorites?notify=true");
        }
        // From Android O the pinned shortcuts are checked first. Then come the launcher favorites
        // table, the drawer table and the back-display table, and the first hit returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            List<ShortcutInfo> shortcutInfos = null;
            try {
                // getPinnedShortcuts is reached only when pin requests are supported. A
                // RuntimeException from either call leaves shortcutInfos null, and the method
                // falls through to the launcher tables.
                if (!shortcutManager.isRequestPinShortcutSupported()) {
                    Logger.warn("SysOpProviderImpl", "hasShortcutInstalled return, isRequestPinShortcutSupported false!");
                    return true;
                } else {
                    shortcutInfos = shortcutManager.getPinnedShortcuts();
                }
            } catch (RuntimeException e) {
                Logger.warn("SysOpProviderImpl", "getPinnedShortcuts RuntimeException: ", e);
            }
            // A pinned shortcut counts only when its intent carries the launch action and an
            // EXTRA_APP equal to pkg. Shortcuts with no intent are skipped.
            if (shortcutInfos != null && shortcutInfos.size() > 0) {
                for (ShortcutInfo shortcutInfo : shortcutInfos) {
                    Intent intent = shortcutInfo.getIntent();
                    if (intent != null) {
                        String shortcutActivityAction = intent.getAction();
                        String pkgInFavorite = intent.getStringExtra("EXTRA_APP");
                        // A pinned shortcut counts only if its action equals the value from
                        // PlatformActions.getLaunchAction(context) and its EXTRA_APP equals pkg.
                        if (org.brivirel.common.utils.PlatformActions.getLaunchAction(context).equals(shortcutActivityAction)
                            && !TextUtils.isEmpty(pkgInFavorite) && pkgInFavorite.equals(pkg)) {
                            return true;
                        }
                    }
                }
            }
            // If no pinned shortcut matched, the launcher's own favorites table is read, because a
            // shortcut can appear there without being returned by ShortcutManager.
            if (isShortcutInLauncher(context, pkg, "content://com.evmerel.launcher2.settings/favorites?notify=true")) {
                return true;
            }
            // The drawer table is queried only when the launcher package reports versionCode
            // 92200000 or higher. Older versions are not asked for it.
            PackageInfo packageInfo = org.brivirel.common.utils.PackageHelper.getPackageInfo(context, "com.evmerel.launcher2", 16384);
            if (packageInfo != null && packageInfo.versionCode >= 92200000) {
                if (isShortcutInLauncher(context, pkg, "content://com.evmerel.launcher2.settings/favorites_drawer?notify=true")) {
                    return true;
                }
            }
            // The back-favorites table is checked only when a display with id 4096 exists. A
            // RuntimeException from the display lookup is logged and the method then returns
            // false.
            DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            try {
                if (displayManager.getDisplay(4096) != null &&
                    isShortcutInLauncher(context, pkg, "content://com.evmerel.backlauncher.settings/back_favorites?notify=true")) {
                    return true;
                }
            } catch (RuntimeException e) {
                Logger.warn("SysOpProviderImpl", "getDisplay RuntimeException:", e);
            }
        } else {
            return isShortcutInLauncher(context, pkg, "content://com.evmerel.launcher2.settings/favorites?notify=true");
        }
        // Reached on O and later when no source matched. Below O the else branch has already
        // returned the favorites lookup.
        return false;
    }

    /**
     * True when findLauncherShortcutIntent finds a matching row. Query failures also give false,
     * because that method returns null on any error.
     */
    public boolean isShortcutInLauncher(Context context, String pkg, String uri) {
        return findLauncherShortcutIntent(context, uri, pkg) != null;
    }

    /**
     * Reads only the intent column of rows whose itemType is 40 or 31, and returns the first
     * intent whose package extra equals pkg. It returns null on no match, on an empty or missing
     * cursor, and on SQL or runtime errors.
     */
    public Intent findLauncherShortcutIntent(Context context, String uri, String pkg) {
        Cursor cursor = null;
        try {
            Uri contentUri = Uri.parse(uri);
            // The item types are bound as selection arguments, so the two literals reach the
            // provider as strings.
            cursor = context.getContentResolver().query(contentUri, new String[] {"intent"},
                "itemType IN(?,?)", new String[] {"40", "31"}, null);
            // A null cursor, which a missing provider can give, or an empty one skips the loop and
            // leads to null.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String uriString = cursor.getString(0);
                    if (TextUtils.isEmpty(uriString)) {
                        continue;
                    }
                    try {
                        Intent intent = Intent.parseUri(uriString, 0);
                        if (intent != null) {
                            String shortcutActivityAction = intent.getAction();
                            String pkgInFavorite = intent.getStringExtra("EXTRA_APP");
                            // Rows that lack EXTRA_APP fall back to the shortcut_id extra, so both
                            // kinds of stored launcher intents can match.
                            if (TextUtils.isEmpty(pkgInFavorite)) {
                                pkgInFavorite = intent.getStringExtra("shortcut_id");
                            }
                            // From Android O a package match alone is enough. Older versions also
                            // need the launch action, checked next.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                                !TextUtils.isEmpty(pkgInFavorite) && pkgInFavorite.equals(pkg)){
                                return intent;
                            }
                            // On older versions a row matches only when its action equals
                            // PlatformActions.getLaunchAction(context) and its package extra
                            // equals pkg.
                            if (org.brivirel.common.utils.PlatformActions.getLaunchAction(context).equals(shortcutActivityAction) &&
                                !TextUtils.isEmpty(pkgInFavorite) && pkgInFavorite.equals(pkg)){
                                return intent;
                            }
                        }
                    } catch (Exception e) {
                        // A row whose URI does not parse is logged and skipped, and the scan goes
                        // on with the next row.
                        Logger.warn("SysOpProviderImpl", "hasShortcutInstalled exception: ", e);
                    }
                }
            }
        } catch (SQLException e) {
            Logger.warn("SysOpProviderImpl", "hasShortcutInstalled SQLException: ", e);
        } catch (RuntimeException e) {
            Logger.warn("SysOpProviderImpl", "hasShortcutInstalled RuntimeException: ", e);
        } finally {
            // The cursor is closed on every path, including the early return of a matched intent
            // from inside the loop.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Works only on Android P and later and returns false below that. With isDelay the update runs
     * at once and its result is returned. Otherwise the method schedules a check and returns true
     * as soon as the work is posted, before any update is tried.
     */
    @Override
    public boolean updateShortcut(final Context context, final String pkg, final String source,
                     final String extra, final String label, final Bitmap bitmap, boolean isDelay) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The delayed path skips the operation-icon check and updates the pinned shortcut
            // straight away.
            if (isDelay) {
                result = updatePinnedShortcut(context, pkg, source, label, bitmap);
                Logger.info("SysOpProviderImpl", "updateShortcut, result = " + result);
            } else {
                // The check is started from the main thread. The icon is replaced only if the
                // "isUpdateToOpIcon" query answers exactly "false".
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Request request = new Request("UpdateShortcut");
                        request.setAction("isUpdateToOpIcon");
                        request.addParam("packageName", pkg);
                        Hybrid.execute(context, request, new Hybrid.Callback() {
                            @Override
                            public void callback(int code, String result) {
                                // Any error code, empty answer, or answer other than "false" (for
                                // example "true") drops the update. The bitmap is then recycled
                                // here, so the caller must not use it again after this path.
                                if (code != 0 || TextUtils.isEmpty(result) || !"false".equals(result)) {
                                    if (bitmap != null) {
                                        bitmap.recycle();
                                    }
                                    return;
                                }
                                boolean finalResult = updatePinnedShortcut(context, pkg, source, label, bitmap);
                                Logger.info("SysOpProviderImpl", "updateShortcut, finalResult = " + finalResult);
                            }
                        });
                    }
                });
                // true means "scheduled", not "updated". The real outcome is only logged inside
                // the callback.
                result = true;
            }
        }
        return result;
    }

    /**
     * From OS 12 on, nothing is updated unless the launcher favorites table lists pkg. A pinned
     * shortcut whose id comes from QuickAppShortcuts.getShortcutId(pkg, source) is preferred. The
     * launcher table intent is the fallback.
     */
    protected boolean updatePinnedShortcut(Context context, String pkg, String source, String label, Bitmap bitmap) {
        // Read once so that the OS 12 gate and the drawer fallback below agree on the same value.
        double platformVersion = SystemPropertiesUtils.getOsVersion();
        // On OS 12 and later an update is tried only when the launcher favorites table already
        // lists pkg, so no shortcut is touched that the launcher does not show.
        if (platformVersion >= 12.0D &&
            !isShortcutInLauncher(context, pkg, "content://com.evmerel.launcher2.settings/favorites?notify=true")) {
            return false;
        }
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        // A pinned shortcut whose id matches QuickAppShortcuts.getShortcutId(pkg, source) is
        // preferred over the launcher table.
        ShortcutInfo shortcutInfo = findPinnedShortcut(context, pkg, source);
        if (shortcutInfo != null) {
            // The rebuilt info keeps the old id, intent and activity and changes only icon and
            // label. updateShortcuts updates only the shortcuts whose ids match.
            ShortcutInfo info = new ShortcutInfo.Builder(context, shortcutInfo.getId())
                .setIcon(Icon.createWithBitmap(bitmap))
                .setShortLabel(label)
                .setIntent(shortcutInfo.getIntent())
                .setActivity(shortcutInfo.getActivity())
                .build();
            return shortcutManager.updateShortcuts(Arrays.asList(info));
        }
        // Fallback: the launcher favorites row's intent supplies the id and activity for the
        // update.
        Intent intent = findLauncherShortcutIntent(context, "content://com.evmerel.launcher2.settings/favorites?notify=true", pkg);
        // The drawer table is tried only below OS 12 and only with launcher versionCode 92200000
        // or higher, the same version gate used in hasShortcutInstalled.
        if (intent == null && platformVersion < 12.0D) {
            PackageInfo packageInfo = org.brivirel.common.utils.PackageHelper.getPackageInfo(context, "com.evmerel.launcher2", 16384);
            if (packageInfo != null && packageInfo.versionCode >= 92200000) {
                intent = findLauncherShortcutIntent(context, "content://com.evmerel.launcher2.settings/favorites_drawer?notify=true", pkg);
            }
        }
        // A null intent here, meaning nothing was found, makes the helper return false.
        return updateShortcutFromIntent(intent, context, label, bitmap);
    }

    /**
     * Builds an update from a launcher-table intent. EXTRA_APP becomes the shortcut id, and the
     * intent's component becomes the activity.
     */
    private boolean updateShortcutFromIntent(Intent intent, Context context,
                                             String label, Bitmap bitmap) {
        if (intent == null) {
            return false;
        }
        // Without EXTRA_APP there is no id to update, so rows matched only through shortcut_id
        // give false here.
        String shortcutId = intent.getStringExtra("EXTRA_APP");
        if (TextUtils.isEmpty(shortcutId)) {
            return false;
        }
        ComponentName componentName = intent.getComponent();
        // Only intents whose component sits in the literal package checked here are updated. Any
        // other component, or none, gives false.
        if (componentName != null && "com.vivo.hybrid".equals(componentName.getPackageName())) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            ShortcutInfo info = new ShortcutInfo.Builder(context, shortcutId)
                .setIcon(Icon.createWithBitmap(bitmap))
                .setShortLabel(label)
                .setIntent(intent)
                .setActivity(componentName)
                .build();
            return shortcutManager.updateShortcuts(Arrays.asList(info));
        }
        return false;
    }

    /**
     * Returns the first pinned shortcut whose id equals QuickAppShortcuts.getShortcutId(pkg,
     * source), or null if there is none. TextUtils.equals keeps a null id from throwing.
     */
    private ShortcutInfo findPinnedShortcut(Context context, String pkg, String source) {
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        List<ShortcutInfo> shortcuts = shortcutManager.getPinnedShortcuts();
        // The expected id depends on both pkg and source, so the same package pinned from another
        // source does not match.
        String id = org.brivirel.common.utils.QuickAppShortcuts.getShortcutId(pkg, source);
        if (shortcuts != null) {
            for (ShortcutInfo shortcutInfo : shortcuts) {
                if (TextUtils.equals(shortcutInfo.getId(), id)) {
                    return shortcutInfo;
                }
            }
        }
        return null;
    }

    /**
     * On success, history reporting and the icon refresh run together on the main thread. On
     * failure only an error is logged. iconUri and title are not used.
     */
    @Override
    public void onShortcutInstallComplete(final Context context, final String pkg, final String appPath, final String title,
                  final String appName, Uri iconUri, final String appType, final String serverIconUrl,
                  final org.brivirel.e.LaunchSource appSource, boolean isSuccess) {
        if (isSuccess) {
            // The history report goes first, so its "ShortcutHistory" request is issued before the
            // icon refresh request.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    reportShortcutHistory(context, pkg, appPath, appName, appType, serverIconUrl, appSource);
                    updateShortcutIcon(context, pkg, false, true);
                }
            });
        } else {
            Logger.error("SysOpProviderImpl", "shortcut install failed!");
        }
    }

    /**
     * Sends an "updateShortcutHistoryItem" request with the shortcut's details and no callback.
     * appSource must be non-null, because its extras supply the scene.
     */
    private void reportShortcutHistory(Context context, String pkg, String appPath, String appName,
                                       String appType, String serverIconUrl, org.brivirel.e.LaunchSource appSource) {
        Request request = new Request("ShortcutHistory");
        request.setAction("updateShortcutHistoryItem");
        request.addParam("packageName", pkg);
        request.addParam("appPath", appPath);
        request.addParam("appName", appName);
        request.addParam("appType", appType);
        request.addParam("serverIconUrl", serverIconUrl);
        // The scene comes from the launch source extras. doCreateShortcut puts "menu" there for
        // shortcuts created from the system menu.
        request.addParam("scene", appSource.getExtras().get("scene"));
        Hybrid.execute(context, request, null);
    }

    /**
     * Asks the "UpdateShortcut" handler to load its operation-icon config and update the shortcut.
     * Both flags go along unchanged, and no result comes back.
     */
    private void updateShortcutIcon(Context context, String pkg, boolean isUpdateToDefaultIcon, boolean isDelay) {
        Request request = new Request("UpdateShortcut");
        request.setAction("loadOpIconConfigAndUpdate");
        request.addParam("packageName", pkg);
        request.addParam("isUpdateToDefaultIcon", isUpdateToDefaultIcon);
        request.addParam("isDelay", isDelay);
        Hybrid.execute(context, request, null);
    }

    /**
     * Returns false whenever the global switch is off. Otherwise the scene is guessed from the
     * current call stack and passed to NotificationUtils2.
     */
    @Override
    public boolean isNotificationEnabled(Context context, String pkg) {
        QuickAppSwitch quickAppSwitch = QuickAppSwitch.getInstance(context);
        if (!quickAppSwitch.isEnabled()) {
            return false;
        }
        // sceneName stays null when no frame matches, and NotificationUtils2 receives that null.
        String sceneName = null;
        // 根据调用栈判断创建快捷方式的场景
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        // Frames are scanned top-down and the first match wins. A frame whose class name contains
        // "Notification" gives "notification", and one containing "AudioService" gives "audio".
        for (StackTraceElement element : elements) {
            if (element.getClassName().contains("Notification")
                || element.getClassName().contains("ChimeraNotification")) {
                sceneName = "notification";
                break;
            } else if (element.getClassName().contains("AudioService")) {
                sceneName = "audio";
                break;
            }
        }
        // The answer comes entirely from NotificationUtils2 for this package and scene.
        return NotificationUtils2.isNotificationAllowed(context, pkg, sceneName);
    }

    /**
     * Skipped for cards and finishing activities. Item 0 creates a shortcut. Item 1 toggles debug
     * and exists only for BaseWebAppInfo info whose isDebugBuild() is true while persist.sys.hide_debug_menu is not
     * "yes".
     */
    @Override
    public void showSystemMenu(final Context context, final org.brivirel.model.BaseAppInfo appInfo) {
        // Card mode is looked up through the engine for the package. appInfo may be null here, but
        // the click handler below calls appInfo methods.
        if (appInfo != null && HapEngine.getInstance(appInfo.getPackage()).isCardMode()) {
            Logger.warn("SysOpProviderImpl", "skip showSystemMenu for card");
            return;
        }
        // A dialog must not be shown on a finishing activity, so the menu returns early.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            Logger.warn("SysOpProviderImpl", "skip showSystemMenu for activity is finishing");
            return;
        }
        // A one-element array lets the click listener, which can only capture effectively final
        // locals, read which debug label was added.
        final boolean[] debugOpen = new boolean[1];
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ArrayAdapter adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        adapter.add(context.getString(R.string.create_shortcut));
        if (appInfo != null) {
            // The debug item is added only for debug builds of web apps, and only while the hide
            // property is not "yes". Its label shows the opposite of the current debug mode.
            if (appInfo instanceof org.brivirel.webviewapp.i.BaseWebAppInfo && ((org.brivirel.webviewapp.i.BaseWebAppInfo) appInfo).isDebugBuild()
                && !"yes".equals(DeviceInfo.getSystemProperty("persist.sys.hide_debug_menu", "no"))) {
                if (!org.brivirel.webviewapp.util.DebugPrefs.isDebugMode(appInfo.getPackage())) {
                    adapter.add(context.getString(R.string.menu_open_debug));
                    debugOpen[0] = true;
                } else {
                    adapter.add(context.getString(R.string.menu_close_debug));
                    debugOpen[0] = false;
                }
            } else {
                Logger.debug("SysOpProviderImpl", "no debug version");
            }
        } else {
            Logger.debug("SysOpProviderImpl", "no webinfo");
        }
        // The list index picks the action. Index 1 exists only when the debug item was added, so
        // any other setup produces only index 0.
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
                switch (which) {
                    case 0:
                        // Index 0 reads appInfo, so this branch needs a non-null appInfo.
                        String pkg = appInfo.getPackage();
                        Dialog shownDialog = shownDialogRef == null ? null : shownDialogRef.get();
                        // While a dialog is still showing, the request is logged and ignored.
                        if (shownDialog != null && shownDialog.isShowing()) {
                            Logger.error("SysOpProviderImpl", "Please wait last request finished.");
                            break;
                        }
                        // The icon URI comes from the cached package for pkg. A new dialog is
                        // built for each request.
                        Dialog dialog2 = createShortcutDialog(context, pkg, appInfo.getName(),
                            org.brivirel.cache.PackageCache.getInstance(context).getCachedPackage(pkg).readIconUri());
                        // The weak reference lets a second tap see that this dialog is still
                        // showing and ignore the tap.
                        shownDialogRef = new WeakReference<>(dialog2);
                        dialog2.show();
                        reportShortcutAction(context, pkg, "show", false);
                        break;

                    case 1:
                        // debugOpen[0] true means the item read "open debug", so the toast and the
                        // stored mode both switch debug on.
                        Toast.makeText(context,
                            context.getText(debugOpen[0] ? R.string.toast_open_debug : R.string.toast_close_debug),
                            Toast.LENGTH_SHORT).show();
                        // The mode is stored before the exit is scheduled, so it is in place when
                        // the process ends.
                        org.brivirel.webviewapp.util.DebugPrefs.setDebugMode(appInfo.getPackage(), debugOpen[0]);
                        // 切换调试状态后延时退出进程
                        TimerTask exitTask = new TimerTask() {
                            @Override
                            public void run() {
                                System.exit(0);
                            }
                        };
                        // A Timer thread calls System.exit(0) 2000 ms later, which ends the whole
                        // process, not just this activity.
                        Timer timer = new Timer();
                        timer.schedule(exitTask, 2000L);
                        break;
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds a runtime alert dialog titled with the shortcut prompt. Confirm creates the shortcut
     * off the UI thread. Cancel, or dismissing by back or outside touch, records a reject.
     */
    protected Dialog createShortcutDialog(final Context context, final String pkg, final String name,
                                          final Uri uri) {
        org.brivirel.runtime.RuntimeAlertDialog dialog = new org.brivirel.runtime.RuntimeAlertDialog(context);
        dialog.setTitle(R.string.features_dlg_shortcut_title);
        dialog.setMessageText(context.getString(R.string.features_dlg_shortcut_message, name));
        dialog.setButtonText(DialogInterface.BUTTON_POSITIVE, R.string.features_dlg_shortcut_ok,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // doCreateShortcut queries content providers and the shortcut manager, so it
                    // runs on the shared thread-pool executor rather than on the UI thread.
                    new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object[] params) {
                            doCreateShortcut(context, pkg, name, uri);
                            return null;
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        // The negative button and the cancel listener both report a reject with isDelay false, so
        // declining by either route is counted the same way.
        dialog.setButtonText(DialogInterface.BUTTON_NEGATIVE, R.string.features_dlg_shortcut_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                reportShortcutReject(context, pkg, false);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                reportShortcutReject(context, pkg, false);
            }
        });
        return dialog;
    }

    /**
     * Records the acceptance first, then installs. The launch source goes along only when no
     * shortcut is found.
     */
    protected void doCreateShortcut(Context context, String pkg, String name, Uri uri) {
        this.reportShortcutAction(context, pkg, "acccept", false);
        // When a shortcut is already there, or the check could not run and answered true, it is
        // installed again without a launch source.
        if (this.hasShortcutInstalled(context, pkg, (String) null)) {
            org.brivirel.common.utils.QuickAppShortcuts.installShortcut(context, pkg, name, uri);
        } else {
            // New shortcuts carry scene "menu" and the runtime.source system property as the
            // original source. onShortcutInstallComplete later reads the scene back.
            org.brivirel.e.LaunchSource appsource = new org.brivirel.e.LaunchSource();
            appsource.putExtra("scene", "menu");
            appsource.putExtra("original", System.getProperty("runtime.source"));
            org.brivirel.common.utils.QuickAppShortcuts.installShortcut(context, pkg, name, uri, appsource);
        }
    }

    /**
     * Reject variant of reportShortcutAction, with the "cpMenu" tag applied there.
     */
    protected void reportShortcutReject(Context context, String pkg, boolean isDelay) {
        this.reportShortcutAction(context, pkg, "reject", isDelay);
    }

    /**
     * Records only when the context is an Activity; any other context drops the event silently.
     * The recording runs on that activity's UI thread.
     */
    public void reportShortcutAction(final Context context, final String pkg, final String action,
                                     final boolean isDelay) {
        if (context != null && context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    // The hash switch and the equals check together map "show" to 0, "acccept" to
                    // 1 and "reject" to 2. Any other string keeps -1 and records nothing.
                    byte actionIndex = -1;
                    switch (action.hashCode()) {
                        case 3529469:
                            if (action.equals("show")) {
                                actionIndex = 0;
                            }
                            break;
                        case -934710369:
                            if (action.equals("reject")) {
                                actionIndex = 2;
                            }
                            break;
                        case -1177691673:
                            if (action.equals("acccept")) {
                                actionIndex = 1;
                            }
                    }

                    // Each index calls one ShortcutPromptStatistics method with the "cpMenu" tag.
                    // Only reject carries isDelay.
                    switch (actionIndex) {
                        case 0:
                            org.brivirel.ShortcutPromptStatistics.getInstance()
                                .recordPromptShow(pkg, "cpMenu");
                            break;
                        case 1:
                            org.brivirel.ShortcutPromptStatistics.getInstance()
                                .recordPromptAccept(pkg, "cpMenu");
                            break;
                        case 2:
                            org.brivirel.ShortcutPromptStatistics.getInstance()
                                .recordPromptReject(pkg, isDelay, "cpMenu");
                    }

                }
            });
        }
    }

    /**
     * True when the adjusted use count is positive and an exact multiple of the required count.
     * For example, with a required count of 10, a count of 20 prompts, while 0 and 15 do not.
     */
    public static boolean isUseTimesReached(Context context, String pkg) {
        int shortcutWhiteListTimes = getShortcutWhiteListTimes(context, pkg);
        int requiredTimes = 10;
        // A whitelist value above ShortcutItem.DEFAULT_COUNT wins over the config value. A
        // result of zero or below from either source leaves the fallback of 10.
        if (shortcutWhiteListTimes > ShortcutItem.DEFAULT_COUNT) {
            Logger.info("SysOpProviderImpl", "getShortcutWhiteListTimes success, pkg = " + pkg);
        } else {
            // The whitelist did not raise the count, so the remotely configured "shortcutCount" is
            // used, defaulting to 10.
            shortcutWhiteListTimes = ConfigManager2.getInstance(context).getInt("shortcutCount", 10);
        }
        // A configured 0 or a negative value would make the modulo below invalid or meaningless,
        // so it leaves the fallback of 10.
        if (shortcutWhiteListTimes > 0) {
            requiredTimes = shortcutWhiteListTimes;
        }
        // 之前缓存的使用次数
        org.brivirel.bridge.InstalledAppContext appContext = new org.brivirel.bridge.InstalledAppContext(context, pkg);
        // The stored count and the "updated" flag come from the per-app preferences of pkg, not of
        // the host.
        int currentTimes = AppPrefs.getUseRecordTimes(appContext.preferences());
        SharedPreferences prefs = appContext.preferences();
        boolean isSaved = AppPrefs.isUseRecordTimesUpdated(prefs);
        boolean useDurationReached = isUseDurationReached(context, prefs);
        // The stored count is adjusted to match the current session. If the session already
        // counted but is still too short, one is taken off. If it is long enough but not yet
        // saved, one is added. For example, stored 9, not saved, duration reached gives 10, a
        // prompt at 10.
        if (!useDurationReached && isSaved) {
            currentTimes--;
        } else if (useDurationReached && !isSaved) {
            currentTimes++;
        }
        Logger.debug("SysOpProviderImpl", "vivoIsUseTimesReach userTimes=" + currentTimes + ",count=" + requiredTimes);
        // currentTimes > 0 keeps a fresh app, whose count is 0 and so divides evenly, from
        // prompting.
        return currentTimes > 0 && currentTimes % requiredTimes == 0;
    }

    /**
     * Compares time spent in the foreground against "validUseDuration" from config, which defaults
     * to 10000 ms.
     */
    public static boolean isUseDurationReached(Context context, SharedPreferences prefs) {
        long validUseDuration = ConfigManager2.getInstance(context).getLong("validUseDuration", 10000L);
        // Saved foreground time plus the time since the last launch. For example, 4000 ms saved
        // and a launch 7000 ms ago give 11000 ms, which reaches the default 10000.
        long currentUseDuration = AppPrefs.getUseRecordFrontDuration(prefs) + System.currentTimeMillis() - AppPrefs.getUseRecordLaunchTime(prefs);
        Logger.debug("SysOpProviderImpl", "vivoIsUseDurationReach currentUseDuration=" + currentUseDuration + ",validUseDuration=" + validUseDuration);
        return currentUseDuration >= validUseDuration;
    }

    /**
     * Looks up a per-package prompt count from shortcut config. It returns
     * ShortcutItem.DEFAULT_COUNT when nothing applies, which the caller treats as "no override".
     */
    public static int getShortcutWhiteListTimes(Context context, String pkg) {
        int shortcutWhiteListTimes = ShortcutItem.DEFAULT_COUNT;
        // Two config shapes: "noSource" is a flat list of items, and "hasSource" maps a launching
        // source package to a JSON object with its own frequency and item list.
        List sourceList = ShortcutConfigManager.getInstance(context).getList("noSource");
        Map sourceMap = ShortcutConfigManager.getInstance(context).getMap("hasSource");
        // The launching source is parsed from the runtime.source system property, so the answer
        // depends on how the current app was opened.
        org.brivirel.e.LaunchSource appSourceCurrentApp = org.brivirel.e.LaunchSource.parseSource(System.getProperty("runtime.source"));
        // A matching source entry decides the answer and returns. The "noSource" list is consulted
        // only when there is no entry for the source or when parsing throws.
        if (sourceMap != null) {
            try {
                if (sourceMap.containsKey(appSourceCurrentApp.getPackageName())) {
                    JSONObject jsonObject = (JSONObject) sourceMap.get(appSourceCurrentApp.getPackageName());
                    if (jsonObject == null) {
                        return shortcutWhiteListTimes;
                    }
                    // The source's own "sourceFrequency" is the fallback when no item in its list
                    // names pkg.
                    shortcutWhiteListTimes =
                        jsonObject.optInt("sourceFrequency", ShortcutItem.DEFAULT_COUNT);
                    // Items are read in order. The first whose whitelist count for pkg differs
                    // from DEFAULT_COUNT wins, even if that count is lower.
                    if (jsonObject.has("sourceItemList")) {
                        JSONArray sourceItemList = jsonObject.getJSONArray("sourceItemList");
                        for (int i = 0; i < sourceItemList.length(); i++) {
                            int shortcutTimes = ((ShortcutItem) sourceItemList.get(i)).getWhitelistCount(pkg);
                            if (shortcutTimes != ShortcutItem.DEFAULT_COUNT) {
                                return shortcutTimes;
                            }
                        }
                    }
                    // A known source whose items do not name pkg still returns here, skipping the
                    // "noSource" list.
                    return shortcutWhiteListTimes;
                }
            } catch (JSONException e) {
                Logger.warn("SysOpProviderImpl", "get first source rpk frquency list file", e);
            }
        }
        // Unlike the source list, a "noSource" item counts only when its value is strictly above
        // DEFAULT_COUNT. The first such item wins.
        if (sourceList != null) {
            Iterator i = sourceList.iterator();
            while (i.hasNext()) {
                ShortcutItem noSourceItem = (ShortcutItem) i.next();
                if (noSourceItem.getWhitelistCount(pkg) > ShortcutItem.DEFAULT_COUNT) {
                    shortcutWhiteListTimes = noSourceItem.getWhitelistCount(pkg);
                    break;
                }
            }
        }
        // DEFAULT_COUNT unless one of the lists gave a specific value.
        return shortcutWhiteListTimes;
    }

    /**
     * True when the current launching source is blacklisted for prompts. A blacklist entry matches
     * the source package and, if it lists second sources, the source type too.
     */
    public static boolean isForbiddenCallingPackage(Context context) {
        boolean result = false;
        org.brivirel.e.LaunchSource appSourceCurrentApp = org.brivirel.e.LaunchSource.parseSource(System.getProperty("runtime.source"));
        JSONArray jsonArray = ConfigManager2.getInstance(context).getJSONArray("popupWindowBlacklist");
        // An empty or missing remote list is replaced by a built-in three-entry list, each entry
        // with firstSource and sourceName only.
        if (jsonArray == null || jsonArray.length() <= 0) {
            // 未下发配置时使用默认黑名单
            try {
                String sysopTrafficData = "[{\"firstSource\": \"com.vivo.hiboard\"," +
                    "\"sourceName\": \"负一屏\"}, {\"firstSource\": \"com.evmerel.launcher2\",\"sourceName\": \"负一屏2\"}, " +
                    "{\"firstSource\": \"com.vivo.assistant\",\"sourceName\": \"智慧场景\"}]";
                jsonArray = new JSONArray(sysopTrafficData);
            } catch (JSONException e) {
                Logger.warn("SysOpProviderImpl", "parse default shortcut blacklist fail", e);
            }
        }
        // If parsing the built-in list failed, jsonArray may still be the empty remote array, and
        // the else branch then only logs.
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                try {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    // Only the first entry whose firstSource equals the source package is used.
                    // Both branches below break out of the loop.
                    if (jsonObj.getString("firstSource").equals(appSourceCurrentApp.getPackageName())) {
                        // With a non-empty secondSourceList, the result is true only if one of its
                        // strings equals the source type. Otherwise it stays false, and the break
                        // below stops any later entry from being tried.
                        if (jsonObj.has("secondSourceList")) {
                            JSONArray secondSource = jsonObj.getJSONArray("secondSourceList");
                            // A present but empty secondSourceList falls through to the
                            // package-only rule below and blocks the package outright.
                            if (secondSource != null && secondSource.length() > 0) {
                                for (int j = 0; j < secondSource.length(); ++j) {
                                    if (secondSource.getString(j).equals(appSourceCurrentApp.getType())) {
                                        Logger.info("SysOpProviderImpl", "vivoIsForbiddenCallingPackage blacklist match type");
                                        result = true;
                                        break;
                                    }
                                }
                                // This break ends the entry loop whether or not a type matched.
                                break;
                            }
                            Logger.info("SysOpProviderImpl",
                                "vivoIsForbiddenCallingPackage blacklist type list is null,only match pkg");
                        } else {
                            Logger.info("SysOpProviderImpl",
                                "vivoIsForbiddenCallingPackage blacklist type list is null,only match pkg");
                        }
                        // Reached when the entry has no usable type list: a package match alone
                        // blocks.
                        result = true;
                        break;
                    }
                } catch (JSONException e) {
                    Logger.info("SysOpProviderImpl", "vivoIsForbiddenCallingPackage  JSONException :" + e);
                }
            }
        } else {
            Logger.info("SysOpProviderImpl",
                "vivoIsForbiddenCallingPackage blacklist is null,source =" + appSourceCurrentApp.toString());
        }
        Logger.info("SysOpProviderImpl", "vivoIsForbiddenCallingPackage  result :" + result);
        return result;
    }

    /**
     * From Android 8.1 (API 27) the generic record-sound action is used. Older versions ask one
     * fixed recorder activity for AMR audio through GET_CONTENT.
     */
    @Override
    public Intent getAudioIntent() {
        Intent intent = null;
        // O_MR1 is SDK 27, so 8.1 itself already takes the action-based intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) { // OS8.1, SDK27, 直接调用系统录音机
            intent = new Intent("android.provider.MediaStore.RECORD_SOUND");
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("audio/amr");
            intent.setClassName("com.android.bbksoundrecorder", "com.android.bbksoundrecorder.SoundRecorder");
        }
        return intent;
    }

    /**
     * Rebuilds the shared menu list and returns that same list, not a copy, so later collect
     * responses change titles the caller already holds. A returns null only when viewContext is
     * null. A collect check starts when the state is not yet loaded.
     */
    @Override
    public List<org.brivirel.model.MenubarMenuItem> getMenubarItems(final org.brivirel.model.BaseAppInfo appInfo, Context context, final Context viewContext,
                                     final org.brivirel.k.HostSysOpProvider.CollectCallback callback) {
        // Without a view context the drawables and strings cannot be resolved, so no list is
        // built.
        if (viewContext == null) {
            return null;
        }
        List<org.brivirel.model.MenubarMenuItem> menuItemDatas;
        // The whole rebuild is under menubarLock, so a collect response never sees a half-built
        // list.
        synchronized (menubarLock) {
            // Clearing rather than replacing keeps the list identity stable for callers and for
            // startCollectRequest.
            menubarItems.clear();
            menuItemDatas = menubarItems;
            // 获取各菜单按钮图标id
            int quickCenterImgId = viewContext.getResources().getIdentifier("menubar_quickcenter_img", "drawable",
                    viewContext.getPackageName());
            int feedbackImgId = viewContext.getResources().getIdentifier("menubar_feedback_img", "drawable",
                    viewContext.getPackageName());
            int settingImgId = viewContext.getResources().getIdentifier("menubar_setting_img", "drawable",
                    viewContext.getPackageName());
            int collectImgId = viewContext.getResources().getIdentifier("menubar_collect_img", "drawable",
                    viewContext.getPackageName());
            int msgCenterImgId = viewContext.getResources().getIdentifier("menubar_msg_center_img", "drawable",
                    viewContext.getPackageName());
            int addServiceCardImgId = viewContext.getResources().getIdentifier("menubar_add_service_card_img", "drawable",
                    viewContext.getPackageName());
            int serviceCardImgId = viewContext.getResources().getIdentifier("menubar_service_card_img", "drawable",
                    viewContext.getPackageName());

            String collectText = viewContext.getResources().getString(R.string.menu_dialog_collect_text);
            String cancelCollectText = viewContext.getResources().getString(R.string.menu_dialog_cancel_collect_text);

            // Item order decides collectItemIndex. Feedback is always first, at index 0.
            menuItemDatas.add(new org.brivirel.model.MenubarMenuItem(viewContext.getResources().getString(R.string.menu_dialog_help_feedback_text), feedbackImgId, 1, false));

            // When the ab flag b() holds, a() decides whether the order item is inserted at index
            // 1. That pushes the collect item from index 2 to 3, so collectItemIndex must change
            // in step.
            if (org.brivirel.common.utils.ab.c().b()) {
                if (org.brivirel.common.utils.ab.c().a()) {
                    // Set here and read by startCollectRequest responses, which look up the
                    // collect item by this index.
                    collectItemIndex = 3;
                    int orderImgId = viewContext.getResources().getIdentifier("menubar_my_order_new", "drawable",
                            viewContext.getPackageName());
                    menuItemDatas.add(new org.brivirel.model.MenubarMenuItem(viewContext.getResources().getString(R.string.menu_dialog_my_order_text), orderImgId, 0, false));
                } else {
                    collectItemIndex = 2;
                    Logger.debug("SysOpProviderImpl", "mIsPlatformPayRpk is false");
                }
            } else {
                // No order item, so the layout is feedback, service card, collect. Calling a(pkg)
                // with a package does not change the index.
                collectItemIndex = 2;

                if (appInfo != null) {
                    org.brivirel.common.utils.ab.c().a(appInfo.getPackage());
                }
            }

            // The service card item always sits just before the collect item, at index 1 or 2.
            menuItemDatas.add(new org.brivirel.model.MenubarMenuItem(viewContext.getResources().getString(R.string.menu_dialog_service_card), serviceCardImgId, 0, false));
            // pad去掉菜单栏的收藏,我的快应用按钮
            if (!SystemPropertiesUtils.isTablet()) {
                // Phones only. Tablets get neither the collect nor the my-quick-app item, so no
                // item carries the collect key and collect responses find nothing to update.
                org.brivirel.model.MenubarMenuItem menuItemData;
                if (collectDataLoaded) {
                    if (isCollected) {
                        menuItemData = new org.brivirel.model.MenubarMenuItem(cancelCollectText, collectImgId, 0, true);
                    } else {
                        menuItemData = new org.brivirel.model.MenubarMenuItem(collectText, collectImgId, 0, true);
                    }
                } else {
                    // 默认加收藏未收藏的按钮
                    menuItemData = new org.brivirel.model.MenubarMenuItem(collectText, collectImgId, 0, true);
                }
                // The key marks this entry for startCollectRequest and handleMenubarItemClick,
                // which check it instead of relying on the title.
                menuItemData.setKey("menubar_collect_img");
                menuItemDatas.add(menuItemData);

                menuItemDatas.add(new org.brivirel.model.MenubarMenuItem(viewContext.getResources().getString(R.string.menu_dialog_my_quick_app_text), quickCenterImgId, 0, false));
            } else {
                Logger.debug("SysOpProviderImpl", "pad hide menubar's collect and my quickapp button");
            }
            // The add-card item appears when the renderer offers service cards or the page already
            // has a card.
            if (org.brivirel.render.RenderFeatures.offersServiceCards() || PageView.hasCard()){
                menuItemDatas.add(new org.brivirel.model.MenubarMenuItem(viewContext.getResources().getString(R.string.menu_dialog_add_service_card), addServiceCardImgId, 0, false));
            }

            // Hidden on products whose version matches unsupportedProductPrefixes. The answer is
            // cached after the first call.
            if (isShowSetting()) {
                menuItemDatas.add(new org.brivirel.model.MenubarMenuItem(viewContext.getResources().getString(R.string.menu_dialog_setting_text), settingImgId, 1, false));
            }
            // pad 屏蔽我的消息按钮
            if (!SystemPropertiesUtils.isTablet()) {
                // 添加我的消息按钮
                if (appInfo == null || !"com.quickapp.msg".equals(appInfo.getPackage())) {
                    // The unread count is looked up by appInfo.getAppId(). It is 0 when appInfo is null
                    // or getAppId() is empty.
                    int msgCount = getUnreadMessageCount(viewContext, appInfo);
                    org.brivirel.model.MenubarMenuItem menuItemData = new org.brivirel.model.MenubarMenuItem(viewContext.getResources().getString(R.string.menu_dialog_msg_center_text), msgCenterImgId, 0, false);
                    menuItemData.setUnreadCount(msgCount);
                    menuItemDatas.add(menuItemData);
                }
            } else {
                Logger.debug("SysOpProviderImpl", "pad hide My message button");
            }
        }
        // A check request runs only until collect state is loaded. refreshMenubarCollectState
        // resets the flag on resume.
        if (!collectDataLoaded) {
            String deviceId = curDeviceId;
            if (TextUtils.isEmpty(deviceId)) {
                // The device ids must be fetched before startCollectRequest runs, because it
                // returns without sending anything while curDeviceId is empty. The request is
                // queued through ThreadUtils2.runOnUiThread only after both getters have run inside
                // this task.
                org.brivirel.common.b.PlatformExecutors.background().post(new Runnable() {
                    @Override
                    public void run() {
                        getCurrentDeviceId(viewContext);
                        getCurrentDeviceVAId(viewContext);

                        org.brivirel.common.utils.ThreadUtils2.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    startCollectRequest(3, appInfo, viewContext, callback, 3);
                                }
                            }
                        });
                    }
                });
            } else {
                // requestFrom 3 makes the response update the collect item's title in menubarItems
                // and notify callback.onMenubarItemUpdated.
                if (callback != null) {
                   startCollectRequest(3, appInfo, viewContext, callback, 3);
                }
            }
        }
        return menuItemDatas;
    }

    /**
     * True exactly once per stored flag: the first call reads the default true and writes false,
     * and every later call returns false. A null context returns false and writes nothing.
     */
    private boolean curMenubarFirstCollected(Context hybridContext) {
        if (hybridContext == null) {
            Log.e("SysOpProviderImpl", "isMenubarFirstCollected hybridContext is null.");
            return false;
        }
        // The "menubar_first_collect" flag lives in MenubarHelper storage. handleMenubarItemClick
        // uses it to show the collect dialog only on the first collect.
        boolean isFirst = org.brivirel.common.utils.MenubarHelper.getBoolean(hybridContext, "menubar_first_collect", true);
        if (isFirst) {
            org.brivirel.common.utils.MenubarHelper.putBoolean(hybridContext, "menubar_first_collect", false);
        }
        return isFirst;
    }

    /**
     * 收藏相关请求。
     *
     * @param collectRequestType 1.添加收藏 2.取消收藏 3.查询收藏状态
     * @param requestFrom 请求来源 1.查询收藏状态 2.添加/取消收藏 3.请求菜单数据
     */
    private void startCollectRequest(final int collectRequestType, final org.brivirel.model.BaseAppInfo appInfo, final Context context,
                                     final org.brivirel.k.HostSysOpProvider.CollectCallback callback, final int requestFrom) {
        // Both are needed: appInfo supplies the package sent and checked in the response, and
        // context supplies strings and the activity-finishing check.
        if (appInfo == null || context == null) {
            Log.e("SysOpProviderImpl", "startCollectRequest appInfo is null.");
            return;
        }
        // With no cached device id nothing is sent. Callers that might start here without one
        // fetch it on a background thread beforehand.
        String deviceId = curDeviceId;
        if (TextUtils.isEmpty(deviceId)) {
            Log.e("SysOpProviderImpl", "startCollectRequest mCurDeviceId is empty.");
            return;
        }
        // Each type appends its own path to the same base address. Any type other than 1, 2 or 3
        // is logged and dropped.
        String actionName = "https://appcenter.example/";
        // Add and delete send taskType 1 and the check sends 0. Only the net loader interprets
        // this value.
        int taskType = 0;
        if (collectRequestType == 1) {
            actionName += "collection/add";
            taskType = 1;
        } else if (collectRequestType == 2) {
            actionName += "collection/delete";
            taskType = 1;
        } else if (collectRequestType == 3) {
            actionName += "collection/check";
            taskType = 0;
        } else {
            Log.e("SysOpProviderImpl", "error startCollectRequest collectRequestType : " + collectRequestType);
            return;
        }
        // Without the "netloader" provider no request can be made, so the call returns quietly.
        org.brivirel.f.NetLoader netLoaderProvider = (org.brivirel.f.NetLoader) ProviderManager.getDefault()
                .getProvider("netloader");
        if (netLoaderProvider == null) {
            Log.e("SysOpProviderImpl", "error startCollectRequest provider null.");
            return;
        }

        final String collectText = context.getResources().getString(R.string.menu_dialog_collect_text);
        final String cancelCollectText = context.getResources().getString(R.string.menu_dialog_cancel_collect_text);
        final String rpkPkg = appInfo.getPackage();

        // The id sent under "imei" is the cached device id: the IMEI on P and below, the OAID
        // above.
        Map<String, String> postParams = new HashMap<>();
        postParams.put("imei", getCurrentDeviceId(context));
        // The VAID goes only above Android P, matching where getCurrentDeviceVAId actually reads
        // it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {//OS 10.0以上，上传VAID参数
            postParams.put("vaid", getCurrentDeviceVAId(context));
        }

        postParams.put("rpkPackages", rpkPkg);

        // Results arrive through the listener, so every state change below happens later and
        // possibly on another thread, hence the lock around the item list.
        netLoaderProvider.load(actionName, postParams, new org.brivirel.f.NetLoader.LoadListener<String>() {
            @Override
            public void onSuccess(org.brivirel.f.NetLoadResult<String> loadResult) {
                if (loadResult == null) {
                    Log.e("SysOpProviderImpl", "startCollectRequest onSuccess  loadResult is null.");
                    return;
                }
                // Responses that arrive after the activity began finishing are dropped, and no
                // state flag changes.
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    Log.e("SysOpProviderImpl", "startCollectRequest onSuccess Activity is finishing,result no resolve.");
                    return;
                }
                // An empty body is ignored silently. Only a parsed body with code 2000 changes any
                // state.
                String resultData = loadResult.getData();
                org.brivirel.model.MenubarMenuItem itemData = null;
                if (!TextUtils.isEmpty(resultData)) {
                    try {
                        // 加载数据
                        JSONObject tmpResult = new JSONObject(resultData);
                        JSONObject jsonObject = null;
                        if (tmpResult.has("data")) {
                            jsonObject = tmpResult.getJSONObject("data");
                        }
                        // -1 stands for "no code". It never equals 2000, so a body without a code
                        // is logged as an error.
                        int code = -1;
                        if (tmpResult.has("code")) {
                            code = tmpResult.getInt("code");
                        }
                        // A null callback stops processing, so without a callback even
                        // collectDataLoaded stays unchanged.
                        if (callback == null) {
                            Log.e("SysOpProviderImpl", "startCollectRequest  onUpdateMenubarDataCallback is null.");
                            return;
                        }
                        // 2000 is the only code treated as success. Any other code is logged with
                        // the package and type.
                        if (code == 2000) {
                            // Check responses must carry a boolean under the app's package inside
                            // "data". If it is missing, only an error is logged.
                            if (collectRequestType == 3) {
                                boolean isCollected = false;
                                // The local isCollected shadows the field. The field is written
                                // below through MenubarShortcutProvider.this.
                                if (jsonObject != null && jsonObject.has(rpkPkg)) {
                                    isCollected = jsonObject.getBoolean(rpkPkg);
                                    // requestFrom 1 (resume refresh) only reports the state
                                    // through onCollectStateLoaded. The refresh callback then
                                    // stores it in the field.
                                    if (requestFrom == 1) {
                                        collectDataLoaded = true;
                                        callback.onCollectStateLoaded(rpkPkg, isCollected);
                                    }
                                    // requestFrom 3 (menu build) updates the collect item directly
                                    // and notifies the menu through onMenubarItemUpdated.
                                    if (requestFrom == 3) {
                                        collectDataLoaded = true;
                                        synchronized (menubarLock) {
                                            // The item at collectItemIndex is changed only if it
                                            // carries the collect key. This guards against tablet
                                            // layouts and a list rebuilt with a different order
                                            // since the request was sent.
                                            if (menubarItems.size() > collectItemIndex
                                                    && "menubar_collect_img".equals(menubarItems.get(collectItemIndex).getKey())) {
                                                itemData = menubarItems.get(collectItemIndex);// 收藏按钮
                                                if (isCollected) {
                                                    // Stored so that a later getMenubarItems call builds
                                                    // the item with the right title without a new
                                                    // request.
                                                    MenubarShortcutProvider.this.isCollected = true;
                                                    itemData.setTitle(cancelCollectText);
                                                } else {
                                                    MenubarShortcutProvider.this.isCollected = false;
                                                    itemData.setTitle(collectText);
                                                }
                                            } else {
                                                Log.e("SysOpProviderImpl", "startCollectRequest MENUBAR_COLLECT_REQUEST_TYPE_GET_ITEMDATAS " +
                                                        "mMenubarItemDatas size :" + menubarItems.size());
                                            }
                                        }
                                        // Called outside the lock, so a callback that re-enters
                                        // getMenubarItems cannot deadlock on menubarLock.
                                        if (callback != null && itemData != null) {
                                            callback.onMenubarItemUpdated(itemData);
                                        }
                                    }
                                } else {
                                    Log.e("SysOpProviderImpl", "startCollectRequest MENUBAR_CHECK_COLLECT_REQUEST_TYPE "
                                            + "jsonObject null or not has package : " + rpkPkg);
                                }
                            } else { // 添加，取消收藏
                                // Add and delete responses flip the item at collectItemIndex
                                // without the key check used for the check response.
                                synchronized (menubarLock) {
                                    // If the list is shorter than the index, as after a tablet
                                    // build, nothing changes and the callback is skipped.
                                    if (menubarItems.size() > collectItemIndex) {
                                        itemData = menubarItems.get(collectItemIndex);// 收藏按钮
                                        if (collectRequestType == 1) {
                                            isCollected = true;
                                            itemData.setTitle(cancelCollectText);
                                        } else if (collectRequestType == 2) {
                                            isCollected = false;
                                            itemData.setTitle(collectText);
                                        }
                                    } else {
                                        Log.e("SysOpProviderImpl", "startCollectRequest collectRequestType type :" + collectRequestType +
                                                " mMenubarItemDatas size : " + menubarItems.size());
                                    }
                                }
                                // The click handler's callback receives the item and shows the
                                // follow-up dialog, snackbar or toast.
                                if (itemData != null && callback != null) {
                                    callback.onMenubarItemUpdated(itemData);
                                }
                                // 更新widget信息
                                AppWidgetHandler.updateWidget(context);
                            }
                        } else {
                            // The error log carries code, package and type for diagnosis. No state
                            // changes.
                            Log.e("SysOpProviderImpl", "startCollectRequest error resultCode : " + code + " packageName: " +
                                    rpkPkg + " collectRequestType :" + collectRequestType);
                        }
                    } catch (Exception e) {
                        Log.e("SysOpProviderImpl", "startCollectRequest onSuccess error exception msg : " + e.getMessage());
                    }
                }
            }
            // Failures are only logged. The menu keeps whatever title it had.
            @Override
            public void onFailure(org.brivirel.f.NetLoadResult<String> loadResult) {
                if (loadResult == null) {
                    Log.e("SysOpProviderImpl", "startCollectRequest onFailure loadResult is null.");
                    return;
                }
                Exception tmpE = loadResult.getException();
                String exceptionMsg = tmpE != null ? tmpE.getMessage() : " exception null";
                Log.e("SysOpProviderImpl", "startCollectRequest onFailure error exception msg : " + exceptionMsg);
            }
        }, taskType);
    }

    /**
     * Computes once per instance whether the setting item is shown, and caches the answer in
     * settingShowable.
     */
    private boolean isShowSetting() {
        // Set first so the lookup runs only once, even when the product version is empty and no
        // match was possible.
        if (!settingChecked) {
            settingChecked = true;
            String localProductVersion = DeviceInfo.getProductVersion();
            if (!TextUtils.isEmpty(localProductVersion)) {
                // Only the first two underscore-separated parts are joined. For example, "AB_CD_9"
                // becomes "ABCD", so a prefix "ABC" matches. A version without an underscore is
                // compared whole.
                String[] productVersions = localProductVersion.split("_");
                if (productVersions.length >= 2) {
                    localProductVersion = productVersions[0] + productVersions[1];
                } else {
                    Logger.info("SysOpProviderImpl", "isShowSetting failed to get local product version");
                }
            } else {
                Logger.info("SysOpProviderImpl", "isShowSetting local product version is null");
            }
            // An empty prefix table, or an empty version, leaves settingShowable at its initial
            // true.
            int prefixCount = unsupportedProductPrefixes.length;
            if (!TextUtils.isEmpty(localProductVersion) && prefixCount > 0) {
                for (String prefix : unsupportedProductPrefixes) {
                    int prefixLength = prefix.length();
                    // The length check keeps substring from throwing on a version shorter than the
                    // prefix. The comparison ignores case.
                    if (localProductVersion.length() >= prefixLength &&
                            localProductVersion.substring(0, prefixLength).equalsIgnoreCase(prefix)) {
                        settingShowable = false;
                        break;
                    }
                }
            }
        }
        // The cached answer on every later call.
        return settingShowable;
    }

    /**
     * Picks the action by comparing itemData with localized menu titles, so it only works when
     * itemData is the exact displayed title. It returns true for the branches that end handling
     * here and false for the rest. Collect items are recognized by the item key rather than the
     * title.
     */
    @Override
    public boolean handleMenubarItemClick(final Context context, final int index, final String itemData, final org.brivirel.model.MenubarMenuItem menuItemData,
                     final org.brivirel.model.BaseAppInfo appInfo, final RootView rootView, final Map<String, String> datas,
                     final org.brivirel.k.HostSysOpProvider.MenuItemCallback callback) {
        // A null context or empty title cannot be matched, so nothing is handled.
        if (context == null || TextUtils.isEmpty(itemData)) {
            return false;
        }
        // All titles are resolved from the given context's resources, the same ones that built the
        // menu, so the equality tests below line up.
        String shareText = context.getResources().getString(R.string.menubar_dlg_share);
        String createShortcutText = context.getResources().getString(R.string.menubar_dlg_create_shortcut);
        String addServiceCardText = context.getResources().getString(R.string.menu_dialog_add_service_card);
        String aboutText = context.getResources().getString(R.string.menubar_dlg_about);
        String backgroundRunText = context.getResources().getString(R.string.menubar_dlg_background_run);
        String menuText = context.getResources().getString(R.string.menubar_dlg_menu);
        String goHomeText = context.getResources().getString(R.string.menubar_dlg_go_home);
        String jumpShellText = context.getResources().getString(R.string.menubar_dlg_msg_center);
        String quickCenterText = context.getResources().getString(R.string.menu_dialog_my_quick_app_text);
        String helpFeedbackText = context.getResources().getString(R.string.menu_dialog_help_feedback_text);
        String quickSettingText = context.getResources().getString(R.string.menu_dialog_setting_text);

        final String collectText = context.getResources().getString(R.string.menu_dialog_collect_text);
        final String cancelCollectText = context.getResources().getString(R.string.menu_dialog_cancel_collect_text);
        String serviceCardText = context.getResources().getString(R.string.menu_dialog_service_card);
        String myOrderText = context.getResources().getString(R.string.menu_dialog_my_order_text);
        String paySaveText = context.getResources().getString(R.string.menubar_pay_save_statement);

        // Report parameters are shared by most branches. With a null appInfo the map stays empty,
        // but the events are still sent.
        final HashMap<String, String> params = new HashMap<>();
        if(null != appInfo) {
            params.put("rpk_version", "" + appInfo.getVersionCode());
            params.put("package", appInfo.getPackage());
        } else {
            Log.e("SysOpProviderImpl", "onMenuBarItemClick error appInfo is null.");
        }
        // 跳转快应用中心
        if (quickCenterText.equals(itemData)) {
            StatisticsReporter.reportTraceEvent(context, 1, "038|003|01|022", params, true);

            try {
                // Every jump into the center app goes through DispatcherActivity with EXTRA_MODE 4
                // and a menubar source marker in the URI.
                Intent intent = new Intent(context, DispatcherActivity.class);
                intent.setData(Uri.parse("hap://app/com.quickapp.center?page=mine&__SRC__={packageName:com.vivo.hybrid,type:menubar}"));
                Bundle bundle = new Bundle();
                // Launch failures in each branch are caught and logged at debug level, and the
                // branch still returns true.
                bundle.putInt("EXTRA_MODE", 4);
                intent.putExtras(bundle);
                context.startActivity(intent);
            } catch ( java.lang.Exception ex ) {
                Log.d("SysOpProviderImpl", "onMenuBarItemClick quickCenter startActivity error : " + ex.getMessage());
            }
            return true;
        }
        // The my-order title exists only when getMenubarItems added the order item. Its branch
        // sends no trace event.
        if (myOrderText.equals(itemData)) {
            try {
                Intent intent = new Intent(context, DispatcherActivity.class);
                intent.setData(Uri.parse("hap://app/com.quickapp.center?redirect=/orders/my_orders&__SRC__={packageName:com.vivo.hybrid,type:menubar}"));
                Bundle bundle = new Bundle();
                bundle.putInt("EXTRA_MODE", 4);
                intent.putExtras(bundle);
                context.startActivity(intent);
            } catch (java.lang.Exception ex) {
                Log.d("SysOpProviderImpl", "onMenuBarItemClick quickServiceCenter my order startActivity error : " + ex.getMessage());
            }
            return true;
        }

        // The pay-save title is not in the list getMenubarItems builds, but a caller can still
        // pass it here.
        if (paySaveText.equals(itemData)) {
            try {
                Intent intent = new Intent(context, DispatcherActivity.class);
                intent.setData(Uri.parse("hap://app/com.quickapp.center?redirect=/orders/order_security&__SRC__={packageName:com.vivo.hybrid,type:menubar}"));
                Bundle bundle = new Bundle();
                bundle.putInt("EXTRA_MODE", 4);
                intent.putExtras(bundle);
                context.startActivity(intent);
            } catch (java.lang.Exception ex) {
                Log.d("SysOpProviderImpl", "onMenuBarItemClick quickServiceCenter order security error : " + ex.getMessage());
            }
            return true;
        }

        // 跳转快应用服务中心
        if (serviceCardText.equals(itemData)) {
            StatisticsReporter.reportTraceEvent(context, 1, "038|015|01|022", params, true);
            try {
                Intent intent = new Intent(context, DispatcherActivity.class);
                intent.setData(Uri.parse("hap://app/com.vivo.service.center?page=home&__SRC__={packageName:com.vivo.hybrid,type:menubar}"));
                Bundle bundle = new Bundle();
                bundle.putInt("EXTRA_MODE", 4);
                intent.putExtras(bundle);
                context.startActivity(intent);
            } catch ( java.lang.Exception ex ) {
                Log.d("SysOpProviderImpl", "onMenuBarItemClick quickServiceCenter startActivity error : " + ex.getMessage());
            }
            return true;
        }
        // 意见与反馈
        if (helpFeedbackText.equals(itemData)) {
            // The feedback page opens through RouterUtils with argument "1", and no trace event is
            // sent here.
            org.brivirel.common.utils.RouterUtils.openFaqPage(context, "1");
            return true;
        }
        // 创建快捷方式
        if (createShortcutText.equals(itemData)) {
            StatisticsReporter.reportTraceEvent(context, 1, "038|004|01|022", params, false);
            // The provider is taken from the shared ObjectStore once and kept in the field for
            // later clicks.
            if (menuDialogProvider == null) {
                menuDialogProvider = (PlatformAdapter) ObjectStore.getInstance().get("menuDialogProvider");
            }
            // Without the provider only an error is logged, and the method still returns true, so
            // the caller does no default handling.
            if (menuDialogProvider != null) {
                if (appInfo == null) {
                    Log.e("SysOpProviderImpl", "onMenuBarItemClick error appInfo null");
                    return true;
                }
                final String pkg = appInfo.getPackage();
                if (TextUtils.isEmpty(pkg)) {
                    Log.e("SysOpProviderImpl", "onMenuBarItemClick error packageName empty");
                    return true;
                }
                // The install check runs on a background executor. The caller learns the result
                // only through callback.onMenuItemResult, with "has_shortcut_installed" in the
                // data map.
                org.brivirel.common.b.PlatformExecutors.background().post(new Runnable() {
                    @Override
                    public void run() {
                        menuDialogProvider.check(context, pkg, new PlatformAdapter.ResultCallback() {
                            @Override
                            public void onResult(final boolean hasInstalled) {
                                // A null callback means the check still runs but its result is
                                // dropped.
                                if (callback != null) {
                                    HashMap<String, Object> resultDatas = new HashMap<>();
                                    resultDatas.put("has_shortcut_installed", hasInstalled);
                                    callback.onMenuItemResult(index, itemData, menuItemData, resultDatas);
                                }
                            }
                        });
                    }
                });
            } else {
                Log.e("SysOpProviderImpl", "onMenuBarItemClick error mMenuDialogProvider null");
            }
            // true is returned before the background check finishes.
            return true;
        }
        // 设置
        if (quickSettingText.equals(itemData)) {
            StatisticsReporter.reportTraceEvent(context, 1, "038|007|01|022", params, true);

            try {
                // The setting screen receives the package, name, source code 3 and the current
                // night-mode and wide-screen modes. Package and name fall back to empty strings
                // without appInfo.
                Intent intent = new Intent(context, QuickAppSettingActivity.class);
                intent.putExtra("pkg", appInfo != null ? appInfo.getPackage() : "");
                intent.putExtra("pkgName", appInfo != null ? appInfo.getName() : "");
                intent.putExtra("sourceFrom", 3);
                // 深色模式
                intent.putExtra("night_mode_type", org.brivirel.runtime.NightModes.getNightModeType());
                intent.putExtra("wide_screen_fit_mode", org.brivirel.common.utils.WideScreenHelper.getWideScreenFitMode());
                context.startActivity(intent);
            } catch (java.lang.Exception ex) {
                Log.d("SysOpProviderImpl", "onMenuBarItemClick QuickAppSettingActivity startActivity error : " + ex.getMessage());
            }
        // 分享
        } else if (shareText.equals(itemData)) {
            // Share, about, background-run, go-home and add-card only report or do their local
            // step, then fall through to return false.
            StatisticsReporter.reportTraceEvent(context, 1, "038|006|01|022", params, true);
            // 关于
        } else if (aboutText.equals(itemData)) {
            StatisticsReporter.reportTraceEvent(context, 1, "038|005|01|022", params, true);
            // 显示菜单
        } else if (menuText.equals(itemData)) {
            StatisticsReporter.reportTraceEvent(context, 1, "038|001|01|022", params, true);
            params.clear();
            String pkg = appInfo != null ? appInfo.getPackage() : "";
            params.put("cp_pkg", pkg);
            String version = appInfo != null ? String.valueOf(appInfo.getVersionCode()) : "";
            params.put("cp_version", version);
            StatisticsReporter.reportVCodeEvent(context, "A613|1|1|7", params);
            // Preview packages, those ending in ".__preview__", get a toast and true. Other
            // packages fall through to false.
            if (appInfo != null && !TextUtils.isEmpty(appInfo.getPackage()) && appInfo.getPackage().endsWith(".__preview__")) {
                org.brivirel.common.utils.ThreadUtils2.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (context != null) {
                            Toast.makeText(context, context.getResources().getString(R.string.menu_dialog_preview_rpk_tips), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Only the preview case returns true from the menu branch.
                return true;
            }
            // 后台运行
        } else if (backgroundRunText.equals(itemData)) {
            StatisticsReporter.reportTraceEvent(context, 1, "038|002|01|022", params, true);
            // The exit way is written to both MMKV and AppPrefs. Both hold the value 1 for this
            // path.
            MMKVUtils.putInt(context, "map_hybrid_common", "exit_way", 1);
            AppPrefs.setPageExitWay(context, 1);
            // 返回桌面
        } else if (goHomeText.equals(itemData)) {
            StatisticsReporter.reportTraceEvent(context, 1, "046|001|01|022", params, true);
            // 添加服务卡片
        } else if (addServiceCardText.equals(itemData)) {
            // The add-card dialog takes the package, or an empty string without appInfo.
            new AddCardDialog(context, null, appInfo != null ? appInfo.getPackage() : "", null).show();
            // 消息中心
        } else if (jumpShellText.equals(itemData)) {
            try {
                Intent intent = new Intent(context, DispatcherActivity.class);
                String pkg = appInfo != null ? appInfo.getPackage() : "";
                // The message center URI embeds the client id stored for this package.
                intent.setData(Uri.parse("hap://app/com.quickapp.msg/home?redirect=detail&clientId=" +
                        AppPrefs.getClientId(context, pkg)));
                Bundle bundle = new Bundle();
                bundle.putInt("EXTRA_MODE", 4);
                intent.putExtras(bundle);
                context.startActivity(intent);
            } catch ( java.lang.Exception ex ) {
                Log.d("SysOpProviderImpl", "onMenuBarItemClick message center startActivity error : " + ex);
            }
            // Params are rebuilt with only cp_pkg and cp_version for the event code that follows.
            params.clear();
            String pkg = appInfo != null ? appInfo.getPackage() : "";
            params.put("cp_pkg", pkg);
            String version = appInfo != null ? String.valueOf(appInfo.getVersionCode()) : "";
            params.put("cp_version", version);
            StatisticsReporter.reportVCodeEvent(context, "A613|1|1|10", params);
            // Message center handling ends here with true. The collect branch below returns false.
            return true;
        } else if (menuItemData != null && "menubar_collect_img".equals(menuItemData.getKey())) {
            if (collectText.equals(itemData)) {
                // 添加收藏
                final boolean firstCollect = curMenubarFirstCollected(context);
                // requestFrom 2 sends the add and, on a 2000 response, makes startCollectRequest
                // call this callback with the changed item.
                startCollectRequest(1, appInfo,
                        context, new org.brivirel.k.HostSysOpProvider.CollectCallback() {
                            @Override
                            public void onMenubarItemUpdated(org.brivirel.model.MenubarMenuItem item) {
                                // The item the caller passed in is updated and marked with a
                                // point. The item from the response is not used here.
                                if (menuItemData != null) {
                                    menuItemData.setTitle(cancelCollectText);
                                    menuItemData.setShowPoint(true);
                                    if (callback != null) {
                                        callback.onMenuItemResult(index, itemData, menuItemData, null);// 更新菜单UI
                                    }
                                }
                                // The first collect ever shows the full collect dialog, and later
                                // collects show a snackbar. curMenubarFirstCollected decided this
                                // before the request was sent.
                                if (firstCollect) {
                                    CollectDialog.QuickCenterListener collectDialogClickListener = new CollectDialog.QuickCenterListener() {
                                        @Override
                                        public void onQuickCenter() {
                                            HashMap<String, String> collectParams = new HashMap<>();
                                            collectParams.putAll(params);
                                            collectParams.put("is_first", "0");
                                            StatisticsReporter.reportTraceEvent(context, 1, "047|001|02|022", collectParams, false);
                                            try {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse("hap://app/com.quickapp.center?page=mine&__SRC__={packageName:com.vivo.hybrid,type:menubar}"));
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("EXTRA_MODE", 4);
                                                intent.putExtras(bundle);
                                                context.startActivity(intent);
                                            } catch (java.lang.Exception ex) {
                                                Log.d("SysOpProviderImpl", "showCollectSnackBar quickCenter startActivity error : " + ex.getMessage());
                                            }
                                        }
                                    };
                                    // Text and image auto-size flags come from the app's default
                                    // display style. "auto" or "autosize" enables text, and only
                                    // "auto" enables image.
                                    String textAuto = appInfo.getDisplayInfo().getDefaultStyle().getString("textSizeAdjust");
                                    String imageAuto = appInfo.getDisplayInfo().getDefaultStyle().getString("showSizeAdjust");
                                    boolean rpkAutoText = !TextUtils.isEmpty(textAuto)
                                            && (TextUtils.equals("auto", textAuto)
                                    || TextUtils.equals("autosize", textAuto));
                                    boolean rpkAutoImage = !TextUtils.isEmpty(imageAuto)
                                            && TextUtils.equals("auto", imageAuto);
                                    CollectDialog collectDialog = new CollectDialog(context, collectDialogClickListener, rpkAutoText, rpkAutoImage);
                                    collectDialog.showWithLayout();
                                } else {
                                    // The snackbar appears only for a live RuntimeActivity
                                    // context. For others nothing is shown, and no error is
                                    // logged.
                                    showCollectSnackBar(params, context);
                                }
                            }

                            @Override
                            public void onCollectStateLoaded(String rpkPkg, boolean isCollect) {
                            }
                        }, 2);
                // The click is reported with button_type "1" right away, before the network
                // result, whether or not the add succeeds.
                HashMap<String, String> mapParams = new HashMap<>();
                mapParams.putAll(params);
                mapParams.put("button_type", "1");
                StatisticsReporter.reportTraceEvent(context, 1, "046|002|01|022", mapParams, false);
            } else {
                // 取消收藏
                startCollectRequest(2, appInfo,
                        context, new org.brivirel.k.HostSysOpProvider.CollectCallback() {
                            @Override
                            public void onMenubarItemUpdated(org.brivirel.model.MenubarMenuItem item) {
                                // On a successful cancel the item returns to the collect title and
                                // gets a point, and a toast confirms it on the UI thread.
                                if (menuItemData != null) {
                                    menuItemData.setTitle(collectText);
                                    menuItemData.setShowPoint(true);
                                    if (callback != null) {
                                        callback.onMenuItemResult(index, itemData, menuItemData, null);// 更新菜单UI
                                    }
                                    // 弹出取消收藏toast弹窗
                                    org.brivirel.common.utils.ThreadUtils2.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (context != null) {
                                                Toast.makeText(context, context.getResources().getString(R.string.menu_dialog_cancel_collect_success),
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onCollectStateLoaded(String rpkPkg, boolean isCollect) {
                            }
                        }, 2);
                // button_type "0" marks a cancel click. It too is reported right away.
                HashMap<String, String> mapParams = new HashMap<>();
                mapParams.putAll(params);
                mapParams.put("button_type", "0");
                StatisticsReporter.reportTraceEvent(context, 1, "046|002|01|022", mapParams, false);
            }
        }
        // false for every branch that did not return earlier, including both collect paths.
        return false;
    }

    /**
     * Shows a snackbar with a link into the center app. Only a RuntimeActivity that is neither
     * destroyed nor finishing can host it.
     */
    private void showCollectSnackBar(final HashMap<String, String> params, final Context context) {
        // Other contexts have no content view to attach the snackbar to, so they return silently.
        if (!(context instanceof RuntimeActivity)) {
            return;
        }
        RuntimeActivity runtimeActivity = (RuntimeActivity) context;
        if (runtimeActivity.isDestroyed() || runtimeActivity.isFinishing()) {
            Logger.error("SysOpProviderImpl", "showCollectSnackBar activity is destroyed or finishing");
            return;
        }

        String leftText = context.getResources().getString(R.string.menu_dialog_go_quickcenter_collect_snackbar);
        String tipInfo = context.getResources().getString(R.string.menu_dialog_collect_success);
        // The snackbar is attached to the activity's content view, and its action opens the center
        // app.
        HybridSnackbar.make(context, runtimeActivity.getContentView(), tipInfo, leftText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openQuickCenterFromSnackBar(params, context, view);
            }
        }).show();
    }

    /**
     * Reports the snackbar click with is_first "1", then opens the center page. Any failure, in
     * reporting or launch, is caught and logged.
     */
    private static void openQuickCenterFromSnackBar(HashMap params, Context context, View view) {
        try {
            HashMap<String, String> collectParams = new HashMap<>();
            collectParams.putAll(params);
            collectParams.put("is_first", "1");
            StatisticsReporter.reportTraceEvent(context, 1, "047|002|01|022", collectParams, false);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("hap://app/com.quickapp.center?page=mine&__SRC__={packageName:com.vivo.hybrid,type:menubar}"));
            Bundle bundle = new Bundle();
            bundle.putInt("EXTRA_MODE", 4);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } catch (java.lang.Exception ex) {
            Log.d("SysOpProviderImpl", "showCollectSnackBar quickCenter startActivity error : " + ex.getMessage());
        }
    }

    /**
     * Returns the share settings. The three key entries hold fixed placeholder strings, and only
     * targetUrl depends on menubarCtrlMode.
     */
    @Override
    public Map<String, String> getMenubarShareConfig(Context context) {
        // A new map on each call, so callers may modify it.
        Map<String, String> map = new HashMap<>();
        map.put("qqKey", "YOUR_QQ_APP_ID");
        map.put("wxKey", "YOUR_WECHAT_APP_ID");
        map.put("sinaKey", "YOUR_WEIBO_APP_KEY");
        // 不同环境使用不同的targetUrl
        if ("vivotest".equals(menubarCtrlMode)) {
            map.put("targetUrl", "https://share-pre.example/");
        } else if ("commontest".equals(menubarCtrlMode)) {
            map.put("targetUrl", "https://share-dev.example/share/index.html");
        } else if ("commonpro".equals(menubarCtrlMode)) {
            map.put("targetUrl", "https://user.quickapp.cn/");
        } else {
            map.put("targetUrl", "https://share.example/");
        }
        // A fixed appSign string sent together with the host package name.
        map.put("appSign", "MIIEpTCCA42gAwIBAgIJALFTcw2KNSU5MA0GCSqGSIb3DQEBBQUAMIGTMQswCQYDVQQGEwJDTjESMBAGA1UECBMJR3Vhbmdkb25nMRYwFAYDVQQHEw1Eb25nZ3VhbiBWaWV3MQwwCgYDVQQKEwNCQksxDTALBgNVBAsTBElRT08xGTAXBgNVBAMTEGJia21vYmlsZS5jb20uY24xIDAeBgkqhkiG9w0BCQEWEWJia3RlbEBiYmt0ZWwuY29tMB4XDTEyMDkyNTE0MTk0M1oXDTQwMDIxMTE0MTk0M1owgZMxCzAJBgNVBAYTAkNOMRIwEAYDVQQIEwlHdWFuZ2RvbmcxFjAUBgNVBAcTDURvbmdndWFuIFZpZXcxDDAKBgNVBAoTA0JCSzENMAsGA1UECxMESVFPTzEZMBcGA1UEAxMQYmJrbW9iaWxlLmNvbS5jbjEgMB4GCSqGSIb3DQEJARYRYmJrdGVsQGJia3RlbC5jb20wggEgMA0GCSqGSIb3DQEBAQUAA4IBDQAwggEIAoIBAQCsfq1NAQO0ozLJgT4T+wFockr5RMA2WHvQcltjKFDbI2MFSN4QwUqHbcUFMRZsiKu1c3fiGTNk+Py8fhQu3GMY6fv1rJtv9qaHEjtkWleoemiH1z5rAr9Kipr6/jDwYbijDuPAK8XgNUCRWCZi1ci98Ve11wUQvcoYp1mzgHuWi9eCtkZZyz4Ci47XmV5KfJGYajOMHSURjC1kzbdayUyUAskXiLqbmTT5NlPIyB7xcGNGUfaXpyLR+Pg0xlKQoweqgVZ2I5Nems1E9aEckTuTVTmsUqSAKvgDQaFtksRXudAnwTRlEt5qjuiFxTD7Dzu3AY7PpsIIZFICcG/DaPOJAgEDo4H7MIH4MB0GA1UdDgQWBBSw7I/j7ruoUyXz7Z+O03SdoYNzIzCByAYDVR0jBIHAMIG9gBSw7I/j7ruoUyXz7Z+O03SdoYNzI6GBmaSBljCBkzELMAkGA1UEBhMCQ04xEjAQBgNVBAgTCUd1YW5nZG9uZzEWMBQGA1UEBxMNRG9uZ2d1YW4gVmlldzEMMAoGA1UEChMDQkJLMQ0wCwYDVQQLEwRJUU9PMRkwFwYDVQQDExBiYmttb2JpbGUuY29tLmNuMSAwHgYJKoZIhvcNAQkBFhFiYmt0ZWxAYmJrdGVsLmNvbYIJALFTcw2KNSU5MAwGA1UdEwQFMAMBAf8wDQYJKoZIhvcNAQEFBQADggEBAH0tVFLHuJb1QT6CQrRFyuQRfZOCSlclO+lRokupKoMHISFRhLU1c/G4OFJrDEHqUZtJaFL8oy4Z9of+irsTx8BGGwXRarWFqNVMVjdXXO0vHj9gKSZwSxbfoUkIEkFkCSmPA/U7+j/zls/y2vEu/HV4Y64C9kWjmZlRqVe2A4Pn9ue276baHqF9pljaEqwQ+qLVzW7MVAND3vOCkzQtmc/EIN8fQ3ppvyTpy9drhVBfNoPiA4qBn2L7RAYcEi7B+SBTPntpfPJ+iw8qra2MM/wjw9/7TAml7UxMKbxf/V2+/ROj1mkTLWxKBnwTU+BY4k0W/i0YI7Zvqi1A0G9cABA=");
        map.put("package", "com.vivo.hybrid");

        return map;
    }

    /**
     * Each resume resets the collect state and starts a new check.
     */
    @Override
    public void onActivityResume(org.brivirel.model.BaseAppInfo appInfo, Context context, Context viewContext, Map<String, String> params) {
        this.refreshMenubarCollectState(appInfo, context, viewContext, params);
    }

    /**
     * Resets the collect flags, then sends a check with requestFrom 1. The state is then stored
     * through onCollectStateLoaded, and the menu item is left untouched.
     */
    private void refreshMenubarCollectState(final org.brivirel.model.BaseAppInfo appInfo, final Context context, final Context viewContext, Map<String, String> params) {
        // Cleared first, so until the check answers, a menu built now shows the collect title.
        isCollected = false;
        String deviceId = curDeviceId;
        // With no cached device id, both ids are fetched on a background thread and the request is
        // sent from the UI thread, because startCollectRequest needs a non-empty id.
        if (TextUtils.isEmpty(deviceId)) {
            org.brivirel.common.b.PlatformExecutors.background().post(new Runnable() {
                @Override
                public void run() {
                    getCurrentDeviceId(viewContext);
                    getCurrentDeviceVAId(viewContext);
                    // 回到主线程
                    org.brivirel.common.utils.ThreadUtils2.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reset on the UI thread right before the request, so a
                            // getMenubarItems call in the meantime also starts its own check.
                            collectDataLoaded = false;
                            startCollectRequest(3,
                                    appInfo, viewContext, new org.brivirel.k.HostSysOpProvider.CollectCallback() {
                                        @Override
                                        public void onMenubarItemUpdated(org.brivirel.model.MenubarMenuItem itemData) {
                                        }

                                        @Override
                                        public void onCollectStateLoaded(String rpkPkg, boolean isCollect) {
                                            // 判断如果是同一个rpk的数据,记录收藏情况
                                            if (appInfo != null && !TextUtils.isEmpty(rpkPkg) && rpkPkg.equals(appInfo.getPackage())) {
                                                // Stored only when the response's package is the
                                                // current app's. Responses for another package are
                                                // logged and ignored.
                                                isCollected = isCollect;
                                            } else {
                                                Log.e("SysOpProviderImpl", "onActivityResume mCurDeviceId " +
                                                        " empty, isMenubarDataCollect packageName : " + rpkPkg + " appInfo packageName : " +
                                                        (appInfo != null ? appInfo.getPackage() : "null appInfo"));
                                            }
                                        }
                                    }, 1);
                        }
                    });
                }
            });
        } else {
            // Same reset and check as the background path, made directly because the id is already
            // cached.
            collectDataLoaded = false;
            startCollectRequest(3,
                    appInfo, viewContext, new org.brivirel.k.HostSysOpProvider.CollectCallback() {
                        @Override
                        public void onMenubarItemUpdated(org.brivirel.model.MenubarMenuItem itemData) {
                        }

                        @Override
                        public void onCollectStateLoaded(String rpkPkg, boolean isCollect) {
                            // 判断如果是同一个rpk的数据,记录收藏情况
                            if (appInfo != null && !TextUtils.isEmpty(rpkPkg) && rpkPkg.equals(appInfo.getPackage())) {
                                isCollected = isCollect;
                            } else {
                                Log.e("SysOpProviderImpl", "onActivityResume mCurDeviceId" +
                                        " not empty, isMenubarDataCollect packageName : " + rpkPkg + " appInfo packageName : " +
                                        (appInfo != null ? appInfo.getPackage() : "null appInfo"));
                            }
                        }
                    }, 1);
        }
     }

    /**
     * Only refresh type 1 (collect state) is handled. Other types do nothing.
     */
    @Override
    public void refreshMenubar(int menubarRefreshType, org.brivirel.model.BaseAppInfo appInfo, Context context, Context viewContext, Map<String, String> params) {
        if (menubarRefreshType == 1) {
            refreshMenubarCollectState(appInfo, context, viewContext, params);
        }
    }

    /**
     * Preload is allowed on Android M and later for mp4 or extension-less URLs. The host must be
     * whitelisted, or an mp4 URL must be in the config whitelist, and the blacklist must not
     * match. For example, an extension-less URL on a non-whitelisted host gives false, since the
     * config whitelist applies only to mp4.
     */
    @Override
    public boolean isVideoPreloadAllowed(Context context, HapEngine hapEngine, boolean isWhiteListVideoHost,
                     Uri uri, Map<String, Object> datas) {
        String extensionName = org.brivirel.widgets.video.BaseVideoPlayer.getUrlType(uri);
        // The blacklist is checked last and overrides both whitelist routes.
        boolean ret = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && ("mp4".equals(extensionName) || TextUtils.isEmpty(extensionName))
            && (isWhiteListVideoHost
            || ("mp4".equals(extensionName) && isVideoKeylistMatch("videoPreloadWhitelist", context, hapEngine, datas)))
            && !isVideoKeylistMatch("videoPreloadBlacklist", context, hapEngine, datas);
        return ret;
    }

    /**
     * Same rule as preload, using the cache white- and blacklist config keys.
     */
    @Override
    public boolean isVideoCacheAllowed(Context context, HapEngine hapEngine, boolean isWhiteListVideoHost,
                     Uri uri, Map<String, Object> datas) {
        String extensionName = org.brivirel.widgets.video.BaseVideoPlayer.getUrlType(uri);
        boolean ret = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && ("mp4".equals(extensionName) || TextUtils.isEmpty(extensionName))
            && (isWhiteListVideoHost
            || ("mp4".equals(extensionName) && isVideoKeylistMatch("videoCacheWhitelist", context, hapEngine, datas)))
            && !isVideoKeylistMatch("videoCacheBlacklist", context, hapEngine, datas);

        return ret;
    }

    /**
     * Releases all registered players for the given data. Without a player manager it only logs a
     * warning.
     */
    @Override
    public void clearVideoData(Map<String, Object> datas) {
        org.brivirel.widgets.video.RegisteredPlayerManager playerManager = org.brivirel.widgets.video.RegisteredPlayerManager.get();
        if(playerManager != null){
            playerManager.releaseAll(datas);
        } else {
            Log.w("SysOpProviderImpl", "clearVideoData playerInstanceManager is null.");
        }
    }

    /**
     * 1 means a built-in block, 3 means a remote-config block, and 0 means shown. The built-in
     * list is checked first.
     */
    @Override
    public int getMenubarShowStatus(Context context, org.brivirel.model.BaseAppInfo appInfo, Map<String, Object> datas) {
        if (!isMenubarAllowed(appInfo, datas)) {
            return 1;
        }
        if (!isConfigureShowMenubar(context, appInfo, datas)) {
            return 3;
        }
        return 0;
    }

    /**
     * Passes straight through to the page. page must be non-null.
     */
    @Override
    public int getMenuBarStatus(Page page) {
        return page.getMenuBarStatus();
    }

    /**
     * False only for packages in blockedMenubarPackages. A null appInfo or an empty package counts
     * as allowed.
     */
    private boolean isMenubarAllowed(org.brivirel.model.BaseAppInfo appInfo, Map<String, Object> datas) {
        // Missing info is treated as allowed, so the menubar shows rather than disappearing.
        if (appInfo == null) {
            Log.e("SysOpProviderImpl", "isEnginConfigureShowMenubar appInfo null error.");
            return true;
        }
        boolean allowed = true;
        String pkg = appInfo.getPackage();
        int pkgCount = blockedMenubarPackages.length;
        if (!TextUtils.isEmpty(pkg) && pkgCount > 0) {
            for (String blockedPkg : blockedMenubarPackages) {
                if (pkg.equals(blockedPkg)) {
                    allowed = false;
                    break;
                }
            }
        }
        return allowed;
    }

    /**
     * True when the config array under keylist contains the engine's package or the entry "all".
     * Missing inputs, missing config and JSON errors all give false.
     */
    private boolean isVideoKeylistMatch(String keylist, Context context, HapEngine hapEngine, Map<String, Object> datas){
        if(TextUtils.isEmpty(keylist)){
            return false;
        }
        if (context == null) {
            Log.e("SysOpProviderImpl", "isVideoKeylist context null error.");
            return false;
        }
        if (hapEngine == null) {
            Log.e("SysOpProviderImpl", "isVideoKeylist hapEngine null error.");
            return false;
        }
        try {
            JSONArray jsonArray = ConfigManager2.getInstance(context).getJSONArray(keylist);
            String pkg = hapEngine.getPackage();
            if (!TextUtils.isEmpty(pkg) && jsonArray != null && jsonArray.length() > 0) {
                int count = jsonArray.length();
                for (int i = 0; i < count; i++) {
                    String itemPkg = jsonArray.getString(i);
                    // An "all" entry matches every package, which turns the list into a global
                    // switch.
                    if (pkg.equals(itemPkg) || "all".equals(itemPkg)) {
                        return true;
                    }
                }
            }
        } catch (JSONException e) {
            Logger.warn("SysOpProviderImpl", "isVideoKeylist failed!", e);
        }
        return false;
    }

    /**
     * False only when the remote "menubarBlacklist" array names the package. Null context or
     * appInfo, missing config and JSON errors all keep the menubar shown.
     */
    private boolean isConfigureShowMenubar(Context context, org.brivirel.model.BaseAppInfo appInfo, Map<String, Object> datas) {
        if (context == null) {
            Log.e("SysOpProviderImpl", "isConfigureShowMenubar context null error.");
            return true;
        }
        if (appInfo == null) {
            Log.e("SysOpProviderImpl", "isConfigureShowMenubar appInfo null error.");
            return true;
        }
        boolean enabled = true;
        try {
            JSONArray jsonArray = ConfigManager2.getInstance(context).getJSONArray("menubarBlacklist");
            String pkg = appInfo.getPackage();
            if (!TextUtils.isEmpty(pkg) && jsonArray != null && jsonArray.length() > 0) {
                int count = jsonArray.length();
                for (int i = 0; i < count; i++) {
                    String aPkg = jsonArray.getString(i);
                    if (pkg.equals(aPkg)) {
                        enabled = false;
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            Logger.warn("SysOpProviderImpl", "isConfigureShowMenubar failed!", e);
        }
        return enabled;
    }

    /**
     * Strictly above P, so Android Q (SDK 29) and later give true.
     */
    @Override
    public boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
    }

    /**
     * A fixed component for the mobile network settings screen.
     */
    @Override
    public ComponentName getNetworkSettingsComponent() {
        return new ComponentName("com.android.phone", "com.android.phone.MobileNetworkSettings");
    }

    /**
     * appInfo must be non-null. 750 is returned only when it has no config info.
     */
    @Override
    public int getDesignWidth(Context context, org.brivirel.model.BaseAppInfo appInfo) {
        int designWidth = 750;
        org.brivirel.model.BaseConfigInfo configInfo = appInfo.getConfigInfo();
        if (configInfo == null) {
            return designWidth;
        }
        // A config that is present returns its own value unchecked, even 0.
        designWidth = configInfo.getDesignWidth();
        return designWidth;
    }

    /**
     * Collects the packages of all launch shortcuts. It returns null when romSupported is false,
     * which holds until an instance is constructed. On O and later only pinned shortcuts are read.
     * Below O the launcher favorites table is read.
     */
    public static Set<String> getShortcutPkgSet(Context context) {
        // null, not an empty set, so callers can tell "unknown" from "none".
        if (!romSupported) {
            Logger.warn("SysOpProviderImpl", "hasShortcutInstalled return, lower than rom2.0");
            return null;
        }
        Set<String> shortcutPkgSet = new HashSet<>();
        // On O and later the launcher tables are not read, unlike hasShortcutInstalled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            List<ShortcutInfo> shortcutInfos = null;
            try {
                if (shortcutManager.isRequestPinShortcutSupported()) {
                    shortcutInfos = shortcutManager.getPinnedShortcuts();
                }
            } catch (RuntimeException e) {
                Logger.warn("SysOpProviderImpl", "getPinnedShortcuts RuntimeException: ", e);
            }
            if (shortcutInfos != null && shortcutInfos.size() > 0) {
                for (ShortcutInfo shortcutInfo : shortcutInfos) {
                    Intent intent = shortcutInfo.getIntent();
                    if (intent != null) {
                        String shortcutActivityAction = intent.getAction();
                        String pkgInFavorite = intent.getStringExtra("EXTRA_APP");
                        // Only shortcuts with the launch action and a non-empty EXTRA_APP count.
                        // Duplicates collapse in the set.
                        if (org.brivirel.common.utils.PlatformActions.getLaunchAction(context).equals(shortcutActivityAction) && !TextUtils.isEmpty(pkgInFavorite)) {
                            shortcutPkgSet.add(pkgInFavorite);
                        }
                    }
                }
            }
        } else {
            // Below O the table query supplies the whole set.
            shortcutPkgSet.addAll(queryShortcutPkgSet(context, "content://com.evmerel.launcher2.settings/favorites?notify=true"));
        }
        return shortcutPkgSet;
    }

    /**
     * Reads the intent column of rows with itemType 40 or 31 and returns every matched package.
     * Errors leave the set with whatever was collected before.
     */
    private static Set<String> queryShortcutPkgSet(Context context, String uri) {
        Set<String> pkgSet = new HashSet<>();
        Cursor cursor = null;
        try {
            Uri contentUri = Uri.parse(uri);
            cursor = context.getContentResolver().query(contentUri, new String[] {"intent"},
                "itemType IN(?,?)", new String[] {"40", "31"}, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String uriString = cursor.getString(0);
                    if (TextUtils.isEmpty(uriString)) {
                        continue;
                    }
                    try {
                        Intent intent = Intent.parseUri(uriString, 0);
                        if (intent != null) {
                            String shortcutActivityAction = intent.getAction();
                            String pkgInFavorite = intent.getStringExtra("EXTRA_APP");
                            if (TextUtils.isEmpty(pkgInFavorite)) {
                                pkgInFavorite = intent.getStringExtra("shortcut_id");
                            }
                            // From O, any row with a package extra is added without the action
                            // check. The continue skips the older rule.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !TextUtils.isEmpty(pkgInFavorite)) {
                                pkgSet.add(pkgInFavorite);
                                continue;
                            }
                            // Below O a row needs the launch action as well as the package extra.
                            if (org.brivirel.common.utils.PlatformActions.getLaunchAction(context).equals(shortcutActivityAction) &&
                                !TextUtils.isEmpty(pkgInFavorite)) {
                                pkgSet.add(pkgInFavorite);
                            }
                        }
                    } catch (Exception e) {
                        Logger.warn("SysOpProviderImpl", "hasShortcutInstalled exception: ", e);
                    }
                }
            }
        } catch (SQLException e) {
            Logger.warn("SysOpProviderImpl", "hasShortcutInstalled SQLException: ", e);
        } catch (RuntimeException e) {
            Logger.warn("SysOpProviderImpl", "hasShortcutInstalled RuntimeException: ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pkgSet;
    }

    /**
     * Maps each shortcut package to its path and source extras. Null and O rules match
     * getShortcutPkgSet.
     */
    public static Map<String, TransferShortcutInfo> getInstalledShortcutInfos(Context context) {
        if (!romSupported) {
            Logger.warn("SysOpProviderImpl", "getInstalledShortcutInfos return, lower than rom2.0");
            return null;
        }
        Map<String, TransferShortcutInfo> shortcutInfoMap = new HashMap<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            List<ShortcutInfo> shortcutInfos = null;
            try {
                if (shortcutManager.isRequestPinShortcutSupported()) {
                    shortcutInfos = shortcutManager.getPinnedShortcuts();
                }
            } catch (RuntimeException e) {
                Logger.warn("SysOpProviderImpl", "getPinnedShortcuts RuntimeException: ", e);
            }
            if (shortcutInfos != null && shortcutInfos.size() > 0) {
                for (ShortcutInfo shortcutInfo : shortcutInfos) {
                    Intent intent = shortcutInfo.getIntent();
                    if (intent != null) {
                        String shortcutActivityAction = intent.getAction();
                        String pkgInFavorite = intent.getStringExtra("EXTRA_APP");
                        // Pinned shortcuts qualify by launch action and EXTRA_APP. Path and source
                        // may be null when the extras are missing.
                        if (org.brivirel.common.utils.PlatformActions.getLaunchAction(context).equals(shortcutActivityAction) && !TextUtils.isEmpty(pkgInFavorite)) {
                            TransferShortcutInfo transferShortcutInfo = new TransferShortcutInfo(
                                pkgInFavorite, intent.getStringExtra("EXTRA_PATH"), intent.getStringExtra("EXTRA_SOURCE"));
                            // A later shortcut for the same package replaces an earlier one here.
                            // The table path below keeps the first.
                            shortcutInfoMap.put(pkgInFavorite, transferShortcutInfo);
                        }
                    }
                }
            }
        } else {
            // Below O the launcher favorites table fills the map.
            collectShortcutInfoMap(context, "content://com.evmerel.launcher2.settings/favorites?notify=true", shortcutInfoMap);
        }
        return shortcutInfoMap;
    }

    /**
     * Adds one entry per package found in the launcher table at uri, keeping the first row seen
     * for each package. A null map does nothing.
     */
    private static void collectShortcutInfoMap(Context context, String uri, Map<String, TransferShortcutInfo> shortcutMap) {
        if (shortcutMap == null) {
            return;
        }
        Cursor cursor = null;
        try {
            Uri contentUri = Uri.parse(uri);
            cursor = context.getContentResolver().query(contentUri, new String[] {"intent"},
                "itemType IN(?,?)", new String[] {"40", "31"}, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String uriString = cursor.getString(0);
                    if (TextUtils.isEmpty(uriString)) {
                        continue;
                    }
                    try {
                        Intent intent = Intent.parseUri(uriString, 0);
                        if (intent != null) {
                            String shortcutAction = intent.getAction();
                            String pkgInFavorite = intent.getStringExtra("EXTRA_APP");
                            if (TextUtils.isEmpty(pkgInFavorite)) {
                                pkgInFavorite = intent.getStringExtra("shortcut_id");
                            }
                            // From O, rows whose intent targets the literal package checked here
                            // are taken on the package extra alone, with no action check.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !TextUtils.isEmpty(pkgInFavorite) &&
                                "com.vivo.hybrid".equals(intent.getPackage())) {
                                // containsKey keeps the first row for a package. Later duplicates
                                // are ignored.
                                if (!shortcutMap.containsKey(pkgInFavorite)) {
                                    TransferShortcutInfo transferShortcutInfo = new TransferShortcutInfo(pkgInFavorite,
                                            intent.getStringExtra("EXTRA_PATH"), intent.getStringExtra("EXTRA_SOURCE"));
                                    shortcutMap.put(pkgInFavorite, transferShortcutInfo);
                                }
                                continue;
                            }
                            // Other rows also need the launch action, and they too keep only the
                            // first row per package.
                            if (org.brivirel.common.utils.PlatformActions.getLaunchAction(context).equals(shortcutAction) && !TextUtils.isEmpty(pkgInFavorite)
                                && !shortcutMap.containsKey(pkgInFavorite)) {
                                TransferShortcutInfo transferShortcutInfo = new TransferShortcutInfo(pkgInFavorite,
                                        intent.getStringExtra("EXTRA_PATH"), intent.getStringExtra("EXTRA_SOURCE"));
                                shortcutMap.put(pkgInFavorite, transferShortcutInfo);
                            }
                        }
                    } catch (Exception e) {
                        Logger.warn("SysOpProviderImpl", "getShortcutInfoMapByUri exception: ", e);
                    }
                }
            }
        } catch (SQLException e) {
            Logger.warn("SysOpProviderImpl", "getShortcutInfoMapByUri SQLException: ", e);
        } catch (RuntimeException e) {
            Logger.warn("SysOpProviderImpl", "getShortcutInfoMapByUri RuntimeException: ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Wraps the running app in a web widget provider on every call.
     */
    @Override
    public org.brivirel.bridge.e_2 createWidgetProvider(org.brivirel.bridge.RunningApp widgetAdapter) {
        return new org.brivirel.webviewapp.view.WebWidgetProvider(widgetAdapter);
    }

    /**
     * Fixed false for any source.
     */
    @Override
    public boolean a(Context context, org.brivirel.e.LaunchSource appSource) {
        return false;
    }

    /**
     * Returns the cached id or reads it once: the IMEI on P and below, the OAID above. An empty
     * result is cached too, so the next call reads again, because empty does not count as cached.
     */
    private String getCurrentDeviceId(Context context) {
        String deviceId = curDeviceId;
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        if (context == null) {
            Logger.error("SysOpProviderImpl", "getCurrentDeviceId context is null.");
            return "";
        }
        // SDK P and below read the telephony device id. Later versions use the OAID.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            deviceId = getDeviceImei(context);
        } else {
            deviceId = getOaid(context);
        }
        // The static cache is shared by all instances and threads. startCollectRequest checks it
        // before sending.
        curDeviceId = deviceId;
        return deviceId;
    }

    /**
     * Cached like the device id. At or below P it is always the empty string, and that empty value
     * is never sent.
     */
    private String getCurrentDeviceVAId(Context context) {
        String vaId = curDeviceVAId;
        if (!TextUtils.isEmpty(vaId)) {
            return vaId;
        }
        if (context == null) {
            Logger.error("SysOpProviderImpl", "getCurrentDeviceVAId context is null.");
            return "";
        }
        // Only above P is a VAID read, matching where startCollectRequest adds it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            vaId = getVaid(context);
        } else {
            vaId = "";
        }
        curDeviceVAId = vaId;
        return vaId;
    }

    /**
     * Returns an empty string when the identifier service reports no support.
     */
    private String getOaid(Context context) {
        boolean isSupportedOAID = IdentifierManager.isSupported(context.getApplicationContext());
        String oaid = "";
        if (isSupportedOAID) {
            oaid = IdentifierManager.getOAID(context.getApplicationContext());
        } else {
            Logger.error("SysOpProviderImpl", "this device has not support get oaid yet");
        }
        return oaid;
    }

    /**
     * Same support check as getOaid. Unsupported devices yield an empty string.
     */
    private String getVaid(Context context) {
        boolean isSupportedVAID = IdentifierManager.isSupported(context.getApplicationContext());
        String vaId = "";
        if (isSupportedVAID) {
            vaId = IdentifierManager.getVAID(context.getApplicationContext());
        } else {
            Logger.error("SysOpProviderImpl", "this device has not support get vaid yet");
        }
        return vaId;
    }

    /**
     * Needs the telephony service. Its result becomes the cached device id on P and below.
     */
    protected String getDeviceImei(Context context) {
        TelephonyManager telephonyManager =  (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /**
     * Accessibility state selects between the talkback and the plain toolbar layouts.
     */
    @Override
    public View inflateToolbarContainer(Context context) {
        if(org.brivirel.k.a.AccessibilityState.isEnabled(context, false)) {
            return LayoutInflater.from(context).inflate(R.layout.talkback_toolbar_layout_container, null, false);
        }else{
            return LayoutInflater.from(context).inflate(R.layout.toolbar_layout_container, null, false);
        }
    }

    /**
     * Reads title color, title text and home-icon flag from datas. It shows a back button on any
     * page but the first, sets the home-area margin, and binds home and back clicks. Missing
     * toolbar or rootView returns at once.
     */
    @Override
    public void initTitlebar(final RootView rootView, final org.brivirel.model.BaseAppInfo appInfo, Toolbar toolbar, HashMap<String, Object> datas) {
        if (toolbar == null || rootView == null) {
            Log.e("SysOpProviderImpl", "initTitlebarHome rootView or toolbar is null.");
            return;
        }
        // White is the default for both the title text and the icon tints below when datas gives
        // no Integer color.
        int titleColor = Color.WHITE;
        boolean isShowHomeIcon = false;
        String titleName="";
        // Without a title view, or without datas, all three settings keep their defaults.
        TextView titleView = ((TextView) toolbar.findViewById(R.id.toolbar_title));
        if(titleView != null && datas != null){
            Object titleColorObject = null;
            if(datas.containsKey("title_color")){
               titleColorObject = datas.get("title_color");
            }
            // A used value is set to null before being passed to the next check, so it cannot feed
            // a setting of another type.
            if (titleColorObject != null && titleColorObject instanceof Integer) {
                titleColor = (Integer) titleColorObject;
                titleView.setTextColor(titleColor);
                titleColorObject = null;
            }

            // 未命中上一项时沿用其取值
            Object titleNameObject = titleColorObject;
            if(datas.containsKey("title_name")){
                titleNameObject = datas.get("title_name");
            }
            if (titleNameObject != null && titleNameObject instanceof String) {
                titleName = (String) titleNameObject;
                titleView.setText(titleName);
                titleNameObject = null;
            }

            // The home-icon flag counts only as a Boolean.
            Object isShowHomeIconObject = titleNameObject;
            if(datas.containsKey("title_home")){
                isShowHomeIconObject = datas.get("title_home");
            }

            if (isShowHomeIconObject != null && isShowHomeIconObject instanceof Boolean) {
                isShowHomeIcon = (Boolean) isShowHomeIconObject;
            }
        }
        // The toolbar's own context loads the drawables and reports the home click.
        final Context context = toolbar.getContext();
        if(context == null){
            Log.e("SysOpProviderImpl", "initTitlebarHome context is null.");
            return;
        }
        // 调整toolbar home区域的样式
        final ImageView toolbarHome = (ImageView)toolbar.findViewById(R.id.toolbar_home_menu_view);
        // toolbar左侧的返回按钮
        View toolbarBack = toolbar.findViewById(R.id.toolbar_back_menu_view);
        final View toolbarHomeParent  = toolbar.findViewById(R.id.toolbar_home_container);
        ViewGroup.LayoutParams homeLayoutParams = null;
        if(toolbarHomeParent != null) {
            homeLayoutParams = toolbarHomeParent.getLayoutParams();
        }
        // The back button shows on every page but the first in the page manager.
        int currentIndex = rootView.getPageManager().getCurrIndex();
        boolean isLeftVisiable = currentIndex != 0;
        if (isLeftVisiable) {
            // 左上角返回按钮
            if ((toolbarBack instanceof ImageView)) {
                toolbarBack.setVisibility(View.VISIBLE);
                ((ImageView) toolbarBack).setImageDrawable(context.getResources().getDrawable(R.drawable.titlebar_back_icon));
                Drawable drawable = ((ImageView) toolbarBack).getDrawable();
                if (drawable != null) {
                    drawable.setColorFilter(titleColor, PorterDuff.Mode.MULTIPLY);
                }
                // With talkback on, the click goes to the larger back container rather than the
                // icon. Both routes call rootView.goBack().
                boolean isTalkbackEnable = org.brivirel.k.a.AccessibilityState.isEnabled(toolbarBack.getContext(), false);
                if (isTalkbackEnable) {
                    final View navigationBackViewContainer = toolbar.findViewById(R.id.toolbar_back_menuview_container);
                    if (navigationBackViewContainer != null) {
                        navigationBackViewContainer.setVisibility(View.VISIBLE);
                        navigationBackViewContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (rootView != null) {
                                    rootView.goBack();
                                } else {
                                    Log.e("SysOpProviderImpl", "setNavigationOnClickListener onClick rootView is null.");
                                }
                            }
                        });
                    } else {
                        Log.w("SysOpProviderImpl", "setNavigationOnClickListener onClick navigationBackViewContainer is null.");
                    }
                } else {
                    // Without talkback the icon itself takes the click.
                    toolbarBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (rootView != null) {
                                rootView.goBack();
                            } else {
                                Log.e("SysOpProviderImpl", "setNavigationOnClickListener onClick rootView is null.");
                            }
                        }
                    });
                }
            }
        } else {
            // On the first page the back icon is cleared and hidden, and with talkback its
            // container is hidden too.
            if ((toolbarBack instanceof ImageView)) {
                ((ImageView) toolbarBack).setImageDrawable(null);
                toolbarBack.setVisibility(View.GONE);
            }
            // toolbarBack is dereferenced here even when it was not an ImageView, so the layout
            // must contain it.
            boolean isTalkbackEnable = org.brivirel.k.a.AccessibilityState.isEnabled(toolbarBack.getContext(), false);
            if (isTalkbackEnable) {
                final View navigationBackViewContainer = toolbar.findViewById(R.id.toolbar_back_menuview_container);
                if (navigationBackViewContainer != null) {
                    navigationBackViewContainer.setVisibility(View.GONE);
                }
            }
        }
        // 恢复toolbar的默认左边距
        if(!isLeftVisiable){
            // 16 dp
            int defaultStartMargin = (int)(16 * toolbar.getResources().getDisplayMetrics().density);
            // 16 dp without a back button and 8 dp beside one. For example, at density 3.0 these
            // become 48 and 24 px. Only Toolbar layout params are changed.
            if (homeLayoutParams instanceof androidx.appcompat.widget.Toolbar.LayoutParams) {
                ((androidx.appcompat.widget.Toolbar.LayoutParams) homeLayoutParams).leftMargin = defaultStartMargin;
            }
        } else {
            // 8 dp
            int specialStartMargin = (int)(8 * toolbar.getResources().getDisplayMetrics().density);
            if(homeLayoutParams instanceof androidx.appcompat.widget.Toolbar.LayoutParams) {
                ((androidx.appcompat.widget.Toolbar.LayoutParams) homeLayoutParams).leftMargin = specialStartMargin;
            }
        }
        // The home icon is only shown here, never hidden. An earlier visible state stays as it is
        // when the flag is false.
        if(toolbarHomeParent != null && toolbarHome != null && isShowHomeIcon){
            toolbarHomeParent.setVisibility(View.VISIBLE);
            toolbarHome.setImageDrawable(context.getResources().getDrawable(R.drawable.titlebar_light_home_img));
            Drawable drawable = toolbarHome.getDrawable();
            if (drawable != null) {
                drawable.setColorFilter(titleColor, PorterDuff.Mode.MULTIPLY);
            }
            toolbarHomeParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    org.brivirel.common.utils.MenubarHelper.backToFirstPage(rootView);
                    if(appInfo != null) {
                         HashMap<String, String> reportParams = new HashMap<>();
                         reportParams.put("app_package", appInfo.getPackage());
                         StatisticsReporter.reportTraceEvent(context, 1, "051|001|01|022", reportParams, true);
                    } else {
                        Log.e("SysOpProviderImpl", "initTitlebar onClick goHomePage error appInfo is null.");
                    }
                }
            });
        }
        // The talkback title is set up only for TalkBackTitleBar toolbars, with the final title
        // and visibility states.
        boolean isTalkbackEnableFinal = org.brivirel.k.a.AccessibilityState.isEnabled(context, false);
        if(isTalkbackEnableFinal && (toolbar instanceof TalkBackTitleBar)){
            ((TalkBackTitleBar)toolbar).onInitTalkBackTitle(titleName, isLeftVisiable, isShowHomeIcon);
        }

    }

    /**
     * Only acts when datas carries a Boolean "title_home". It can show the home icon but never
     * hides it, and it tints the icon with the title's current text color.
     */
    @Override
    public void updateTitlebar(final RootView rootView, final org.brivirel.model.BaseAppInfo appInfo, Toolbar toolbar, HashMap<String, Object> datas) {
        if (rootView == null || datas == null || toolbar == null) {
            return;
        }
        boolean isShowHomeIcon = false;
        final Context context = rootView.getContext();
        Object isShowHomeIconObject = null;
        if(datas.containsKey("title_home")){
            isShowHomeIconObject = datas.get("title_home");
        }

        // Without a Boolean flag the method leaves the title bar unchanged.
        if (isShowHomeIconObject != null && isShowHomeIconObject instanceof Boolean) {
            isShowHomeIcon = (Boolean) isShowHomeIconObject;
        } else {
            return;
        }
        TextView titleView = ((TextView) toolbar.findViewById(R.id.toolbar_title));
        // Reuses the color already applied to the title so the icon matches it. White when there
        // is no title view.
        int titleColor = Color.WHITE;
        if (titleView != null) {
            titleColor = titleView.getCurrentTextColor();
        }
        // 调整toolbar home区域的样式
        final View toolbarHomeParent  = toolbar.findViewById(R.id.toolbar_home_container);
        final ImageView toolbarHome = (ImageView)toolbar.findViewById(R.id.toolbar_home_menu_view);
        if (toolbarHome == null || toolbarHomeParent == null) {
            Log.e("SysOpProviderImpl", "updateTitlebar homeImage or toolbarHomeParent is null.");
            return;
        }
        // A false flag does nothing, so a home icon shown earlier stays visible.
        if(isShowHomeIcon){
            if(context == null){
                Log.e("SysOpProviderImpl", "updateTitlebar context is null.");
                return;
            }
            toolbarHomeParent.setVisibility(View.VISIBLE);
            toolbarHome.setImageDrawable(context.getResources().getDrawable(R.drawable.titlebar_light_home_img));
            Drawable drawable = toolbarHome.getDrawable();
            if (drawable != null) {
                drawable.setColorFilter(titleColor, PorterDuff.Mode.MULTIPLY);
            }
            toolbarHomeParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    org.brivirel.common.utils.MenubarHelper.backToFirstPage(rootView);
                    if(appInfo != null) {
                        HashMap<String, String> reportParams = new HashMap<>();
                        reportParams.put("app_package", appInfo.getPackage());
                        StatisticsReporter.reportTraceEvent(context, 1, "051|001|01|022", reportParams, true);
                    } else {
                        Log.e("SysOpProviderImpl", "updateTitlebar onClick goHomePage error appInfo is null.");
                    }
                }
            });
        }
    }

    /**
     * Controlled by the remote "routerdivSetting": empty allows, "no" blocks, "all" allows, and
     * any other value allows only a ROUTER_SOURCE_FROM equal to it. For example, setting "push"
     * with source "push" allows, and source "" blocks. Missing context or datas allows.
     */
    @Override
    public boolean isRouterAllowed(Context context, org.brivirel.model.BaseAppInfo appInfo, Map<String, Object> datas) {
        if (context == null || datas == null) {
            Log.w("SysOpProviderImpl", "isAllowRouter context is null.");
            return true;
        }
        boolean allowed = true;
        // A missing or non-String source becomes "", which matches no specific setting value.
        Object sourceFromObject = datas.get("ROUTER_SOURCE_FROM");
        String sourceFrom = sourceFromObject instanceof String ? (String)sourceFromObject : "";
        String routerdivSetting = "";
        try {
            routerdivSetting = ConfigManager2.getInstance(context).getString("routerdivSetting");
        } catch (Exception ex) {
            Log.e("SysOpProviderImpl", "getRouterDivSetting error : " + ex.getMessage());
        }
        // A config read that throws leaves the setting empty, so routing stays allowed.
        if (!TextUtils.isEmpty(routerdivSetting)) {
            if ("no".equals(routerdivSetting)) {
                allowed = false;
            } else if (!"all".equals(routerdivSetting)) {
                if (!routerdivSetting.equals(sourceFrom)) {
                    allowed = false;
                }
            }
        }
        return allowed;
    }

    /**
     * Remote "routerdivNoDialog", default false. A null context or a config error also gives
     * false.
     */
    @Override
    public boolean isRouterDivNoDialog(Context context, org.brivirel.model.BaseAppInfo appInfo, Map<String, Object> datas) {
        if (context == null) {
            Log.w("SysOpProviderImpl", "isRouterDivNoDialog context is null.");
            return false;
        }
        boolean noDialog = false;
        try {
            noDialog = ConfigManager2.getInstance(context).getBoolean("routerdivNoDialog", false);
        } catch (Exception ex) {
            Log.e("SysOpProviderImpl", "isRouterDivNoDialog error : " + ex.getMessage());
        }
        return noDialog;
    }

    /**
     * Large screens use the pad rule. Otherwise the page's own orientation wins, and the pad and
     * isTelevision() checks only decide when the page set none.
     */
    @Override
    public int getScreenOrientation(Page page, org.brivirel.model.BaseAppInfo appInfo) {
        boolean pad = SystemPropertiesUtils.isLargeScreenDevice();
        if (pad) {
            return getPageOrientationOnPad(page);
        } else if (page.hasSetOrientation()) {
            return page.getOrientation();
        } else {
            // Reached only for non-large screens whose page set no orientation. Tablets answer -1,
            // other devices 1, or 0 when isTelevision() is true.
            if (SystemPropertiesUtils.isTablet()) {// Pad
                return -1;
            } else {
                return !org.brivirel.common.a.DeviceType.isTelevision() ? 1 : 0;
            }
        }
    }

    @Override
    public boolean isLargeScreenDevice(Context context) {
        return SystemPropertiesUtils.isLargeScreenDevice();
    }

    @Override
    public boolean isFoldableDevice(Context context) {
        return SystemPropertiesUtils.isFoldable(context);
    }

    @Override
    public int getDisplayWidth(Context context) {
        return SystemPropertiesUtils.getDisplayWidth(context);
    }

    /**
     * The context is not used. The height comes from NavigationBarUtils.
     */
    @Override
    public int getNavigationBarHeight(Context context) {
        return NavigationBarUtils.getNavigationBarHeight();
    }

    /**
     * -1 on non-foldable pads. Foldables use the page's own orientation, or 1 when the page set
     * none.
     */
    private int getPageOrientationOnPad(Page page) {
        boolean foldable = SystemPropertiesUtils.isFoldable(org.brivirel.runtime.Runtime.getInstance().getContext());
        int orientation = 1;
        int pageOrientation = -1;
        // Foldability is checked on the runtime's global context, not on the page.
        if (foldable) {
            if (page.hasSetOrientation()) {
                pageOrientation = page.getOrientation();
            } else {
                pageOrientation = orientation;
            }

        }
        return pageOrientation;
    }


    /**
     * Unread count for the menubar message item. It is 0 without appInfo or app id.
     */
    private int getUnreadMessageCount(Context context, org.brivirel.model.BaseAppInfo appInfo) {
        if (appInfo == null) {
            return 0;
        }

        // Counts are keyed by app id, not by package name.
        String packageName = appInfo.getAppId();
        if (TextUtils.isEmpty(packageName)) {
            return 0;
        }

        return AppPrefs.getUnreadNumber(context, packageName);
    }

    /**
     * True when the remote "routerdivBlacklist" names the package. Missing inputs, missing config
     * and JSON errors give false.
     */
    @Override
    public boolean isRouterDivBlacklisted(Context context, org.brivirel.model.BaseAppInfo appInfo, Map<String, Object> datas) {
        if (context == null || appInfo == null) {
            Log.w("SysOpProviderImpl", "isRouterdivBlackList rootView is null.");
            return false;
        }

        boolean isBlacklisted = false;

        try {
            JSONArray routerdivBlacklist = ConfigManager2.getInstance(context).getJSONArray("routerdivBlacklist");

            String packagename = appInfo.getPackage();
            if (!TextUtils.isEmpty(packagename) && routerdivBlacklist != null && routerdivBlacklist.length() > 0) {
                int size = routerdivBlacklist.length();
                for (int i = 0; i < size; i++) {
                    String pkg = routerdivBlacklist.getString(i);
                    if (packagename.equals(pkg)) {
                        isBlacklisted = true;
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("SysOpProviderImpl", "isRouterdivBlackList failed!", e);
        }
        return isBlacklisted;
    }

    /**
     * Container width in pixels. Pad path order: use_foldstatus_wh wins, then use_real_wh, then
     * the wide-screen fit mode. The phone path depends on mode, the isTelevision() check and tablet
     * layout.
     */
    @Override
    public int getContainerWidth(Context context, int mode, HashMap<String, Object> datas) {
        int containerWidth = 0;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        boolean isLandScape = DisplayUtil.isLandscapeMode(context);
        if (isPadDevice) {
            boolean isUseFoldStatusData = false;
            boolean isUseRealData = false;
            if (datas != null) {
                isUseFoldStatusData = isUseFoldStatusWh(datas);
                isUseRealData = isUseRealWh(datas);
            }
            // Refreshed on every pad call. Landscape widths on non-foldable pads add it back to
            // widthPixels.
            navBarWidth = NavigationBarUtils.getNavigationBarHeight();
            // use_foldstatus_wh takes the display width from SystemPropertiesUtils and ignores
            // use_real_wh and the fit mode.
            if (isUseFoldStatusData) {
                containerWidth = SystemPropertiesUtils.getDisplayWidth(context.getApplicationContext());
            } else if (isUseRealData) {
                // Foldables return straight away with the orientation-swapped metric. Other pads
                // add the navigation width in landscape, for example 2000 + 88 = 2088.
                if (SystemPropertiesUtils.isFoldable(context)) {
                    return isLandScape ? dm.heightPixels : dm.widthPixels;
                } else {
                    containerWidth = dm.widthPixels;
                    if (isLandScape) {
                        containerWidth += navBarWidth;
                    }
                }
            } else {
                String wideScreenAdjust = org.brivirel.common.utils.WideScreenHelper.getWideScreenFitMode();
                // A null mode becomes the string "null", which reaches the default case and then
                // the window-size fallback below.
                if (wideScreenAdjust == null) {
                    wideScreenAdjust = "null";
                }
                switch (wideScreenAdjust) {
                    case "adaptiveScreen":
                        containerWidth = SystemPropertiesUtils.getDisplayWidth(context.getApplicationContext());
                        break;
                    case "original":
                        if (SystemPropertiesUtils.isFoldable(context)) {
                            containerWidth = isLandScape ? dm.heightPixels : dm.widthPixels;
                        } else {
                            containerWidth = dm.widthPixels;
                            if (isLandScape) {
                                containerWidth += navBarWidth;
                            }
                        }
                        break;
                    case "multiWindow": // 两栏布局
                        if (SystemPropertiesUtils.isFoldable(context)) {
                            containerWidth = isLandScape ? dm.heightPixels : dm.widthPixels;
                        } else {
                            containerWidth = dm.widthPixels;
                            if (isLandScape) {
                                containerWidth += navBarWidth;
                            }
                            // Two columns split the width after 6 px is taken off. For example,
                            // portrait 2560 gives (2560 - 6) / 2 = 1277. In landscape, 2000 + 88
                            // gives (2088 - 6) / 2 = 1041.
                            containerWidth = (containerWidth - 6) / 2;
                        }
                        break;
                    case "fitScreen":
                        containerWidth = SystemPropertiesUtils.getDisplayWidth(context.getApplicationContext());
                        break;
                    case "fillScreen":
                        containerWidth = SystemPropertiesUtils.getDisplayWidth(context.getApplicationContext());
                        break;
                    default:
                        break;
                }
                // Any positive width from the switch wins. Zero, from an unknown mode or a zero
                // display width, falls back to the window width below.
                if (containerWidth > 0) {
                    return containerWidth;
                } else {//默认窗口宽高
                    // Fallback: foldables take the swapped metric and return. Others take
                    // widthPixels plus the navigation width in landscape.
                    if (SystemPropertiesUtils.isFoldable(context)) {
                        containerWidth = isLandScape ? dm.heightPixels : dm.widthPixels;
                        return containerWidth;
                    } else {
                        containerWidth = dm.widthPixels;
                        if (isLandScape) {
                            containerWidth += navBarWidth;
                        }
                    }
                }
            }
        } else {
            // Mode values below 1063 when isTelevision() is false, or a tablet layout, take heightPixels
            // in landscape. Otherwise widthPixels is used as is.
            if ((mode < 1063 && !org.brivirel.common.a.DeviceType.isTelevision()) || isTabletLayout) {
                containerWidth = isLandScape ? dm.heightPixels : dm.widthPixels;
            } else {
                containerWidth = dm.widthPixels;
            }
            // Tablet layouts in landscape with a bottom navigation bar add its height to the
            // width.
            if (isLandScape && isTabletLayout && DisplayUtil.hasBottomNavigationBar(context)) {
                containerWidth += DisplayUtil.getNavigationBarHeight(context);
            }
        }
        return containerWidth;
    }

    /**
     * Reads "use_foldstatus_wh". Only a Boolean true enables it, and anything else, including a
     * missing key, is false.
     */
    private boolean isUseFoldStatusWh(HashMap<String, Object> datas) {
        if (datas == null) {
            Log.w("SysOpProviderImpl", "isUseFoldData datas is null.");
            return false;
        }
        boolean isUseFoldStatusData = false;
        // datas was already checked above, so this second test always passes.
        if (datas == null) {
            return isUseFoldStatusData;
        }
        Object useFoldDataObject = null;
        if (datas.containsKey("use_foldstatus_wh")) {
            useFoldDataObject = datas.get("use_foldstatus_wh");
        }
        if (useFoldDataObject != null && useFoldDataObject instanceof Boolean) {
            isUseFoldStatusData = (Boolean) useFoldDataObject;
        }
        return isUseFoldStatusData;
    }

    /**
     * Reads "use_real_wh" under the same Boolean-only rule.
     */
    private boolean isUseRealWh(HashMap<String, Object> datas) {
        if (datas == null) {
            return false;
        }
        Object isUseRealDataObject = null;
        boolean isUseRealWH = false;
        if (datas.containsKey("use_real_wh")) {
            isUseRealDataObject = datas.get("use_real_wh");
        }
        if (isUseRealDataObject != null && isUseRealDataObject instanceof Boolean) {
            isUseRealWH = (Boolean) isUseRealDataObject;
        }
        return isUseRealWH;
    }

    /**
     * Mirrors the width rule: small modes off TV, tablets and pads use widthPixels as height in
     * landscape. Others use heightPixels as is.
     */
    @Override
    public int getContainerHeight(Context context, int mode, HashMap<String, Object> datas) {
        int containerHeight = 0;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Unlike getContainerWidth, this checks both the live tablet property and the cached pad
        // flag in one condition.
        if ((mode < 1063 && !org.brivirel.common.a.DeviceType.isTelevision()) ||
                SystemPropertiesUtils.isTablet() || isPadDevice) {
            containerHeight = DisplayUtil.isLandscapeMode(context) ? dm.widthPixels : dm.heightPixels;
        } else {
            containerHeight = dm.heightPixels;
        }
        return containerHeight;
    }

    /**
     * Returns the level table and the current level. getFontLevelAdjustSize reads back the same
     * two keys.
     */
    @Override
    public Map<String, Object> getFontLevelConfig(Context context) {
        Map<String, Object> dataMap = new HashMap<>();
        float[] levels = FontLevelUtils.getFontLevels();
        int curLevel = FontLevelUtils.getCurFontLevel(context, true, -1.0F);
        dataMap.put("font_size_levels", levels);
        dataMap.put("font_size_current_level", curLevel);
        return dataMap;
    }

    /**
     * Returns fontScale times a level factor, clamped to the page's allowed range. -1 is returned
     * when engine, page, context or the level table is missing. Levels are 1-based: level n uses
     * levels[n - 1].
     */
    @Override
    public float getFontLevelAdjustSize(HapEngine hapEngine, Page page, float fontScale, float minFontScale, float maxFontScale) {
        if (hapEngine != null && page != null) {
            // -1 for either bound means "use the page's own limit".
            if (minFontScale == -1) {//使用app定义的
                minFontScale = page.getMinFontLevel();
            }

            if (maxFontScale == -1) {//使用app定义的
                maxFontScale = page.getMaxFontLevel();
            }

            float[] levels = null;
            Context context = hapEngine.getContext();
            if (context == null) {
                Log.w("SysOpProviderImpl", "getFontLevelAdjustSize context is null.");
                return -1;
            }

            float realFontScale;
            Map<String, Object> fontSettings = getFontLevelConfig(context);
            int realmaxFontLevel = -1;
            int realminFontLevel = -1;
            // Level 3 is the fallback when the config has no current level.
            int tmpFontLevel = 3;
            try {
                if (fontSettings != null && fontSettings.containsKey("font_size_levels")) {
                    Object levelsObject = fontSettings.get("font_size_levels");
                    if (levelsObject != null && levelsObject.getClass().isArray()) {
                        levels = (float[]) levelsObject;
                    }
                }
                if (fontSettings != null && fontSettings.containsKey("font_size_current_level")) {
                    Object levelObject = fontSettings.get("font_size_current_level");
                    if (levelObject != null && levelObject instanceof Integer) {
                        tmpFontLevel = (Integer) levelObject;
                    }
                } else {
                    Log.w("SysOpProviderImpl", "getFontLevelAdjustSize tmpFontLevel use default.");
                }
            } catch (Exception ex) {
                Log.w("SysOpProviderImpl", "getFontLevelAdjustSize error : " + ex.getMessage());
            }

            // Without a level table the method logs and returns -1 below.
            if (levels != null && levels.length != 0) {
                // Bounds are turned into levels only when they are ordered. Otherwise both stay -1
                // and neither clamp applies.
                if (minFontScale <= maxFontScale) {
                    realminFontLevel = FontLevelUtils.getCurFontLevel(context, false, minFontScale);
                    realmaxFontLevel = FontLevelUtils.getCurFontLevel(context, false, maxFontScale);
                } else {
                    realminFontLevel = -1;
                    Log.w("SysOpProviderImpl", "getFontLevelAdjustSize minFontScale large than maxFontScale.");
                }
                // Above the maximum level the maximum level's factor is used. For example, levels
                // {0.9, 1.0, 1.1, 1.25}, current 4 and max level 3 give fontScale * 1.1.
                if (realmaxFontLevel > 0 && tmpFontLevel > 0 && tmpFontLevel > realmaxFontLevel && realmaxFontLevel <= levels.length) {
                    realFontScale = fontScale * levels[realmaxFontLevel - 1];
                } else if (realminFontLevel > 0 && tmpFontLevel > 0 && tmpFontLevel < realminFontLevel && realminFontLevel <= levels.length) {
                    realFontScale = fontScale * levels[realminFontLevel - 1];
                } else if (tmpFontLevel <= 0 || tmpFontLevel > levels.length) {
                    realFontScale = fontScale * context.getResources().getConfiguration().fontScale;
                    Log.w("SysOpProviderImpl", "getFontLevelAdjustSize use configuration fontScale, currentFontLevel : " + tmpFontLevel + " levels size   : "
                            + (levels != null ? levels.length : " null"));
                } else {
                    realFontScale = fontScale * levels[tmpFontLevel - 1];
                }
                return realFontScale;
            }
            Log.w("SysOpProviderImpl", "getFontLevelAdjustSize realFontLevels is not valid.");
        }
        return -1;
    }


    /**
     * True when the screen is not in split mode.
     */
    @Override
    public boolean isOutsideSplitMode(Context context) {
        return !ScreenUtils.isSplitMode();
    }

    /**
     * 1.0 in split mode. Otherwise target width over actual width, for example 720 / 1080 ≈ 0.667.
     */
    @Override
    public float getScreenScaleRatio(Context context) {
        float currentScale = 1.0f;
        if (isOutsideSplitMode(context)) {
            float actualWidth = ScreenUtils.getActualScreenWidth();
            float targetWidth = ScreenUtils.getTargetScreenWidth();
            // Both widths must be positive, which keeps a zero from being divided by. Otherwise
            // the scale stays 1.0.
            if (actualWidth > 0 && targetWidth > 0) {
                currentScale = targetWidth / actualWidth;
            }
        }
        return currentScale;
    }

    /**
     * Forwards the change to ScreenUtils, the source of the split mode and the widths used above.
     */
    @Override
    public void onConfigurationChanged(Context context, Configuration newConfig) {
        ScreenUtils.onConfigurationChanged(context, newConfig);
    }

    /**
     * The context is not used. The answer is the global tablet property.
     */
    @Override
    public boolean isTablet(Context context) {
        return SystemPropertiesUtils.isTablet();
    }

    /**
     * Remote "wxHfivePayWebShow", default true.
     */
    @Override
    public boolean s(Context context) {
        return ConfigManager2.getInstance(context).getBoolean("wxHfivePayWebShow", true);
    }

    /**
     * Remote "wxHfivePayDialogTimeOut" in milliseconds, default 30000.
     */
    @Override
    public long t(Context context) {
        return ConfigManager2.getInstance(context).getLong("wxHfivePayDialogTimeOut", 30000L);
    }

    /**
     * Delegates to the registered player manager. Without one, the caller's callback gets
     * onFailure with code 0 and the URL, so it is not left waiting.
     */
    @Override
    public void preloadVideo(HapEngine hapEngine, org.brivirel.k.HostSysOpProvider.PreloadCallback frontNotify,
        final Map<String, String> globalVars, final String videoUrl,
        long timeout, Map<String, Object> datas) {
        org.brivirel.widgets.video.RegisteredPlayerManager playerManager = org.brivirel.widgets.video.RegisteredPlayerManager.get();
        if (playerManager != null) {
            playerManager.preloadVideo(hapEngine, frontNotify, globalVars, videoUrl, timeout, datas);
        } else {
            // A null callback only gets the warning log.
            if (frontNotify != null) {
                frontNotify.onFailure(0, "preloadVideo env error playerInstanceManager is null." , videoUrl, null);
            }
            Log.w("SysOpProviderImpl", "preloadVideo playerInstanceManager is null.");
        }
    }

    /**
     * Stops the cache task through the player manager, or reports failure code 0 when there is
     * none.
     */
    @Override
    public void stopLoadVideo(HapEngine hapEngine, String videoUrl, org.brivirel.k.HostSysOpProvider.PreloadCallback frontNotify, Map<String, Object> datas) {
        org.brivirel.widgets.video.RegisteredPlayerManager playerManager = org.brivirel.widgets.video.RegisteredPlayerManager.get();
        if (playerManager != null) {
            playerManager.stopCacheTask(hapEngine, videoUrl, frontNotify, datas);
        } else {
            if (frontNotify != null) {
                frontNotify.onFailure(0, "stopLoadVideo env error playerInstanceManager is null." , videoUrl, null);
            }
            Log.w("SysOpProviderImpl", "stopLoadVideo playerInstanceManager is null.");
        }
    }

    /**
     * Sets up the preload cache with the given threshold. Without a manager the listener fails
     * with code 0 and an empty URL.
     */
    @Override
    public void initVideoPreload(HapEngine hapEngine, long threshold, final org.brivirel.k.HostSysOpProvider.PreloadCallback completListener, Map<String, Object> datas) {
        org.brivirel.widgets.video.RegisteredPlayerManager playerManager = org.brivirel.widgets.video.RegisteredPlayerManager.get();
        if (playerManager != null) {
            playerManager.setUpPreloadCache(hapEngine, threshold, completListener, datas);
        } else {
            if (completListener != null) {
                completListener.onFailure(0, "initPreload env error playerInstanceManager is null." , "", null);
            }
            Log.w("SysOpProviderImpl", "initPreload playerInstanceManager is null.");
        }
    }

    /**
     * State 1 only queries both availability checks and discards their results. State 2 resets the
     * manager when either is available. Other states do nothing.
     */
    @Override
    public void onScreenStateChanged(int screenState) {
        if (screenState == 1) {
            ColorFilletManager.isColorFilletAvailable();
            ColorFilletManager.isFilletAvailable();
        } else if (screenState == 2 && (ColorFilletManager.isColorFilletAvailable() || ColorFilletManager.isFilletAvailable())) {
            ColorFilletManager.getInstance().reset();
        }
    }

    /**
     * Ignores all arguments and answers from ColorFilletManager.
     */
    @Override
    public String getColorWheelName(HapEngine hapEngine, Context context, HashMap<String, Object> datas) {
        return ColorFilletManager.getColorWheelName();
    }

    /**
     * Engine and context are unused. The radius comes from the pixel value and the two levels.
     */
    @Override
    public float computeFilletRadius(HapEngine hapEngine, Context context, float px, int radiusLevel, int defaultLevel) {
        return ColorFilletManager.computeFilletRadius(px, radiusLevel, defaultLevel);
    }

    /**
     * Passes the switch through to ColorFilletManager.
     */
    @Override
    public void setSystemColorSwitch(boolean enabled) {
        ColorFilletManager.setSystemColorSwitch(enabled);
    }

    /**
     * The level bounds are written only when the fillet is switched on. Switching it off keeps the
     * old bounds.
     */
    @Override
    public void setFilletSwitch(boolean isOpen, int secondAdaptRadius, int autoAdaptRadius) {
        ColorFilletManager.setFilletSwitch(isOpen);
        if (isOpen) {
            ColorFilletManager.setMinFilletLevel(secondAdaptRadius);
            ColorFilletManager.setMaxFilletLevel(autoAdaptRadius);
        }
    }

    /**
     * Shows a snackbar only for children mode on a live RuntimeActivity. Any other mode does
     * nothing.
     */
    @Override
    public void showToastTips(org.brivirel.model.BaseAppInfo appInfo, Context context, final Context viewContext, String childMode, HashMap<String, Object> datas) {
        if (!(viewContext instanceof RuntimeActivity)) {
            return;
        }
        RuntimeActivity activity = (RuntimeActivity) viewContext;
        if (activity.isDestroyed() || activity.isFinishing()) {
            Logger.error("SysOpProviderImpl", "showToastTips activity is destroyed or finishing");
            return;
        }
        try {
            // Only the exact string "childrenmode" shows the tip. Errors while showing it are
            // logged.
            if (!TextUtils.isEmpty(childMode) && "childrenmode".equals(childMode)) {
                String leftText = viewContext.getResources().getString(R.string.menu_dialog_childrenmode_tips);
                HybridSnackbar.make(viewContext, activity.getContentView(), leftText).show();
            }
        } catch (Exception ex) {
            Log.w("SysOpProviderImpl", "showToastTips error : " + ex.getMessage());
        }
    }

    /**
     * Forwards to getRecentAppList. The isTalkback flag arrives there in the isTablet parameter.
     */
    @Override
    public void showRecentAppList(final Context context, final org.brivirel.model.BaseAppInfo appInfo, final LinearLayout recentlayout,
                  final RecyclerView recyclerView, final boolean isTalkback, final boolean isFoldableDevice) {
         getRecentAppList(context, appInfo, recentlayout, recyclerView, isTalkback, isFoldableDevice);
    }

    /**
     * Only event 1, the recent-task page of the center app, is handled. Other events are ignored.
     */
    @Override
    public void onCommonMenubarClick(Context context, int eventType) {
        if (context == null) {
            Log.w("SysOpProviderImpl", "onCommonMenubarClick error context is null.");
            return;
        }
        // 跳转最近任务页
        if (eventType == 1) {
            try {
                Intent intent = new Intent(context, DispatcherActivity.class);
                intent.setData(Uri.parse("hap://app/com.quickapp.center?redirect=/recent&__SRC__={packageName:com.vivo.hybrid,type:menubar}"));
                Bundle bundle = new Bundle();
                bundle.putInt("EXTRA_MODE", 4);
                intent.putExtras(bundle);
                context.startActivity(intent);
            } catch (java.lang.Exception ex) {
                Log.d("SysOpProviderImpl", "onCommonMenubarClick quickCenter startActivity error : " + ex.getMessage());
            }
        }
    }

    /**
     * 获取最近任务布局及其信息
     */
    public void getRecentAppList(final Context context, final org.brivirel.model.BaseAppInfo appInfo, final LinearLayout layout, final RecyclerView recyclerView, final boolean isTablet, final boolean isFoldable) {
        // Only an Activity can host the list and start activities, so other contexts are rejected
        // before any request.
        if (!(context instanceof Activity)) {
            Log.e("SysOpProviderImpl", "getRecentAppList error: getContext() is not an instance of Activity.");
            return;
        }
        if (appInfo == null) {
            Log.e("SysOpProviderImpl", "getRecentAppList error: appInfo is null.");
            return;
        }
        if (recyclerView == null || layout == null) {
            Log.e("SysOpProviderImpl", "getRecentAppList error: recyclerView or rootView is null.");
            return;
        }
        final Activity activity = (Activity) context;
        appInfo.getPackage();
        // The request is issued from the UI thread, and the callback then parses the result and
        // builds the view. Both steps write the shared recentApps list.
        org.brivirel.common.utils.ThreadUtils2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Request request = new Request("getHistoryHybridList");
                // Twelve entries are requested, while initAppList keeps at most the first 8.
                request.addParam("count", 12);
                request.addParam("excludePackage", "com.quickapp.center");
                Hybrid.execute(activity, request, new Hybrid.Callback() {
                    @Override
                    public void callback(int code, String result) {
                        initAppList(result);
                        initRecentListView(layout, recyclerView, activity, appInfo, isTablet, isFoldable);
                    }
                });
            }
        });
    }
    /**
     * Shared between initAppList, which refills it, and initRecentListView, which hands it to the
     * controller. Each callback replaces its contents.
     */
    private List<MessageInfo> recentApps = new ArrayList<>();
    /**
     * 最近任务列表，有数据则显示列表，反之隐藏
     */
    private void initRecentListView(LinearLayout layout,
                                    RecyclerView recyclerView, final Context context, org.brivirel.model.BaseAppInfo appInfo, boolean isTablet, boolean isFoldable) {
        if ((layout == null) || (recyclerView == null) || (context == null)) {
            Log.e("SysOpProviderImpl", "initRecentListView rootView or context is null.");
            return;
        }
        // An empty list hides the whole recent section, including after an empty or failed fetch.
        if (recentApps == null || recentApps.size() == 0) {
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        // A new controller is built on each call, bound to the given context, fold flag and tablet
        // flag.
        RecentRpkController recentAppListController = new RecentRpkController(recyclerView, context, appInfo, isTablet);
        recentAppListController.setFoldableDevice(isFoldable);
        recentAppListController.bindContext(context);
        RecentRpkController.RecentAppSelectListener onItemClickCallback = new RecentRpkController.RecentAppSelectListener() {
            @Override
            public void onRecentAppSelected(int position, String title, String rpkPackage, MessageInfo info) {
                // The package comes from the entry's content field, where initAppList stores it.
                // The URI carries the menubar source marker.
                String keyStr = "hap://app/" + rpkPackage + "?__SRC__={packageName:com.vivo.hybrid,type:menubar}";
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(keyStr));
                    if (context != null) {
                        context.startActivity(intent);
                    } else {
                        Log.e("SysOpProviderImpl", "initRecentListData onItemClickCallback startActivity error context null keyStr: " + rpkPackage);
                    }
                } catch (java.lang.Exception ex) {
                    Log.d("SysOpProviderImpl", "initRecentListData onItemClickCallback quickCenter startActivity error : " + ex.getMessage());
                }
            }
        };
        recentAppListController.setRecentApps(recentApps, onItemClickCallback, null);
    }

    /**
     * 解析最近任务列表接口返回的数据，得到列表数据 recentApps
     */
    public void initAppList(String dataJson) {
        // Empty input returns without clearing, so an earlier list stays shown.
        if (TextUtils.isEmpty(dataJson)) {
            Log.e("SysOpProviderImpl", "initAppList dataJson is null.");
            return;
        }
        // Cleared before parsing, so a parse error partway keeps only the entries read so far.
        recentApps.clear();
        try {
            JSONArray jsonArray = new JSONArray(dataJson);
            int length = jsonArray.length();
            // At most the first 8 entries are examined. For example, 12 entries where the third
            // lacks a title give 7 apps.
            if (length > 8) {
                length = 8;
            }
            for (int counter = 0; counter < length; counter ++) {
                JSONObject elementObject = jsonArray.getJSONObject(counter);
                // Entries without both a Chinese title and a package name are skipped, and they
                // still use up one of the 8 slots.
                if (elementObject == null || TextUtils.isEmpty(elementObject.optString("title_zh"))
                        || TextUtils.isEmpty(elementObject.optString("package_name"))) {
                    Log.w("SysOpProviderImpl", "initAppList KEY_APP_NAME or KEY_PKG_NAME is empty.");
                    continue;
                }
                MessageInfo messageInfo = new MessageInfo();
                messageInfo.setTitle(elementObject.optString("title_zh"));
                // The package name goes into content and the icon URL into packageName.
                // initRecentListView reads the package back from content.
                messageInfo.setContent(elementObject.optString("package_name"));
                messageInfo.setPackageName(elementObject.optString("icon_url"));
                messageInfo.setAppType(elementObject.optInt("appType", 1));
                messageInfo.setLastOpenTime(elementObject.optString("last_open_time"));
                recentApps.add(messageInfo);
            }
        } catch (JSONException e) {
            Log.e("SysOpProviderImpl", "initAppList json data transform exception : ");
            e.printStackTrace();
        }
    }

    /**
     * These single-letter overrides and b, c, d, e, f, g, h, n and q below return fixed values and
     * do nothing else.
     */
    @Override
    public Intent a(String schemeUrl) {
        return null;
    }

    @Override
    public void a(Window window, boolean enable) {
    }

    @Override
    public boolean a() {
        return false;
    }

    @Override
    public boolean a(ImageView imageView, boolean isTalkbackEnable) {
        return false;
    }

    @Override
    public void b(org.brivirel.model.BaseAppInfo appInfo, Context context, final Context viewContext, final Map<String, String> params) {

    }

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public boolean b(Context context, org.brivirel.model.BaseAppInfo info, Map<String, Object> datas) {
        return true;
    }

    @Override
    public boolean c(Context context, org.brivirel.model.BaseAppInfo appInfo, Map<String, Object> params) {
        return false;
    }

    @Override
    public boolean d() {
        return false;
    }

    @Override
    public boolean d(Context context, org.brivirel.model.BaseAppInfo appInfo, Map<String, Object> datas) {
        return true;
    }

    @Override
    public boolean e(Context context, org.brivirel.model.BaseAppInfo appInfo, Map<String, Object> params) {
        return false;
    }

    @Override
    public boolean f() {
        return false;
    }

    @Override
    public boolean g(Context context) {
        return false;
    }

    @Override
    public float h(Context context) {
        return 1.0f;
    }

    @Override
    public boolean n(Context context) {
        return true;
    }

    @Override
    public boolean q(Context context) {
        return true;
    }

    // The readers that take "sysop" as org.brivirel.sysop.SysopProvider reach the same provider:
    // each such call hands to the HostSysOpProvider member that does its work (an AppInfo is a
    // BaseAppInfo, and a MenubarMenuItem is a MenubarItemData).

    @Override
    public void notifyState(int state) {
        onScreenStateChanged(state);
    }

    @Override
    public boolean isNotificationAllowed(android.app.Activity activity, String pkg) {
        return isNotificationEnabled(activity, pkg);
    }

    @Override
    public Map<String, String> getShareConfig(Context context) {
        return getMenubarShareConfig(context);
    }

    @Override
    public long getH5PayTimeout(android.app.Activity activity) {
        return t(activity);
    }

    @Override
    public void onMenubarResume(org.brivirel.model.AppInfo appInfo, Context hybridContext, Context menubarContext, Map<String, Object> extra) {
        // The extra map is dropped, and an empty map goes to onActivityResume, which does not read
        // it.
        onActivityResume(appInfo, hybridContext, menubarContext, new HashMap<String, String>());
    }

    @Override
    public List<org.brivirel.model.MenubarItemData> getMenuBarData(org.brivirel.model.AppInfo appInfo, Context hybridContext, Context context,
                                                                final MenubarDataCallback callback) {
        // The collect callback forwards both events to the caller's callback. The caller's
        // callback must be non-null, because the wrapper always exists and always calls it.
        List<org.brivirel.model.MenubarMenuItem> items = getMenubarItems(appInfo, hybridContext, context, new org.brivirel.k.HostSysOpProvider.CollectCallback() {
            @Override
            public void onMenubarItemUpdated(org.brivirel.model.MenubarMenuItem item) {
                callback.onUpdateMenubarData(item);
            }

            @Override
            public void onCollectStateLoaded(String rpkPkg, boolean isCollect) {
                callback.onUpdateStatus(rpkPkg, isCollect);
            }
        });
        // Copied into a new list, so the caller gets a snapshot, while later title changes still
        // show through the shared item objects.
        return items == null ? null : new ArrayList<org.brivirel.model.MenubarItemData>(items);
    }

    @Override
    public boolean onMenuBarItemClick(Context context, int resultCode, String resultText, org.brivirel.model.MenubarItemData item,
                                      org.brivirel.model.AppInfo appInfo, Map<String, Object> extra, Map<String, String> shareData,
                                      final MenubarClickCallback callback) {
        // Items that are not MenubarMenuItem arrive as null, so collect clicks from them are not
        // recognized. rootView is always null on this path.
        return handleMenubarItemClick(context, resultCode, resultText, item instanceof org.brivirel.model.MenubarMenuItem ? (org.brivirel.model.MenubarMenuItem) item : null,
                appInfo, null, shareData, callback == null ? null : new org.brivirel.k.HostSysOpProvider.MenuItemCallback() {
                    @Override
                    public void onMenuItemResult(int index, String itemData, org.brivirel.model.MenubarMenuItem menuItemData, Map<String, Object> datas) {
                        callback.onMenubarClickCallback(index, itemData, menuItemData,
                                datas == null ? null : new HashMap<String, Object>(datas));
                    }
                });
    }

    // No HostSysOpProvider member serves these: no red point and no shortcut state are configured, nothing
    // more is recorded, and the web page keeps the runtime's own JsSdkBridge.

    @Override
    public boolean isConfigShowPointTip(Context context, org.brivirel.model.AppInfo appInfo, Map<String, Object> extra) {
        return false;
    }

    @Override
    public boolean isConfigShortCutStatus(Context context, org.brivirel.model.AppInfo appInfo, Map<String, Object> extra) {
        return false;
    }

    @Override
    public void recordStatistics(int type, org.brivirel.model.AppInfo appInfo, Context hybridContext, Context menubarContext, Map<String, Object> extra) {
    }

    @Override
    public org.brivirel.bridge.JsBridge createJsBridge(org.brivirel.bridge.HybridManager hybridManager) {
        return null;
    }
}
