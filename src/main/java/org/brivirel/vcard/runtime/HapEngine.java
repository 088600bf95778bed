/*
 * Holds the runtime state of one card, with one shared instance for each combination of package,
 * host id and path. Instances are created lazily by getInstance and kept in a process-wide
 * concurrent map. Callers set a load URL and a JSON load-data string. Most getters parse these on
 * demand to get the scale, download URL, requested version, host version and source. The bridge
 * context and resource manager are built lazily under the instance lock and are dropped whenever
 * the URL or data changes, so the next call rebuilds them.
 */
package org.brivirel.vcard.runtime;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.net.URLDecoder;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.bridge.BridgeContext;
import org.brivirel.vcard.j.a.a.PackageUtils2;
import org.brivirel.vcard.model.AppConfig;
import org.brivirel.vcard.model.AppInfoParser;
import org.brivirel.vcard.model.CardInfo;
import org.brivirel.vcard.model.RouterInfo;
import org.brivirel.vcard.runtime.resource.ResourceManager;
import org.brivirel.vcard.runtime.resource.ResourceManagerFactory;
import org.brivirel.vcard.stat.SourceInfo;
import org.json.JSONException;
import org.json.JSONObject;

public class HapEngine {

    public enum EngineMode {
        APP, CARD, INSET
    }

    public static final int DESIGN_WIDTH = 750;
    public static final String KEY_SCALE = "scale";

    public static final String KEY_VERSION_CODE = "versionCode";
    public static final String KEY_CARD_URL = "cardUrl";
    public static final String KEY_ENABLE_FULL_CARD = "enableFullCard";

    private static final ConcurrentHashMap<String, HapEngine> engineCache =
            new ConcurrentHashMap<>();
    public static boolean sShowSizeChange = false;
    private final String hostVersionKey = "hostVersion";
    private String packageName;
    private String path;
    private EngineMode mode;
    private String loadUrl;
    private String loadData;
    private Context context;
    private String hostId;
    private String showSizeAdjustValue;

    private BridgeContext applicationContext;

    private ResourceManager resourceManager;

    /**
     * The mode starts as CARD, and the context comes from the application delegate, not from the
     * caller.
     */
    private HapEngine(String hostId, String pkg, String path) {
        this.context = ApplicationDelegate.getInstance().getContext();
        this.packageName = pkg;
        this.hostId = hostId;
        this.path = path;
        this.mode = EngineMode.CARD;
    }

    /**
     * Empty arguments are replaced with defaults, so an engine is always returned. Two threads may
     * each build an engine for the same key. putIfAbsent keeps only the first one stored, and the
     * other thread adopts it, so every caller for a key shares one instance. Example: pkg "com.a",
     * hostId "h1" and an empty path give the key "com.ah1/Card".
     */
    public static HapEngine getInstance(String hostId, String pkg, String path) {
        if (TextUtils.isEmpty(hostId)) {
            Log.e("HapEngine", "hostId is null, return default value to prevent crashes");
            hostId = "hybrid";
        }
        if (TextUtils.isEmpty(pkg)) {
            Log.e("HapEngine", "pkg is null, return default value to prevent crashes");
            pkg = "com.brivirel.default";
        }

        if (TextUtils.isEmpty(path)) {
            Log.e("HapEngine", "path is null, return default value to prevent crashes");
            path = "/Card";
        }

        String key = pkg + hostId + path;
        HapEngine engine = engineCache.get(key);
        if (engine == null) {
            engine = new HapEngine(hostId, pkg, path);
            HapEngine previous = engineCache.putIfAbsent(key, engine);
            if (previous != null) {
                engine = previous;
            }
        }
        return engine;
    }

    public Context getContext() {
        return context;
    }

    public String getPackage() {
        return packageName;
    }

    public EngineMode getMode() {
        return mode;
    }

    public void setMode(EngineMode mode) {
        this.mode = mode;
    }

    public boolean isCardMode() {
        return mode == EngineMode.CARD;
    }

    public boolean isInsetMode() {
        return mode == EngineMode.INSET;
    }

    /**
     * Built once for each engine and reused until setLoadUrl or setLoadData clears it. The lock
     * makes concurrent callers share one instance.
     */
    public synchronized BridgeContext getApplicationContext() {
        if (applicationContext == null) {
            applicationContext = new BridgeContext(this);
        }
        return applicationContext;
    }

    public synchronized ResourceManager getResourceManager() {
        if (resourceManager == null) {
            resourceManager = ResourceManagerFactory.getManager(this);
        }
        return resourceManager;
    }

    /**
     * Calls onPlatformUpgrade on the bridge context of every cached engine, first building any
     * context that was cleared or never built.
     */
    public static void onPlatformUpgrade() {
        for (HapEngine engine : engineCache.values()) {
            engine.getApplicationContext().onPlatformUpgrade();
        }
    }

    public synchronized String getLoadUrl() {
        return loadUrl;
    }

    /**
     * An unchanged URL returns early and keeps the cached bridge context and resource manager. A
     * new URL drops both, so they are rebuilt against it on the next access.
     */
    public synchronized void setLoadUrl(String url) {
        if (TextUtils.equals(url, loadUrl)) {
            return;
        }
        loadUrl = url;
        applicationContext = null;
        resourceManager = null;
    }

    public synchronized String getLoadData() {
        return loadData;
    }

    /**
     * Applies the same invalidation as setLoadUrl when the card data string changes.
     */
    public synchronized void setLoadData(String data) {
        if (TextUtils.equals(data, loadData)) {
            return;
        }
        loadData = data;
        applicationContext = null;
        resourceManager = null;
    }

    public String getPath() {
        return path;
    }

    /**
     * Reads "scale" from the load-data JSON, and a non-positive value or unparsable data leaves 1.
     * Example: {"scale":1.5} gives 1.5, and {"scale":-2} gives 1.
     */
    public double getScale() {
        double scale = 1;
        if (!TextUtils.isEmpty(loadData)) {
            try {
                JSONObject cardData = new JSONObject(loadData);
                scale = cardData.optDouble(KEY_SCALE);
                // a missing value yields NaN, which also falls back to 1
                if (!(scale > 0)) {
                    scale = 1;
                }
            } catch (JSONException e) {
                CardLogger.error("HapEngine", "parse card data param failed!", e);
            }
        } else {
            CardLogger.info("HapEngine", "getScale, card data param is empty, use scale default 1.0");
        }
        return scale;
    }

    /**
     * Returns null when the load data is empty or unparsable. Returns an empty string when the
     * JSON lacks the key, because optString defaults to "".
     */
    public String getCardCreateMode() {
        String cardCreateMode = null;
        if (!TextUtils.isEmpty(loadData)) {
            try {
                JSONObject cardData = new JSONObject(loadData);
                cardCreateMode = cardData.optString("cardCreateMode");
            } catch (JSONException e) {
                CardLogger.error("HapEngine", "getCardCreateMode : " + "parse card data param failed!", e);
            }
        }
        return cardCreateMode;
    }

    public AppInfoParser getAppInfo() {
        return getApplicationContext().getAppInfo();
    }

    /**
     * Falls back to 750 when the app info or its config is missing.
     */
    public int getDesignWidth() {
        AppInfoParser appInfo = getAppInfo();
        if (appInfo != null) {
            AppConfig config = appInfo.getConfig();
            if (config != null) {
                return config.getDesignWidth();
            } else {
                CardLogger.info("HapEngine", "getDesignWidth, config info is null, use app design width = "
                        + DESIGN_WIDTH);
            }
        } else {
            CardLogger.info("HapEngine", "getDesignWidth, app info is null, use default design width = "
                    + DESIGN_WIDTH);
        }
        return DESIGN_WIDTH;
    }

    /**
     * The router's card for this engine's path is stamped with the host id, host version code and
     * source before the method returns. Returns null when the app info or router info is missing.
     */
    public CardInfo getCardInfo() {
        AppInfoParser appInfo = getAppInfo();
        if (appInfo != null) {
            RouterInfo routerInfo = appInfo.getRouterInfo();
            if (routerInfo != null) {
                CardInfo card = routerInfo.getCardInfo(path);
                if (card != null) {
                    card.setHost(getHostId());
                    card.setHostVersionCode(getHostVersionCode());
                    card.setSource(getSource());
                }
                return routerInfo.getCardInfo(path);
            } else {
                CardLogger.info("HapEngine", "getCardInfo, router info is null");
            }
        } else {
            CardLogger.info("HapEngine", "getCardInfo, appInfo info is null");
        }
        return null;
    }

    public String getHostId() {
        return hostId;
    }

    /**
     * Reads the hostVersion query parameter of the load URL; for example "...?hostVersion=12"
     * gives 12. A missing or empty value gives 0, and so does a non-numeric one, through the
     * caught NumberFormatException.
     */
    public int getHostVersionCode() {
        if (!TextUtils.isEmpty(loadUrl)) {
            try {
                Uri uri = Uri.parse(loadUrl);
                String versionCode = uri.getQueryParameter(hostVersionKey);
                if (!TextUtils.isEmpty(versionCode)) {
                    return Integer.parseInt(versionCode);
                }
            } catch (Exception e) {
                CardLogger.error("HapEngine", "parse host version code failed", e);
            }
        }
        return 0;
    }

    /**
     * The answer is worked out once and cached in showSizeAdjustValue, and the string "null" marks
     * a settled negative so later calls skip the parsing. Only "auto" returns true.
     */
    public boolean showSizeAdjust() {
        if (TextUtils.isEmpty(showSizeAdjustValue) && !TextUtils.isEmpty(loadUrl)) {
            try {
                Uri uri = Uri.parse(loadUrl);
                String cardData = URLDecoder.decode(uri.getQueryParameter("cardData"), "UTF-8");
                // getString throws when the key is absent, and the catch turns that into "null".
                // The config lookup below therefore runs only when the key is present with an
                // empty value.
                showSizeAdjustValue = new JSONObject(cardData).getString("showSizeAdjust");
                if (TextUtils.isEmpty(showSizeAdjustValue)) {
                    showSizeAdjustValue = getAppInfo().getConfig().getConfigValue("showSizeAdjust");
                    CardLogger.info("HapEngine", "showSizeAdjust from config: " + showSizeAdjustValue);
                }
                if (TextUtils.isEmpty(showSizeAdjustValue)) {
                    showSizeAdjustValue = "null";
                }
                CardLogger.info("HapEngine", "showSizeAdjust: " + showSizeAdjustValue);
            } catch (Exception e) {
                CardLogger.error("HapEngine", "parse host version code failed", e);
                showSizeAdjustValue = "null";
            }
        }
        return "auto".equals(showSizeAdjustValue);
    }

    /**
     * Returns an empty string when the load data is empty, unparsable or lacks cardUrl.
     */
    public String getDownloadUrl() {
        if (!TextUtils.isEmpty(loadData)) {
            try {
                JSONObject cardData = new JSONObject(loadData);
                return cardData.optString(KEY_CARD_URL);
            } catch (JSONException e) {
                CardLogger.error("HapEngine", "get card rpk download url failed!", e);
                return "";
            }
        }
        return "";
    }

    /**
     * Returns -1 only when the load data is empty or unparsable. A JSON object without versionCode
     * gives 0 from optInt.
     */
    public int getRequestVersionCode() {
        if (!TextUtils.isEmpty(loadData)) {
            try {
                JSONObject cardData = new JSONObject(loadData);
                return cardData.optInt(KEY_VERSION_CODE);
            } catch (JSONException e) {
                CardLogger.error("HapEngine", "get request install version code failed!", e);
            }
        }
        return -1;
    }

    /**
     * Prefers the __SRC__ query parameter. If that does not parse, it builds a fallback from the
     * host's package name, looked up by host id, and the host version code. Example: version 12
     * gives "{packageName:...,extra:{third_st_param:{source_version:12}}}" with the package name
     * filled in.
     */
    public SourceInfo getSource() {
        if (TextUtils.isEmpty(loadUrl)) {
            return null;
        }
        Uri uri = Uri.parse(loadUrl);
        String source = uri.getQueryParameter("__SRC__");
        SourceInfo sourceInfo = SourceInfo.parse(source);
        if (sourceInfo == null) {
            String packageName = RuntimeEnvironment.HOST_PACKAGE_NAMES.get(hostId);
            String hostVersionCode = String.valueOf(getHostVersionCode());
            source =
                    "{packageName:" + packageName + ",extra:{third_st_param:{source_version:" + hostVersionCode
                            + "}}}";
            sourceInfo = SourceInfo.parse(source);
        }
        return sourceInfo;
    }

    /**
     * Equality uses the same three fields that make up the cache key, so two engines for one key
     * compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        HapEngine hapEngine = (HapEngine) o;
        return Objects.equals(path, hapEngine.path)
                && Objects.equals(hostId, hapEngine.hostId)
                && Objects.equals(packageName, hapEngine.packageName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, hostId, packageName);
    }

    @Override
    public String toString() {
        return "HapEngine{"
                + "mHostId='" + hostId + '\''
                + ", mPackage='" + packageName + '\''
                + ", mPath='" + path + '\''
                + '}';
    }

    /**
     * Builds an id from the host id, package and path with PackageUtils2.buildCardId.
     */
    public String getHapEngineKey() {
        return PackageUtils2.buildCardId(hostId, packageName, path);
    }

    public String getCardResourcePkg() {
        return packageName + "_vivo_card_" + hostId;
    }

    public boolean mRpkInHost = false;
    public static boolean sHostInstallRpk = false;
}
