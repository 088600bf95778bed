/*
 * Implements the game runtime's system hooks for home-screen shortcuts. They check whether a
 * game's shortcut is pinned, list pinned shortcuts, offer a menu entry that creates one, and
 * report the prompt's statistics. Lookups take one of two paths. Pinned shortcuts are read from
 * ShortcutManager and matched on the launch action plus the EXTRA_APP extra. Otherwise a launcher
 * content provider is queried, and each row's intent URI is parsed and matched. The supported
 * flag, fixed in the constructor, gates the lookups. The menu flow runs from showSystemMenu to
 * createShortcutDialog, then to installOrUpdateShortcut or rejectShortcutPrompt, and each of those
 * reports through reportShortcutPrompt.
 */
package com.vivo.hybrid.qgame.distribution;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ArrayAdapter;

import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.game.main.titlebar.banner.BannerManager;
import com.vivo.hybrid.game.main.titlebar.menu.GameMenuListPresenter;
import com.vivo.hybrid.game.main.titlebar.tickets.TicketManager;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.IntentUtils;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.hapjs.runtime.CheckableAlertDialog;
import com.vivo.hybrid.game.runtime.hapjs.runtime.GameProviderManager;
import com.vivo.hybrid.game.runtime.hapjs.statistics.GameStatisticsProvider;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.system.GameSysOpProvider;
import com.vivo.hybrid.game.runtime.model.GameTransferShortcutInfo;
import com.vivo.hybrid.game.runtime.platform.PlatformStatisticsManager;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.qgame.R;
import com.vivo.logging.LogUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShortcutSysOpProvider implements GameSysOpProvider {
    private static final String TAG = "GameSysOpProviderImpl";
    /**
     * Last shortcut dialog opened from the menu, so a second tap while it shows is ignored.
     * Holding it weakly keeps this provider from keeping the dialog and its Context alive.
     */
    private WeakReference<Dialog> dialogRef = null;
    /**
     * When false, hasShortcutInstalled answers true, and both list methods return null instead of
     * an empty collection, so their callers must handle null.
     */
    private boolean supported = false;

    /**
     * Every provider query uses this URI with the same shape: the single "intent" column,
     * restricted to two fixed itemType values.
     */
    private static final String FEVORITES_URI = "content://com.evmerel.launcher2.settings/favorites?notify=true";

    public ShortcutSysOpProvider() {
        supported = isRomSupported();
    }

    /**
     * Called from the constructor, so an override runs before any subclass fields are initialised
     * and must not read them.
     */
    protected boolean isRomSupported() {
        return DeviceInfo.isHighDensity();
    }

    /**
     * Reports true when unsupported, so a caller treats the shortcut as present. Otherwise the OS
     * version decides between the provider query and ShortcutManager.
     */
    @Override
    public boolean hasShortcutInstalled(Context context, String appId) {
        if (!supported) {
            LogUtils.logDebug(TAG, "hasShortcutInstalled return, lower than rom2.0");
            return true;
        }

        // OS version 12 and later always use the provider query, even on Android O and above.
        if (SystemPropertiesUtils.getOsVersion() >= 12.0) {
            return hasFavoriteShortcut(context, appId, FEVORITES_URI);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (context == null) {
                return false;
            }
            try {
                ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
                if (shortcutManager == null) {
                    return false;
                }
                // A launcher that cannot pin shortcuts also yields true, not false.
                if (!shortcutManager.isRequestPinShortcutSupported()) {
                    LogUtils.logDebug(TAG, "hasShortcutInstalled return, isRequestPinShortcutSupported false!");
                    return true;
                }
                // A pinned shortcut matches only if its action equals the launch action and its
                // EXTRA_APP equals appId. For example, EXTRA_APP "g1" with the launch action
                // matches appId "g1", but the same extra under another action does not.
                List<ShortcutInfo> shortcutInfos = shortcutManager.getPinnedShortcuts();
                if (shortcutInfos != null && shortcutInfos.size() > 0) {
                    for (ShortcutInfo info : shortcutInfos) {
                        Intent intent = info.getIntent();
                        if (intent == null) {
                            continue;
                        }
                        String action = intent.getAction();
                        String app_id = intent.getStringExtra("EXTRA_APP");
                        // If this returned null, equals would throw, the catch below would swallow
                        // it, and the method would return false.
                        String launchAction = IntentUtils.getLaunchAction(context);
                        if (launchAction.equals(action) && !TextUtils.isEmpty(app_id)) {
                            if (app_id.equals(appId)) {
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
        } else {
            return hasFavoriteShortcut(context, appId, FEVORITES_URI);
        }

        // Reached when no pinned shortcut matched or when the lookup threw. Both cases read as not
        // installed.
        return false;
    }

    /**
     * 使用指定的uri查询快捷方式列表
     */
    public boolean hasFavoriteShortcut(Context context, String appId, String uristr) {
        // True only when a matching intent was found. Query or parse failures inside
        // findShortcutIntent also give false.
        return findShortcutIntent(context, uristr, appId) != null;
    }

    /**
     * 查找指定包名的快捷启动Intent，查找到直接返回
     */
    public Intent findShortcutIntent(Context context, String uristr, String appId) {
        // Declared outside the try so the finally block can close the cursor on every exit,
        // including the early returns.
        Cursor c = null;
        try {
            Uri uri = Uri.parse(uristr);
            if (context == null) {
                return null;
            }
            // Column index 0 read below is this single intent column.
            c = context.getContentResolver().query(uri, new String[]{"intent"},
                    "itemType IN(?,?)", new String[]{"40", "31"}, null);
            if (c == null || c.getCount() <= 0) {
                return null;
            }
            while (c.moveToNext()) {
                String intentUri = c.getString(0);
                if (TextUtils.isEmpty(intentUri)) {
                    continue;
                }
                Intent intent;
                try {
                    // A parse failure on one row is caught inside the loop, so that row is skipped
                    // and the scan goes on.
                    intent = Intent.parseUri(intentUri, 0);
                    if (intent == null) {
                        continue;
                    }

                    String action = intent.getAction();
                    String appExtra = intent.getStringExtra("EXTRA_APP");
                    // When EXTRA_APP is empty, the shortcut_id extra is used as the app id
                    // instead.
                    if (TextUtils.isEmpty(appExtra)) {
                        appExtra = intent.getStringExtra("shortcut_id");
                    }
                    boolean matchAppId;
                    // On O and later, an id match alone returns the intent and the action is not
                    // checked. Older SDKs also need the launch action. For example, a row with
                    // shortcut_id "g1" and some other action matches appId "g1" on API 26 but is
                    // skipped on API 25.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (!TextUtils.isEmpty(appExtra) && appExtra.equals(appId)) {
                            return intent;
                        }
                    }
                    String launchAction = IntentUtils.getLaunchAction(context);
                    if (!launchAction.equals(action) || TextUtils.isEmpty(appExtra)) {
                        continue;
                    }
                    matchAppId = appExtra.equals(appId);

                    if (matchAppId) {
                        return intent;
                    }

                } catch (Exception e) {
                    LogUtils.logError(TAG, "hasShortcutInstalled exception: ", e);
                }
            }
            // A full scan with no match returns null. A SQLException or RuntimeException from the
            // query is logged and also ends in null.
            return null;
        } catch (SQLException e) {
            LogUtils.logError(TAG, "hasShortcutInstalled SQLException: ", e);
        } catch (RuntimeException e) {
            LogUtils.logError(TAG, "hasShortcutInstalled RuntimeException: ", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void showSystemMenu(final Context context, final AppInfo appInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        adapter.add(context.getString(R.string.create_shortcut));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    String pkgName = appInfo.getPackage();
                    Dialog lastDlg = dialogRef == null ? null : dialogRef.get();
                    // While a dialog is still showing, the request is logged and ignored.
                    if (lastDlg != null && lastDlg.isShowing()) {
                        LogUtils.logWtf(TAG, "Please wait last request finished.");
                        return;
                    }
                    // The cache entry for pkgName is dereferenced without a check, so the package
                    // must already be cached before this menu item is used.
                    Dialog dlg = createShortcutDialog(context, pkgName, appInfo.getName(),
                            CacheStorage.getInstance(context).getCache(pkgName).getIconUri());
                    // Stored before show() so that a tap arriving while this dialog is up finds it
                    // and returns early.
                    dialogRef = new WeakReference<>(dlg);
                    dlg.show();
                    // Reported after the dialog is on screen. reportShortcutPrompt posts the
                    // actual recording to the UI thread.
                    reportShortcutPrompt(context, pkgName, "show", false);
                }
            }
        });
        builder.create().show();
    }

    protected Dialog createShortcutDialog(final Context context, final String pkgName, final String appName,
                                          final Uri iconUri) {
        // The checkbox starts unchecked. Its state is read at click time and passed as the silent
        // or checked flag to both the accept and reject paths.
        final CheckableAlertDialog dlg = new CheckableAlertDialog(context);
        dlg.setTitle(R.string.features_dlg_shortcut_title);
        dlg.setMessage(context.getString(R.string.features_dlg_shortcut_message, appName));
        dlg.setCheckBox(false, R.string.dlg_shortcut_silent);
        dlg.setButton(DialogInterface.BUTTON_POSITIVE, R.string.features_dlg_shortcut_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 在线程池中创建快捷方式
                        new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object[] params) {
                                // Runs on AsyncTask's thread pool, so installOrUpdateShortcut and
                                // its provider query stay off the UI thread. isChecked() is read
                                // when the task runs.
                                installOrUpdateShortcut(context, pkgName, appName, iconUri, dlg.isChecked());
                                return null;
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
        dlg.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.features_dlg_shortcut_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rejectShortcutPrompt(context, pkgName, dlg.isChecked());
                    }
                });
        // Cancelling the dialog is reported exactly like the negative button, with the checkbox
        // state at that moment.
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                rejectShortcutPrompt(context, pkgName, dlg.isChecked());
            }
        });
        return dlg;
    }

    /**
     * Reports acceptance first, then updates an existing shortcut or installs a new one. When
     * supported is false, hasShortcutInstalled returns true, so this path always updates and never
     * installs. It is called from a worker thread.
     */
    protected void installOrUpdateShortcut(final Context context, final String pkgName, final String appName,
                                           final Uri iconUri, boolean isSilently) {
        reportShortcutPrompt(context, pkgName, "acccept", isSilently);
        if (hasShortcutInstalled(context, pkgName)) {
            com.vivo.hybrid.game.runtime.hapjs.common.utils.ShortcutManager.update(context, pkgName, appName, iconUri);
        } else {
            // Only new installs carry a Source. It is tagged with scene "menu" and the
            // runtime.source system property, which is null if that property is unset.
            Source source = new Source();
            source.putExtra("scene", "menu");
            source.putExtra("original", System.getProperty("runtime.source"));
            com.vivo.hybrid.game.runtime.hapjs.common.utils.ShortcutManager.install(context, pkgName, appName, iconUri,
                    source);
        }
    }

    /**
     * Overridable hook for the reject outcome. The base version only records the statistic.
     */
    protected void rejectShortcutPrompt(Context context, String pkgName, boolean isSilently) {
        reportShortcutPrompt(context, pkgName, "reject", isSilently);
    }

    /**
     * 上报统计信息
     *
     * @param action      动作
     */
    public void reportShortcutPrompt(Context context, final String packageName, final String action,
                                     final boolean checked) {
        // Only an Activity context leads to a report, and any other context drops it silently.
        // Recording is posted with runOnUiThread because installOrUpdateShortcut calls this from a
        // background thread.
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The Source is rebuilt from the runtime.source property each time the
                    // runnable runs, not captured when the report was requested.
                    Source source = Source.fromJson(System.getProperty("runtime.source"));
                    // The accept key must stay identical to the string installOrUpdateShortcut
                    // passes. Any action string not listed here records nothing.
                    switch (action) {
                        case "show":
                            PlatformStatisticsManager.getDefault()
                                    .recordShortcutPromptShow(packageName, "cpMenu", source);
                            break;
                        case "acccept":
                            PlatformStatisticsManager.getDefault()
                                    .recordShortcutPromptAccept(packageName, "cpMenu", source);
                            // A checked box adds a separate count event on both accept and reject.
                            // Reject also passes the flag into its own record call.
                            if (checked) {
                                recordShortcutChecked(packageName, "cpMenu", source);
                            }
                            break;
                        case "reject":
                            PlatformStatisticsManager.getDefault()
                                    .recordShortcutPromptReject(packageName, checked, "cpMenu", source);
                            if (checked) {
                                recordShortcutChecked(packageName, "cpMenu", source);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * The provider registered under "gamestatistics" is looked up and cast on every call.
     * sourceJson is added only when a Source exists, so sourceFrom is the only guaranteed
     * parameter.
     */
    private void recordShortcutChecked(String packageName, String sourceFrom, Source source) {
        Map<String, String> param = new HashMap<>();
        param.put("sourceFrom", sourceFrom);
        if (source != null) {
            param.put("sourceJson", source.toJson().toString());
        }
        GameStatisticsProvider ks = (GameStatisticsProvider) GameProviderManager.getDefault()
                .getProvider("gamestatistics");
        ks.recordCountEvent(packageName, "app", "shortcutPromptChecked", param);
    }

    @Override
    public Set<String> getInstalledShortcutSet(Context context) {
        // Returns null when unsupported, otherwise a set of app ids that is empty when nothing
        // matches. There is no OS version check here, so on O and later ShortcutManager is always
        // used.
        if (!supported) {
            LogUtils.logDebug(TAG, "hasShortcutInstalled return, lower than rom2.0");
            return null;
        }
        Set<String> shortcutSet = new HashSet<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);

            List<ShortcutInfo> pinnedShortcuts = null;
            try {
                // Pinned shortcuts are read only when pinning is supported. Otherwise the list
                // stays null and an empty set comes back, and a RuntimeException is logged with
                // the same result.
                if (shortcutManager.isRequestPinShortcutSupported()) {
                    pinnedShortcuts = shortcutManager.getPinnedShortcuts();
                }
            } catch (RuntimeException e) {
                LogUtils.logError(TAG, "getPinnedShortcuts RuntimeException: ", e);
            }

            if (pinnedShortcuts != null && pinnedShortcuts.size() > 0) {
                for (ShortcutInfo info : pinnedShortcuts) {
                    Intent intent = info.getIntent();
                    if (intent == null) {
                        continue;
                    }
                    String action = intent.getAction();
                    final String app_id = intent.getStringExtra("EXTRA_APP");
                    final String launchAction = IntentUtils.getLaunchAction(context);
                    // Same matching rule as hasShortcutInstalled. The set collapses several
                    // shortcuts for one app into a single id.
                    if (launchAction.equals(action) && !TextUtils.isEmpty(app_id)) {
                        shortcutSet.add(app_id);
                    }
                }
            }
        } else {
            shortcutSet.addAll(getFavoriteShortcutPackages(context, FEVORITES_URI));
        }
        return shortcutSet;
    }

    /**
     * Uses the same query and matching as findShortcutIntent but collects every id instead of
     * stopping at the first. It never returns null. If the query fails mid-scan, the ids gathered
     * so far are kept.
     */
    private Set<String> getFavoriteShortcutPackages(Context context, String uristr) {
        Set<String> shortcutSet = new HashSet<>();
        Cursor c = null;
        try {
            Uri uri = Uri.parse(uristr);
            c = context.getContentResolver().query(uri,
                    new String[]{"intent"},
                    "itemType IN(?,?)",
                    new String[]{"40", "31"},
                    null);
            if (c == null) {
                return shortcutSet;
            }
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    String intentUri = c.getString(0);
                    if (TextUtils.isEmpty(intentUri)) {
                        continue;
                    }
                    try {
                        Intent intent = Intent.parseUri(intentUri, 0);
                        if (intent == null) {
                            continue;
                        }
                        String action = intent.getAction();
                        String appExtra = intent.getStringExtra("EXTRA_APP");
                        if (TextUtils.isEmpty(appExtra)) {
                            appExtra = intent.getStringExtra("shortcut_id");
                        }
                        // On O and later, any row with an id is accepted whatever its action. The
                        // continue skips the launch action check for that row.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (!TextUtils.isEmpty(appExtra)) {
                                shortcutSet.add(appExtra);
                                continue;
                            }
                        }
                        final String launchAction = IntentUtils.getLaunchAction(context);
                        if (launchAction.equals(action) && !TextUtils.isEmpty(appExtra)) {
                            shortcutSet.add(appExtra);
                        }
                    } catch (Exception e) {
                        LogUtils.logError(TAG, "hasShortcutInstalled exception: ", e);
                    }
                }
            }
        } catch (SQLException e) {
            LogUtils.logError(TAG, "hasShortcutInstalled SQLException: ", e);
        } catch (RuntimeException e) {
            LogUtils.logError(TAG, "hasShortcutInstalled RuntimeException: ", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return shortcutSet;
    }

    @Override
    public Map<String, GameTransferShortcutInfo> getInstalledShortcutInfos(Context context) {
        // Returns null when unsupported, otherwise a map keyed by app id holding each shortcut's
        // EXTRA_PATH and EXTRA_SOURCE extras.
        if (!supported) {
            Logger.d(TAG, "getInstalledShortcutInfos return, lower than rom2.0");
            return null;
        }
        Map<String, GameTransferShortcutInfo> shortcutInfoMap = new HashMap<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            List<ShortcutInfo> pinnedShortcuts = null;
            try {
                if (shortcutManager.isRequestPinShortcutSupported()) {
                    pinnedShortcuts = shortcutManager.getPinnedShortcuts();
                }
            } catch (RuntimeException e) {
                Logger.d(TAG, "getPinnedShortcuts RuntimeException: ", e);
            }
            if (pinnedShortcuts != null && pinnedShortcuts.size() > 0) {
                for (ShortcutInfo info : pinnedShortcuts) {
                    Intent intent = info.getIntent();
                    if (intent == null) {
                        continue;
                    }
                    String action = intent.getAction();
                    final String app_id = intent.getStringExtra("EXTRA_APP");
                    final String launchAction = IntentUtils.getLaunchAction(context);
                    if (launchAction.equals(action) && !TextUtils.isEmpty(app_id)) {
                        // put overwrites, so when two pinned shortcuts share an id the later one
                        // in the list wins. collectShortcutInfos keeps the first instead.
                        shortcutInfoMap.put(app_id, new GameTransferShortcutInfo(app_id,
                                intent.getStringExtra("EXTRA_PATH"), intent.getStringExtra("EXTRA_SOURCE")));
                    }
                }
            }
        } else {
            // Below O the provider rows fill the same map, which starts empty here.
            collectShortcutInfos(context, FEVORITES_URI, shortcutInfoMap);
        }
        return shortcutInfoMap;
    }

    /**
     * Fills the caller's map in place and does nothing when the map is null. An id already in the
     * map is never replaced, so the first row for each id wins.
     */
    private static void collectShortcutInfos(Context context, String uristr, Map<String, GameTransferShortcutInfo> map) {
        if (map == null) {
            return;
        }
        Cursor c = null;
        try {
            Uri uri = Uri.parse(uristr);
            c = context.getContentResolver().query(uri,
                    new String[]{"intent"},
                    "itemType IN(?,?)",
                    new String[]{"40", "31"},
                    null);
            if (c == null) {
                return;
            }
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    String intentUri = c.getString(0);
                    if (TextUtils.isEmpty(intentUri)) {
                        continue;
                    }
                    try {
                        Intent intent = Intent.parseUri(intentUri, 0);
                        if (intent == null) {
                            continue;
                        }
                        String action = intent.getAction();
                        String appExtra = intent.getStringExtra("EXTRA_APP");
                        if (TextUtils.isEmpty(appExtra)) {
                            appExtra = intent.getStringExtra("shortcut_id");
                        }
                        // android8.0 以上的手机桌面快捷方式package是这个 com.vivo.hybrid
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // On O and later, a row is accepted on its id alone only when its
                            // intent targets this fixed package. Other rows with an id still face
                            // the launch action check, unlike getFavoriteShortcutPackages.
                            if (!TextUtils.isEmpty(appExtra) && "com.vivo.hybrid".equals(intent.getPackage())) {
                                if (!map.containsKey(appExtra)) {
                                    map.put(appExtra, new GameTransferShortcutInfo(appExtra,
                                            intent.getStringExtra("EXTRA_PATH"), intent.getStringExtra("EXTRA_SOURCE")));
                                }
                                continue;
                            }
                        }
                        final String launchAction = IntentUtils.getLaunchAction(context);
                        if (launchAction.equals(action) && !TextUtils.isEmpty(appExtra)) {
                            if (!map.containsKey(appExtra)) {
                                map.put(appExtra, new GameTransferShortcutInfo(appExtra,
                                        intent.getStringExtra("EXTRA_PATH"), intent.getStringExtra("EXTRA_SOURCE")));
                            }
                        }
                    } catch (Exception e) {
                        Logger.d(TAG, "getShortcutInfoMapByUri exception: ", e);
                    }
                }
            }
        } catch (SQLException e) {
            Logger.d(TAG, "getShortcutInfoMapByUri SQLException: ", e);
        } catch (RuntimeException e) {
            Logger.d(TAG, "getShortcutInfoMapByUri RuntimeException: ", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public void queryRebateTickets(Context context, String appName, String appId) {
        // Rebate tickets are looked up and shown entirely by the shared TicketManager instance.
        TicketManager.getInstance().showRebateDialog(context, appName, appId);
    }

    @Override
    public void refreshTicketActivity() {
        // Ticket changes are picked up by refreshing the game menu list through its shared
        // presenter, with the flag passed as true.
        GameMenuListPresenter.getInstance().refreshMenuList(true);
    }

    @Override
    public void setupStatusBar(Window window, boolean darkIcon) {
    }

    @Override
    public boolean isNotificationEnabled(Context context, String packageName) {
        return true;
    }

    @Override
    public boolean updateShortcut(Context context, final String pkgName, final String appName,
                                  final Bitmap icon) {
        return false;
    }

    @Override
    public boolean uninstallShortcut(Context context, final String pkgName, final String appName) {
        return false;
    }

    @Override
    public void refreshGameNoticeState() {
        // 刷新游戏公告状态
        BannerManager.getInstance().refreshNoticeState();
    }
}
