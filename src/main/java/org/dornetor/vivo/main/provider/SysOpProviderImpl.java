/*
 * Supplies the host-side system operations that the runtime reaches through SysOpProvider:
 * deciding when to offer a home-screen shortcut, checking whether one is already pinned, and
 * building, filtering and handling menu-bar entries. Shortcut checks read the launcher's favorites
 * tables through a content provider, or on some OS versions ShortcutManager's pinned list,
 * matching each shortcut's intent by its EXTRA_APP or shortcut_id extra. A shortcut prompt flows
 * from showSystemMenu or a menu click to a confirm dialog, then to installShortcut on a background
 * task, which updates an existing shortcut or sends an install Request through Hybrid. The
 * instance keeps the last confirm dialog, a lazily fetched menu dialog callback and a cached
 * settings-visibility answer, while static romSupported is written by every construction.
 */
package org.dornetor.vivo.main.provider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.ObjectStore;
import com.vivo.hybrid.common.ShortcutConfigManager;
import com.vivo.hybrid.common.filter.ShortcutItem;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.MMKVUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.brivirel.ShortcutPromptStatistics;
import org.brivirel.cache.CacheStorage;
import org.dornetor.bridge.AppDataPaths;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.IntentUtils;
import org.brivirel.common.utils.RouterUtils;
import org.dornetor.common.utils.ShortcutUtils;
import org.brivirel.common.utils.ThreadUtils2;
import org.brivirel.common.utils.PackageUtils;
import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.JsBridge;
import org.brivirel.model.AppInfo;
import org.brivirel.model.MenubarItemData;
import org.dornetor.model.MenubarItem;
import org.brivirel.runtime.ProviderManager;
import org.dornetor.runtime.SystemAlertDialog;
import org.dornetor.sdk.settings.SettingsStore;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.settings.DebugSettings;
import org.dornetor.settings.ShortcutSettings;
import org.dornetor.statistics.SourceInfo;
import org.dornetor.sysop.SysOpProvider;
import org.dornetor.vivo.R;
import com.vivo.hybrid.main.activity.QuickAppSettingActivity;
import org.dornetor.vivo.main.notification.NotificationUtils2;
import org.dornetor.vivo.platform.adapter.PlatformCallback;

public class SysOpProviderImpl implements SysOpProvider {

    private static final String TAG = "SysOpProviderImpl";

    /**
     * Keys passed to trackShortcutAction; only its switch reads them, so all that matters is that
     * the three values stay distinct.
     */
    private static final String ACTION_ACCEPT = "acccept";
    private static final String ACTION_SHOW = "show";
    private static final String ACTION_REJECT = "reject";
    /**
     * Intent extras that name the app in a shortcut's intent; SHORTCUT_ID is read only when
     * EXTRA_APP is empty.
     */
    private static final String EXTRA_APP = "EXTRA_APP";
    private static final String SHORTCUT_ID = "shortcut_id";

    /**
     * Launcher favorites tables read by isShortcutInLauncher: the main table, a drawer table
     * searched only when the launcher's versionCode reaches LAUNCHER_VERSION_PAD, and a third
     * table searched only when DisplayManager returns a display for id 4096.
     */
    private static final String URI_ROM20 = "content://com.evmerel.launcher2.settings/favorites?notify=true";
    private static final String URI_ROM20_DRAWER = "content://com.evmerel.launcher2.settings/favorites_drawer?notify=true";
    private static final String URI_ROM20_SUPPORT_PAD = "content://com.evmerel.backlauncher.settings/back_favorites?notify=true";
    private static final String LAUNCHER_PACKAGE_NAME = "com.evmerel.launcher2";
    /**
     * Kept as a string and parsed with Integer.valueOf on each check before being compared with
     * the launcher's versionCode.
     */
    private static final String LAUNCHER_VERSION_PAD = "92200000";
    /**
     * Weak reference to the last confirm dialog opened from showSystemMenu; it serves only to
     * refuse a second dialog while the first is showing and does not keep a dismissed dialog
     * alive.
     */
    private WeakReference<Dialog> menuDialog = null;
    /**
     * Fetched from ObjectStore on the first create-shortcut menu click and kept afterwards; if the
     * store held nothing it stays null and the lookup is retried on the next click.
     */
    private PlatformCallback menuDialogProvider;
    /**
     * Packages whose menu bar isEngineMenubarAllowed refuses, matched exactly and
     * case-sensitively.
     */
    private static final String[] menubarExcludedPackages = { "com.quickapp.center" };
    /**
     * Product prefixes that hide the settings menu entry, compared case-insensitively with the
     * start of the product string built in isSettingsVisible.
     */
    private static final String[] hiddenSettingProducts = { "PD1415D" };
    /**
     * Cache for isSettingsVisible: settingChecked turns true on the first call, after which
     * settingVisible holds the answer for the life of this instance.
     */
    private boolean settingVisible = true;
    private boolean settingChecked = false;
    /**
     * Static but written by the constructor, so each new instance overwrites it with
     * DeviceInfo.isHighDensity(); static getShortcutInstalledList reads it and sees false until
     * some instance has been built.
     */
    private static boolean romSupported;

    /**
     * Bound to the main looper; onShortcutInstalled posts through it so the history Request runs
     * on the main thread whatever thread reports the install.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SysOpProviderImpl() {
        this.romSupported = DeviceInfo.isHighDensity();
    }

    @Override
    public boolean isSupportedByHost() {
        return true;
    }

    @Override
    public boolean shouldCreateShortcut(Context context, String pkg) {
        SdkLogger.info(TAG, "vivoShouldCreateShortcut pkg=" + pkg + ",sDisabledBySystem="
                + (!ShortcutSettings.getInstance().isEnabledBySystem()) + ",isEnableByApp="
                + ShortcutUtils.isShortcutEnabledByApp(pkg));
        SdkLogger.info(TAG, "hasNativeAppInstalled true");
        SdkLogger.info(TAG, "hasShortcutInstalled :" + ShortcutUtils.hasShortcutInstalled(context, pkg));
        return !isForbiddenCallingPackage(context) && isUseTimesReached(context, pkg);
    }

    @Override
    public boolean hasShortcutInstalled(Context context, String packageName, String message) {
        if (!romSupported) {
            SdkLogger.warn(TAG, "hasShortcutInstalled return, lower than rom2.0");
            return true;
        }
        if (SystemPropertiesUtils.getOsVersion() >= 12) {
            return isShortcutInLauncher(context, packageName, URI_ROM20);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            List<ShortcutInfo> shortcuts = null;
            try {
                // If pinning is not supported the method answers true, so callers that prompt only
                // when no shortcut exists will not offer one.
                if (!shortcutManager.isRequestPinShortcutSupported()) {
                    SdkLogger.warn(TAG, "hasShortcutInstalled return, isRequestPinShortcutSupported false!");
                    return true;
                }
                shortcuts = shortcutManager.getPinnedShortcuts();
            } catch (RuntimeException e) {
                SdkLogger.error(TAG, "getPinnedShortcuts RuntimeException: ", e);
            }

            if (shortcuts != null) {
                if (shortcuts.size() > 0) {
                    for (ShortcutInfo shortcut : shortcuts) {
                        Intent intent = shortcut.getIntent();
                        if (intent != null) {
                            String action = intent.getAction();
                            String pkg = intent.getStringExtra(EXTRA_APP);
                            // A pinned shortcut matches only when its intent has the runtime's
                            // launch action and its EXTRA_APP equals packageName; shortcuts
                            // without an intent are skipped.
                            if (IntentUtils.getLaunchAction(context).equals(action)) {
                                if (!TextUtils.isEmpty(pkg) && pkg.equals(packageName)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }

            if (isShortcutInLauncher(context, packageName, URI_ROM20)) {
                return true;
            }

            // A null PackageInfo, as when the launcher package cannot be found, skips the drawer
            // table.
            PackageInfo packageInfo = PackageUtils.getPackageInfo(context, LAUNCHER_PACKAGE_NAME, 16384);
            if (packageInfo != null) {
                // Example: a launcher whose versionCode is 92200000 or higher also has its drawer
                // table searched; one at 92199999 does not.
                if (packageInfo.versionCode >= Integer.valueOf(LAUNCHER_VERSION_PAD)) {
                    if (isShortcutInLauncher(context, packageName, URI_ROM20_DRAWER)) {
                        return true;
                    }
                }
            }

            // The pad table is searched only when the display manager returns a display for id
            // 4096; otherwise the answer is false.
            DisplayManager displayManager = (DisplayManager) context.getSystemService("display");
            if (displayManager.getDisplay(4096) != null) {
                if (isShortcutInLauncher(context, packageName, URI_ROM20_SUPPORT_PAD)) {
                    return true;
                }
            }
            return false;
        } else {
            return isShortcutInLauncher(context, packageName, URI_ROM20);
        }
    }

    /**
     * Queries the favorites table at uri for rows whose itemType is 40 or 31 and parses each row's
     * intent column as an Intent URI. On Android O and later a row matches when its EXTRA_APP, or
     * shortcut_id if that is empty, equals packageName; below O the intent's action must also be
     * the runtime's launch action. A row that fails to parse is logged and skipped, a failed query
     * returns false, and no match returns false.
     */
    public boolean isShortcutInLauncher(Context context, String packageName, String uri) {
        Cursor cursor = null;
        try {
            Uri favoritesContentUri = Uri.parse(uri);
            cursor = context.getContentResolver().query(favoritesContentUri,
                    new String[] { "intent" },
                    "itemType IN(?,?)",
                    new String[] { "40", "31" },
                    null);

            // A null or empty cursor falls straight through to the false at the end.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String intentUri = cursor.getString(0);
                    if (!TextUtils.isEmpty(intentUri)) {
                        Intent intent = null;
                        try {
                            intent = Intent.parseUri(intentUri, 0);
                            if (intent != null) {
                                String action = intent.getAction();
                                String pkg = intent.getStringExtra(EXTRA_APP);
                                if (TextUtils.isEmpty(pkg)) {
                                    pkg = intent.getStringExtra(SHORTCUT_ID);
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (!TextUtils.isEmpty(pkg) && pkg.equals(packageName)) {
                                        return true;
                                    }
                                } else {
                                    if (IntentUtils.getLaunchAction(context).equals(action)) {
                                        if (!TextUtils.isEmpty(pkg)) {
                                            if (pkg.equals(packageName)) {
                                                return true;
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            SdkLogger.error(TAG, "hasShortcutInstalled exception: ", e);
                        }
                    }
                }
            }
        } catch (SQLException e) {
            SdkLogger.error(TAG, "hasShortcutInstalled SQLException: ", e);
            return false;
        } catch (RuntimeException e) {
            SdkLogger.error(TAG, "hasShortcutInstalled RuntimeException: ", e);
            return false;
        } finally {
            // Closing in finally releases the cursor on the early returns inside the loop as well
            // as on the error paths.
            if (cursor != null) cursor.close();
        }
        return false;
    }

    @Override
    public void onShortcutInstalled(final Context context, final String packageName, final String appPath,
                                    final String appName, Uri iconUri, final SourceInfo sourceInfo, boolean load) {
        if (!load) {
            SdkLogger.error(TAG, "shortcut install failed!");
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Request request = new Request("ShortcutHistory");
                    request.setAction("updateShortcutHistoryItem");
                    request.addParam("packageName", packageName);
                    request.addParam("appPath", appPath);
                    request.addParam("appName", appName);
                    // The lookup runs inside the posted Runnable, so a null sourceInfo or extras
                    // map would fail on the main thread rather than in the caller.
                    request.addParam("scene", sourceInfo.getExtra().get("scene"));
                    Hybrid.execute(context, request, null);
                }
            });
        }
    }

    @Override
    public boolean shouldCreateShortcutForCaller(Context context, String pkg) {
        String type = null;

        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        // First match wins: if an AudioService frame sits above a Notification frame, the type is
        // "audio".
        for (StackTraceElement stack : stacks) {
            if (stack.getClassName().contains("Notification")) {
                type = "notification";
                break;
            } else if (stack.getClassName().contains("AudioService")) {
                type = "audio";
                break;
            }
        }

        return NotificationUtils2.isNotificationEnabled(context, pkg, type);
    }


    @Override
    public void showSystemMenu(final Context context, final AppInfo appInfo) {
        // Without a "host" provider the key check is skipped and the menu is shown.
        SettingsStore store = (SettingsStore) ProviderManager.getDefault().getProvider("host");
        if (store != null) {
            if (!store.hasKey(appInfo.getPackage())) {
                SdkLogger.warn(TAG, "show system menu disabled");
                return;
            }
        }

        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            SdkLogger.warn(TAG, "skip showSystemMenu for activity is finishing");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ArrayAdapter<String> adapter;
        // Android M and earlier use the host's own list item layout; later versions use the
        // platform's simple_list_item_1.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
             adapter = new ArrayAdapter<String>(context,
                    R.layout.dornetor_plugin_simple_list_item_1);
         } else {
             adapter = new ArrayAdapter<String>(context,
                     android.R.layout.simple_list_item_1);
        }
        // Only one entry is added, so the click listener sees which == 0 for create shortcut.
        adapter.add(context.getString(org.dornetor.runtime.R.string.dornetor_create_shortcut));
        if (appInfo != null) {
            SdkLogger.debug(TAG, "no debug version");
        } else {
            SdkLogger.debug(TAG, "no webinfo");
        }
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        String packageName = appInfo.getPackage();
                        // A null reference before the first click, or a referent already
                        // collected, both read as no dialog showing.
                        Dialog lastDialog = menuDialog == null ? null : menuDialog.get();
                        // While a dialog is still showing, the request is logged and ignored.
                        if (lastDialog != null && lastDialog.isShowing()) {
                            SdkLogger.error(TAG, "Please wait last request finished.");
                            break;
                        }
                        Dialog temp = createShortcutConfirmDialog(context, packageName,
                                appInfo.getName(), CacheStorage.getInstance(context)
                                        .getCache(packageName).getIconUri());
                        // The new dialog is remembered before show(), so a later click while it is
                        // still up hits the check above and is ignored.
                        menuDialog = new WeakReference<>(temp);
                        temp.show();
                        // Records a show event; trackShortcutAction records nothing unless context
                        // is an Activity.
                        trackShortcutAction(context, packageName, ACTION_SHOW, false);
                        break;
                    case 1:
                        // Writes a fixed false into DebugSettings for the package and shows the
                        // matching toast before the process ends.
                        boolean originDebug = false;
                        Toast.makeText(context, context.getText(
                                originDebug
                                        ? R.string.dornetor_toast_open_debug
                                        : R.string.dornetor_toast_close_debug), Toast.LENGTH_SHORT)
                                .show();
                        DebugSettings.setDebugEnabled(appInfo.getPackage(), originDebug);
                        // Restart the process so that the new debug setting takes effect
                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                System.exit(0);
                            }
                        };
                        // The 2000 ms delay leaves the toast on screen before System.exit ends the
                        // process from the Timer's thread.
                        Timer timer = new Timer();
                        timer.schedule(timerTask, 2000);
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * Builds, but does not show, a SystemAlertDialog asking to add appName to the home screen. The
     * confirm button runs installShortcut on AsyncTask's thread pool, keeping launcher queries and
     * the install request off the UI thread; the cancel button and a back-press cancel both record
     * a reject. The builder itself is returned as the Dialog.
     */
    protected Dialog createShortcutConfirmDialog(final Context context, final String packageName,
                                                 String appName, final Uri iconUri) {
        SystemAlertDialog dialogBuilder = new SystemAlertDialog(context);
        dialogBuilder.setTitle(org.dornetor.features.R.string.dornetor_features_dlg_shortcut_title);
        dialogBuilder.setMessageText(context.getString(
                org.dornetor.features.R.string.dornetor_features_dlg_shortcut_message, appName));
        dialogBuilder.setActionButton(Dialog.BUTTON_POSITIVE,
                org.dornetor.features.R.string.dornetor_features_dlg_shortcut_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AsyncTask<Void, Void, Void> asyncInstall = new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... voids) {
                                installShortcut(context, packageName, appName, iconUri);
                                return null;
                            }
                        };
                        asyncInstall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
        dialogBuilder.setActionButton(Dialog.BUTTON_NEGATIVE,
                org.dornetor.features.R.string.dornetor_features_dlg_shortcut_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onShortcutRejected(context, packageName, false);
                    }
                });
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onShortcutRejected(context, packageName, false);
            }
        });
        return dialogBuilder;
    }

    /**
     * Runs on a background thread. Records an accept, then either updates the existing shortcut's
     * name and icon when hasShortcutInstalled finds one, or builds a Shortcut install Request
     * tagged with scene "menu" and the runtime.source system property and executes it through
     * ThreadUtils2. Because hasShortcutInstalled answers true when romSupported is false, such
     * devices always take the update path.
     */
    protected void installShortcut(final Context context, final String packageName, String appName,
                                   Uri iconUri) {
        trackShortcutAction(context, packageName, ACTION_ACCEPT, false);
        if (hasShortcutInstalled(context, packageName, null)) {
            ShortcutUtils.updateShortcut(context, packageName, appName, iconUri);
        } else {
            SourceInfo source = new SourceInfo();
            source.putExtra("scene", "menu");
            String runtimeSource = System.getProperty("runtime.source");
            source.putExtra("original", runtimeSource);

            final Request request = new Request("Shortcut");
            request.addParam("packageName", packageName);
            request.addParam("name", appName);
            // On the install path iconUri must be non-null, since its string form goes into the
            // request.
            request.addParam("iconUri", iconUri.toString());
            request.addParam("source", source.toJson().toString());
            request.setAction("install");
            Runnable createShortcutCallback = new Runnable() {
                @Override
                public void run() {
                    Hybrid.execute(context, request, null);
                }
            };
            ThreadUtils2.execute(createShortcutCallback);
        }
    }

    /**
     * Records a reject; messageAppInside is handed to trackShortcutAction as its boolean argument.
     */
    protected void onShortcutRejected(Context context, String packageName, boolean messageAppInside) {
        trackShortcutAction(context, packageName, ACTION_REJECT, messageAppInside);
    }

    /**
     * Records a prompt event under the "cpMenu" scene on the Activity's UI thread. Callers pass
     * the package name as the second parameter and a boolean flag as the fourth, and both are
     * forwarded to ShortcutPromptStatistics in that role. A null or non-Activity context records
     * nothing, and an action outside the three keys matches no case.
     */
    public void trackShortcutAction(final Context context, final String messageAppInside,
                                    final String action, final boolean packageName) {
        if (context != null) {
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (action) {
                            case ACTION_SHOW:
                                ShortcutPromptStatistics.getInstance().recordPromptShow(messageAppInside, "cpMenu");
                                break;
                            case ACTION_ACCEPT:
                                ShortcutPromptStatistics.getInstance().recordPromptAccept(messageAppInside, "cpMenu");
                                break;
                            case ACTION_REJECT:
                                ShortcutPromptStatistics.getInstance().recordPromptReject(messageAppInside,
                                        packageName, "cpMenu");
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * True when the stored use count is positive and an exact multiple of the boundary. The
     * boundary comes from getShortcutFrequency when that exceeds ShortcutItem.DEFAULT_COUNT,
     * otherwise from the "shortcutCount" config with 10 as its default. Example: no whitelist
     * match and config 5; a stored count of 15 gives 15 % 5 == 0 and true, 16 gives false, and 0
     * gives false.
     */
    public static boolean isUseTimesReached(Context context, String pkg) {
        int shortcutTime = getShortcutFrequency(context, pkg);
        int boundary = 10;
        if (shortcutTime > ShortcutItem.DEFAULT_COUNT) {
            SdkLogger.info(TAG, "getShortcutWhiteListTimes success, pkg = " + pkg);
        } else {
            shortcutTime = ConfigManager2.getInstance(context).getInt("shortcutCount", 10);
        }
        // Only a positive frequency replaces the default of ten uses
        if (shortcutTime > 0) {
            boundary = shortcutTime;
        }
        AppDataPaths appDataPaths = new AppDataPaths(context, pkg);
        int userTime = AppPrefs.getUseRecordTimes(appDataPaths.getUseRecordPath());
        SdkLogger.info(TAG, "vivoIsUseTimesReach userTimes=" + userTime + ",count=" + boundary);
        // The boundary is always positive here, because a non-positive frequency leaves the
        // default ten, so the modulo never divides by zero.
        return userTime > 0 && userTime % boundary == 0;
    }

    /**
     * Looks up the prompt frequency for pkg in two config sets. If the "hasSource" map has an
     * entry for the launching source's package, parsed from runtime.source, that entry decides:
     * the first sourceItemList item whose whitelist count for pkg differs from DEFAULT_COUNT wins,
     * otherwise its sourceFrequency. Without such an entry, the first "noSource" item whose count
     * for pkg exceeds DEFAULT_COUNT is used, and DEFAULT_COUNT when none does.
     */
    public static int getShortcutFrequency(Context context, String pkg) {
        List<ShortcutItem> list = ShortcutConfigManager.getInstance(context)
                .getList("noSource");
        Map<String, JSONObject> map = ShortcutConfigManager.getInstance(context)
                .getMap("hasSource");
        SourceInfo source = SourceInfo.parse(System.getProperty("runtime.source"));

        int frequency = ShortcutItem.DEFAULT_COUNT;
        if (map != null) {
            try {
                if (map.containsKey(source.getPackageName())) {
                    JSONObject item = map.get(source.getPackageName());
                    // A JSONException inside this block is logged and the search goes on to the
                    // noSource list, keeping whatever frequency was read before the failure.
                    frequency = item.getInt("sourceFrequency");
                    if (item.has("sourceItemList")) {
                        JSONArray sourceJSONArray = item.getJSONArray("sourceItemList");
                        for (int i = 0; i < sourceJSONArray.length(); i++) {
                            ShortcutItem shortcutItemTemp =
                                    (ShortcutItem) sourceJSONArray.get(i);
                            int count = shortcutItemTemp.getWhitelistCount(pkg);
                            if (count != ShortcutItem.DEFAULT_COUNT) {
                                return count;
                            }
                        }
                    }
                    return frequency;
                }
            } catch (JSONException e) {
                SdkLogger.error(TAG, "get first source rpk frquency list file", e);
            }
        }

        if (list != null) {
            for (ShortcutItem item : list) {
                if (item.getWhitelistCount(pkg) > ShortcutItem.DEFAULT_COUNT) {
                    frequency = item.getWhitelistCount(pkg);
                    break;
                }
            }
        }
        return frequency;
    }

    /**
     * Checks whether the app was opened from a source whose popups are blocked. The first
     * blacklist entry whose firstSource equals the source package decides: without a
     * secondSourceList, or with an empty one, the package match alone forbids; otherwise the
     * source type must appear in that list. Example: an entry with secondSourceList ["a","b"]
     * forbids type "b" and allows type "c", and later entries are then not checked.
     */
    public static boolean isForbiddenCallingPackage(Context context) {
        boolean ret = false;
        String callingPackageJSON;
        String runtimeSource = System.getProperty("runtime.source");
        SourceInfo source = SourceInfo.parse(runtimeSource);
        JSONArray popupBlackList =
                ConfigManager2.getInstance(context).getJSONArray("popupWindowBlacklist");
        // Fall back to the built-in blacklist when none is configured
        if (popupBlackList == null || popupBlackList.length() <= 0) {
            // The three fallback entries carry only firstSource and sourceName, so a match on any
            // of them forbids by package alone.
            callingPackageJSON = "[{\"firstSource\": \"com.vivo.hiboard\",\"sourceName\": \"负一屏\"}, "
                    + "{\"firstSource\": \"com.evmerel.launcher2\",\"sourceName\": \"负一屏2\"}, "
                    + "{\"firstSource\": \"com.vivo.assistant\",\"sourceName\": \"智慧场景\"}]";
            try {
                popupBlackList = new JSONArray(callingPackageJSON);
            } catch (JSONException e2) {
                SdkLogger.error(TAG, "parse default shortcut blacklist fail", e2);
            }
        }

        if (popupBlackList != null && popupBlackList.length() > 0) {
            boolean isBean;
            for (int index = 0; index < popupBlackList.length(); index++) {
                try {
                    JSONObject itemJobect = popupBlackList.getJSONObject(index);
                    if (itemJobect.getString("firstSource").equals(source.getPackageName())) {
                        isBean = false;
                        if (!itemJobect.has("secondSourceList")) {
                            SdkLogger.info(TAG,
                                    "vivoIsForbiddenCallingPackage blacklist type list is null,only match pkg");
                            isBean = true;
                        } else {
                            JSONArray list = itemJobect.getJSONArray("secondSourceList");
                            if (list != null && list.length() > 0) {
                                for (int i = 0; i < list.length(); i++) {
                                    String specialSources = list.getString(i);
                                    if (specialSources.equals(source.getType())) {
                                        isBean = true;
                                        SdkLogger.info(TAG,
                                                "vivoIsForbiddenCallingPackage blacklist match type");
                                        break;
                                    }
                                }
                            } else {
                                SdkLogger.info(TAG,
                                        "vivoIsForbiddenCallingPackage blacklist type list is null,only match pkg");
                                isBean = true;
                            }
                        }
                        if (isBean) {
                            ret = true;
                            break;
                        }
                        ret = false;
                        break;
                    }
                } catch (JSONException e2) {
                    SdkLogger.info(TAG,
                            "vivoIsForbiddenCallingPackage  JSONException :" + e2);
                    ret = false;
                }
            }
        } else {
            // Reached only when the built-in list could not be parsed either, in which case
            // nothing is forbidden.
            SdkLogger.info(TAG,
                    "vivoIsForbiddenCallingPackage blacklist is null,source =" + source.toString());
            ret = false;
        }
        SdkLogger.info(TAG, "vivoIsForbiddenCallingPackage  result :" + ret);
        return ret;
    }

    @Override
    public Intent createRecordSoundIntent() {
        Intent result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            result = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        } else {
            result = new Intent(Intent.ACTION_GET_CONTENT);
            result.setType("audio/amr");
            result.setClassName("com.android.bbksoundrecorder",
                        "com.android.bbksoundrecorder.SoundRecorder");
        }
        return result;
    }

    @Override
    public List<MenubarItem> getMenuItems(Context context) {
        List<MenubarItem> menuinfo = null;
        if (context != null) {
            menuinfo = new ArrayList<MenubarItem>();
            int qucikCenterImgId = context.getResources().getIdentifier(
                    "menubar_quickcenter_img",
                    "drawable", context.getPackageName());
            int helpFeedbackImgId = context.getResources().getIdentifier(
                    "menubar_feedback_img",
                    "drawable", context.getPackageName());
            int imgeSettingImgId = context.getResources().getIdentifier(
                    "menubar_setting_img",
                    "drawable", context.getPackageName());


            menuinfo.add(new MenubarItem(context.getResources()
                    .getString(R.string.dornetor_menu_dialog_go_quickcenter_text), qucikCenterImgId,
                    0));

            menuinfo.add(new MenubarItem(context.getResources()
                    .getString(R.string.dornetor_menu_dialog_help_feedback_text), helpFeedbackImgId,
                    1));
            if (isSettingsVisible()) {
                menuinfo.add(new MenubarItem(context.getResources()
                        .getString(R.string.dornetor_menu_dialog_setting_text), imgeSettingImgId,
                        1));
            }
        }
        return menuinfo;
    }

    /**
     * Builds a product string by joining the first two "_"-separated parts of the build number, so
     * "PD1415D_A_1.2" gives "PD1415DA", which starts with "PD1415D" and hides the entry. With
     * fewer than two parts the whole build number is compared, and an empty build number shows the
     * entry. The answer is computed once per instance and cached.
     */
    private boolean isSettingsVisible() {
        if (settingChecked) {
            return settingVisible;
        }
        settingChecked = true;
        String localVersion = DeviceInfo.getBuildNumber();
        String mobileProduct = localVersion;
        String product = null;
        if (!TextUtils.isEmpty(localVersion)) {
            String[] localVersionArray = localVersion.split("_");
            if (localVersionArray.length >= 2) {
                product = localVersionArray[0] + localVersionArray[1];
                mobileProduct = product;
            } else {
                SdkLogger.info(TAG, "isShowSetting failed to get local product version");
            }
        } else {
            SdkLogger.info(TAG, "isShowSetting local product version is null");
        }
        int listLen = hiddenSettingProducts.length;
        boolean show = true;
        if (!TextUtils.isEmpty(mobileProduct) && listLen > 0) {
            for (String item : hiddenSettingProducts) {
                int itemLength = item.length();
                if (mobileProduct.length() >= itemLength && mobileProduct.substring(0,
                        itemLength).equalsIgnoreCase(item)) {
                    show = false;
                    break;
                }
            }
        }
        settingVisible = show;
        return settingVisible;
    }

    @Override
    public boolean onMenuBarItemClick(Context context, int action, String value, AppInfo appInfo) {
        if (value == null || TextUtils.isEmpty(value)) {
            return false;
        }

        String share = context.getResources().getString(
                org.dornetor.runtime.R.string.dornetor_menubar_dlg_share);
        String createShortcut = context.getResources().getString(
                org.dornetor.runtime.R.string.dornetor_menubar_dlg_create_shortcut);
        String about = context.getResources()
                .getString(org.dornetor.runtime.R.string.dornetor_menubar_dlg_about);
        String background = context.getResources().getString(
                org.dornetor.runtime.R.string.dornetor_menubar_dlg_background_run);
        String menu = context.getResources()
                .getString(org.dornetor.runtime.R.string.dornetor_menubar_dlg_menu);
        String quickCenter = context.getResources()
                .getString(R.string.dornetor_menu_dialog_go_quickcenter_text);
        String feedback = context.getResources()
                .getString(R.string.dornetor_menu_dialog_help_feedback_text);
        String setting = context.getResources()
                .getString(R.string.dornetor_menu_dialog_setting_text);

        Map<String, String> dataMap = new HashMap<String, String>();

        if (appInfo != null) {
            dataMap.put("rpk_version", appInfo.getVersionCode() + "");
            dataMap.put("package", appInfo.getPackage());
        } else {
            SdkLogger.error(TAG, "onMenuBarItemClick error appInfo is null.");
        }

        if (quickCenter.equals(value)) {
            StatisticsReporter.reportTraceEvent(context, 1, "038|003|01|022", dataMap, true);
            try {
                Intent quickapp = new Intent(Intent.ACTION_VIEW);
                quickapp.setData(Uri.parse("hap://app/com.quickapp.center?__SRC__={packageName:com.vivo.hybrid,type:menubar}"));
                Bundle extras = new Bundle();
                extras.putInt("EXTRA_MODE", 4);
                quickapp.putExtras(extras);
                context.startActivity(quickapp);
            } catch (Exception e) {
                SdkLogger.debug(TAG, "onMenuBarItemClick quickCenter startActivity error : " + e.getMessage());
            }
            return true;
        }

        if (feedback.equals(value)) {
            dataMap.put("open_type", "1");
            StatisticsReporter.reportTraceEvent(context, 1, "036|001|02|022", dataMap, true);
            RouterUtils.openFaqPage(context, "1");
            return true;
        }

        if (createShortcut.equals(value)) {
            StatisticsReporter.reportTraceEvent(context, 1, "038|004|01|022", dataMap, true);
            // After the first successful lookup the cached callback is reused; a missing callback,
            // appInfo or package is logged and the click is still reported as handled.
            if (menuDialogProvider == null) {
                menuDialogProvider = (PlatformCallback) ObjectStore.getInstance().get("menuDialogProvider");
            }

            if (menuDialogProvider == null) {
                SdkLogger.error(TAG, "onMenuBarItemClick error mMenuDialogProvider null");
                return true;
            }

            if (appInfo == null) {
                SdkLogger.error(TAG, "onMenuBarItemClick error appInfo null");
                return true;
            }

            String packageName = appInfo.getPackage();
            if (TextUtils.isEmpty(packageName)) {
                SdkLogger.error(TAG, "onMenuBarItemClick error packageName empty");
                return true;
            }
            menuDialogProvider.invoke(context, packageName);
            return true;
        }

        if (setting.equals(value)) {
            StatisticsReporter.reportTraceEvent(context, 1, "038|007|01|022", dataMap, true);
            try {
                // With a null appInfo the activity receives empty strings; the method returns
                // false even after starting it.
                Intent intent = new Intent(context, QuickAppSettingActivity.class);
                intent.putExtra("pkg",  appInfo != null ? appInfo.getPackage() : "");
                intent.putExtra("pkgName", appInfo != null ? appInfo.getName() : "");
                intent.putExtra("sourceFrom", 3);
                context.startActivity(intent);
            } catch (Exception e) {
                SdkLogger.debug(TAG, "onMenuBarItemClick QuickAppSettingActivity startActivity error : " + e.getMessage());
            }
            return false;
        }

        if (share.equals(value)) {
            StatisticsReporter.reportTraceEvent(context, 1, "038|006|01|022", dataMap, true);
            return false;
        }

        if (about.equals(value)) {
            StatisticsReporter.reportTraceEvent(context, 1, "038|005|01|022", dataMap, true);
            return false;
        }

        if (menu.equals(value)) {
            StatisticsReporter.reportTraceEvent(context, 1, "038|001|01|022", dataMap, true);
            return false;
        }

        if (background.equals(value)) {
            StatisticsReporter.reportTraceEvent(context, 1, "038|002|01|022", dataMap, true);
            // Background run stores exit way 1 both through MMKVUtils and through AppPrefs.
            MMKVUtils.putInt(context, "map_hybrid_common", "exit_way", 1);
            AppPrefs.setPageExitWay(context, 1);
            return false;
        }

        return false;
    }

    @Override
    public void applyWindowOption(Window window, boolean enable) {
    }

    @Override
    public boolean addShortcutWithBitmap(Context context, String packageName, String appName, String string, Bitmap bitmap) {
        return false;
    }

    @Override
    public boolean handleShortcutRequest(Context context, SourceInfo sourceInfo) {
        return false;
    }

    @Override
    public boolean isShareEnabled() {
        return false;
    }

    @Override
    public Map<String, String> getShareConfig(Context context) {

        Map<String, String> shareConfig = new HashMap<String, String>();
        String appSign =
                "MIIEpTCCA42gAwIBAgIJALFTcw2KNSU5MA0GCSqGSIb3DQEBBQUAMIGTMQswCQYDVQQGEwJDTjESMBAGA1UECBMJR3Vhbmdkb25nMRYwFAYDVQQHEw1Eb25nZ3VhbiBWaWV3MQwwCgYDVQQKEwNCQksxDTALBgNVBAsTBElRT08xGTAXBgNVBAMTEGJia21vYmlsZS5jb20uY24xIDAeBgkqhkiG9w0BCQEWEWJia3RlbEBiYmt0ZWwuY29tMB4XDTEyMDkyNTE0MTk0M1oXDTQwMDIxMTE0MTk0M1owgZMxCzAJBgNVBAYTAkNOMRIwEAYDVQQIEwlHdWFuZ2RvbmcxFjAUBgNVBAcTDURvbmdndWFuIFZpZXcxDDAKBgNVBAoTA0JCSzENMAsGA1UECxMESVFPTzEZMBcGA1UEAxMQYmJrbW9iaWxlLmNvbS5jbjEgMB4GCSqGSIb3DQEJARYRYmJrdGVsQGJia3RlbC5jb20wggEgMA0GCSqGSIb3DQEBAQUAA4IBDQAwggEIAoIBAQCsfq1NAQO0ozLJgT4T+wFockr5RMA2WHvQcltjKFDbI2MFSN4QwUqHbcUFMRZsiKu1c3fiGTNk+Py8fhQu3GMY6fv1rJtv9qaHEjtkWleoemiH1z5rAr9Kipr6/jDwYbijDuPAK8XgNUCRWCZi1ci98Ve11wUQvcoYp1mzgHuWi9eCtkZZyz4Ci47XmV5KfJGYajOMHSURjC1kzbdayUyUAskXiLqbmTT5NlPIyB7xcGNGUfaXpyLR+Pg0xlKQoweqgVZ2I5Nems1E9aEckTuTVTmsUqSAKvgDQaFtksRXudAnwTRlEt5qjuiFxTD7Dzu3AY7PpsIIZFICcG/DaPOJAgEDo4H7MIH4MB0GA1UdDgQWBBSw7I/j7ruoUyXz7Z+O03SdoYNzIzCByAYDVR0jBIHAMIG9gBSw7I/j7ruoUyXz7Z+O03SdoYNzI6GBmaSBljCBkzELMAkGA1UEBhMCQ04xEjAQBgNVBAgTCUd1YW5nZG9uZzEWMBQGA1UEBxMNRG9uZ2d1YW4gVmlldzEMMAoGA1UEChMDQkJLMQ0wCwYDVQQLEwRJUU9PMRkwFwYDVQQDExBiYmttb2JpbGUuY29tLmNuMSAwHgYJKoZIhvcNAQkBFhFiYmt0ZWxAYmJrdGVsLmNvbYIJALFTcw2KNSU5MAwGA1UdEwQFMAMBAf8wDQYJKoZIhvcNAQEFBQADggEBAH0tVFLHuJb1QT6CQrRFyuQRfZOCSlclO+lRokupKoMHISFRhLU1c/G4OFJrDEHqUZtJaFL8oy4Z9of+irsTx8BGGwXRarWFqNVMVjdXXO0vHj9gKSZwSxbfoUkIEkFkCSmPA/U7+j/zls/y2vEu/HV4Y64C9kWjmZlRqVe2A4Pn9ue276baHqF9pljaEqwQ+qLVzW7MVAND3vOCkzQtmc/EIN8fQ3ppvyTpy9drhVBfNoPiA4qBn2L7RAYcEi7B+SBTPntpfPJ+iw8qra2MM/wjw9/7TAml7UxMKbxf/V2+/ROj1mkTLWxKBnwTU+BY4k0W/i0YI7Zvqi1A0G9cABA=";

        shareConfig.put("qqKey", "YOUR_QQ_APP_ID");
        shareConfig.put("wxKey", "YOUR_WECHAT_APP_ID");
        shareConfig.put("sinaKey", "YOUR_WEIBO_APP_KEY");
        shareConfig.put("targetUrl", "https://share.example/");
        shareConfig.put("appSign", appSign);
        shareConfig.put("package", "com.vivo.hybrid");

        return shareConfig;
    }

    @Override
    public boolean isSettingEntryHidden() {
        return false;
    }

    @Override
    public boolean isMenubarAllowed(Context context, AppInfo appInfo, Map<String, Object> map) {
        return isEngineMenubarAllowed(appInfo, map) && isConfigureMenubarAllowed(context, appInfo, map);
    }

    @Override
    public boolean isMenubarVisible(Context context, AppInfo appInfo, Map<String, Object> map) {
        return true;
    }

    /**
     * An exact match of the package against menubarExcludedPackages refuses; a null appInfo or
     * empty package allows.
     */
    private boolean isEngineMenubarAllowed(AppInfo appInfo, Map<String, Object> map) {
        if(null == appInfo){
            SdkLogger.error(TAG,"isEnginConfigureShowMenubar appInfo null error.");
            return true;
        }

        String pkg = appInfo.getPackage();
        int len = menubarExcludedPackages.length;
        if (TextUtils.isEmpty(pkg) || len <= 0) {
            return true;
        }

        for(String item : menubarExcludedPackages) {
            if (pkg.equals(item)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Reads the configured list on every call; an empty package, a missing list or a JSONException
     * while reading an entry all allow the menu bar.
     */
    private boolean isConfigureMenubarAllowed(Context context, AppInfo appInfo, Map<String, Object> map) {
        if (null == context) {
            SdkLogger.error(TAG, "isConfigureShowMenubar context null error.");
            return true;
        }

        if (null == appInfo) {
            SdkLogger.error(TAG, "isConfigureShowMenubar appInfo null error.");
            return true;
        }
        JSONArray menubarBlackList =
                ConfigManager2.getInstance(context).getJSONArray("menubarBlacklist");

        try {
            String pkg = appInfo.getPackage();

            if (TextUtils.isEmpty(pkg) || menubarBlackList == null || menubarBlackList.length() <= 0) {
                return true;
            }

            int len = menubarBlackList.length();
            for(int index = 0; index < len; index++) {
                if (pkg.equals(menubarBlackList.getString(index))) {
                    return false;
                }
            }
        } catch (JSONException e) {
            SdkLogger.error(TAG, "isConfigureShowMenubar failed!", e);
            return true;
        }

        return true;
    }

    @Override
    public ComponentName getMobileNetworkSettingsComponent() {
        return new ComponentName("com.android.phone", "com.android.phone.MobileNetworkSettings");
    }

    /**
     * Lists the package of every shortcut in the main favorites table, using the same row filter
     * and intent matching as isShortcutInLauncher. Returns null when romSupported is false, which
     * also holds before any instance has been constructed, and an empty list when the query fails
     * or finds nothing. A package pinned twice appears twice.
     */
    public static List<String> getShortcutInstalledList(Context mContext) {
        if (!romSupported) {
            SdkLogger.warn(TAG, "hasShortcutInstalled return, lower than rom2.0");
            return null;
        }
        List<String> intentList = new ArrayList<>();
        Cursor cursor = null;
        try {
            Uri favoritesContentUri = Uri.parse("content://com.evmerel.launcher2.settings/favorites?notify=true");
            cursor = mContext.getContentResolver().query(favoritesContentUri,
                    new String[] { "intent" },
                    "itemType IN(?,?)",
                    new String[] { "40", "31" },
                    null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String intentUri = cursor.getString(0);
                    if (!TextUtils.isEmpty(intentUri)) {
                        Intent intent = null;
                        try {
                            intent = Intent.parseUri(intentUri, 0);
                            if (intent != null) {
                                String action = intent.getAction();
                                String pkg = intent.getStringExtra(EXTRA_APP);
                                if (TextUtils.isEmpty(pkg)) {
                                    pkg = intent.getStringExtra(SHORTCUT_ID);
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (!TextUtils.isEmpty(pkg)) {
                                        intentList.add(pkg);
                                    }

                                } else {
                                    if (IntentUtils.getLaunchAction(mContext).equals(action)) {
                                        if (!TextUtils.isEmpty(pkg)) {
                                            intentList.add(pkg);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            SdkLogger.error(TAG, "hasShortcutInstalled exception: ", e);
                        }
                    }
                }
            }
        } catch (SQLException e) {
            SdkLogger.error(TAG, "getShortcutInstalledList exception: ", e);
        } catch (RuntimeException e) {
            SdkLogger.error(TAG, "hasShortcutInstalled RuntimeException: ", e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return intentList;
    }

    /** The pay dialog's timeout: this host keeps the runtime's 30 seconds. */
    private static final long H5_PAY_TIMEOUT = 30000L;

    /** This host keeps no red points on the menu bar. */
    @Override
    public boolean isConfigShowPointTip(Context context, AppInfo appInfo, Map<String, Object> extra) {
        return false;
    }

    /** The menu bar follows the shortcut state of the apps it is allowed for. */
    @Override
    public boolean isConfigShortCutStatus(Context context, AppInfo appInfo, Map<String, Object> extra) {
        return isMenubarAllowed(context, appInfo, extra);
    }

    /**
     * Only logs; nothing is refreshed on menu-bar resume.
     */
    @Override
    public void onMenubarResume(AppInfo appInfo, Context hybridContext, Context menubarContext,
                                Map<String, Object> extra) {
        SdkLogger.debug(TAG, "onMenubarResume");
    }

    @Override
    public void recordStatistics(int type, AppInfo appInfo, Context hybridContext, Context menubarContext,
                                 Map<String, Object> extra) {
        SdkLogger.debug(TAG, "recordStatistics type=" + type);
    }

    /**
     * The runtime's menu click, handled as onMenuBarItemClick(context, action, value, appInfo);
     * the callback is told when the click was consumed here.
     */
    @Override
    public boolean onMenuBarItemClick(Context context, int resultCode, String resultText, MenubarItemData item,
                                      AppInfo appInfo, Map<String, Object> extra, Map<String, String> shareData,
                                      MenubarClickCallback callback) {
        boolean consumed = onMenuBarItemClick(context, resultCode, resultText, appInfo);
        if (consumed && callback != null) {
            // The callback gets null as its last argument.
            callback.onMenubarClickCallback(resultCode, resultText, item, null);
        }
        return consumed;
    }

    /** The entries of getMenuItems, as the runtime's menu bar shows them. */
    @Override
    public List<MenubarItemData> getMenuBarData(AppInfo appInfo, Context hybridContext, Context context,
                                                MenubarDataCallback callback) {
        // A null context makes getMenuItems return null, which is passed back as is; each item is
        // copied with false as the last MenubarItemData argument.
        List<MenubarItem> items = getMenuItems(context);
        if (items == null) {
            return null;
        }
        List<MenubarItemData> data = new ArrayList<>();
        for (MenubarItem item : items) {
            data.add(new MenubarItemData(item.getTitle(), item.getIconId(), item.getType(), false));
        }
        return data;
    }

    /** No bridge of the host's own: the web view takes the runtime's JsSdkBridge. */
    @Override
    public JsBridge createJsBridge(HybridManager hybridManager) {
        return null;
    }

    @Override
    public long getH5PayTimeout(Activity activity) {
        return H5_PAY_TIMEOUT;
    }

    @Override
    public void notifyState(int state) {
        SdkLogger.debug(TAG, "notifyState state=" + state);
    }

    @Override
    public boolean isNotificationAllowed(Activity activity, String pkg) {
        return NotificationUtils2.isNotificationEnabled(activity, pkg, null);
    }
}
