/*
 * Static helpers that decide where a game start came from and open other apps. Most source checks
 * re-parse the JSON start source held in the runtime.source system property, while a few read the
 * runtime's own start source or the install source kept by the distribution manager. The
 * navigation methods build a custom-scheme URI, pin the intent to one target package, check that
 * some activity resolves it, and then start it. When that fails, the mini game center paths fall
 * back to the app store detail page. Version lookups are cached in static fields, and start flags
 * live in a key-value store that a later start reads back.
 */
package com.vivo.hybrid.game.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionManager;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FileUtils;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.utils.privacy.PrivacyHelper;
import com.vivo.hybrid.log.Logger;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GameStartHelper {
    /**
     * Lower bound for the stored low_total_memory value in isSupportUnityGame; only a stored value
     * below 3 can block a Unity or custom-loading game.
     */
    private static final int MIN_CAN_RUN_RAM = 3;

    /**
     * Cached mini game center version code; -1 until a lookup has run, and getApkMiniGameVersion
     * keeps looking it up while it stays -1.
     */
    private static int miniGameApkVersion = -1;
    /**
     * Set once the mini game center version lookup has completed, so later calls skip the package
     * manager.
     */
    private static volatile boolean miniGameApkVersionChecked;
    /**
     * Cached version code of the card host package; -1 until getHiboardVersion has run.
     */
    private static int hiboardVersion = -1;
    /**
     * Set only after a lookup that did not throw, so a failed lookup is tried again on the next
     * call.
     */
    private static volatile boolean hiboardVersionChecked;
    /**
     * Cached quick game center version; no method shown here reads or writes it.
     */
    private static int quickGameRpkVersion = -1;
    private static volatile boolean quickGameRpkVersionChecked;
    /**
     * Cached hybrid version name; empty until getHybridVersionName has read it.
     */
    private static String hybridVersionName = "";
    /**
     * Set after the first lookup that did not throw; from then on getHybridVersionName returns the
     * cached name.
     */
    private static volatile boolean hybridVersionNameChecked;

    /**
     * True when the start source names either of the two listed caller packages; an absent or
     * unparsable source counts as allowed and gives false.
     */
    public static boolean isForbiddenCallingPackage() {
        Source source = Source.fromJson(System.getProperty("runtime.source"));
        if (source != null && (
                "com.vivo.browser".equals(source.getPackageName()) ||
                        "com.vivo.minibrowser".equals(source.getPackageName()))) {
            LogUtils.logWarning("GameStartHelper", "GameIsForbiddenCallingPackage true source=" + source.toString());
            return true;
        }
        return false;
    }

    /**
     * Matches on the caller package alone, so any start type from the mini game center counts,
     * push included.
     */
    public static boolean isCalledFromApkGameCenter() {
        Source source = Source.fromJson(System.getProperty("runtime.source"));
        if (source != null && "com.vivo.minigamecenter".equals(source.getPackageName())) {
            LogUtils.logWarning("GameStartHelper", "isCalledFromApkGameCenter source=" + source);
            return true;
        }

        return false;
    }

    /**
     * Quitting a game the mini game center started brings the mini game center back.
     */
    public static boolean isQuitWakeMiniGameCenter() {
        return isCalledFromApkGameCenter();
    }

    /**
     * Narrower than isCalledFromApkGameCenter: both the mini game center package and the type
     * "push" must match.
     */
    public static boolean isCalledFromApkGameCenterPush() {
        Source source = Source.fromJson(System.getProperty("runtime.source"));
        if (source != null && "com.vivo.minigamecenter".equals(source.getPackageName())
                && "push".equals(source.getType())) {
            LogUtils.logWarning("GameStartHelper", "isCalledFromApkGameCenter source=" + source);
            return true;
        }

        return false;
    }

    /**
     * Same check as the push case above, but for a push sent by the hybrid platform package
     * itself.
     */
    public static boolean isCalledFromRpkGameCenterPush() {
        Source source = Source.fromJson(System.getProperty("runtime.source"));
        if (source != null && "com.vivo.hybrid".equals(source.getPackageName())
                && "push".equals(source.getType())) {
            LogUtils.logWarning("GameStartHelper", "isCalledFromRpkGameCenter source=" + source);
            return true;
        }

        return false;
    }

    /**
     * Opens the game center app's openjump page for pkgName, marking the jump as launched from the
     * running quick game, and shows a toast when nothing can handle the link.
     */
    public static void jumpToGameCenter(Context context, String mrCpPkg, String pkgName,
                                        String channelInfo, String downloadToken,
                                        boolean isFirstDownloadToGameCenter, String gctJumpType) {
        if (context == null) {
            return;
        }
        Uri.Builder uriBuilder = new Uri.Builder();
        // Uri.Builder encodes each query value, so package names and tokens need no escaping
        // before they are appended here.
        uriBuilder.scheme("vivogame").authority("game.vivo.com").appendPath("openjump");
        uriBuilder.appendQueryParameter("j_type", String.valueOf(1));
        uriBuilder.appendQueryParameter("pkgName", pkgName); // 游戏的包名
        uriBuilder.appendQueryParameter("mr_cp_pkg", mrCpPkg);
        uriBuilder.appendQueryParameter("channelInfo", channelInfo);
        // Taken from the runtime and not from the system property; when it is null, the source
        // fields below fall back to empty strings.
        Source gameSource = GameRuntime.getInstance().getStartSource();
        uriBuilder.appendQueryParameter("gct_pop_type", gctJumpType);
        uriBuilder.appendQueryParameter("gct_package", GameRuntime.getInstance().getAppId());//引蛇的快游戏包名
        uriBuilder.appendQueryParameter("gct_source_pkg", gameSource != null ? gameSource.getPackageName() : "");//引蛇的source_pkg
        uriBuilder.appendQueryParameter("gct_source_type", gameSource != null ? gameSource.getType() : "");//引蛇的source_type
        // A first download sends action=1 together with the host and cp packages and the download
        // token; any other jump only sends t_from with the host package.
        if (isFirstDownloadToGameCenter) {
            uriBuilder.appendQueryParameter("action", String.valueOf(1));
            uriBuilder.appendQueryParameter("spPkgName", context.getPackageName());//所在应用的包名
            uriBuilder.appendQueryParameter("cpPkgName", mrCpPkg);//cp的包名
            uriBuilder.appendQueryParameter("downloadToken", downloadToken);
        } else {
            uriBuilder.appendQueryParameter("t_from", context.getPackageName());//所在应用的包名
        }
        Intent intent = new Intent();
        // Pinned to the game center package, so resolveActivity below returns null when that app
        // is missing or does not handle the URI.
        intent.setPackage("com.vivo.game");
        intent.setData(uriBuilder.build());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                LogUtils.logWarning("GameStartHelper", " Fail to jumpToGameCenter ");
                // Font level 6 or above picks the big-font variant of the same message.
                if (FontSizeUtils.getFontLevel(context) >= 6) {
                    ToastUtils.makeToast(context, context.getResources().getString(
                            R.string.game_distribute_dialog_to_to_gamecenter_big_font),
                            Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtils.makeToast(context, context.getResources().getString(
                            R.string.game_distribute_dialog_to_to_gamecenter),
                            Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // FLAG_ACTIVITY_NEW_TASK is set above because the context may not be an activity.
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.logError("GameStartHelper", "jumpToGameCenter error", e);
        }
    }

    /**
     * Compares the installed game center version code with the gameCenterVersion config value.
     * Example: config 700 and installed 710 give true, installed 690 gives false. A missing config
     * value (-1) or a thrown exception gives false.
     */
    public static boolean isApkGameCenterUpToDate(Context context) {
        try {
            int gameCenterVersion = GameConfig.getInstance().getInt("gameCenterVersion", -1);
            if (gameCenterVersion == -1) {
                return false;
            }
            int currentGameCenterVer = PackageUtils2.getVersionCode(context,
                    "com.vivo.game");
            return currentGameCenterVer >= gameCenterVersion;
        } catch (Exception e) {
            LogUtils.logWtf("GameStartHelper", "aidlDownLoad failed!");
        }

        return false;
    }

    /**
     * A start from the quick game center counts unless its type is minigamecard_icon, so card-icon
     * starts are treated as ordinary starts.
     */
    public static boolean isCalledFromQuickGameCenter() {
        Source source = Source.fromJson(System.getProperty("runtime.source"));
        if (source != null && "com.vivo.quickgamecenter".equals(source.getPackageName())
                && !"minigamecard_icon".equals(source.getType())) {
            LogUtils.logWarning("GameStartHelper", "isCalledFromRpkGameCenter source=" + source);
            return true;
        }

        return false;
    }

    /**
     * Whether the quick game center runs now: the platform's launcher table holds it in a slot
     * whose process is alive.
     */
    public static boolean isQuickGameCenterRunning() {
        // With no runtime context there is nothing to look up, so the center counts as not
        // running.
        Context context = GameRuntime.getInstance().getContext();
        if (context == null) {
            return false;
        }
        // Null when the launcher table holds no slot for the quick game center package; in that
        // case, or when the slot's process is not alive, the method returns false.
        org.brivirel.d.LauncherSlotTable.LauncherSlot launcher = org.brivirel.d.LauncherSlotTable.findSlot(context, "com.vivo.quickgamecenter");
        return launcher != null && launcher.alive;
    }

    /**
     * A start from a desktop icon: the game's start source has the type "shortcut".
     */
    public static boolean isStartFromHome() {
        Source source = Source.fromJson(System.getProperty("runtime.source"));
        return source != null && "shortcut".equals(source.getType());
    }

    /**
     * Matches on the casual game center package alone, whatever the start type.
     */
    public static boolean isCalledFromCasualGame() {
        Source source = Source.fromJson(System.getProperty("runtime.source"));
        if (source != null && "com.vivo.casualgamecenter".equals(source.getPackageName())) {
            LogUtils.logWarning("GameStartHelper", "isCalledFromCasualGame source=" + source);
            return true;
        }
        return false;
    }

    /**
     * Reads the isFromRpk internal flag that fastChangeGameSwitch writes into the Source it
     * builds; only the exact string "true" counts.
     */
    public static boolean isCalledFromRpkInternal() {
        Source source = Source.fromJson(System.getProperty("runtime.source"));
        if (source != null && source.getInternal() != null) {
            String isFromRpkStr = source.getInternal().get("isFromRpk");
            if (!TextUtils.isEmpty(isFromRpkStr) && TextUtils.equals(isFromRpkStr, "true")) {
                LogUtils.logWarning("GameStartHelper", "isCalledFromRpkGameCenter source=" + source);
                return true;
            }
        }

        return false;
    }

    /**
     * Uses the runtime's start source. It returns true either for the game center package with
     * type flashscreen, or for any source whose extra map has startPath set to splashScreen.
     */
    public static boolean isCalledFromGameCenterFlashScreen() {
        Source gameSource = GameRuntime.getInstance().getStartSource();
        if (gameSource != null) {
            if ("com.vivo.game".equals(gameSource.getPackageName()) && "flashscreen".equals(gameSource.getType())) {
                LogUtils.logWarning("GameStartHelper", "isCalledFrom GameCenter Flashscreen source=" + gameSource);
                return true;
            } else {
                if ("splashScreen".equals(gameSource.getExtra().get("startPath"))) {
                    LogUtils.logWarning("GameStartHelper", "isStartPath GameCenter Flashscreen source=" + gameSource);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Turns a floating-ball tab request into a casual game center URI. "select_new" opens maingame
     * with selectTab=new, and "jump_rank" opens the rank page. Any other prefix, or a bare
     * "select" or "jump" with no part after the underscore, falls back to maingame with
     * selectTab=top.
     */
    public static boolean gotoCasualGameCenter(Context context, String tab) {
        if (TextUtils.isEmpty(tab)) {
            return false;
        }
        String tabName = "";
        String urlFormat = "vcasual://vivo.com/maingame?sourcePkg=com.vivo.hybrid&sourceType=floatingball&selectTab=%s";
        if (tab.startsWith("select")) {
            // Only the part between the first and second underscore is used, so "select_a_b"
            // selects tab "a".
            String[] tabStrs = tab.split("_");
            if (tabStrs != null && tabStrs.length >= 2) {
                tabName = tabStrs[1];
            }
            urlFormat = "vcasual://vivo.com/maingame?sourcePkg=com.vivo.hybrid&sourceType=floatingball&selectTab=%s";
        } else if(tab.startsWith("jump")) {
            String[] tabStrs = tab.split("_");
            if (tabStrs != null && tabStrs.length >= 2) {
                tabName = tabStrs[1];
            }
            // In the jump case the tab name becomes the URI path itself, and no selectTab
            // parameter is added.
            urlFormat = "vcasual://vivo.com/%s?sourcePkg=com.vivo.hybrid&sourceType=floatingball";
        } else {
            tabName = "top";
        }
        // Catches a prefix with nothing after the underscore (such as "jump_"). It also resets the
        // format, so an empty jump target never produces an empty path.
        if (TextUtils.isEmpty(tabName)) {
            tabName = "top"; //默认选中头部
            urlFormat = "vcasual://vivo.com/maingame?sourcePkg=com.vivo.hybrid&sourceType=floatingball&selectTab=%s";
        }
        // Both formats hold exactly one %s, so a single argument fills either of them.
        String fullUri = String.format(urlFormat, tabName);
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(fullUri));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.vivo.casualgamecenter");
        try {
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                LogUtils.logWarning("GameStartHelper", "Fail to goto Casual game center: " + fullUri);
            } else {
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            LogUtils.logError("GameStartHelper", "gotoCasualGameCenter error", e);
        }
        return false;
    }


    /**
     * Opens the mini game center's main page with the hybrid package as source. When that app
     * cannot take the intent, it opens the app store page for the mini game center; the result is
     * whether either start succeeded.
     */
    public static boolean gotoMiniGameCenter(Context context) {
        if (context == null) {
            return false;
        }
        boolean gotoMainSuccess = gotoMiniGameCenterUri(context, "main", "com.vivo.hybrid", "hybrid");
        if (!gotoMainSuccess) {
            return gotoAppStoreDetail(context, "com.vivo.minigamecenter");
        }
        return true;
    }

    public static boolean gotoMiniGameCenterTab(Context context, String page, String sourcePkg, String sourceType, String tab) {
        if (context == null) {
            return false;
        }
        String baseUri = String.format("vmini://vivo.com/%s?sourcePkg=%s&sourceType=%s",
                page, sourcePkg, sourceType);
        if (!TextUtils.isEmpty(tab)) {
            baseUri += String.format("&selectTab=%s&isBackMainFromTab=false", tab);
        }
        boolean gotoSuccess = gotoApkGameCenterUri(context, baseUri);
        if (!gotoSuccess) {
            return gotoAppStoreDetail(context, "com.vivo.minigamecenter");
        }
        return true;
    }

    /**
     * Same store fallback as gotoMiniGameCenterTab, but the URI comes from gotoMiniGameCenterTabs,
     * which fills in defaults for empty arguments and always carries the sub-tab parameter.
     */
    public static boolean gotoMiniGameCenterWithSubTab(Context context, String page, String sourcePkg, String sourceType, String tab, String subTab) {
        if (context == null) {
            return false;
        }
        boolean hasSubTabJump = gotoMiniGameCenterTabs(context, page, sourcePkg, sourceType, tab, subTab);
        if (!hasSubTabJump) {
            return gotoAppStoreDetail(context, "com.vivo.minigamecenter");
        }
        return true;
    }

    /**
     * Like gotoMiniGameCenterTab, but it tells the caller before falling back to the store page.
     * The store start can still fail after the callback has run.
     */
    public static boolean gotoMiniGameCenterTabWithFallback(Context context, String page, String sourcePkg, String sourceType, String tab, FallbackCallback callback) {
        if (context == null) {
            return false;
        }
        String baseUri = String.format("vmini://vivo.com/%s?sourcePkg=%s&sourceType=%s",
                page, sourcePkg, sourceType);
        if (!TextUtils.isEmpty(tab)) {
            baseUri += String.format("&selectTab=%s&isBackMainFromTab=false", tab);
        }
        boolean gotoSuccess = gotoApkGameCenterUri(context, baseUri);
        if (!gotoSuccess) {
            if (callback != null) {
                callback.onFallback();
            }
            return gotoAppStoreDetail(context, "com.vivo.minigamecenter");
        }
        return true;
    }

    public static boolean gotoAppStoreDetail(Context context, String pkgName) {
        if (context == null) {
            return false;
        }
        try {
            Intent intent = new Intent();
            Uri uri = new Uri.Builder().scheme("market").authority("details")
                    .appendQueryParameter("id", pkgName).build();
            intent.setPackage("com.evmerel.appstore");
            intent.setData(uri);
            HashMap<String, String> params = new HashMap<>();
            params.put("is_auto_down", "false");
            params.put("th_name", context.getPackageName());
            params.put("th_version", Integer.toString(12000701));
            // HashMap is Serializable, so putExtra stores the whole map under one key.
            intent.putExtra("param", params);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtils.logError("GameStartHelper", "gotoApkSingleGameCenter error", e);
        }
        return false;
    }

    /**
     * Plain page URI with no tab parameters; success means gotoApkGameCenterUri managed to start
     * an activity.
     */
    public static boolean gotoMiniGameCenterUri(Context context, String page, String sourcePkg, String sourceType) {
        String fullUri = String.format("vmini://vivo.com/%s?sourcePkg=%s&sourceType=%s", page, sourcePkg, sourceType);
        return gotoApkGameCenterUri(context, fullUri);
    }

    /**
     * Empty arguments become defaults: page "main", source package "com.vivo.hybrid", an empty
     * source type, and empty selectTab and selectSubTabName values, which are still written into
     * the URI.
     */
    public static boolean gotoMiniGameCenterTabs(Context context, String page, String sourcePkg, String sourceType, String selectTab, String selectSubTab) {
        if (TextUtils.isEmpty(page)) {
            page = "main";
        }
        if (TextUtils.isEmpty(sourcePkg)) {
            sourcePkg = "com.vivo.hybrid";
        }
        if (TextUtils.isEmpty(sourceType)) {
            sourceType = "";
        }
        String fullUri = String.format("vmini://vivo.com/%s?selectTab=%s&selectSubTabName=%s&sourcePkg=%s&sourceType=%s", page, TextUtils.isEmpty(selectTab) ? "" : selectTab, TextUtils.isEmpty(selectSubTab) ? "" : selectSubTab, sourcePkg, sourceType);
        return gotoApkGameCenterUri(context, fullUri);
    }

    /**
     * Only works for games whose runtime start source has a type ending in _single_game and a
     * package name. It then sends the vsinglegame URI to that source package, not to a fixed one.
     */
    public static boolean gotoSingleGameCenter(Context context, String page, String sourcePkg, String sourceType) {
        Source gameSource = GameRuntime.getInstance().getStartSource();
        if (gameSource == null || TextUtils.isEmpty(gameSource.getType()) || !gameSource.getType().endsWith("_single_game") || TextUtils.isEmpty(gameSource.getPackageName())) {
            return false;
        }
        String fullUri = String.format("vsinglegame://vivo.com/%s?sourcePkg=%s&sourceType=%s",
                page, sourcePkg, sourceType);
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(fullUri));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(gameSource.getPackageName());
        try {
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                LogUtils.logWarning("GameStartHelper", "Fail to goto apk single game center others: " + fullUri);
            } else {
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            LogUtils.logError("GameStartHelper", "gotoApkSingleGameCenter error", e);
        }
        return false;
    }

    /**
     * Starts a view intent for fullUri pinned to the mini game center package; it returns false
     * when nothing resolves it or the start throws.
     */
    public static boolean gotoApkGameCenterUri(Context context, String fullUri) {
        LogUtils.logInfo("GameStartHelper", "gotoApkGameCenter fullUri:" + fullUri);
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(fullUri));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.vivo.minigamecenter");
        try {
            Source gameSource = GameRuntime.getInstance().getStartSource();
            // A game started from the mini game center starts the intent without the resolve
            // check, since that app is the caller.
            if (gameSource != null && "com.vivo.minigamecenter".equals(gameSource.getPackageName())) {
                context.startActivity(intent);
                return true;
            }

            if (intent.resolveActivity(context.getPackageManager()) == null) {
                LogUtils.logWarning("GameStartHelper", "Fail to goto apk game center: " + fullUri);
            } else {
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            LogUtils.logError("GameStartHelper", "gotoApkGameCenter error", e);
        }
        return false;
    }

    /**
     * Builds a hap URI for the quick game center page with an inline __SRC__ object and plain
     * query parameters. Example: page "index", sourcePkg p and sourceType t give
     * .../index?__SRC__={packageName:p,type:t,extra:{source:t}}&source_pkg=p&source_type=t.
     */
    public static boolean gotoQuickGameCenter(Context context, String page, String sourcePkg, String sourceType) {
        String fullUri = String.format("hap://app/com.vivo.quickgamecenter/%s?__SRC__={packageName:%s,type:%s,extra:" +
                        "{source:%s}}&source_pkg=%s&source_type=%s",
                page, sourcePkg, sourceType, sourceType, sourcePkg, sourceType);
        return gotoRpkGameCenter(context, fullUri, page);
    }

    /**
     * The page does not go into this URI; gotoRpkGameCenter only uses it to decide whether to add
     * the mode extra.
     */
    public static boolean gotoChildIntelligence(Context context, String page, String sourcePkg, String sourceType) {
        String fullUri = String.format("hap://app/com.vivo.childintelligence?source_pkg=%s&source_type=%s",
                sourcePkg, sourceType);
        return gotoRpkGameCenter(context, fullUri, page);
    }

    /**
     * Pad and foldable interception each have their own config switch, and both default to on.
     * Only the check that matches the device type can make this true.
     */
    public static boolean isPadOrFoldRpkInterceptEnabled() {
        boolean padIntercept = GameScreenUtils.isVivoPad() && com.vivo.hybrid.game.config.GameConfig.getInstance().getBoolean("enablePadRpkIntercept", true);
        boolean foldIntercept = GameScreenUtils.isVivoFoldable() && com.vivo.hybrid.game.config.GameConfig.getInstance().getBoolean("enableFoldRpkIntercept", true);
        return padIntercept || foldIntercept;
    }

    /**
     * On an intercepted pad or foldable, the request goes to the mini game center main page, and
     * fullUri and page are ignored.
     */
    public static boolean gotoRpkGameCenter(Context context, String fullUri, String page) {
        if (isPadOrFoldRpkInterceptEnabled()) {
            return gotoMiniGameCenter(context);
        }
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(fullUri));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.vivo.hybrid");
        try {
            LogUtils.logInfo("GameStartHelper", "gotoRpkGameCenter fullUri:" + fullUri);
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                LogUtils.logWarning("GameStartHelper", "Fail to goto rpk game center: " + fullUri);
            } else {
                // Only the "index" page gets EXTRA_MODE set to 4, which is added just before the
                // start.
                if ("index".equals(page)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("EXTRA_MODE", 4);
                    intent.putExtras(bundle);
                }
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            LogUtils.logError("GameStartHelper", "gotoRpkGameCenter error", e);
        }
        return false;
    }

    /**
     * Returns false for a finishing or destroyed activity, even when the mini game center is
     * installed.
     */
    public static boolean isApkGameCenterInstalled(Activity activity) {
        return isPackageInstalled(activity, "com.vivo.minigamecenter");
    }

    /** Opens the url in the activity that handles it; false when none does or the start fails. */
    public static boolean openDeepLink(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                LogUtils.logWarning("GameStartHelper", "openDeepLink no activity: " + url);
                return false;
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtils.logError("GameStartHelper", "openDeepLink failed", e);
            return false;
        }
    }

    /** Starts the package's launcher activity; false when it has none or the start fails. */
    public static boolean launchApp(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            LogUtils.logWarning("GameStartHelper", "launchApp no launch intent: " + packageName);
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtils.logError("GameStartHelper", "launchApp failed", e);
            return false;
        }
    }

    /** Whether the package manager knows the package; false for a null context or empty name. */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, which is why
            // this check is done in a try block.
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Searches the full installed-package list for an exact name match. Unlike isAppInstalled, it
     * first rejects an activity that is null, finishing or destroyed, as well as a null or empty
     * name.
     */
    public static boolean isPackageInstalled(Activity activity, String packageName) {
        boolean findPackage = false;
        if (activity == null || activity.isFinishing() || activity.isDestroyed() || packageName == null || packageName.isEmpty()) {
            return false;
        }
        PackageManager pm = activity.getPackageManager();
        List<PackageInfo> pkgList = pm.getInstalledPackages(0);
        if (pkgList != null && !pkgList.isEmpty()) {
            for (int i = 0; i < pkgList.size(); i++) {
                PackageInfo pi = pkgList.get(i);
                if (packageName.equals(pi.packageName)) {
                    findPackage = true;
                    break;
                }
            }
        }
        return findPackage;
    }

    /**
     * The game's data was cleared: its start records go, so the next start is a first start again.
     */
    public static void onGameDataCleared() {
        MMKVUtils.getStartRecordMMKV().remove("has_start_record");
        MMKVUtils.getStartRecordMMKV().remove("no_wakeup_rpk_game_center");
    }

    /**
     * Reads the flag that shouldShowStartRecord writes; false when the key is absent, for example
     * after onGameDataCleared.
     */
    public static boolean hasStartedBefore() {
        return MMKVUtils.getStartRecordMMKV().getBoolean("has_start_record", false);
    }

    /**
     * Writes has_start_record = true on every call, so hasStartedBefore returns true from then on.
     * The return value is what the store's encode call reports, not whether the record was shown.
     */
    public static boolean shouldShowStartRecord() {
        return MMKVUtils.getStartRecordMMKV().encode("has_start_record", true);
    }

    /**
     * Card support needs a card host version code of at least 41000. The version comes from the
     * cached getHiboardVersion lookup, so an install or update after the first check is not seen.
     */
    public static boolean isHiboardCardSupported(Activity activity) {
        int hiboardVersionCode = getHiboardVersion(activity);
        if (hiboardVersionCode >= 41000) {
            return true;
        }
        LogUtils.logWtf("GameStartHelper", "game card hiboard not surpport");
        return false;
    }

    public static int getHiboardVersion(Context context) {
        try {
            if (!hiboardVersionChecked) {
                hiboardVersion = PackageUtils2.getVersionCode(context,
                        "com.vivo.hiboard");
                hiboardVersionChecked = true;
            }
        } catch (Exception e) {
            LogUtils.logWtf("GameStartHelper", "getHiboardVersion failed!");
        }
        return hiboardVersion;
    }

    /**
     * Reads a boolean meta-data flag from the launcher package. A missing package or missing
     * meta-data throws inside the try block and leaves the result false.
     */
    public static boolean isLauncherHiboardSupported(Activity activity) {
        boolean isMoveToHiboardHideSwitchOn = false;
        try {
            isMoveToHiboardHideSwitchOn = activity.getPackageManager().getApplicationInfo("com.evmerel.launcher2", PackageManager.GET_META_DATA).metaData
                    .getBoolean("vivo.launcher.suport.moveto.hiboard", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isMoveToHiboardHideSwitchOn;
    }

    /**
     * Queries the card host's cards provider for rows whose type equals returnCode; any row means
     * true. A null cursor or a failed query gives false, and the cursor is closed in finally
     * either way.
     */
    public static boolean isInHiboard(Activity activity, int returnCode) {
        boolean result = false;
        Cursor cursor = null;
        ContentResolver contentResolver = activity.getContentResolver();
        Uri uri = Uri.parse("content://com.vivo.hiboard/cards");
        try {
            cursor = contentResolver.query(uri, null, "type=?", new String[]{Integer.toString(returnCode)}, null);
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }
        } catch (Exception e) {
            Logger.d("GameStartHelper", "alreadyInHiboard e:", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        LogUtils.logInfo("GameStartHelper", "alreadyInHiboard cardId:" + returnCode + " exist:" + result);
        return result;
    }

    /**
     * Writes no_wakeup_rpk_game_center = true; consumeNoWakeupRpkFlag later reads it once and
     * removes it.
     */
    public static boolean shouldNotWakeupRpkGameCenter() {
        return MMKVUtils.getStartRecordMMKV().encode("no_wakeup_rpk_game_center", true);
    }

    /**
     * Read-and-clear: the first call after the flag was written returns true, and each later call
     * returns false until the flag is written again.
     */
    public static boolean consumeNoWakeupRpkFlag() {
        boolean shouldNotWakeup = MMKVUtils.getStartRecordMMKV().getBoolean("no_wakeup_rpk_game_center", false);
        MMKVUtils.getStartRecordMMKV().remove("no_wakeup_rpk_game_center");
        return shouldNotWakeup;
    }

    /**
     * True when the installed mini game center version code is at least interceptVersion. Example:
     * installed 5 with interceptVersion 5 gives true, and 4 gives false. A missing app leaves the
     * version at -1, which fails any non-negative threshold.
     */
    public static boolean shouldGotoMiniGameApk(Context context, int interceptVersion) {
        try {
            LogUtils.logInfo("GameStartHelper", "shouldGotoMiniGame Apk versionCode:" + interceptVersion);
            int currentApkVersion = getApkMiniGameVersion(context);
            if (currentApkVersion >= interceptVersion) {
                LogUtils.logInfo("GameStartHelper", "current GotoMiniGame Apk version:" + currentApkVersion);
                return true;
            } else {
                LogUtils.logInfo("GameStartHelper", "minigameCenter-Apk not support. " + "minigameCenter Apk current version:" + currentApkVersion);
            }
        } catch (Exception e) {
            LogUtils.logError("GameStartHelper", "shouldGotoMiniGameApk fail!", e);
        }

        return false;
    }

    /**
     * Unlike the other cached lookups, this one queries again while the cached value is -1, so an
     * app installed later is picked up on the next call.
     */
    public static int getApkMiniGameVersion(Context context) {
        try {
            if (!miniGameApkVersionChecked || miniGameApkVersion == -1) {
                miniGameApkVersion = PackageUtils2.getVersionCode(context,
                        "com.vivo.minigamecenter");
                miniGameApkVersionChecked = true;
            }
        } catch (Exception e) {
            LogUtils.logWtf("GameStartHelper", "getApkMiniGameVersion failed!");
        }
        return miniGameApkVersion;
    }

    public static String getHybridVersionName(Context context) {
        try {
            if (!hybridVersionNameChecked) {
                hybridVersionName = PackageUtils2.getVersionName(context,
                        "com.vivo.hybrid");
                hybridVersionNameChecked = true;
            }
        } catch (Exception e) {
            LogUtils.logWtf("GameStartHelper", "getHybridVersionName failed!");
        }
        return hybridVersionName;
    }

    /**
     * Compares the hybrid version name with the one stored last time. It returns -1 when nothing
     * was stored yet (after storing the current name) or on error, 1 when the name changed (after
     * storing the new one), and 0 otherwise. Example: stored "1.0" and current "1.1" give 1, while
     * an empty current name gives 0 and leaves "1.0" stored.
     */
    public static int checkHybridUpdate(Context context) {
        try {
            String curHybridVersion = getHybridVersionName(context);
            String preHybridVersion = MMKVUtils.getDefaultMMKV().getString("game_hybrid_version", "");

            if (TextUtils.isEmpty(preHybridVersion)) {
                MMKVUtils.getDefaultMMKV().putString("game_hybrid_version", curHybridVersion);
                return -1;
            }

            if (!TextUtils.isEmpty(curHybridVersion) && !preHybridVersion.equals(curHybridVersion)) {
                MMKVUtils.getDefaultMMKV().putString("game_hybrid_version", curHybridVersion);
                return 1;
            }
        } catch (Exception e) {
            LogUtils.logWtf("GameStartHelper", "hasHybridUpdate failed.");
            return -1;
        }
        return 0;
    }

    /**
     * Uses the quickGameCenterVersion value stored in the default key-value store, not the package
     * manager. When nothing is stored, -1 is compared, so any non-negative interceptVersion gives
     * false.
     */
    public static boolean shouldGotoMiniGameRpk(int interceptVersion) {
        try {
            LogUtils.logInfo("GameStartHelper", "shouldGotoMiniGame Rpk versionCode:" + interceptVersion);
            int currentRpkVersion = MMKVUtils.getDefaultMMKV().getInt(
                    "quickGameCenterVersion", -1);
            if (currentRpkVersion >= interceptVersion) {
                LogUtils.logInfo("GameStartHelper", "current GotoMiniGame Rpk version:" + currentRpkVersion);
                return true;
            } else {
                LogUtils.logInfo("GameStartHelper", "minigameCenter-Rpk not support. " + "minigameCenter Rpk current version:" + currentRpkVersion);
            }
        } catch (Exception e) {
            LogUtils.logError("GameStartHelper", "shouldGotoMiniGameRpk fail!", e);
        }

        return false;
    }

    /**
     * Starts the first launcher activity that the package manager lists for the package. An
     * unknown package, or an empty activity list (where next() throws), is caught and gives false.
     */
    public static boolean launchAppMainActivity(Context context, String packageName) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
            if (pi == null) {
                return false;
            }
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainIntent.setPackage(pi.packageName);
            ResolveInfo ri = context.getPackageManager().queryIntentActivities(mainIntent, 0).iterator().next();
            if (ri != null) {
                String className = ri.activityInfo.packageName;
                String activityName = ri.activityInfo.name;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = new ComponentName(className, activityName);
                intent.setComponent(cn);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Switches to another game by sending a hap URI for pkgName to this app. Its __SRC__ is a
     * Source of type switch_game that records the direction in isPrevious.
     */
    public static void fastChangeGameSwitch(Context activity, String pkgName, boolean isPrevious) {
        Intent intent = new Intent("android.intent.action.VIEW");
        Source source = new Source();
        source.setPackageName("com.vivo.hybrid");
        source.setType("switch_game");
        source.putInternal("isPrevious", isPrevious ? "true" : "false");
        boolean isFromQuickGameCenter = isCalledFromQuickGameCenter();
        boolean isFromRpk = isCalledFromRpkInternal();
        // Copies the quick-game-center origin into the new Source, so isCalledFromRpkInternal
        // keeps reporting it across a chain of switches.
        if (isFromQuickGameCenter || isFromRpk) {
            source.putInternal("isFromRpk", "true");//引蛇快游戏切换过去
        }
        intent.setPackage(activity.getPackageName());
        // The Source JSON is formatted into the URI as is, without URI encoding.
        intent.setData(Uri.parse(String.format("hap://app/%s/?__SRC__=%s", pkgName, source.toJson().toString())));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtils.logError("GameStartHelper", "fastChangeGame startActivity failed.", e);
        }
    }

    public static boolean isPetApp(String pkgName) {
        return "com.jwetech.aipet.vivo".equals(pkgName)
                || "com.jwetech.vivopet.vivo".equals(pkgName)
                || "com.jwetech.vivopet2.vivo".equals(pkgName);
    }

    /**
     * Opens the in-app web activity by explicit component inside this package, passing the game
     * package, the URL and the title flag as extras. newTask controls FLAG_ACTIVITY_NEW_TASK, so a
     * non-activity context needs newTask true.
     */
    public static boolean startHybridH5(Context context, String url, String pkg, boolean showTitle, boolean newTask) {
        try {
            if (TextUtils.isEmpty(url)) {
                LogUtils.logInfo("GameStartHelper", "startHybridH5 url is null");
                return false;
            }
            if (context == null) {
                LogUtils.logInfo("GameStartHelper", "activity is null");
                return false;
            }
            LogUtils.logInfo("GameStartHelper", "startHybridH5 url: " + url);
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context.getPackageName(), "com.vivo.hybrid.game.main.webview.GameWebActivity"));
            intent.setPackage(context.getPackageName());
            intent.putExtra("PARAM_PACKAGE_NAME", pkg);
            intent.putExtra("PARAM_H5_URL", url);
            intent.putExtra("PARAM_TITLE", showTitle);
            if (newTask) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;

        } catch (Exception e) {
            LogUtils.logError("GameStartHelper", "startHybridH5 failed", e);
            // The toast is posted to the main thread because this method may be called off it.
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (context != null) {
                        ToastUtils.makeToast(context, R.string.features_game_deeplinkjump_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        return false;
    }

    /**
     * True only when the package's meta-data has a positive SUPPORT_MINI_GAME_COUPON value and the
     * privacy agreement has been accepted. A missing package or missing meta-data is swallowed and
     * gives false.
     */
    public static boolean hasMiniGameCoupon(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                int isSupportMiniGameCoupon = appInfo.metaData.getInt("SUPPORT_MINI_GAME_COUPON");
                if (isSupportMiniGameCoupon > 0 && PrivacyHelper.checkAgreed(context)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Opens the game center's openjump page with j_type 37 and the given tab, with back_pkg set so
     * the user can return to pkgName. CLEAR_TOP reuses an open instance, and the method does
     * nothing when no activity resolves the intent.
     */
    public static void openGameJumpTab(Context context, String pkgName, int tab) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("vivogame").authority("game.vivo.com").appendPath("openjump");
        uriBuilder.appendQueryParameter("j_type", Integer.toString(37));
        uriBuilder.appendQueryParameter("t_from", pkgName);
        uriBuilder.appendQueryParameter("tab", Integer.toString(tab));
        uriBuilder.appendQueryParameter("back_pkg", pkgName);
        Intent intent = new Intent();
        intent.setPackage("com.vivo.game");
        intent.setData(uriBuilder.build());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rejects an empty link or an activity that is null, destroyed or finishing before it looks up
     * the failure message. The internal method repeats these checks for direct callers.
     */
    public static boolean startServerLink(Activity context, String linkUrl, String originType) {
        if (TextUtils.isEmpty(linkUrl)) {
            return false;
        }
        if (context == null || context.isDestroyed() || context.isFinishing()) {
            return false;
        }
        return startServerLinkInternal(context, linkUrl, originType, context.getString(
                R.string.features_game_deeplinkjump_fail));
    }

    /**
     * Routes a server-supplied link. Web links (originType h5 or an http prefix) open in the
     * in-app web activity with the current app id, no title and no new task. Everything else goes
     * out as a view intent, and false comes back when nothing resolves it.
     */
    public static boolean startServerLinkInternal(final Activity context, String linkUrl, String originType, final String failMessage) {
        if (TextUtils.isEmpty(linkUrl)) {
            return false;
        }
        if (context == null || context.isDestroyed() || context.isFinishing()) {
            return false;
        }
        try {
            LogUtils.logInfo("GameStartHelper", "startServerLink :" + linkUrl);
            if ("h5".equals(originType) || linkUrl.startsWith("https") || linkUrl.startsWith("http")) {
                return startHybridH5(context, linkUrl, GameRuntime.getInstance().getAppId(), false, false);
            } else {
                Intent deepLinkIntent = new Intent("android.intent.action.VIEW", Uri.parse(linkUrl));
                deepLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // hap links stay inside this app and vmini links go only to the mini game center;
                // any other scheme may resolve to any handler.
                if (linkUrl.startsWith("hap://app/")) {
                    deepLinkIntent.setPackage(context.getPackageName());
                } else if (linkUrl.startsWith("vmini://vivo.com/")) {
                    deepLinkIntent.setPackage("com.vivo.minigamecenter");
                }
                if (deepLinkIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(deepLinkIntent);
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtils.logError("GameStartHelper", "startServerLink failed", e);
            // The failure toast is shown only for a thrown exception, not when nothing resolves
            // the link. The activity's state is checked again on the main thread, because it may
            // have finished by then.
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(failMessage) && context != null && !context.isDestroyed() && !context.isFinishing()) {
                        ToastUtils.makeToast(context, failMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        return false;
    }

    /**
     * Same switch intent as fastChangeGameSwitch, but the caller picks the source type and no
     * internal flags are added.
     */
    public static void fastChangeGameWithType(Context activity, String pkgName, String type) {
        Intent intent = new Intent("android.intent.action.VIEW");
        Source source = new Source();
        source.setPackageName("com.vivo.hybrid");
        source.setType(type);
        intent.setPackage(activity.getPackageName());
        intent.setData(Uri.parse(String.format("hap://app/%s/?__SRC__=%s", pkgName, source.toJson().toString())));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtils.logError("GameStartHelper", "fastChangeGame startActivity failed.", e);
        }
    }

    /**
     * Asks the multi-window service to open the intent's component by sending a state service
     * intent with the component and fixed mode values. Only on systems without multi-window
     * support, and only when mirror is true, does it start the activity directly. Intents without
     * a component are ignored.
     */
    public static void startInSmartMultiWindow(Context context, Intent intent, boolean mirror) {
        try {
            if (context != null && intent != null && intent.getComponent() != null) {
                if (!isSmartMultiWindowSupported() && mirror) {
                    context.startActivity(intent);
                    return;
                }
                ComponentName cn = intent.getComponent();
                Intent serviceIntent = new Intent();
                Bundle serviceBundle = new Bundle();
                serviceBundle.putString("source_package_name", "com.vivo.gamecube");
                serviceBundle.putParcelable("component_name", cn);
                serviceBundle.putInt("mirror_type", 0);
                serviceBundle.putInt("gameType", -1);
                serviceBundle.putInt("freeform_type", 0);
                serviceIntent.putExtras(serviceBundle);
                serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                serviceIntent.setAction("com.vivo.smartmultiwindow.manager_smartmultiwindow_state");
                serviceIntent.setPackage("com.vivo.smartmultiwindow");
                context.startService(serviceIntent);
            }
        } catch (Exception e) {
            LogUtils.logWarning("GameStartHelper", "Start SmartMultiWindow Service error :" + e);
        }

    }

    /**
     * Supported when the system OS version is above 13.0 or the API level is above S.
     */
    public static boolean isSmartMultiWindowSupported() {
        return SystemPropertiesUtils.getOsVersion() > 13.0 || Build.VERSION.SDK_INT > Build.VERSION_CODES.S;
    }

    /**
     * A game installed from a mini game center shortcut always wakes the center, even when the
     * config switch is off. Otherwise the switch, which defaults to on, lets a place-ad install
     * source decide.
     */
    public static boolean shouldWakeMiniGameCenter() {
        boolean isPlaceAdWakeOpen = com.vivo.hybrid.game.config.GameConfig.getInstance().getBoolean("placeAdWakeMinigamecenter", true);
        if (GameStartHelper.isGameCenterShortcut()) {
            return true;
        }

        if (isPlaceAdWakeOpen) {
            return GameStartHelper.isPlaceAdSource();
        }
        return false;
    }

    /**
     * Checks the install source recorded for the current app id, not the start source: its type
     * must be shortcut and its package the mini game center.
     */
    public static boolean isGameCenterShortcut() {
        try {
            GameDistributionManager manager = GameDistributionManager.getInstance();
            Source installSource = manager.getInstallSource(GameRuntime.getInstance().getAppId());
            if (installSource == null) {
                return false;
            }
            if ("shortcut".equals(installSource.getType()) && "com.vivo.minigamecenter".equals(installSource.getPackageName())) {
                LogUtils.logWarning("GameStartHelper", "isGameCenterShortcut true");
                return true;
            }
        } catch (Exception e) {
            LogUtils.logError("GameStartHelper", "isPlaceAdSource failed", e);
        }
        return false;
    }

    /**
     * True only when the current app id is in the shield config list and the install source is a
     * place-ad source.
     */
    public static boolean isPlaceAdShielded() {
        return com.vivo.hybrid.game.config.GameConfig.isInConfigList(
                "shieldPlaceAdSourceList",
                "", GameRuntime.getInstance().getAppId()) && GameStartHelper.isPlaceAdSource();
    }

    /**
     * An install source counts as place-ad in three cases: its type is "ad"; or its origin-all is
     * placeAd and its origin ends with "Ad"; or its package is in an ad package config list that
     * has a built-in default. Example: origin-all placeAd with origin "bannerAd" gives true, and
     * with origin "banner" it falls through to the package list.
     */
    public static boolean isPlaceAdSource() {
        try {
            GameDistributionManager manager = GameDistributionManager.getInstance();
            Source installSource = manager.getInstallSource(GameRuntime.getInstance().getAppId());
            if (installSource == null) {
                return false;
            }

            if ("ad".equals(installSource.getType())) {
                LogUtils.logWarning("GameStartHelper", "isPlaceAdSource is ad source.");
                return true;
            } else if ("placeAd".equals(installSource.getOriginAll())
                    && !TextUtils.isEmpty(installSource.getOrigin()) && installSource.getOrigin().endsWith("Ad")) {
                LogUtils.logWarning("GameStartHelper", "isPlaceAdSource is _ORIGIN_ALL origin:" + installSource.getOrigin());
                return true;
            } else {
                boolean bytedancePkg = com.vivo.hybrid.game.config.GameConfig.isInConfigList("bytedanceAdPkgList",
                        "com.ss.android.article.video,com.ss.android.ugc.aweme,com.ss.android.ugc.aweme.lite,com.ss.android.ugc.livelite,com.ss.android.ugc.live,com.ss.android.article.news,com.ss.android.article.lite,com.ss.android.article.search,com.ss.android.auto,com.ss.android.ex.parent,com.sup.android.superb,com.ss.android.lark,com.dragon.read,com.lemon.faceu,com.gorgeous.lite,com.dj.speed",
                        installSource.getPackageName());
                if (bytedancePkg) {
                    LogUtils.logWarning("GameStartHelper", "isPlaceAdSource is bytedance pkg source_pkg:" + installSource.getPackageName());
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtils.logError("GameStartHelper", "isPlaceAdSource failed", e);
        }
        return false;
    }

    /**
     * Returns false only when all of these hold: the low-memory switch is on, the API level is at
     * most N_MR1, the stored low_total_memory is known and below MIN_CAN_RUN_RAM, and the game
     * either uses custom loading or reports an engine version containing "unity". In that case it
     * also marks the runtime as unable to run Unity. Every other path, errors included, returns
     * true.
     */
    public static boolean isSupportUnityGame(Context context, String appId) {
        try {
            boolean isUnitySwitchOn = com.vivo.hybrid.game.config.GameConfig.getInstance().getBoolean("enableLowMemoryUnityLimit", true);
            if (!isUnitySwitchOn) {
                LogUtils.logInfo("GameStartHelper", "isSupportUnityGame server not.");
                return true;
            }

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) { //仅Android 7.1及以下限制
                LogUtils.logInfo("GameStartHelper", "isSupportUnityGame version over.");
                return true;
            }

            // -1 means no memory value has been stored, which lets the game run.
            long runMemory = MMKVUtils.getDefaultMMKV().getLong("low_total_memory", (long) -1);
            if (runMemory != -1 && runMemory < MIN_CAN_RUN_RAM) {
                String gameEngineVersion = GameMMKVStore.getPlatformMMKVByContext(context, appId).getString("GAME_ENGINE_VERSION", "");
                boolean isCustomLoading = GameMMKVStore.getPlatformMMKVByContext(context, appId).getBoolean("GAME_CUSTOM_LOADING", false);
                boolean isUnityOrCustomLoading = isCustomLoading || (!TextUtils.isEmpty(gameEngineVersion) && gameEngineVersion.contains("unity"));
                LogUtils.logInfo("GameStartHelper", "isSupportUnityGame isCustomLoading:" + isCustomLoading
                        + " isUnityOrCustomLoading:" + isUnityOrCustomLoading);
                if (!isUnityOrCustomLoading) {
                    return true;
                }
                LogUtils.logInfo("GameStartHelper", "isSupportUnityGame return false...");
                GameRuntime.getInstance().setIsUnityCanRun(false);
                return false;
            }
            LogUtils.logInfo("GameStartHelper", "isSupportUnityGame not memory:" + runMemory);
            return true;
        } catch (Exception e) {
            LogUtils.logError("GameStartHelper", "isSupportUnityGame failed", e);
        }

        return true;
    }

    /**
     * Reads unityVersion from the game's /buildUnity JSON file, tries a second JSON file in the
     * same folder, and caches the result on the runtime. While the cached value is empty, every
     * call reads the files again; a parse error is logged and the cached value is returned.
     */
    public static String getUnityVersion(ApplicationContext applicationContext) {
        try {
            if (TextUtils.isEmpty(GameRuntime.getInstance().mUnityVersion)) {
                File unityFile = applicationContext.getUnderlyingFile("/buildUnity/webgl.json");
                if (unityFile != null && unityFile.exists()) {
                    Uri file = Uri.fromFile(unityFile);
                    if (file != null) {
                        InputStream is = applicationContext.getContext().getContentResolver().openInputStream(file);
                        if (is != null) {
                            String content = FileUtils.readStreamAsString(is, "UTF-8", true);
                            // An unparsable file throws here, so the second file is not tried.
                            JSONObject jsonObject = new JSONObject(content);
                            GameRuntime.getInstance().mUnityVersion = jsonObject.optString("unityVersion", "");
                            return GameRuntime.getInstance().mUnityVersion;
                        }
                    }
                }

                File unityFileSub = applicationContext.getUnderlyingFile("/buildUnity/WebGLVivo.json");
                if (unityFileSub != null && unityFileSub.exists()) {
                    Uri fileSub = Uri.fromFile(unityFileSub);
                    if (fileSub != null) {
                        InputStream isSub = applicationContext.getContext().getContentResolver().openInputStream(fileSub);
                        if (isSub != null) {
                            String contentSub = FileUtils.readStreamAsString(isSub, "UTF-8", true);
                            JSONObject jsonObjectSub = new JSONObject(contentSub);
                            GameRuntime.getInstance().mUnityVersion = jsonObjectSub.optString("unityVersion", "");
                            return GameRuntime.getInstance().mUnityVersion;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logVerbose("GameStartHelper", "getUnityVersion failed", e);
        }

        return GameRuntime.getInstance().mUnityVersion;
    }

    /**
     * Lets gotoMiniGameCenterTabWithFallback tell its caller that the direct jump failed, before
     * it opens the store page.
     */
    public static interface FallbackCallback {
        public void onFallback();
    }

    /** Whether games run for a restricted user (RestrictModeUtils). */
    public static boolean isRestrictedMode() {
        return RestrictModeUtils.isRestricted();
    }
}
