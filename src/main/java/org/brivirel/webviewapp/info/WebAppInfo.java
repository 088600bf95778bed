/*
 * Turns an app manifest JSON into a WebAppInfo, mainly through the static parseAppInfo. That
 * method fills plain fields, then calls the other parsers in this package for window, tab bar,
 * timeout, page, permission, payment, share and account data. Two manifest layouts are handled.
 * One has a "router" object whose "entry" and "pages" drive the entry path, router, page list and
 * page configs. The other uses "entryPagePath", a "pages" array and a "page" object. After
 * parsing, the getters return the stored objects directly; only getName does work at call time,
 * resolving a localized name and caching it per locale.
 */
package org.brivirel.webviewapp.info;

import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArraySet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.brivirel.model.AppInstallType;
import org.brivirel.model.PackageInfo;
import org.brivirel.model.Router;
import org.brivirel.runtime.ConfigurationRegistry;
import org.brivirel.runtime.LocalizationManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAppInfo extends org.brivirel.webviewapp.i.BaseWebAppInfo {
    private JSONObject json;
    private String type;
    private String packageName;
    private String name;
    private String versionName;
    private int versionCode;
    private int minPlatformVersion;
    private String icon;
    private boolean debug;
    private boolean resizable;
    private boolean preloadable;
    private List<String> pages;
    private Router router;
    private List<String> routerPages;
    /**
     * Created with the instance and only refilled by setPendingPages, so a set obtained from
     * getPendingPages reflects later updates.
     */
    private ArraySet<String> pendingPages = new ArraySet<>();
    private WindowConfig global;
    private TabBar2 tabBar;
    private NetworkTimeout networkTimeout;
    private Map<String, PageConfig> pageConfigs;
    private Permission2 permission;
    private WxPay wxPay;
    private ServiceShare serviceShare;
    private WxAccount wxAccount;
    /**
     * Per-instance cache of resolved names, keyed by language and country, such as "en-US".
     */
    private Map<String, String> localizedNames = new HashMap<>();
    private List<AppInstallType> subPackages;
    private List<String> trustedSslDomains;
    private List<String> requiredBackgroundModes;

    private Map<String, String> routeMapping;
    private String entryPagePath;

    /**
     * Creates an empty map only when the field is null. After parseAppInfo the field is always
     * set, since parseRouteMapping never returns null.
     */
    public Map<String, String> getRouteMapping(){
        if(routeMapping == null){
            routeMapping = new HashMap<>();
        }
        return routeMapping;
    }
    @Override
    public boolean isApp() {
        return "app".equals(type);
    }

    @Override
    public boolean isWebApp() {
        return "webapp".equals(type);
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getPackage() {
        return packageName;
    }

    /**
     * A name without "$" is returned unchanged. Otherwise the name is looked up through
     * LocalizationManager for the current locale and cached; for example, locale en_US uses the
     * key "en-US". A locale with an empty language returns the raw name.
     */
    @Override
    public String getName() {
        // not have string resources
        if (!name.contains("$")) {
            return name;
        }
        Locale locale = ConfigurationRegistry.getInstance().getLocale();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // When the country is empty the key ends in "-", for example "fr-".
        String languageKey = language + "-" + country;
        if (TextUtils.isEmpty(language)) {
            return name;
        }
        String localName = localizedNames.get(languageKey);
        // An empty entry counts as a miss, so an empty translation is fetched again on every call
        // instead of being served from the cache.
        if (TextUtils.isEmpty(localName)) {
            localName = LocalizationManager.getInstance().getString(packageName, locale, name);
            localizedNames.put(languageKey, localName);
        }
        return localName;
    }

    @Override
    public String getVersionName() {
        return versionName;
    }

    @Override
    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public int getMinPlatformVersion() {
        return minPlatformVersion;
    }

    /** The directory the app's installed package is kept in. */
    public String getPackagePath() {
        return org.brivirel.runtime.HapEngine.getInstance(getPackage()).getApplicationContext().getAppDir().getAbsolutePath();
    }

    /** The source the app was started from, as JSON text; null when it was started without one. */
    public String getSource() {
        org.brivirel.source.AppSource source = org.brivirel.source.AppSource.getInstance();
        return source == null ? null : source.toString();
    }

    @Override
    public String getIcon() {
        return icon;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isPreloadable() {
        return preloadable;
    }

    public List<String> getRouterPages() {
        return routerPages;
    }


    public WindowConfig getGlobal() {
        return global;
    }


    public TabBar2 getTabBar() {
        return tabBar;
    }


    public WxPay getWxPay() {
        return wxPay;
    }


    public ServiceShare getServiceShare() {
        return serviceShare;
    }


    public Map<String, PageConfig> getPageConfigs() {
        return pageConfigs;
    }

    public String getEntryPagePath() {
        return entryPagePath;
    }

    @Override
    public JSONObject getJson() {
        return json;
    }

    public ArraySet<String> getPendingPages() {
        return pendingPages;
    }

    @Override
    public List<AppInstallType> getSubpackages() {
        return subPackages;
    }

    @Override
    public List<String> getTrustedSslDomains() {
        return trustedSslDomains;
    }

    @Override
    public Router getRouter() {
        return this.router;
    }

    public WxAccount getWxAccount() {
        return wxAccount;
    }

    /**
     * Copies into the existing set rather than replacing it, so references already handed out see
     * the new contents and the caller's set is not kept.
     */
    public void setPendingPages(ArraySet<String> pendingPages) {
        this.pendingPages.clear();
        this.pendingPages.addAll(pendingPages);
    }

    /**
     * Always installs a fresh empty Router on webAppInfo and returns it. The page list is replaced
     * only when jsonArray is non-null. Empty entries are skipped, and an entry that getString
     * cannot read is logged and skipped. Paths are stored without normalizePagePath.
     */
    public static Router parsePages(JSONArray jsonArray, WebAppInfo webAppInfo) {
        Router router = new Router();
        if (jsonArray != null) {
            int length = jsonArray.length();
            List<String> pages = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                try {
                    String path = jsonArray.getString(i);
                    if (!TextUtils.isEmpty(path))
                        pages.add(path);
                } catch (JSONException ignore) {
                    Log.e("WebAppInfo", "parseWebapp can't be String, i =" + i);
                }
            }
            webAppInfo.pages = pages;
        }
        webAppInfo.router = router;
        return router;
    }

    /**
     * Builds an AppInfo2 instance typed as WebAppInfo. Values that depend on the router are set
     * after the router is parsed, and page configs are built after global.
     */
    public static WebAppInfo parseAppInfo(JSONObject object) {
        WebAppInfo appInfo = new AppInfo2();
        appInfo.json = object;
        appInfo.packageName = object.optString("package");
        appInfo.name = object.optString("name");
        appInfo.versionName = object.optString("versionName");
        appInfo.versionCode = object.optInt("versionCode");
        appInfo.minPlatformVersion = object.optInt("minPlatformVersion");
        appInfo.icon = object.optString("icon");
        // type defaults to "app" when absent; isApp and isWebApp compare it with "app" and
        // "webapp".
        appInfo.type = object.optString("type", "app");
        appInfo.debug = object.optBoolean("debug", false);
        appInfo.resizable = object.optBoolean("resizable", false);
        appInfo.preloadable = object.optBoolean("preloadable", false);
        // appId, appKey and, further down, packageInfo are not declared in this class; they are
        // fields inherited from the base class.
        appInfo.appId = object.optString("appId");
        appInfo.appKey = object.optString("appKey");
        JSONObject routerObj = object.optJSONObject("router");
        if (routerObj != null) {
            appInfo.entryPagePath = routerObj.optString("entry");
        } else {
            Log.d("WebAppInfo", "fallback to entryPagePath ");
            appInfo.entryPagePath = object.optString("entryPagePath");
        }

        // parsePages must run before Router.parse. It sets router to an empty Router, which the
        // parsed router replaces when a "router" object exists. Without one, router stays the
        // empty Router if "pages" is an array, or null if it is not.
        JSONArray pagesArr = object.optJSONArray("pages");
        if (pagesArr != null)
            parsePages(pagesArr, appInfo);

        if (routerObj != null)
            appInfo.router = Router.parse(routerObj);
        // routerPages is always a non-null list. With a router it holds the normalized keys of
        // router.pages; otherwise it holds the normalized entries of the "pages" array, where
        // empty entries are kept as "", unlike in pages.
        appInfo.routerPages = new ArrayList<>();
        if (routerObj != null) {
            JSONObject routerPagesObj = routerObj.optJSONObject("pages");
            if (routerPagesObj != null) {
                Iterator<String> it = routerPagesObj.keys();
                while (it.hasNext()) {
                    appInfo.routerPages.add(normalizePagePath(it.next()));
                }
            } else {
                Log.d("WebAppInfo", "router find no page");
            }
        } else {
            Log.d("WebAppInfo", "fallback to pages");
            JSONArray oldPageArr = object.optJSONArray("pages");
            if (oldPageArr != null) {
                int arrLen = oldPageArr.length();
                for (int i = 0; i < arrLen; i++) {
                    String pagePath = normalizePagePath(oldPageArr.optString(i));
                    appInfo.routerPages.add(pagePath);
                }

            }
        }

        // global is parsed before the page configs because parsePageConfig reads its defaults from
        // it.
        appInfo.global = WindowConfig.parseWindowConfig(object.optJSONObject("global"));
        appInfo.tabBar = TabBar2.parseTabBar(object.optJSONObject("tabBar"));
        appInfo.networkTimeout = NetworkTimeout.parseNetworkTimeout(object.optJSONObject("networkTimeout"));

        if (routerObj != null) {
            // Page config keys are the raw path strings; unlike routerPages entries, they are not
            // passed through normalizePagePath.
            appInfo.pageConfigs = PageConfig.parsePageConfigs(routerObj.optJSONObject("pages"), appInfo.global);
        } else {
            Log.d("WebAppInfo", "fallback to page");
            appInfo.pageConfigs = PageConfig.parseDefaultPageConfigs(object.optJSONObject("page"), appInfo.global);
        }

        // Each of these parsers returns an object even when its key is missing, so these four
        // fields are never null after parsing.
        appInfo.permission = Permission2.parsePermission(object.optJSONObject("permission"));
        appInfo.wxPay = WxPay.parseWxPay(object.optJSONObject("wxpay"));
        appInfo.serviceShare = ServiceShare.parseServiceShare(object.optJSONObject("serviceShare"));
        appInfo.wxAccount = WxAccount.parseWxAccount(object.optJSONObject("wxaccout"));

        // Always a non-null list. Entries are read with optString, so empty strings are kept.
        appInfo.requiredBackgroundModes = new ArrayList<>();
        JSONArray modeArr = object.optJSONArray("requiredBackgroundModes");
        if (modeArr != null) {
            int arrLen = modeArr.length();
            for (int i = 0; i < arrLen; i++) {
                appInfo.requiredBackgroundModes.add(modeArr.optString(i));
            }
        }


        // subPackages stays null when no router was set, which happens when neither a "router"
        // object nor a "pages" array exists.
        if (appInfo.router != null) {
            JSONArray subPackages = object.optJSONArray("subpackages");
            appInfo.subPackages = AppInstallType.parseSubpackages(appInfo.packageName, subPackages,
                    appInfo.router.getPages(), appInfo.router.getEntry());
        }

        // trustedSslDomains stays null when the key is absent or is not an array; otherwise it is
        // a list with empty entries removed.
        JSONArray trustedSslDomains = object.optJSONArray("trustedSslDomains");
        if (trustedSslDomains != null) {
            List<String> domains = new ArrayList<>();
            for (int i = 0; i < trustedSslDomains.length(); i++) {
                String domain = trustedSslDomains.optString(i);
                if (!TextUtils.isEmpty(domain)) {
                    domains.add(domain);
                }
            }
            appInfo.trustedSslDomains = domains;
        }

        appInfo.routeMapping = parseRouteMapping(object.optJSONObject("routeMapping"));
        JSONObject packageInfo = object.optJSONObject("packageInfo");
        if (packageInfo != null) {
            appInfo.packageInfo = PackageInfo.parse(packageInfo);
        }
        return appInfo;
    }

    /**
     * Returns an empty map for null. Each value is read with optString, so non-string values are
     * stored as text.
     */
    public static Map<String, String> parseRouteMapping(JSONObject jsonObj){
        Map<String, String> ret = new HashMap<>();
        if(jsonObj != null) {
            JSONObject jObj = jsonObj;
            Iterator<String> iterator = jObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jObj.optString(key);
                ret.put(key, value);
            }
        }
        return ret;
    }

    /**
     * Drops empty segments, which removes leading, trailing and repeated slashes. For example,
     * "/pages//home/" splits to ["", "pages", "", "home"] (split drops the trailing empty part)
     * and becomes "pages/" plus "home", giving "pages/home". Null, "" and "/" are returned
     * unchanged.
     */
    public static String normalizePagePath(String path) {
        if (!TextUtils.isEmpty(path) && !"/".equals(path)) {
            StringBuilder sb = new StringBuilder();
            String[] segs = path.split("/");
            for (int i = 0; i < segs.length; i++) {
                String seg = segs[i];
                if (!TextUtils.isEmpty(seg)) {
                    sb.append(seg);
                    if (i < segs.length - 1)
                        sb.append("/");
                }
            }
            return sb.toString();
        }
        return path;
    }

    /**
     * Compares path exactly against pages, with no normalization, and returns the stored string;
     * "/" resolves to the first page. Returns null when pages was never set, when path is null, or
     * when nothing matches.
     */
    public String resolvePagePath(String path) {
        if (pages == null || path == null)
            return null;
        if ("/".equals(path)) {
            return pages.size() > 0 ? pages.get(0) : null;
        }
        for (String pagePath : pages) {
            if (path.equals(pagePath)) {
                return pagePath;
            }
        }
        return null;
    }

    @Override
    public String findPagePath(String path) {
        return resolvePagePath(path);
    }

    @Override
    public boolean isDebugBuild() {
        return isDebug();
    }
}
