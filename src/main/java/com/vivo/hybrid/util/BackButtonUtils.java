/*
 * Works out whether a quick-app launch came from an ad channel and what back button to offer.
 * matchAdChannel checks the launch path's query parameters. If they mark an ad deeplink, it looks
 * up the source package in the commercialAdChannels config list, or in a built-in default when
 * that list is absent. checkLaunchSource sets the static fromCommercialAd flag from the launch
 * intent, and putFromAdFlag copies that flag into statistics params. reportSourcePackage sends a
 * separate event naming the source package.
 */
package com.vivo.hybrid.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.cache.InstalledPackage;
import org.brivirel.cache.PackageCache;
import org.brivirel.model.BaseAppInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackButtonUtils {
    private static final String TAG = "BackButtonUtils";
    /**
     * Fallback list in the same shape as the config: each entry maps adChannelPkg to a btn_name
     * and a backurl.
     */
    private static final String DEFAULT_CHANNEL_LIST = "[\n" +
            "    {\n" +
            "        \"adChannelPkg\": \"com.vivo.browser\",\n" +
            "        \"btn_name\": \"示例浏览器\",\n" +
            "        \"backurl\": \"examplebrowser://browser.example\"\n" +
            "    }\n" +
            "]";

    private static final String KEY_SOURCE_PKG = "source_package";

    /* 是否广告跳转来源 */
    public static boolean fromCommercialAd;

    /**
     * 获取广告联盟的配置列表
     *
     * @return 广告联盟信息
     * @throws JSONException json解析异常
     */
    private static AdChannelInfo loadAdChannelInfo(final Context context, final String sourcePkg) throws JSONException {
        JSONArray channelList = ConfigManager2.getInstance(context).getJSONArray("commercialAdChannels");

        // Only a missing config list falls back to the default; a list that is present but has no
        // match gives null.
        if (channelList != null) {
            return findAdChannel(sourcePkg, channelList);
        } else {
            // 默认规则，拉起浏览器
            return findAdChannel(sourcePkg, new JSONArray(BackButtonUtils.DEFAULT_CHANNEL_LIST));
        }
    }

    private static AdChannelInfo findAdChannel(final String sourcePkg, final JSONArray list) throws JSONException {
        for (int idx = 0; idx < list.length(); idx++) {
            // A non-object element throws ClassCastException, which the catch in matchAdChannel
            // turns into a null result.
            JSONObject item = (JSONObject) list.get(idx);

            // The first matching entry wins. optString returns an empty string for a missing key,
            // so such an entry never matches the non-empty sourcePkg that matchAdChannel requires;
            // a missing btn_name or backurl also becomes an empty string.
            if (TextUtils.equals(sourcePkg, item.optString("adChannelPkg"))) {
                final AdChannelInfo info = new AdChannelInfo();
                info.buttonName = item.optString("btn_name");
                info.backUrl = item.optString("backurl");
                info.packageName = sourcePkg;
                return info;
            }
        }
        return null;
    }

    public static AdChannelInfo matchAdChannel(final Context context, final String path, final String sourcePkg) {
        Uri uri = Uri.parse(path);
        AdChannelInfo info = null;

        Logger.debug(TAG, "path : " + path);

        if (TextUtils.isEmpty(sourcePkg)) {
            Logger.debug(TAG, "sourcePkg is null");
            return null;
        }

        try {
            // A path qualifies in two ways: mark=vivoadx alone, or both backurl and btn_name
            // present; e.g. ?backurl=x without btn_name gives null. The returned name and URL come
            // from the config entry, not from these query values.
            final String markString = uri.getQueryParameter("mark");
            if ("vivoadx".equals(markString)) {
                info = loadAdChannelInfo(context, sourcePkg);
            } else {
                final String url = uri.getQueryParameter("backurl");
                final String buttonName = uri.getQueryParameter("btn_name");
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(buttonName)) {
                    info = loadAdChannelInfo(context, sourcePkg);
                }
            }
        } catch (Exception ex) {
            Logger.warn(TAG, "fail to matchAdChannelInfo", ex);
        }
        return info;
    }

    public static void reportSourcePackage(final Context context, final String packageName, final String sourcePkg) {
        // 上报来源

        final InstalledPackage cacheEntry = PackageCache.getInstance(context).getCachedPackage(packageName);
        final Map<String, String> params = new HashMap<>();

        params.put("rpk_package", cacheEntry.getPackage());
        // The version stays null unless hasManifest() is true and readAppInfo() returns non-null.
        params.put("rpk_package_version", null);

        if (cacheEntry.hasManifest()) {
            BaseAppInfo appInfo2 = cacheEntry.readAppInfo();
            if (appInfo2 != null) {
                params.put("rpk_package_version", String.valueOf(appInfo2.getVersionCode()));
            }
        }

        params.put(KEY_SOURCE_PKG, sourcePkg);
        StatisticsReporter.report(context, "00038|022", params, true);
    }

    /**
     * packageName is passed to the deeplink check, so the flag is true only if that string parses
     * with mark=vivoadx or a non-empty backurl query.
     */
    public static void putCommercialAdFlag(final String packageName, final Map<String, String> params) {
        // 是否拉起
        params.put("vivoadx", String.valueOf(isCommercialAdDeeplink(packageName)));
    }

    public static void checkLaunchSource(final Bundle savedInstanceState, final Intent intent) {
        // The flag is reset first so that an early return below leaves it false; launches from
        // recents or with restored state never count as ad launches.
        fromCommercialAd = false;

        if (intent == null) {
            Logger.debug(TAG, "intent is null");
            return;
        }

        if (isLaunchedFromRecents(savedInstanceState, intent)) {
            Logger.info(TAG, "launch from recents task");
            return;
        }

        final String pathString = intent.getStringExtra("EXTRA_PATH");
        fromCommercialAd = isCommercialAdDeeplink(pathString);
    }

    /**
     * Looser than matchAdChannel: a non-empty backurl is enough without btn_name, and any parse
     * failure yields false.
     */
    private static boolean isCommercialAdDeeplink(final String pathString) {
        try {
            if (!TextUtils.isEmpty(pathString)) {
                Uri uri = Uri.parse(pathString);

                final String markString = uri.getQueryParameter("mark");
                if ("vivoadx".equals(markString)) {
                    return true;
                }

                final String backUrl = uri.getQueryParameter("backurl");
                return !TextUtils.isEmpty(backUrl);
            }
        } catch (Exception ex) {
            Logger.warn(TAG, "checkCommercialAdDeeplink failed", ex);
        }
        return false;
    }

    public static void putFromAdFlag(Map<String, String> params) {
        params.put("vivoadx", String.valueOf(fromCommercialAd));
    }

    /**
     * Either a restored state bundle or the launched-from-history flag counts; proxyIntent must be
     * non-null.
     */
    public static boolean isLaunchedFromRecents(Bundle savedInstanceState, Intent proxyIntent) {
        return savedInstanceState != null || (proxyIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
    }

    public static class AdChannelInfo {
        public String buttonName;
        public String backUrl;
        public String packageName;
    }
}
