/*
 * Builds the cookies that web pages opened by the game runtime receive, and decides which URLs are
 * trusted. setCookies first checks the URL with isCookiesTrustedUrl. It then gathers device, app,
 * locale and account values into a map and URL-encodes most of them. addSecretParam adds a
 * Wave-computed value over a fixed subset, and each entry is then written as its own cookie to the
 * target chosen by parseUrl before the store is persisted. setCookiesByRedPacket writes a
 * separate, account-centred set to one fixed target with no URL check. The trust checks share one
 * pattern: a hard-coded host-suffix list, then host lists read from GameConfig or MMKV and matched
 * by containsHost on whole-host boundaries.
 */
package com.vivo.hybrid.game.runtime.webview;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.evmerel.account.base.BBKAccountManager;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.jsruntime.GameAccountManager2;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.utils.CommonHelper;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.ic.webkit.CookieSyncManager;
import com.vivo.logging.LogUtils;
import com.vivo.security.Wave;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CookieHelpers {

    /**
     * Cookie names; setCookies and setCookiesByRedPacket each write a subset, and each name is
     * sent as a separate name=value cookie.
     */
    public static final String COOKIES_PACKAGE_NAME = "vvc_pn";
    public static final String COOKIES_POINT_CHANNEL_VALUE = "minigame";

    public static final String COOKIE_KEY_OPENID = "vvc_openid";
    public static final String COOKIE_KEY_TOKEN = "vvc_r";
    public static final String COOKIE_KEY_NEW_SYSTEM_TOKEN = "vvc_n";
    public static final String COOKIE_KEY_IMEI = "vvc_imei";
    public static final String COOKIE_KEY_U = "vvc_u";
    public static final String COOKIE_KEY_OAID = "vvc_oaid";
    public static final String COOKIE_KEY_VAID = "vvc_vaid";
    public static final String COOKIE_KEY_AAID = "vvc_aaid";
    public static final String COOKIE_KEY_REQUEST_SOURCE = "vvc_cs"; //调用来源
    public static final String COOKIE_KEY_ELAPSED_TIME = "vvc_elapsedtime";
    public static final String COOKIE_KEY_STATUS = "vvc_status";
    public static final String COOKIE_KEY_USER = "vvc_p";
    public static final String COOKIE_KEY_HAS_UUID = "vvc_has";
    public static final String COOKIE_KEY_UUID = "vvc_q";
    public static final String COOKIE_KEY_SPECIAL_KEY = "vvc_k"; //需要传空值
    public static final String COOKIE_KEY_USER_INFO_VSIGN = "vvc_s";

    public static final String COOKIE_KEY_MODEL = "vvc_model";
    public static final String COOKIE_KEY_ANDROID_VER = "vvc_av";
    public static final String COOKIE_KEY_ANDROID_NAME = "vvc_an";
    public static final String COOKIE_KEY_POINT_CHANNEL = "vvc_point_channel";
    public static final String COOKIE_KEY_MINIGAME_VERSION = "vvc_game_version";
    public static final String COOKIE_KEY_MINIGAME_NAME = "vvc_game";
    public static final String COOKIE_KEY_APP_VERSION_CODE = "vvc_app_version";

    public static final String APP_VERSION_NAME = "vvc_app_name";
    public static final String HYBRID_APP_VERSION_CODE = "hybrid_app_version_code";
    public static final String PN_REAL = "vvc_pn_real";
    public static final String LOCALE = "vvc_locale";
    public static final String COUNTRY_CODE = "vvc_cc";

    /**
     * 需要加密的Key名，保存在该列表中
     */
    private static List<String> sSecretKeys = new ArrayList<>();

    static {
        // Filled once at class load; addSecretParam feeds only these six keys to
        // Wave.getValueForCookies, in whatever form setCookies has already stored them (some
        // URL-encoded, some raw).
        sSecretKeys.add(COOKIE_KEY_MODEL);
        sSecretKeys.add(COOKIE_KEY_U);
        sSecretKeys.add(COOKIE_KEY_IMEI);
        sSecretKeys.add(COOKIE_KEY_OPENID);
        sSecretKeys.add(COOKIE_KEY_TOKEN);
        sSecretKeys.add(COOKIE_KEY_ELAPSED_TIME);
    }

    private static final String TAG = "GameWeb-CookieHelpers";

    /**
     * Flag values used for vvc_cs, vvc_status and vvc_has.
     */
    private static final String COOKIE_NO = "0";
    private static final String COOKIE_YES = "1";

    /**
     * 对列表中的Key生成签名，写入 vvc_s
     */
    public static void addSecretParam(Context context, Map<String, String> cookieParam) {
        // With no context or an empty map nothing is computed and vvc_s stays unset.
        if (context == null) {
            return;
        }

        if (cookieParam == null || cookieParam.size() <= 0) {
            return;
        }

        // Only keys present with a non-null value are copied, so on Android 10 and later, where
        // setCookies stores no vvc_imei, the subset has no IMEI entry.
        HashMap<String, String> secretParam = new HashMap<>();
        for (String key : sSecretKeys) {
            String value = cookieParam.get(key);
            if (value != null) {
                secretParam.put(key, value);
            }
        }
        String vsign = Wave.getValueForCookies(context, secretParam);
        cookieParam.put(COOKIE_KEY_USER_INFO_VSIGN, vsign);
    }

    public static String parseUrl(String url) {
        try {
            Uri parsedUri = Uri.parse(url);
            String host = parsedUri.getHost();
            if (host.endsWith(VIVO_ROOT_HOST_CN)) {
                url = VIVO_ROOT_HOST_CN;
            } else if (host.endsWith(VIVO_ROOT_HOST)) {
                url = VIVO_ROOT_HOST;
            } else {
                url = parsedUri.getScheme() + "://" + host;
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "parseUrl failed", e);
        }
        return url;
    }

    /**
     * Applies form URL encoding in UTF-8, so "a b&c" becomes "a+b%26c"; on any exception, such as
     * a null value, it returns an empty string instead of throwing.
     */
    public static String encodeUTF(String value) {
        String encodeValue = "";
        try {
            encodeValue = URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodeValue;
    }

    /**
     * Writes the runtime's cookie set for url, with pkgName naming the game whose version is
     * looked up; nothing is written unless url is non-empty and passes isCookiesTrustedUrl.
     */
    public static void setCookies(Context context, String url, String pkgName) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!isCookiesTrustedUrl(url)) {
            return;
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        String model = SystemPropertiesUtils.getDeviceName();
        long elapsedRealtime = SystemClock.elapsedRealtime();

        // Version of the host app itself, not the game; it stays 0 and empty if the package lookup
        // fails.
        int versionCode = 0;
        String versionName = "";
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            try {
                PackageInfo pkgInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                versionCode = pkgInfo != null ? pkgInfo.versionCode : 0;
                versionName = pkgInfo != null ? pkgInfo.versionName : "";
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.logVerbose(TAG, "getHybridPlatformInfo exception: ", e);
            }
        }

        HashMap<String, String> cookieParam = new HashMap<>();
        // SDK_INT above 28 means Android 10 or later; only there is vvc_imei left out, which also
        // drops it from the addSecretParam input.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) { //高于Android 9.0，没有IMEI号了，只支持OAID, VAID, AAID
            cookieParam.put(COOKIE_KEY_OAID, encodeUTF(DeviceInfo.getOaid(context)));
            cookieParam.put(COOKIE_KEY_VAID, encodeUTF(DeviceInfo.getVaid(context)));
            cookieParam.put(COOKIE_KEY_AAID, encodeUTF(DeviceInfo.getAaid(context)));
        } else {
            cookieParam.put(COOKIE_KEY_IMEI, encodeUTF(DeviceInfo.getImei(context)));
            cookieParam.put(COOKIE_KEY_OAID, encodeUTF(DeviceInfo.getOaid(context)));
            cookieParam.put(COOKIE_KEY_VAID, encodeUTF(DeviceInfo.getVaid(context)));
            cookieParam.put(COOKIE_KEY_AAID, encodeUTF(DeviceInfo.getAaid(context)));
        }
        cookieParam.put(COOKIE_KEY_MODEL, encodeUTF(model));
        cookieParam.put(COOKIE_KEY_ELAPSED_TIME, encodeUTF(String.valueOf(elapsedRealtime)));
        cookieParam.put(COOKIE_KEY_REQUEST_SOURCE, encodeUTF(COOKIE_NO));
        cookieParam.put(COOKIE_KEY_U, encodeUTF(DeviceInfo.getDeviceIdentity(context)));
        cookieParam.put(COOKIE_KEY_APP_VERSION_CODE, encodeUTF(String.valueOf(versionCode)));
        // The SDK level, release name, package names and channel are stored without URL encoding,
        // unlike most other values.
        cookieParam.put(COOKIE_KEY_ANDROID_VER, String.valueOf(Build.VERSION.SDK_INT));
        cookieParam.put(COOKIE_KEY_ANDROID_NAME, Build.VERSION.RELEASE);
        cookieParam.put(COOKIE_KEY_POINT_CHANNEL, COOKIES_POINT_CHANNEL_VALUE);
        cookieParam.put(COOKIES_PACKAGE_NAME, context.getPackageName());
        cookieParam.put(COOKIE_KEY_MINIGAME_NAME, pkgName);
        cookieParam.put(PN_REAL, encodeUTF(context.getPackageName()));
        cookieParam.put(APP_VERSION_NAME, encodeUTF(versionName));
        cookieParam.put(LOCALE, encodeUTF(Locale.getDefault().toString()));
        cookieParam.put(COUNTRY_CODE, encodeUTF(getCountryCode()));
        cookieParam.put(HYBRID_APP_VERSION_CODE, encodeUTF(String.valueOf(PackageUtils2.getAppVersionCode(context))));

        // vvc_game_version is set only for a non-empty pkgName; a game unknown to GameAppManager
        // gives "0".
        if (!TextUtils.isEmpty(pkgName)) {
            GameItem item = GameAppManager.getInstance().getGameItem(pkgName);
            cookieParam.put(COOKIE_KEY_MINIGAME_VERSION, String.valueOf(item != null ? item.getVersion() : 0));
        }

        // Account values are stored raw, and vvc_r and vvc_n both carry the same token.
        boolean isUserLogined = GameAccountManager2.getInstance(context).isLogin();
        cookieParam.put(COOKIE_KEY_STATUS, isUserLogined ? COOKIE_YES : COOKIE_NO);
        cookieParam.put(COOKIE_KEY_USER, GameAccountManager2.getInstance(context).getUserName2());

        boolean hasUUID = !TextUtils.isEmpty(BBKAccountManager.getInstance(context).getUuid());
        cookieParam.put(COOKIE_KEY_HAS_UUID, hasUUID ? COOKIE_YES : COOKIE_NO);
        cookieParam.put(COOKIE_KEY_UUID, BBKAccountManager.getInstance(context).getUuid());
        cookieParam.put(COOKIE_KEY_OPENID, BBKAccountManager.getInstance(context).getOpenid());
        cookieParam.put(COOKIE_KEY_TOKEN, BBKAccountManager.getInstance(context).getvivoToken());
        cookieParam.put(COOKIE_KEY_NEW_SYSTEM_TOKEN, BBKAccountManager.getInstance(context).getvivoToken());
        // Must run after every other value is in place because it reads them from the map; vvc_k
        // is added afterwards and so never feeds the Wave input.
        addSecretParam(context, cookieParam);

        cookieParam.put(COOKIE_KEY_SPECIAL_KEY, "");

        Iterator<Map.Entry<String, String>> iterator = cookieParam.entrySet().iterator();
        // Each entry becomes one setCookie call with no attributes; HashMap order is unspecified,
        // so cookies are written in no fixed order.
        String domain = parseUrl(url);
        LogUtils.logInfo(TAG, "setCookies url:" + domain);
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            String key = next.getKey();
            String value = next.getValue();
            String str = key + "=" + value;
            cookieManager.setCookie(domain, str);
        }

        // Persists the store: flush on API 21 and later, the older CookieSyncManager on earlier
        // releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    /*
        open_id      唯一id
        vivo_token   唯一token
        nick_name    昵称
        avatar       头像
        telephone    手机号
        history_game_data_json_string  历史游戏数据
        ip_address   ip地址
     */
    public static void setCookiesByRedPacket(Context context) {
        // Unlike setCookies, there is no URL check and no Wave value; only nick_name is
        // URL-encoded, and the package, game and channel cookies hold fixed values.
        HashMap<String, String> cookieParam = new HashMap<>();
        cookieParam.put("open_id", BBKAccountManager.getInstance(context).getOpenid());
        cookieParam.put("vivo_token", BBKAccountManager.getInstance(context).getvivoToken());
        cookieParam.put("nick_name", encodeUTF(GameAccountManager2.getInstance(context).getNickName()));
        cookieParam.put("avatar", GameAccountManager2.getInstance(context).getBiggerAvatar());
        cookieParam.put("telephone", BBKAccountManager.getInstance(context).getPhonenum());
        // Empty string when no history has been stored under that MMKV key.
        cookieParam.put("history_game_data_json_string", MMKVUtils.getDefaultMMKV().getString("game_history_list_red_packet", ""));
        cookieParam.put("ip_address", CommonHelper.getLocalIpAddress());
        cookieParam.put(COOKIES_PACKAGE_NAME, "com.vivo.minigamecenter");
        cookieParam.put(COOKIE_KEY_MINIGAME_NAME, "com.vivo.minigamecenter");
        cookieParam.put(PN_REAL, "com.vivo.minigamecenter");
        cookieParam.put(COOKIE_KEY_POINT_CHANNEL, "minigamecenter");

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Fixed target, the same suffix parseUrl returns for hosts under it.
        String domain = ".vendor.cn.example";
        Iterator<Map.Entry<String, String>> iterator = cookieParam.entrySet().iterator();
        LogUtils.logInfo(TAG, "setCookies url:" + domain);
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            String key = next.getKey();
            String value = next.getValue();
            String str = key + "=" + value;
            cookieManager.setCookie(domain, str);
        }

        // Same persistence step as in setCookies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    private static final String VIVO_ROOT = ".vendor.";
    /**
     * Suffixes that parseUrl tests hosts against and returns as the cookie target.
     */
    private static final String VIVO_ROOT_HOST = ".vendor.example";
    private static final String VIVO_ROOT_HOST_CN = ".vendor.cn.example";

    public static String getDomain(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                URL urlItem = new URL(url);
                return urlItem.getHost();
            } catch (MalformedURLException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * 是否是可信赖的url
     */
    public static boolean isTrustedUrl(String url) {
        // Checks run in order: scheme prefix, fixed suffixes, the remote loadUrlWhite list, then
        // the local ICP list; the first hit returns true.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (!(url.startsWith("https:/") || url.startsWith("http://"))) {
            return false;
        }
        // A null domain from a malformed URL skips every list check and ends in false.
        String domain = getDomain(url);
        LogUtils.logInfo(TAG,"isTrustedUrl domain:"+domain);
        if (!TextUtils.isEmpty(domain)) {
            // Suffix matches need the leading dot, so a.vendor.example passes but the bare host
            // vendor.example does not.
            if (domain.endsWith(".vendor.example")
                    || domain.endsWith(".vendor.cn.example")
                    || domain.endsWith(".brand.example")
                    || domain.endsWith(".brand.cn.example")
                    || domain.endsWith(".intl.example")
                    || domain.endsWith(".intl.cn.example")
                    || domain.endsWith(".intlx.example")
                    || domain.endsWith(".intlx.cn.example")
                    || domain.endsWith(".miit.gov.cn")) {
                return true;
            }

            // The empty default makes containsHost return false when the config key is absent.
            String urlWhiteList = GameConfig.getInstance().getString("loadUrlWhite", "");

            if (containsHost(urlWhiteList, domain)) {
                return true;
            } else {
                boolean isInLocalDomainList = isInLocalDomainList(domain);
                if (isInLocalDomainList) {
                    return true;
                }
                return false;
            }
        }

        return false;
    }

    //只向可信域名发送cookie
    public static boolean isCookiesTrustedUrl(String url) {
        // Same order of checks as isTrustedUrl, but with no scheme prefix test, an extra set of
        // exact URL prefixes, and loadUrlCookiesWhite in place of loadUrlWhite.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (!TextUtils.isEmpty(url)) {
            String domain = getDomain(url);
            if (!TextUtils.isEmpty(domain) && (domain.endsWith(".vendor.example")
                    || domain.endsWith(".vendor.cn.example")
                    || domain.endsWith(".brand.example")
                    || domain.endsWith(".brand.cn.example")
                    || domain.endsWith(".intl.example")
                    || domain.endsWith(".intl.cn.example")
                    || domain.endsWith(".intlx.example")
                    || domain.endsWith(".intlx.cn.example")
                    || domain.endsWith(".miit.gov.cn"))) {
                return true;
            }

            // These compare the raw URL string, so scheme, host and path must match character for
            // character, letter case included.
            if (url.startsWith("https://faq.vendor.cn.example/faqstatic/index.html?appCode=minigame")
                    || url.startsWith("https://usrsys.vendor.cn.example/realname/v2/pass/") ||
                    url.startsWith("https://topic.vendor.cn.example/") ||
                    url.startsWith("https://gameim.vendor.cn.example/") ||
                    url.startsWith("https://gameim-test.vendor.cn.example/") ||
                    url.startsWith("https://gameim-pre.vendor.cn.example/") ||
                    url.startsWith("https://gamecontent.vendor.cn.example/") ||
                    url.startsWith("https://gamecontent-test.vendor.cn.example/") ||
                    url.startsWith("https://gamecontent-pre.vendor.cn.example/") ||
                    url.startsWith("https://h5-pre.vendor.cn.example/gamemember") ||
                    url.startsWith("https://h5-inside.vendor.cn.example/gamemember") ||
                    url.startsWith("https://h5-inside.vendor.cn.example/gamemember") ||
                    url.startsWith("https://h5.vendor.cn.example/gamemember") ||
                    url.startsWith("https://zhan.vendor.cn.example/") ||
                    url.startsWith("https://zhan-test.vendor.cn.example/")) {
                return true;
            }

            String urlWhiteList = GameConfig.getInstance().getString("loadUrlCookiesWhite", "");

            if (!TextUtils.isEmpty(domain) && domain != null && containsHost(urlWhiteList, domain)) {
                return true;
            } else {
                // Also reached with a null domain, in which case isInLocalDomainList returns
                // false.
                boolean isInLocalDomainList = isInLocalDomainList(domain);
                if (isInLocalDomainList) {
                    return true;
                }
                return false;
            }
        }

        return false;
    }

    /**
     * True only when domain appears as a whole host in the locally stored game_icp_domain string.
     */
    public static boolean isInLocalDomainList(String domain) {
        String urlWhiteList = MMKVUtils.getDefaultMMKV().getString("game_icp_domain", "");
        return !TextUtils.isEmpty(domain) && domain != null && !TextUtils.isEmpty(urlWhiteList) && containsHost(urlWhiteList, domain);
    }

    /**
     * Same whole-host test against the GameConfig value game_web_window_show.
     */
    public static boolean isInWebWindowList(String domain) {
        String urlWhiteList = GameConfig.getInstance().getString("game_web_window_show", "");
        return !TextUtils.isEmpty(domain) && domain != null && !TextUtils.isEmpty(urlWhiteList) && containsHost(urlWhiteList, domain);
    }

    /**
     * Finds host as a whole token in list: each occurrence must have no host character just before
     * or after it. For example, in "a.com,b.org" the host b.org matches, but com does not because
     * a dot precedes it, and b.org is not matched inside "x.b.org".
     */
    private static boolean containsHost(String list, String host) {
        if (TextUtils.isEmpty(list) || TextUtils.isEmpty(host)) {
            return false;
        }
        int from = 0;
        int index;
        while ((index = list.indexOf(host, from)) >= 0) {
            int end = index + host.length();
            if ((index == 0 || !isHostChar(list.charAt(index - 1)))
                    && (end == list.length() || !isHostChar(list.charAt(end)))) {
                return true;
            }
            // Advances by one rather than by the host length, so overlapping later occurrences are
            // still tried after a rejected one.
            from = index + 1;
        }
        return false;
    }

    /**
     * Letters and digits per Character.isLetterOrDigit, so non-ASCII letters count too, plus dot,
     * hyphen and underscore; anything else, such as a comma, space or slash, acts as a separator.
     */
    private static boolean isHostChar(char c) {
        return Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_';
    }

    /**
     * FAQ域名
     */
    private static final String FAQ_DOMAIN = "faq.vendor.cn.example";

    /**
     * Maps one exact ICP filing page URL to its origin; every other value, including null or
     * empty, is returned as given.
     */
    public static String getReferUrl(String originalReferUrl) {
        String referUrl = originalReferUrl;

        //ICP备案界面，referUrl要重置一下
        if (!TextUtils.isEmpty(originalReferUrl) && TextUtils.equals(originalReferUrl, "https://beian.miit.gov.cn/#/Integrated/index")) {
            referUrl = "https://beian.miit.gov.cn";
            return referUrl;
        }

        return referUrl;
    }

    /**
     * Reads two region properties in turn, using "N" as the not-set marker and SG when neither is
     * set. Unless the overseas property is exactly "yes", the result is CN whatever was read:
     * region IN with overseas yes gives IN, and with overseas unset gives CN.
     */
    private static String getCountryCode() {
        String countryCode = SystemPropertiesUtils.getProperty("ro.product.country.region", "N");
        if ("N".equals(countryCode)) {
            countryCode = SystemPropertiesUtils.getProperty("ro.product.customize.bbk", "N");
        }
        if ("N".equals(countryCode)) {
            countryCode = "SG";
        }
        String isOverseas = SystemPropertiesUtils.getProperty("ro.vivo.product.overseas", "no");
        if (!"yes".equals(isOverseas)) {
            countryCode = "CN";
        }
        return countryCode;
    }
}
