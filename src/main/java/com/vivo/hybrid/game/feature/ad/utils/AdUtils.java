/*
 * Provides static helpers for the game ad feature. A yyyy-MM-dd day string and a day comparison
 * work as a pair. A screened-until timestamp is cached in a static field and persisted in private
 * preferences; it is read lazily and written through a worker. Building the ad-source JSON also
 * sets VivoAdManager's channel parameter and entry package. The error helpers map SDK codes to
 * alliance codes and resource messages by changing the GameAdError they receive, and a last check
 * reads the browser's download-service meta-data flag.
 */
package com.vivo.hybrid.game.feature.ad.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.vivo.hybrid.common.HybridContext;
import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.feature.ad.base.GameAdError;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.utils.GameAppUtils;
import com.vivo.logging.LogUtils;
import com.vivo.mobilead.manager.VivoAdManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AdUtils {
    private static final String TAG = "AdUtils";
    public static String GAME_NATIVE_LOGO_URL = "https://files.example/gamecenter/native_logo.png";
    /**
     * SDK-side error codes that getAdError rewrites to the alliance codes below.
     */
    private static final int AD_ERROR_COMPLEX_1 = -1;
    private static final int AD_ERROR_1 = 1;

    private static final int AD_ERROR_2 = 2;

    private static final int AD_ERROR_3 = 3;

    private static final int AD_ERROR_103 = 103;

    private static final int AD_ERROR_106 = 106;

    private static final int AD_ERROR_108 = 108;

    private static final int AD_ERROR_20001 = 20001;
    // 联盟广告错误码
    private static final int ALLIANCE_AD_ERROR_1000 = 1000;

    private static final int ALLIANCE_AD_ERROR_1001 = 1001;

    private static final int ALLIANCE_AD_ERROR_1002 = 1002;

    private static final int ALLIANCE_AD_ERROR_1003 = 1003;

    private static final int ALLIANCE_AD_ERROR_1004 = 1004;

    private static final int ALLIANCE_AD_ERROR_1005 = 1005;

    private static final int ALLIANCE_AD_ERROR_1006 = 1006;

    private static final int ALLIANCE_AD_ERROR_1007 = 1007;

    private static final int ALLIANCE_AD_ERROR_1008 = 1008;
    /**
     * Private preferences file and key that hold the screened-until timestamp in milliseconds.
     */
    private static final String GAME_AD_CONFIG = "game_ad_config";
    private static final String PREF_KEY_ADS_SCREENED_TIME = "ads_screened_time";

    private static SharedPreferences getSharedPreferences() {
        return HybridContext.getApplication().getSharedPreferences(GAME_AD_CONFIG, Context.MODE_PRIVATE);
    }

    /**
     * Today's day in the device's default time zone as yyyy-MM-dd, the same pattern that
     * isDateOneBigger parses.
     */
    public static String getTodayDate() {
        Date data = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(data);

    }

    /**
     * True when date1 is a later day than date2, and false for the same day. Parsing is lenient, so
     * out-of-range fields roll over instead of failing.
     */
    public static boolean isDateOneBigger(String date1, String date2) {
        // Starts as true, so only two successful parses with date1 not after date2 turn it false;
        // the same string passed twice gives false.
        boolean isBigger = true;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date dt1 = null;
        Date dt2 = null;
        try {
            dt1 = sdf.parse(date1);
            dt2 = sdf.parse(date2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 任一日期解析失败时视为更大
        if (dt1 != null && dt2 != null && dt1.getTime() <= dt2.getTime()) {
            isBigger = false;
        }


        return isBigger;
    }

    /**
     * True while the stored timestamp is still in the future. The -1 default from an empty store
     * is always in the past, so it gives false.
     */
    public static boolean isAdsTypesScreenedTime() {
        return getAdsTypesScreenedTime() > System.currentTimeMillis();
    }

    /**
     * In-memory copy of the stored timestamp; only a positive value counts as cached.
     */
    private static long adsTypesScreenedTime;

    public static long getAdsTypesScreenedTime() {
        // Zero or negative means not loaded, so while nothing is stored (-1) every call reads the
        // preferences again.
        if (adsTypesScreenedTime > 0) {
            return adsTypesScreenedTime;
        }
        adsTypesScreenedTime = getSharedPreferences().getLong(PREF_KEY_ADS_SCREENED_TIME, -1);
        return adsTypesScreenedTime;
    }

    public static void setAdsTypesScreenedTime(long time) {
        // The cache is updated at once, so readers see the new value before the write on the
        // worker finishes.
        adsTypesScreenedTime = time;
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                getSharedPreferences().edit().putLong(PREF_KEY_ADS_SCREENED_TIME, time).commit();
            }
        });
    }

    /**
     * 设置广告渠道和入口包名,并生成广告来源的JSON字符串
     */
    public static String generateAdSourceString(Source source) {


        // Adds the game channel as an extra SDK parameter only when the runtime has an ad origin.
        String adGameChannel = GameRuntime.getInstance().getAdOrigin();
        if (!TextUtils.isEmpty(adGameChannel)) {
            LogUtils.logInfo(TAG, "gameChannel:" + adGameChannel);
            VivoAdManager.getInstance().addExtraParams("gameChannel", adGameChannel);
        }

        JSONObject jsonObject = new JSONObject();
        try {
            final String packageName = source.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {

                // Debug mode outside audit testing reports com.vivo.hybrid as the entry package,
                // while the JSON still records the real package.
                if (!DebugManager.getInstance().isAuditTest() && DebugManager.getInstance().isDebugMode()) {
                    VivoAdManager.getInstance().setEntryPackage("com.vivo.hybrid");
                } else {
                    VivoAdManager.getInstance().setEntryPackage(packageName);
                }
                jsonObject.put("fromid", packageName);

            }
            final String fromtype = source.getType();
            if (!TextUtils.isEmpty(fromtype)) {
                jsonObject.put("fromtype", fromtype);
            }

            //广告场景
            jsonObject.put("sence", 6000);
        } catch (JSONException e) {
            // On a JSON error, the fields added so far are still returned.
            LogUtils.logError(TAG, "generateAdSourceString error ", e);
        }
        return jsonObject.toString();
    }


    public static GameAdError getAdError(Context context, GameAdError adError) {
        // Without platform support or a context, the error comes back unchanged; otherwise the
        // same object is rewritten in place and returned.
        if (GameAppUtils.isPlatformVersionSupported() && context != null) {
            // Example: code 106 becomes 1001 with the ad_error_alliance_1001 text. Codes 2 and
            // 20001 both become 1007, and unlisted codes keep their code and message.
            switch (adError.getErrorCode()) {
                case AD_ERROR_1:
                    adError.setErrorCode(ALLIANCE_AD_ERROR_1002);
                    adError.setErrorMsg(context.getString(R.string.ad_error_alliance_1002));
                    break;
                case AD_ERROR_2:
                    adError.setErrorCode(ALLIANCE_AD_ERROR_1007);
                    adError.setErrorMsg(context.getString(R.string.ad_error_alliance_1007));
                    break;
                case AD_ERROR_3:
                    adError.setErrorCode(ALLIANCE_AD_ERROR_1008);
                    adError.setErrorMsg(context.getString(R.string.ad_error_alliance_1008));
                    break;
                case AD_ERROR_103:
                    adError.setErrorCode(ALLIANCE_AD_ERROR_1000);
                    adError.setErrorMsg(context.getString(R.string.ad_error_alliance_1000));
                    break;
                case AD_ERROR_106:
                    adError.setErrorCode(ALLIANCE_AD_ERROR_1001);
                    adError.setErrorMsg(context.getString(R.string.ad_error_alliance_1001));
                    break;
                case AD_ERROR_108:
                    adError.setErrorCode(ALLIANCE_AD_ERROR_1004);
                    adError.setErrorMsg(context.getString(R.string.ad_error_alliance_1004));
                    break;
                case AD_ERROR_20001:
                    adError.setErrorCode(ALLIANCE_AD_ERROR_1007);
                    adError.setErrorMsg(context.getString(R.string.ad_error_alliance_1007));
                    break;
                case AD_ERROR_COMPLEX_1:
                    adError.setErrorCode(ALLIANCE_AD_ERROR_1003);
                    adError.setErrorMsg(context.getString(R.string.ad_error_alliance_1003));
                    break;
                default:
                    break;
            }

            if (!TextUtils.isEmpty(adError.getErrorMsg())) {
                adError.setErrorMsg(adError.getErrorMsg());
            }
        }
        return adError;
    }


    /**
     * The browser ad SDK's error under the alliance code and text getAdError gives the game ad
     * SDK's.
     */
    public static com.vivo.browser.mobilead.e.a_2 getBrwAdError(Context context,
            com.vivo.browser.mobilead.error.AdError adError) {
        // A new GameAdError is built, so the browser's own AdError is not rewritten.
        GameAdError gameAdError = getAdError(context,
                new GameAdError(adError.getErrorCode(), adError.getErrorMsg()));
        return new com.vivo.browser.mobilead.e.a_2(gameAdError.getErrorCode(), gameAdError.getErrorMsg());
    }

    /**
     * 检测浏览器是否支持下载服务
     * <p>
     * 读取浏览器应用的meta-data: com.vivo.browser.hybrid.download.service.support
     */
    public static boolean isBrowserSupportDownloadService(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return false;
            }
            ApplicationInfo appInfo = null;
            try {
                appInfo = pm.getApplicationInfo("com.vivo.browser", PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (appInfo != null && appInfo.metaData != null) {
                // A missing key reads as false.
                return appInfo.metaData.getBoolean("com.vivo.browser.hybrid.download.service.support");
            }
        } catch (Exception e) {
            // Any other failure during the query also answers false.
            return false;
        }
        return false;
    }

}
