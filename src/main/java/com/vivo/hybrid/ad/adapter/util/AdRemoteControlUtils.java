/*
 * Answers ad-control questions from remote configuration read through ConfigManager2. Some methods
 * check whether a package name, launch source, device model or feature name appears in a JSON
 * string list; others return a number, a flag or a button text. List checks walk the array and
 * compare each entry by exact string equality, and several also accept the entry "all", in any
 * letter case, as a match for everything. Many checks keep their answer in a static loaded-flag
 * and result pair, so the list is read once and every later call returns that first answer
 * whatever argument it passes. Read failures are logged and the method falls back to its default.
 * checkPopupAdControl combines the popup whitelist with the launch-time limit and reports each
 * decision through AdReportHelper.
 */
package com.vivo.hybrid.ad.adapter.util;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.LauncherActivity;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.log.Logger;

import java.lang.reflect.Method;

import org.brivirel.e.LaunchSource;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdRemoteControlUtils {
    private static final String TAG = "AdRemoteControlUtils";

    /**
     * Keys looked up in ConfigManager2. Changing a constant's string changes which remote setting
     * is read, so the value must match the key the configuration delivers.
     */
    private static final String KEY_FEED_AD_BLACKLIST = "feedAdControlsBlacklist";
    private static final String KEY_NATIVE_AD_WHITELIST = "nativeAdFeatureControlsWhitelist";
    private static final String KEY_NATIVE_COMPONENT_AD_BLACKLIST = "nativeComponentAdControlsBlacklist";
    private static final String KEY_EXIT_AD_CONTROLS_BLACKLIST = "exitAdControlsBlackList";
    private static final String KEY_EXIT_AD_CONTROLS_WHITELIST = "exitAdControlsWhiteList";
    private static final String KEY_EXIT_AD_ALLOW_SHOW_ALIVE_TIME_LIMIT = "exitAdAllowShowAliveTimeLimit";
    private static final String KEY_EXIT_AD_ALLOW_SHOW_TIMES_LIMIT = "exitAdAllowShowTimesLimit";
    private static final String KEY_EXIT_AD_CONTROL_BY_BLACK_LIST = "exitAdControlByBlackList";
    private static final String KEY_FORCE_SHOW_AD_LOGO = "forceShowAdLogo";
    private static final String KEY_AD_CLICK_BUTTON_POSITIVE_BUTTON_DOWNLOAD_TEXT = "adClickButtonPositiveButtonDownloadText";
    private static final String KEY_AD_CLICK_BUTTON_POSITIVE_BUTTON_OTHERS_TEXT = "adClickButtonPositiveButtonOthersText";
    private static final String KEY_POPUP_AD_TIME_CONTROL_WHITELIST = "popupAdTimeControlWhitelist";
    private static final String KEY_POPUP_AD_CONTROL_TIME_AFTER_LAUNCH = "popupAdControlTimeAfterLaunch";
    private static final String KEY_FEED_AD_CONTROLS_BUTTON_FORCE_CONTENT = "feedAdControlsButtonForceContent";
    private static final String KEY_FEED_AD_CONTROLS_BUTTON_FORCE_BORDER = "feedAdControlsButtonForceBorder";
    private static final String KEY_FEED_AD_CONTROLS_BUTTON_COLOR_SIMILARITY_THRESHOLD = "feedAdControlsButtonColorSimilarityThreshold";
    private static final String KEY_FEED_AD_CONTROLS_APP_INFO_AREA_FORCE_SHOW = "feedAdControlsAppInfoAreaForceShow";
    private static final String KEY_FEED_AD_CONTROLS_PRIVACY_AREA_FORCE_SHOW = "feedAdControlsPrivacyAreaForceShow";
    private static final String KEY_FEED_AD_CONTROLS_FEED_BACK_SHOW = "feedAdControlsFeedBackShow";
    private static final String KEY_FEED_AD_OPACITY_CONTROL_WHITELIST = "feedAdOpacityControlWhitelist";
    private static final String KEY_FEED_AD_SKIP_DEFAULT_ATTRIBUTES_WHITELIST = "feedAdSkipDefaultAttributesWhitelist";
    private static final String KEY_AD_FEATURE_SKIP_ONE_LINE_CHECK_WHITELIST = "feedAdSkipOneLineCheckWhitelist";
    private static final String KEY_INSERT_AD_PRELOAD_CONTROL = "insertAdPreLoadControl";
    private static final String KEY_REWARDED_VIDEO_AD_PRELOAD_CONTROL = "rewardedVideoAdPreLoadControl";
    private static final String KEY_INSERT_CLICK_AD_MODEL_BLACKLIST = "insertClickEeyAdModelBlackList";
    private static final String KEY_INSERT_CLICK_AD_SOURCE_BLACK_LIST = "insertClickEeyAdSourceBlackList";
    private static final String KEY_SPLASH_AD_MODEL_BLACKLIST = "splashAdModelBlackList";
    private static final String KEY_SPLASH_AD_SOURCE_BLACK_LIST = "splashAdSourceBlackList";

    /**
     * Wildcard list entry, compared with equalsIgnoreCase, so "ALL" or "All" also match. Only
     * methods that test it honor it; the exit lists, the popup whitelist, the source lists and the
     * feed button lists compare exact values only.
     */
    private static final String PARAM_ALL = "all";

    /**
     * Memo flags. A method that uses one of these sets it to true once it has attempted its read,
     * and from then on returns the paired cached result without consulting configuration again.
     * Nothing in this class clears them.
     */
    private static boolean nativeAdWhitelistLoaded = false;
    private static boolean nativeComponentBlacklistLoaded = false;
    private static boolean feedAdBlacklistLoaded = false;
    private static boolean exitBlacklistLoaded = false;
    private static boolean exitWhitelistLoaded = false;
    private static boolean forceShowAdLogoLoaded = false;
    private static boolean popupTimeWhitelistLoaded = false;
    private static boolean preLoadControlLoaded = false;
    private static boolean rewardedVideoPreLoadLoaded = false;
    private static boolean insertClickBlacklistLoaded = false;
    private static boolean splashModelBlacklistLoaded = false;
    private static boolean splashSourceBlacklistLoaded = false;

    /**
     * Cached answers paired with the flags above. Each starts false, which is also what a method
     * returns when the read throws or when it is called with an empty argument before any load.
     */
    private static boolean forceShowAdLogo = false;
    private static boolean feedAdBlacklistResult = false;
    private static boolean nativeAdWhitelistResult = false;
    private static boolean nativeComponentBlacklistResult = false;
    private static boolean exitBlacklistResult = false;
    private static boolean exitWhitelistContainsPackageResult = false;
    private static boolean popupTimeWhitelistContainsPackageResult = false;
    private static boolean preLoadControlResult = false;
    private static boolean rewardedVideoPreLoadResult = false;
    private static boolean insertClickBlacklistResult = false;
    private static boolean splashModelBlacklistResult = false;
    private static boolean splashSourceBlacklistResult = false;

    /**
     * 判断开屏广告pkg或者来源是否命中黑名单，默认未命中
     * @param context
     * @param appSource
     * @return 返回是否命中黑名单
     */
    public static boolean isSplashAdSourceBlacklisted(Context context, LaunchSource appSource) {
        // A source without a package name or type cannot be compared, so it counts as not
        // blacklisted. This check has no cache; the list is read again on every call.
        if (null == appSource || null == appSource.getPackageName() || null == appSource.getType()) {
            return false;
        }

        try {
            JSONArray jsonArray = ConfigManager2.getInstance(context).getJSONArray(KEY_SPLASH_AD_SOURCE_BLACK_LIST);
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A hit on either the source's package name or its type is enough. For
                    // example, an entry equal to a type string blocks every source of that type,
                    // whatever its package.
                    String controlParam = jsonArray.getString(i);
                    //匹配来源相等
                    if (appSource.getPackageName().equals(controlParam) || appSource.getType().equals(controlParam)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // A read or parse failure is logged, and the method then returns false, so the source
            // is not blocked.
            Logger.error(TAG, "checkIsSplashAdSourceBlacklist fail.", e);
        }

        return false;
    }

    /**
     * 判断开屏广告机型是否命中黑名单，默认未命中
     * @param context
     * @param model
     * @return 返回是否命中黑名单
     */
    public static boolean isInSplashAdModelBlacklist(Context context, String model) {
        // After the first completed lookup, the cached answer is returned for any model, even one
        // that differs from the model used in the first call.
        if (splashModelBlacklistLoaded) {
            return splashModelBlacklistResult;
        }

        // An empty model returns the current value, which is false before any load, without
        // setting the loaded flag, so a later call with a real model still reads the list.
        if (TextUtils.isEmpty(model)) {
            return splashModelBlacklistResult;
        }

        try {
            JSONArray jsonArray = ConfigManager2.getInstance(context).getJSONArray(KEY_SPLASH_AD_MODEL_BLACKLIST);
            if (jsonArray != null && jsonArray.length() > 0 && !TextUtils.isEmpty(model)) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String controlParam = jsonArray.getString(i);
                    //匹配全部控制或者名单匹配
                    if (PARAM_ALL.equalsIgnoreCase(controlParam)
                            || model.equals(controlParam)) {
                        // With the list ["a", "ALL"] and any model, the second entry matches
                        // through PARAM_ALL, so every model is blacklisted and that true is
                        // cached.
                        splashModelBlacklistResult = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "checkIsInSplashAdModelBlacklist fail.", e);
        }

        // The flag is set even when the read threw, so a failed read is cached as false and never
        // retried.
        splashModelBlacklistLoaded = true;
        return splashModelBlacklistResult;
    }

    /**
     * 判断插屏广告来源是否命中黑名单，默认未命中
     * @param context
     * @param appSource
     * @return 返回是否命中黑名单
     */
    public static boolean isInInsertClickAdSourceBlacklist(Context context, LaunchSource appSource) {
        // Same rules as the splash source check: a null package name or type means not blocked,
        // nothing is cached, and equality with either the package or the type is a hit.
        if (null == appSource || null == appSource.getPackageName() || null == appSource.getType()) {
            return false;
        }

        try {
            JSONArray jsonArray = ConfigManager2.getInstance(context).getJSONArray(KEY_INSERT_CLICK_AD_SOURCE_BLACK_LIST);
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String controlParam = jsonArray.getString(i);
                    //匹配来源相等
                    if (appSource.getPackageName().equals(controlParam) || appSource.getType().equals(controlParam)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "check is in exit ad blacklist fail.", e);
        }

        return false;
    }

    /**
     * 判断插屏广告机型是否命中黑名单，默认未命中
     * @param context
     * @param model
     * @return 返回是否命中黑名单
     */
    public static boolean isInInsertClickAdModelBlacklist(Context context, String model) {
        // Same caching as the splash model check. The first completed lookup fixes the answer for
        // every later model.
        if (insertClickBlacklistLoaded) {
            return insertClickBlacklistResult;
        }

        // An empty model leaves the flag unset so a later non-empty model can still trigger the
        // read.
        if (TextUtils.isEmpty(model)) {
            return insertClickBlacklistResult;
        }

        try {
            JSONArray jsonArray = ConfigManager2.getInstance(context).getJSONArray(KEY_INSERT_CLICK_AD_MODEL_BLACKLIST);
            if (jsonArray != null && jsonArray.length() > 0 && !TextUtils.isEmpty(model)) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String controlParam = jsonArray.getString(i);
                    //匹配全部控制或者名单匹配
                    if (PARAM_ALL.equalsIgnoreCase(controlParam)
                            || model.equals(controlParam)) {
                        // Either the "all" entry or the exact model string sets the cached result
                        // to true.
                        insertClickBlacklistResult = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "check is in exit ad blacklist fail.", e);
        }

        // Marked loaded regardless of outcome, including after an exception.
        insertClickBlacklistLoaded = true;
        return insertClickBlacklistResult;
    }

    /**
     * 判断是否命中插屏广告预加载控制，默认未命中
     * @param context
     * @param pkgName
     * @return 返回是否命中预加载控制
     */
    public static boolean isInInsertAdPreLoadControl(Context context, String pkgName) {
        // The answer is cached from the first non-empty package name. A later call with a
        // different package gets the first package's answer.
        if (preLoadControlLoaded) {
            return preLoadControlResult;
        }

        // An empty package name returns without loading, leaving the check open for a later real
        // package.
        if (TextUtils.isEmpty(pkgName)) {
            return preLoadControlResult;
        }

        try {
            JSONArray jsonArray = ConfigManager2.getInstance(context).getJSONArray(KEY_INSERT_AD_PRELOAD_CONTROL);
            if (jsonArray != null && jsonArray.length() > 0 && !TextUtils.isEmpty(pkgName)) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String controlParam = jsonArray.getString(i);
                    //匹配全部控制或者名单匹配
                    if (PARAM_ALL.equalsIgnoreCase(controlParam)
                            || pkgName.equals(controlParam)) {
                        // Example: with the list ["com.a.b"], package "com.a.b" gives true;
                        // package "com.c.d" gives false, and that false is then returned for every
                        // later package as well.
                        preLoadControlResult = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "check is in exit ad blacklist fail.", e);
        }

        preLoadControlLoaded = true;
        return preLoadControlResult;
    }


    /**
     * 判断是否命中激励视频广告预加载控制，默认未命中
     * @param context
     * @param pkgName
     * @return 返回是否命中预加载控制
     */
    public static boolean isInRewardedVideoAdPreLoadControl(Context context, String pkgName) {
        // Same pattern as the interstitial preload check, but for its own key and its own cached
        // pair.
        if (rewardedVideoPreLoadLoaded) {
            return rewardedVideoPreLoadResult;
        }

        // An empty package name does not mark the list as loaded.
        if (TextUtils.isEmpty(pkgName)) {
            return rewardedVideoPreLoadResult;
        }

        try {
            JSONArray jsonArray = ConfigManager2.getInstance(context).getJSONArray(KEY_REWARDED_VIDEO_AD_PRELOAD_CONTROL);
            if (jsonArray != null && jsonArray.length() > 0 && !TextUtils.isEmpty(pkgName)) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String controlParam = jsonArray.getString(i);
                    //匹配全部控制或者名单匹配
                    if (PARAM_ALL.equalsIgnoreCase(controlParam)
                            || pkgName.equals(controlParam)) {
                        // Either the "all" entry or the exact package name counts as a hit.
                        rewardedVideoPreLoadResult = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "check is in exit ad blacklist fail.", e);
        }

        // Set even on failure, so the first attempted read decides the answer for the rest of the
        // process.
        rewardedVideoPreLoadLoaded = true;
        return rewardedVideoPreLoadResult;
    }

    /**
     * 判断是否命中退出广告黑名单，默认未命中
     * @param context
     * @param pkgName
     * @return 返回是否命中黑名单
     */
    public static boolean isInExitAdBlacklist(Context context, String pkgName) {
        // Cached after the first lookup with a non-empty package, like the other list checks.
        if (exitBlacklistLoaded) {
            return exitBlacklistResult;
        }

        // An empty package name returns without loading.
        if (TextUtils.isEmpty(pkgName)) {
            return exitBlacklistResult;
        }

        try {
            JSONArray jsonArray = ConfigManager2.getInstance(context).getJSONArray(KEY_EXIT_AD_CONTROLS_BLACKLIST);
            if (jsonArray != null && jsonArray.length() > 0 && !TextUtils.isEmpty(pkgName)) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String controlParam = jsonArray.getString(i);
                    //名单匹配
                    if (pkgName.equals(controlParam)) {
                        // Only an exact package match counts here; an "all" entry is treated as an
                        // ordinary name.
                        exitBlacklistResult = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "check is in exit ad blacklist fail.", e);
        }

        // The flag is set whether the list matched, missed or failed to read.
        exitBlacklistLoaded = true;
        return exitBlacklistResult;
    }

    /**
     * 判断是否命中退出广告白名单，默认未命中
     * @param context
     * @param pkgName
     * @return 返回是否命中白名单
     */
    public static boolean isInExitAdWhitelist(Context context, String pkgName) {
        // Returns the first lookup's answer for any later package name.
        if (exitWhitelistLoaded) {
            return exitWhitelistContainsPackageResult;
        }
        // An empty package name returns without loading.
        if (TextUtils.isEmpty(pkgName)) {
            return exitWhitelistContainsPackageResult;
        }

        try {
            JSONArray jsonArray = ConfigManager2.getInstance(context).getJSONArray(KEY_EXIT_AD_CONTROLS_WHITELIST);
            if (jsonArray != null && jsonArray.length() > 0 && !TextUtils.isEmpty(pkgName)) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String controlParam = jsonArray.getString(i);
                    //名单匹配
                    if (pkgName.equals(controlParam)) {
                        // Only exact package matches count; there is no wildcard.
                        exitWhitelistContainsPackageResult = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "check is in exit ad whitelist fail.", e);
        }

        // Cached after the first non-empty lookup, including one that threw.
        exitWhitelistLoaded = true;
        return exitWhitelistContainsPackageResult;
    }

    /**
     * 获取退出广告允许显示的累计存活时长,默认为5000
     * @param context
     * @return 返回退出广告允许显示的累计存活时长
     */
    public static long getExitAdAllowShowAliveTimeLimit(Context context) {
        // 5000 is passed to getLong as its fallback and is kept if the call throws. The value is
        // not cached, so each call reads configuration again.
        long result = 5000;
        try {
            result = ConfigManager2
                    .getInstance(context)
                    .getLong(KEY_EXIT_AD_ALLOW_SHOW_ALIVE_TIME_LIMIT, result);
        } catch (Exception e) {
            Logger.error(TAG, "ad click button get positive button download text fail.", e);
        }

        return result;
    }

    /**
     * 获取退出广告允许显示的最大次数，默认为2次
     * @param context
     * @return 返回退出广告允许显示的最大次数
     */
    public static int getExitAdAllowShowTimesLimit(Context context) {
        // 2 is both the getInt fallback and the result when the call throws; the value is read on
        // every call.
        int result = 2;
        try {
            result = ConfigManager2
                    .getInstance(context)
                    .getInt(KEY_EXIT_AD_ALLOW_SHOW_TIMES_LIMIT, result);
        } catch (Exception e) {
            Logger.error(TAG, "ad click button get positive button download text fail.", e);
        }

        return result;
    }

    /**
     * 获取退出广告控制方案， 默认黑名单
     * @param context
     * @return true: 黑名单 false: 白名单
     */
    public static boolean isExitAdControlByBlackList(Context context) {
        // true is both the getBoolean fallback and the result when the call throws; nothing is
        // cached.
        boolean result = true;
        try {
            result = ConfigManager2
                    .getInstance(context)
                    .getBoolean(KEY_EXIT_AD_CONTROL_BY_BLACK_LIST, result);
        } catch (Exception e) {
            Logger.error(TAG, "ad click button get positive button download text fail.", e);
        }

        return result;
    }

    /**
     * 判断是否强制展示广告 logo，默认关闭
     * @param context
     * @return 强制展示返回 {@code true}, 保持默认返回 {@code false}
     */
    public static boolean isForceShowAdLogo(Context context) {
        // Read once and then cached.
        if (forceShowAdLogoLoaded) {
            return forceShowAdLogo;
        }

        try {
            forceShowAdLogo = ConfigManager2
                    .getInstance(context)
                    .getBoolean(KEY_FORCE_SHOW_AD_LOGO, false);
        } catch (Exception e) {
            Logger.error(TAG, "checkIsForceShowAdLogo fail.", e);
        }

        // Marked loaded even after an exception, so a failed read keeps false for the process.
        forceShowAdLogoLoaded = true;
        return forceShowAdLogo;
    }

    /**
     * 判断是否命中广告功能白名单。默认未命中
     * @param context
     * @param featureName 特性名称
     * @return 返回是否命中白名单
     */
    public static boolean isInNativeAdFeatureWhitelist(Context context, String featureName) {
        // Unlike the model and preload checks, there is no early return for an empty argument. An
        // empty featureName skips the scan but still sets the loaded flag, which fixes the answer
        // at false.
        if (nativeAdWhitelistLoaded) {
            return nativeAdWhitelistResult;
        }

        try {
            JSONArray jsonArray = ConfigManager2.getInstance(context).getJSONArray(KEY_NATIVE_AD_WHITELIST);
            if (jsonArray != null && jsonArray.length() > 0 && !TextUtils.isEmpty(featureName)) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String controlParam = jsonArray.getString(i);
                    //匹配全部控制或者名单匹配
                    if (PARAM_ALL.equalsIgnoreCase(controlParam)
                            || featureName.equals(controlParam)) {
                        // The first matching entry ends the scan; "all" matches any feature name.
                        nativeAdWhitelistResult = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "check is in native ad whitelist fail.", e);
        }

        // Set whether or not the scan ran.
        nativeAdWhitelistLoaded = true;
        return nativeAdWhitelistResult;
    }

    /**
     * 判断是否命中原生组件接入广告黑名单。默认未命中
     * @param context
     * @param pkgName 应用包名
     * @return 返回是否命中黑名单
     */
    public static boolean isInNativeComponentAdBlacklist(Context context, String pkgName) {
        // No empty-argument guard: an empty pkgName still marks the list as loaded with a false
        // result.
        if (nativeComponentBlacklistLoaded) {
            return nativeComponentBlacklistResult;
        }

        try {
            JSONArray jsonArray = ConfigManager2.getInstance(context).getJSONArray(KEY_NATIVE_COMPONENT_AD_BLACKLIST);
            if (jsonArray != null && jsonArray.length() > 0 && !TextUtils.isEmpty(pkgName)) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String controlParam = jsonArray.getString(i);
                    //匹配全部控制或者名单匹配
                    if (PARAM_ALL.equalsIgnoreCase(controlParam)
                            || pkgName.equals(controlParam)) {
                        // The wildcard or the exact package sets the cached result to true.
                        nativeComponentBlacklistResult = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "check is in native component ad blacklist fail.", e);
        }

        nativeComponentBlacklistLoaded = true;
        return nativeComponentBlacklistResult;
    }

    /**
     * 判断信息流广告是否命中黑名单。默认未命中
     * @param context
     * @param pkgName
     * @return 返回是否命中黑名单
     */
    public static boolean isInFeedAdBlacklist(Context context, String pkgName) {
        // Same caching as the native component check. An empty pkgName is cached as false.
        if (feedAdBlacklistLoaded) {
            return feedAdBlacklistResult;
        }

        try {
            JSONArray jsonArray = ConfigManager2.getInstance(context).getJSONArray(KEY_FEED_AD_BLACKLIST);
            if (jsonArray != null && jsonArray.length() > 0 && !TextUtils.isEmpty(pkgName)) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String controlParam = jsonArray.getString(i);
                    //匹配全部控制或者名单匹配
                    if (PARAM_ALL.equalsIgnoreCase(controlParam)
                            || pkgName.equals(controlParam)) {
                        // A hit is cached as true for every later call, whatever package it
                        // passes.
                        feedAdBlacklistResult = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "check is in feed ad blacklist fail.", e);
        }

        feedAdBlacklistLoaded = true;
        return feedAdBlacklistResult;
    }

    /**
     * 获取广告管控 -「点击下载」CTA按钮文案
     * @param context
     * @param defaultVal 默认值
     * @return CTA按钮文案
     */
    public static String getAdClickButtonPositiveDownloadText(Context context, String defaultVal) {
        // Unlike the numeric getters, the value is fetched without a default. A null or empty
        // result, from a missing key, an empty configured string or an exception, falls back to
        // defaultVal.
        String result = null;
        try {
            result = ConfigManager2.getInstance(context).getString(KEY_AD_CLICK_BUTTON_POSITIVE_BUTTON_DOWNLOAD_TEXT);
        } catch (Exception e) {
            Logger.error(TAG, "ad click button get positive button download text fail.", e);
        }
        return !TextUtils.isEmpty(result) ? result : defaultVal;
    }

    /**
     * 获取广告管控 - 其他内容的CTA按钮文案
     * @param context
     * @param defaultVal 默认值
     * @return 其他内容的CTA按钮文案
     */
    public static String getAdClickButtonPositiveOthersText(Context context, String defaultVal) {
        // Same fallback rule as the download text, read from its own key on every call.
        String result = null;
        try {
            result = ConfigManager2.getInstance(context).getString(KEY_AD_CLICK_BUTTON_POSITIVE_BUTTON_OTHERS_TEXT);
        } catch (Exception e) {
            Logger.error(TAG, "ad click button get positive button others text fail.", e);
        }
        return !TextUtils.isEmpty(result) ? result : defaultVal;
    }

    /**
     * 判断是否是 Phone 机型
     * @return true:是   false:不是
     */
    public static boolean isPhoneDeviceType() {
        // Starts true, so if the reflective lookup fails (class or method absent, or a non-String
        // result) the device counts as a phone.
        boolean result = true;
        try {
            // Resolves the class and its no-argument method by name. invoke(null) works only
            // because the method is called as static.
            Class<?> clz = Class.forName("android.util.FtDeviceInfo");
            Method method = clz.getMethod("getDeviceType");
            String deviceType = (String) method.invoke(null);
            // A null device type compares as false, so the result is not a phone.
            result = "phone".equalsIgnoreCase(deviceType);
        } catch (Exception ignore) { }
        return result;
    }

    /**
     * 判断插屏广告快应用包名是否在时间管控白名单中
     * @param context
     * @param pkgName 快应用包名
     * @return true:快应用包名在白名单中  false:不在
     */
    public static boolean isInPopupAdTimeControlWhitelist(Context context, String pkgName) {
        // Reuses the first call's answer for any pkgName. There is no empty guard, so an empty
        // pkgName on the first call caches false.
        if (popupTimeWhitelistLoaded) {
            return popupTimeWhitelistContainsPackageResult;
        }
        try {
            JSONArray jsonArray = ConfigManager2.getInstance(context)
                    .getJSONArray(KEY_POPUP_AD_TIME_CONTROL_WHITELIST);
            if (jsonArray != null && jsonArray.length() > 0 && !TextUtils.isEmpty(pkgName)) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String controlParam = jsonArray.getString(i);
                    // Exact match only; "all" is not a wildcard in this list.
                    if (pkgName.equals(controlParam)) {
                        popupTimeWhitelistContainsPackageResult = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "check is in interstitial ad time control whitelist fail.", e);
        }

        // Marked loaded even if the read threw.
        popupTimeWhitelistLoaded = true;
        return popupTimeWhitelistContainsPackageResult;
    }

    /**
     * 获取插屏广告在快应用启动后的管控时长（秒）
     * @param context
     * @param defaultVal 默认值
     * @return 管控时长
     */
    public static int getPopupAdControlTimeAfterLaunch(Context context, int defaultVal) {
        // defaultVal is both the getInt fallback and the result if the call throws; nothing is
        // cached.
        int result = defaultVal;
        try {
            result = ConfigManager2.getInstance(context)
                    .getInt(KEY_POPUP_AD_CONTROL_TIME_AFTER_LAUNCH, result);
        } catch (Exception e) {
            Logger.error(TAG, "get interstitial ad control time after launch fail.", e);
        }
        return result;
    }

    /**
     * 判断插屏广告是否因快应用启动后未超过管控时长而被管控
     * @param context
     * @param adType
     * @param pkgName 快应用包名
     * @return true:管控，不会拉取广告   false:不管控，拉取广告
     */
    public static boolean checkPopupAdControl(Context context, String pkgName, int adType) {
        boolean isBlocked;
        int permitTime;
        long startReqTime = 0;
        // Converts the configured seconds to milliseconds, with a fallback of 1 second. For
        // example, a configured 3 gives a permitTime of 3000.
        permitTime = getPopupAdControlTimeAfterLaunch(context, 1) * 1000;
        // Whitelisted packages are never blocked, whatever the elapsed time.
        boolean isInWhitelist = AdRemoteControlUtils.isInPopupAdTimeControlWhitelist(context, pkgName);
        if (!isInWhitelist) {
            long startTime = 0;
            // A start time is available only when the context is a LauncherActivity, from the
            // value applyFitScreen() returns. Any other context leaves it at 0.
            if (context instanceof LauncherActivity) {
                startTime = ((LauncherActivity)context).applyFitScreen();
            }
            // A zero start time blocks the request, so outside a LauncherActivity a package that
            // is not whitelisted is always blocked.
            if (startTime == 0) {
                isBlocked = true;
            } else {
                // Elapsed milliseconds since the start. For example, a start 2500 ms ago with a
                // permitTime of 3000 gives 2500 < 3000, which blocks; at 3000 or later the request
                // is allowed.
                startReqTime = System.currentTimeMillis() - startTime;
                isBlocked = startReqTime < permitTime;
            }
        } else {
            isBlocked = false;
        }
        if (Logger.isDebug()) {
            Logger.debug(TAG, "checkPopupAdControl: adType=" + adType + ", isInWhitelist="
                + isInWhitelist + ", rpkPkg=" + pkgName + ", permitTime=" + permitTime
                + ", startReqTime=" + startReqTime + ", blocked=" + isBlocked);
        }
        // Every call reports its decision, including a startReqTime of 0 when the package is
        // whitelisted or no start time was found. The two booleans are sent as "1" or "0".
        AdReportHelper.reportPopupAdControl(adType, permitTime, startReqTime, pkgName, isInWhitelist
            ? "1" : "0", isBlocked ? "1" : "0");
        return isBlocked;
    }

    /**
     * 判断信息流广告的baseButton是否对某包名或某来源强制使用内容button
     * @param context
     * @param pkgName 快应用包名
     * @param sourceAdId 来源
     * @return true:强制使用内容button false:使用默认baseButton
     */
    public static boolean isFeedAdButtonForceContent(Context context, String pkgName, String sourceAdId) {
        // Not cached; the configuration object is read on every call.
        try {
            JSONObject adJson = ConfigManager2.getInstance(context).getJSONObject(KEY_FEED_AD_CONTROLS_BUTTON_FORCE_CONTENT);
            if (null == adJson) {
                return false;
            }

            // sourcePackageList is checked first, against sourceAdId. A hit returns immediately;
            // otherwise packageList is checked against pkgName.
            JSONArray sourceAdJsonArray = adJson.optJSONArray("sourcePackageList");
            if (sourceAdJsonArray != null && sourceAdJsonArray.length() > 0
                    && !TextUtils.isEmpty(sourceAdId)) {
                for (int i = 0; i < sourceAdJsonArray.length(); i++) {
                    String controlParam = sourceAdJsonArray.getString(i);
                    if (sourceAdId.equals(controlParam)) {
                        return true;
                    }
                }
            }

            // Either list alone can force content; an empty sourceAdId or pkgName just skips its
            // list.
            JSONArray pkgNameJsonArray = adJson.optJSONArray("packageList");
            if (pkgNameJsonArray != null && pkgNameJsonArray.length() > 0
                    && !TextUtils.isEmpty(pkgName)) {
                for (int i = 0; i < pkgNameJsonArray.length(); i++) {
                    String controlParam = pkgNameJsonArray.getString(i);
                    if (pkgName.equals(controlParam)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // A read or parse failure is logged and the method returns false, which means the
            // default button.
            Logger.error(TAG, "check feed ad button force content fail.", e);
        }
        return false;
    }

    /**
     * 判断信息流广告的baseButton是否对某包名或某来源强制使用带边框的背景
     * @param context
     * @param pkgName 快应用包名
     * @param sourceAdId 来源
     * @return true:强制使用带边框的背景 false:使用默认baseButton
     */
    public static boolean isFeedAdButtonForceBorder(Context context, String pkgName, String sourceAdId) {
        try {
            // Same two-list structure as the force-content check under its own key. The same
            // object also supplies borderColor below.
            JSONObject adJson = ConfigManager2.getInstance(context).getJSONObject(KEY_FEED_AD_CONTROLS_BUTTON_FORCE_BORDER);
            if (null == adJson) {
                return false;
            }

            JSONArray sourceAdJsonArray = adJson.optJSONArray("sourcePackageList");
            if (sourceAdJsonArray != null && sourceAdJsonArray.length() > 0
                    && !TextUtils.isEmpty(sourceAdId)) {
                for (int i = 0; i < sourceAdJsonArray.length(); i++) {
                    String controlParam = sourceAdJsonArray.getString(i);
                    if (sourceAdId.equals(controlParam)) {
                        return true;
                    }
                }
            }

            // packageList is consulted only when sourcePackageList gave no hit.
            JSONArray pkgNameJsonArray = adJson.optJSONArray("packageList");
            if (pkgNameJsonArray != null && pkgNameJsonArray.length() > 0
                    && !TextUtils.isEmpty(pkgName)) {
                for (int i = 0; i < pkgNameJsonArray.length(); i++) {
                    String controlParam = pkgNameJsonArray.getString(i);
                    if (pkgName.equals(controlParam)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "check feed ad button force border fail.", e);
        }
        return false;
    }

    /**
     * 获取信息流广告的baseButton边框颜色
     * @param context
     * @param defaultVal 默认颜色
     * @return 边框颜色值
     */
    public static String getFeedAdButtonForceBorderColor(Context context, String defaultVal) {
        try {
            // Reads the same configuration object as the force-border check. optString returns
            // defaultVal when borderColor is absent, and a missing object or an exception also
            // leaves defaultVal.
            JSONObject adJson = ConfigManager2.getInstance(context).getJSONObject(KEY_FEED_AD_CONTROLS_BUTTON_FORCE_BORDER);
            if (null != adJson) {
                defaultVal = adJson.optString("borderColor", defaultVal);
            }
        } catch (Exception e) {
            Logger.error(TAG, "get feed ad button force border color fail.", e);
        }
        return defaultVal;
    }

    /**
     * 获取广告按钮背景色相似度阈值
     * @param context
     * @param defaultVal 默认阈值
     * @return 色度阈值
     */
    public static int getFeedAdButtonColorSimilarityThreshold(Context context, int defaultVal) {
        int result = defaultVal;
        try {
            // defaultVal is both the getInt fallback and the result on exception.
            result = ConfigManager2.getInstance(context).getInt(KEY_FEED_AD_CONTROLS_BUTTON_COLOR_SIMILARITY_THRESHOLD, result);
        } catch (Exception e) {
            Logger.error(TAG, "get feed ad button color similarity threshold fail.", e);
        }
        return result;
    }

    /**
     * 是否对所有广告强制展示 AppInfoArea
     * @param context
     * @return 返回是否强制展示 -- true:强制展示 false:不参与强制展示
     */
    public static boolean isFeedAdAppInfoAreaForceShow(Context context) {
        boolean result = false;
        try {
            // Defaults to false both as the fallback and on exception; the value is read on every
            // call.
            result = ConfigManager2.getInstance(context).getBoolean(KEY_FEED_AD_CONTROLS_APP_INFO_AREA_FORCE_SHOW, false);
        } catch (Exception e) {
            Logger.error(TAG, "get is force show feed ad app info area fail.", e);
        }
        return result;
    }

    /**
     * 是否对所有广告强制展示 PrivacyArea
     * @param context
     * @return 返回是否强制展示 -- true:强制展示 false:不参与强制展示
     */
    public static boolean isFeedAdPrivacyAreaForceShow(Context context) {
        boolean result = false;
        try {
            // Same default-false rule, read on every call.
            result = ConfigManager2.getInstance(context).getBoolean(KEY_FEED_AD_CONTROLS_PRIVACY_AREA_FORCE_SHOW, false);
        } catch (Exception e) {
            Logger.error(TAG, "get is force show feed ad privacy area fail.", e);
        }
        return result;
    }

    /**
     * 判断是否命中信息流广告不透明背景控制
     * @param context
     * @param pkgName
     * @return 返回是否命中白名单
     */
    public static boolean isInFeedAdOpacityControlWhitelist(Context context, String pkgName) {
        boolean result = false;
        try {
            // No caching: the list is read on every call. "all" or an exact package is a hit, and
            // an empty pkgName gives false.
            JSONArray jsonArray = ConfigManager2.getInstance(context).getJSONArray(KEY_FEED_AD_OPACITY_CONTROL_WHITELIST);
            if (jsonArray != null && jsonArray.length() > 0
                && !TextUtils.isEmpty(pkgName)) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String controlParam = jsonArray.getString(i);
                    //匹配全部控制或者名单匹配
                    if (PARAM_ALL.equalsIgnoreCase(controlParam)
                        || pkgName.equals(controlParam)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "check is in feed ad opacity control whitelist fail.", e);
        }
        return result;
    }

    /**
     * 判断是否命中信息流广告跳过默认属性设置
     * @param context
     * @param pkgName
     * @return 返回是否命中白名单
     */
    public static boolean isInFeedAdSkipDefaultAttributesWhitelist(Context context,
        String pkgName) {
        boolean result = false;
        try {
            // Same uncached wildcard-or-exact match as the opacity list, under its own key.
            JSONArray jsonArray = ConfigManager2.getInstance(context).getJSONArray(
                KEY_FEED_AD_SKIP_DEFAULT_ATTRIBUTES_WHITELIST);
            if (jsonArray != null && jsonArray.length() > 0
                && !TextUtils.isEmpty(pkgName)) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String controlParam = jsonArray.getString(i);
                    //匹配全部控制或者名单匹配
                    if (PARAM_ALL.equalsIgnoreCase(controlParam)
                        || pkgName.equals(controlParam)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "check is in feed ad skip default attributes whitelist fail.", e);
        }
        return result;
    }

    /**
     * 判断是否命中信息流广告跳过单行检测
     * @param context
     * @param pkgName
     * @return 返回是否命中白名单
     */
    public static boolean isInFeedAdSkipOneLineCheckWhitelist(Context context, String pkgName) {
        boolean result = false;
        try {
            // Same uncached wildcard-or-exact match, read from its own key.
            JSONArray jsonArray = ConfigManager2.getInstance(context).getJSONArray(
                KEY_AD_FEATURE_SKIP_ONE_LINE_CHECK_WHITELIST);
            if (jsonArray != null && jsonArray.length() > 0
                && !TextUtils.isEmpty(pkgName)) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String controlParam = jsonArray.getString(i);
                    //匹配全部控制或者名单匹配
                    if (PARAM_ALL.equalsIgnoreCase(controlParam)
                        || pkgName.equals(controlParam)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "check is in feed ad skip one line check whitelist fail.", e);
        }
        return result;
    }

    /**
     * 信息流广告默认反馈入口是否展示，默认不展示
     * @param context
     * @return 返回是否展示
     */
    public static boolean isFeedBackEnabled(Context context) {
        boolean result = false;
        try {
            // Defaults to false both as the getBoolean fallback and on exception.
            result = ConfigManager2.getInstance(context).getBoolean(KEY_FEED_AD_CONTROLS_FEED_BACK_SHOW, false);
        } catch (Exception e) {
            Logger.error(TAG, "get is feed ad feed back enabled fail.", e);
        }
        return result;
    }
}
