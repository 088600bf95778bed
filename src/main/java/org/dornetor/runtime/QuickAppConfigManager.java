/*
 * Decides whether an app described by an AppInfo may run, using configuration that a background
 * load fills in after init. The load reads an engine-config row from a content provider and a
 * feature list from a bundled asset while holding the write lock, filling the package blacklist,
 * the product block list, a small settings map and the feature blacklist. isSupportPlugin checks
 * the fold flag, the plugin version, features, package and device build, with the list checks
 * under the read lock. Calls made before the load finishes see empty lists and the built-in
 * product block list. getSetting reads the settings map under its own monitor, not the lock.
 */
package org.dornetor.runtime;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;

import org.brivirel.common.b.PlatformExecutors;
import org.brivirel.common.utils.FileUtils2;
import org.dornetor.common.utils.VersionUtils;
import org.brivirel.model.AppInfo;
import org.dornetor.model.Feature2;
import org.dornetor.sdk.util.SdkLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/** 配置管理器 */
public class QuickAppConfigManager {
    private static final String TAG = "QuickAppConfigManager";

    private static final String DATA_KEY_FIELD = "dataKey";
    private static final String ENGINE_CONFIG = "engineConfig";
    private static final String SETTINGS = "settings";
    private static final String PLUGIN_BLACKLIST = "pluginBlacklist";
    private static final String FEATURE_BLACKLIST = "featureBlacklist";
    private static final String PRODUCT_NAME = "productName";
    private static final String BLOCK_PRODUCT_LIST = "pluginBlockProductList";
    private static final String VERSION_CODE = "versionCode";

    /**
     * Content provider queried for the engine config; the matching row carries its JSON in a data
     * column.
     */
    private static final Uri DATA_URI =
            Uri.parse("content://com.vivo.hybrid.hybridData/datas");

    /**
     * Read once at class load; when true, isSupportPlugin rejects every app before any other
     * check.
     */
    private static final boolean FOLD_DEVICE = SystemPropertiesUtils.isFoldable();

    /**
     * Used only while productBlockList is empty; maps a Build.PRODUCT value to the version strings
     * that block it.
     */
    private static final Map<String, String[]> DEFAULT_PRODUCT_BLOCKLIST =
            new HashMap<String, String[]>() {
                {
                    put("PD1938", new String[] {"1.16.0"});
                }
            };
    /**
     * Guarded by its own monitor rather than lock, because getSetting reads it without the read
     * lock.
     */
    private final HashMap<String, String> settings;
    /**
     * Build.PRODUCT to version strings, compared against the local build in
     * isProductVersionAvailable.
     */
    private final Map<String, String[]> productBlockList;
    /**
     * Package name to the lowest platform version code that may run it; a null code blocks the
     * package.
     */
    private final Map<String, Integer> packageBlacklist;
    /**
     * Feature names that make an app unsupported when its manifest declares any of them.
     */
    private final List<String> featureBlacklist;

    /**
     * Held for writing during the load and for reading in isSupportPlugin, so a check never sees
     * half-refilled lists.
     */
    private final ReentrantReadWriteLock lock;

    private QuickAppConfigManager() {
        settings = new HashMap<>();
        productBlockList = new HashMap<>();
        packageBlacklist = new HashMap<>();
        featureBlacklist = new ArrayList<>();
        lock = new ReentrantReadWriteLock();
    }

    public static QuickAppConfigManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns before the config is loaded, because loadConfig runs on a background executor;
     * ConfigManager2 is then set up on the calling thread.
     */
    public void init(Context context) {
        SdkLogger.debug(TAG, "initConfig");
        PlatformExecutors.background()
                .post(
                        () -> {
                            loadConfig(context);
                        });

        ConfigManager2.getInstance(context);
    }

    private void loadConfig(Context context) {
        try {
            // One write lock spans both loads, so readers never see the new engine config paired
            // with an old feature list.
            lock.writeLock().lock();
            loadEngineConfig(context);
            loadFeatureBlacklist(context);
        } finally {
            lock.writeLock().unlock();
        }
    }

    private void loadEngineConfig(Context context) {
        Cursor cursor = null;
        try {
            // Selects rows whose dataKey is engineConfig; only the first row is parsed.
            cursor =
                    context.getContentResolver()
                            .query(
                                    DATA_URI,
                                    null,
                                    DATA_KEY_FIELD + "=?",
                                    new String[] {ENGINE_CONFIG},
                                    null);
            if (cursor != null && cursor.moveToFirst()) {
                // If the data column is absent, getColumnIndex gives -1 and getString throws; the
                // catch below logs this and leaves the lists as they were.
                parseEngineConfig(
                        cursor.getString(cursor.getColumnIndex("data")));
            }
        } catch (Exception e) {
            SdkLogger.error(TAG, "initPackageBlacklist error", e);
        } finally {
            // Closed in finally so the cursor is released even when the query or parsing throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns null for an unknown key or for a key whose value was absent in the config, and logs
     * an error in both cases.
     */
    public String getSetting(String key) {
        synchronized (settings) {
            String value = settings.get(key);
            if (value == null) {
                SdkLogger.error(TAG, "getJSONArray, type missed, value = " + value + ", key = " + key);
            }
            return value;
        }
    }

    private void parseEngineConfig(String config) {
        // Malformed JSON throws here, and loadEngineConfig catches and logs it.
        JSONObject engineConfig = JSON.parseObject(config);
        if (engineConfig == null) {
            return;
        }
        JSONObject settings = engineConfig.getJSONObject(SETTINGS);
        if (settings == null) {
            return;
        }
        // 插件黑名单配置
        JSONArray blacklist = settings.getJSONArray(PLUGIN_BLACKLIST);
        // Each list is cleared only when its array is present, so a config without the array keeps
        // the earlier entries.
        if (blacklist != null) {
            packageBlacklist.clear();
            int len = blacklist.size();
            for (int i = 0; i < len; i++) {
                JSONObject obj = blacklist.getJSONObject(i);
                if (obj != null) {
                    // A repeated packageName keeps the last entry; a missing versionCode stores
                    // null, which isPackageAvailable treats as blocked.
                    packageBlacklist.put(
                            obj.getString("packageName"),
                            obj.getInteger(VERSION_CODE));
                }
            }
        }

        // 产品版本屏蔽列表
        JSONArray blockProductListArray = settings.getJSONArray(BLOCK_PRODUCT_LIST);
        if (blockProductListArray != null) {
            productBlockList.clear();
            int len = blockProductListArray.size();
            for (int i = 0; i < len; i++) {
                JSONObject obj = blockProductListArray.getJSONObject(i);
                if (obj != null) {
                    JSONArray versionCodeJsonArray = obj.getJSONArray(VERSION_CODE);
                    // A product with no versionCode array gets an empty array, which
                    // isProductVersionAvailable treats as blocked on every version.
                    String[] versionCodeArray =
                            versionCodeJsonArray == null
                                    ? new String[0]
                                    : versionCodeJsonArray.toArray(new String[0]);
                    productBlockList.put(obj.getString(PRODUCT_NAME), versionCodeArray);
                }
            }
        }

        // 保存设置项
        Map<String, String> tempMap = new HashMap<>();
        // Both keys are written even when absent, storing null, so getSetting then reports them as
        // missing.
        tempMap.put(
                "openAppDialogWhitelistNew",
                settings.getString("openAppDialogWhitelistNew"));
        tempMap.put(
                "routerAppBlacklistNew",
                settings.getString("routerAppBlacklistNew"));
        // putAll merges into the existing map; keys are added or overwritten but never removed.
        synchronized (this.settings) {
            this.settings.putAll(tempMap);
        }
    }

    private void loadFeatureBlacklist(Context context) {
        // Reads dornetor/config.json from the assets; a missing asset is logged as an IOException
        // and leaves the list unchanged.
        try {
            String configJson =
                    FileUtils2.readStreamAsString(
                            context.getResources().getAssets().open("dornetor/config.json"),
                            true);
            JSONObject config = JSON.parseObject(configJson);
            if (config == null) {
                return;
            }
            JSONArray blacklist = config.getJSONArray(FEATURE_BLACKLIST);
            if (blacklist == null) {
                return;
            }
            // Cleared only after the array is found, so a config without featureBlacklist keeps
            // the earlier names.
            featureBlacklist.clear();
            int len = blacklist.size();
            for (int i = 0; i < len; i++) {
                JSONObject obj = blacklist.getJSONObject(i);
                if (obj != null) {
                    // An entry without a name adds null, which matches only features whose getName
                    // returns null.
                    featureBlacklist.add(obj.getString("name"));
                }
            }
        } catch (IOException e) {
            SdkLogger.error(TAG, "initFeatureBlacklist: getAssets error", e);
        } catch (Exception e) {
            SdkLogger.error(TAG, "initFeatureBlacklist error", e);
        }
    }

    /**
     * Unlisted packages pass; a listed package passes only when its stored code is not above the
     * platform code. For example, a stored 1050 fails on platform 1040 and passes on 1060.
     */
    private boolean isPackageAvailable(Context context, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            SdkLogger.debug(TAG, "isPackageAvailable: pkg is empty");
            return false;
        }
        if (packageBlacklist.containsKey(pkg)) {
            Integer versionCode = packageBlacklist.get(pkg);
            boolean isSupport =
                    (versionCode != null && versionCode <= VersionUtils.getPlatformVersionCode(context));
            SdkLogger.debug(TAG, "isPackageAvailable: isSupport = " + isSupport);
            return isSupport;
        }
        return true;
    }

    /**
     * 获取黑名单内的产品信息，与引擎包版本做比较，如果在黑名单内，则返回 false，不在返回 true;
     */
    private boolean isProductVersionAvailable() {
        // 1.获取版本数组，如果settings中没有，则使用默认的
        Map<String, String[]> blockList =
                productBlockList.isEmpty() ? DEFAULT_PRODUCT_BLOCKLIST : productBlockList;
        if (!blockList.containsKey(Build.PRODUCT)) {
            SdkLogger.debug(
                    TAG, "isProductVersionAvailable, the blockList does not contain this product, return true");
            return true;
        }
        String[] versionCodeArray = blockList.get(Build.PRODUCT);
        // A listed product with no versions is blocked outright.
        if (versionCodeArray == null || versionCodeArray.length < 1) {
            SdkLogger.debug(
                    TAG,
                    "isProductVersionAvailable, there is no version number configured, return false");
            return false;
        }

        String localVersion = getLocalVersion();
        if (TextUtils.isEmpty(localVersion)) {
            // 获取本地版本数据失败，进入无法匹配流程，使用默认值false
            SdkLogger.debug(
                    TAG, "isProductVersionAvailable, the localVersion is error, return false");
            return false;
        }
        SdkLogger.debug(TAG, "isProductVersionAvailable, localVersion = " + localVersion);
        try {
            // A local version of 3.10 gives build 3 and OS part 10.0. A failed integer parse gives
            // -1, which matches no entry because configCode must be positive.
            int localBuildVer = (int) getVersionPart(localVersion, 0);
            Object localOsPart = getVersionPart(localVersion, 1);
            // getVersionPart signals failure with an Integer -1, so anything other than a Float
            // means the OS part did not parse.
            if (!(localOsPart instanceof Float)) {
                SdkLogger.debug(
                        TAG, "isProductVersionAvailable, the localVersion is error, return false");
                return false;
            }
            float localOsVer = (float) localOsPart;
            for (String versionCode : versionCodeArray) {
                SdkLogger.info(TAG, "isProductVersionAvailable, configVersion = " + versionCode);
                int configCode = (int) getVersionPart(versionCode, 0);
                // An entry blocks only when its build part equals the local one and the local OS
                // part is lower. Local 3.10 against config 3.12 compares 10.0 < 12.0 and is
                // blocked; against config 3.8 it passes.
                if (configCode > 0 && configCode == localBuildVer) {
                    Object configOsPart = getVersionPart(versionCode, 1);
                    if (configOsPart instanceof Float && localOsVer < (float) configOsPart) {
                        SdkLogger.debug(
                                TAG, "isProductVersionAvailable, localVersion is in the blockList");
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error(TAG, "isProductVersionAvailable err", e);
        }
        return true;
    }

    /**
     * Takes the text after the last underscore of the build number, so A_B_3.10 gives 3.10. A
     * number made only of underscores splits to an empty array and yields an empty string.
     */
    private String getLocalVersion() {
        String buildNumber = DeviceInfo.getBuildNumber();
        if (!TextUtils.isEmpty(buildNumber)) {
            String[] versions = buildNumber.split("_");
            if (versions.length > 0) {
                return versions[versions.length - 1];
            }
        }
        SdkLogger.debug(TAG, "getLocalVersion, failed to get localVersion");
        return "";
    }

    /**
     * 获取版本号切分：type 为 0 时返回第一个点之前的整数部分，为 1 时返回其后的浮点部分，失败返回 -1
     */
    private Object getVersionPart(String version, int type) {
        if (TextUtils.isEmpty(version)) {
            SdkLogger.debug(TAG, "getVersions fail, versionString is empty");
            return -1;
        }
        int pos = version.indexOf(".");
        // Rejects a dot that is missing, first or last: 12, .5 and 12. all return -1.
        if (pos <= 0 || pos >= version.length() - 1) {
            SdkLogger.debug(TAG, "getVersions fail, versionString does not conform to specification");
            return -1;
        }

        try {
            if (type == 0) {
                // 第一个点之前的部分
                return Integer.parseInt(version.substring(0, pos));
            } else if (type == 1) {
                // 第一个点之后的部分
                return Float.parseFloat(version.substring(pos + 1));
            }
            SdkLogger.debug(TAG, "getVersions fail, there is no such type = " + type);
        } catch (NumberFormatException e) {
            SdkLogger.error(TAG, "getVersions fail", e);
        }
        // Returns Integer -1 on failure even for type 1, which callers detect with instanceof
        // Float.
        return -1;
    }

    /**
     * Fails as soon as any non-null declared feature is named in featureBlacklist; an app with no
     * features is available.
     */
    private boolean isFeatureAvailable(AppInfo manifest) {
        List<Feature2> features = manifest.getFeatures();
        if (features == null || features.isEmpty()) {
            return true;
        }
        for (Feature2 feature : features) {
            if (feature == null) {
                continue;
            }
            String name = feature.getName();
            if (featureBlacklist.contains(name)) {
                SdkLogger.debug(TAG, "isFeatureAvailable false: feature = " + name);
                return false;
            }
        }
        return true;
    }

    public boolean isSupportPlugin(Context context, AppInfo appInfo) {
        if (FOLD_DEVICE) {
            SdkLogger.debug(TAG, "isSupportPlugin false FOLD_DEVICE_BOOL ture");
            return false;
        }
        if (context == null || appInfo == null || appInfo.isInvalid()) {
            SdkLogger.debug(TAG, "isSupportPlugin false: the appInfo is error");
            return false;
        }
        // A target plugin version above the installed one rejects the app: a target of 5 with 4
        // installed fails, while equal versions pass.
        int aimPluginVersionCode = appInfo.getAimPluginVersionCode();
        int pluginVersionCode = VersionUtils.getPluginVersionCode(context);
        if (aimPluginVersionCode > pluginVersionCode) {
            SdkLogger.error(
                    TAG,
                    "isSupportPlugin false: aimVersion = "
                            + aimPluginVersionCode
                            + ", pluginVersion = "
                            + pluginVersionCode);
            return false;
        }
        try {
            lock.readLock().lock();
            // Short-circuits in the order features, package, device build, so each later check
            // runs only when the earlier ones pass.
            return isFeatureAvailable(appInfo)
                    && isPackageAvailable(context, appInfo.getPackage())
                    && isProductVersionAvailable();
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * INSTANCE is built when getInstance first touches this holder, and class initialization
     * ensures it is built once.
     */
    private static class SingletonHolder {
        public static final QuickAppConfigManager INSTANCE = new QuickAppConfigManager();
    }
}
