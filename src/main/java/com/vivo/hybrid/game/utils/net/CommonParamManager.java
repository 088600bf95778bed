/*
 * Collects the device and platform identifiers sent along with network requests. A singleton holds
 * a concurrent cache that appendAsyncParams fills on an executor thread. appendGeneralParams
 * copies that cache into a request's params once the cache is complete; until then it reads the
 * same values directly on the calling thread. The loaders call appendGeneralParams before building
 * each request, so calling initAsyncParams early lets later requests use the cached path instead
 * of repeating the lookups.
 */
package com.vivo.hybrid.game.utils.net;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.vivo.hybrid.common.card.DeviceInfoHolder;
import com.vivo.hybrid.common.HybridContext;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.sdk.HybridPlatformInfo;
import com.vivo.logging.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * manage common params including imei, oaid and so on.
 */
public class CommonParamManager {
    /**
     * Shared cache of common params; as a ConcurrentHashMap it rejects null values, so a put with
     * null throws.
     */
    private final Map<String, String> params = new ConcurrentHashMap<>();

    public static CommonParamManager getInstance() {
        return InstanceHolder.instance;
    }

    private CommonParamManager() {}

    /**
     * The holder class delays creating the singleton until the first getInstance call, and class
     * loading makes that creation happen once.
     */
    private static class InstanceHolder {
        private static CommonParamManager instance = new CommonParamManager();
    }

    /**
     * Returns without starting work when privacy consent is missing or context is null; exceptions
     * are logged, not thrown.
     */
    public void initAsyncParams(Context context) {
        try {
            if (!HybridUtils.isPrivacyAgreedCompat(context)) {
                return;
            }

            if (context == null) {
                return;
            }

            appendAsyncParams(context);
        } catch (Exception e) {
            LogUtils.logError("CommonParamManager", "initAsyncParams failed", e);
        }
    }

    /**
     * Pull up request thread for params.
     *
     * @param context context
     */
    public void appendAsyncParams(final Context context) {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (context == null) {
                        return;
                    }

                    final String model = DeviceInfoHolder.appInfo;
                    final long elapsedtime = android.os.SystemClock.elapsedRealtime();
                    // Above Android 9 the oaid, vaid and aaid identifiers are stored; on older
                    // versions only imei.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        String oaid = DeviceInfo.getOaid(context);
                        // A null identifier makes this put throw; the catch below logs it, and the
                        // keys after it, screensize included, stay unset.
                        params.put("oaid", oaid);

                        String vaid = DeviceInfo.getVaid(context);
                        params.put("vaid", vaid);

                        String aaid = DeviceInfo.getAaid(context);
                        params.put("aaid", aaid);

                    } else {
                        String imei = DeviceInfo.getImei(context);
                        params.put("imei", imei);
                    }

                    String buildNumber = DeviceInfo.getBuildNumber();
                    // Defaulted to empty strings because the concurrent map cannot hold null.
                    if (buildNumber == null) {
                        buildNumber = "";
                    }

                    String u = DeviceInfo.getDeviceIdentity(context);
                    if (u == null) {
                        u = "";
                    }

                    params.put("model", model);
                    params.put("build_number", buildNumber);
                    // Records when the cache was filled; appendGeneralParams overwrites it with
                    // the current time.
                    params.put("elapsedtime", String.valueOf(elapsedtime));
                    params.put("av", String.valueOf(Build.VERSION.SDK_INT));
                    params.put("an", Build.VERSION.RELEASE);
                    params.put("u", u);

                    params.put("platPkgName", context.getPackageName());
                    HybridPlatformInfo info = HybridContext.getHybridPlatformInfo(context);
                    params.put("platApkVer", String.valueOf(info.getPkgVersionCode()));
                    params.put("platApkVerName", info.getPkgVersionName());
                    params.put("plateformVersion", String.valueOf(info.getPlatformVersionCode()));
                    params.put("plateformVersionName", info.getPlatformVersionName());
                    params.put("deviceType", String.valueOf(DeviceInfo.getDeviceKind()));
                    params.put("adrVerName", Build.VERSION.RELEASE);
                    // Put last, so its presence tells appendGeneralParams that every earlier put
                    // succeeded.
                    params.put(
                            "screensize",
                            DeviceInfo.getScreenWidth(context) + "_" + DeviceInfo.getScreenHeight(context));
                    GameStartHelper.getApkMiniGameVersion(context);

                } catch (Exception e) {
                    LogUtils.logError("CommonParamManager", "asyncAppendGeneralParams failed!", e);
                }
            }
        });
    }

    /**
     * Returns the live cache itself, so callers see later updates and can also change it.
     */
    public Map<String, String> getParams() {
        return params;
    }

    /**
     * add general request params.
     *
     * @param context context
     * @param params  params
     */
    public static void appendGeneralParams(final Context context, Map<String, String> params) {
        if (params == null) {
            return;
        }

        params.put("elapsedtime", String.valueOf(SystemClock.elapsedRealtime()));
        // The network name is read for each request and is not part of the cache.
        String nt = DeviceInfo.getNetworkName(context);
        params.put("nt", nt == null ? "" : nt);

        Map<String, String> commonMap = CommonParamManager.getInstance().getParams();
        // Only a cache that reached its final screensize entry is used; a partly filled one is
        // ignored and the values are read directly.
        if (commonMap != null
                && !commonMap.isEmpty()
                && commonMap.containsKey("screensize")) {
            params.putAll(commonMap);
            // Written again because putAll replaced it with the cache's older time.
            params.put("elapsedtime", String.valueOf(SystemClock.elapsedRealtime()));

        } else {
            // The fallback reads everything on the calling thread without storing it, so each
            // request repeats these lookups until the cache is filled; null values go into the
            // caller's map as they are.
            final String model = DeviceInfoHolder.appInfo;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                String oaid = DeviceInfo.getOaid(context);
                params.put("oaid", oaid);

                String vaid = DeviceInfo.getVaid(context);
                params.put("vaid", vaid);

                String aaid = DeviceInfo.getAaid(context);
                params.put("aaid", aaid);

            } else {
                String imei = DeviceInfo.getImei(context);
                params.put("imei", imei);
            }

            params.put("model", model);
            params.put("build_number", DeviceInfo.getBuildNumber());
            params.put("av", String.valueOf(Build.VERSION.SDK_INT));
            params.put("an", Build.VERSION.RELEASE);
            params.put("u", DeviceInfo.getDeviceIdentity(context));

            params.put("platPkgName", context.getPackageName());
            HybridPlatformInfo info = HybridContext.getHybridPlatformInfo(context);
            params.put("platApkVer", String.valueOf(info.getPkgVersionCode()));
            params.put("platApkVerName", info.getPkgVersionName());
            params.put("plateformVersion", String.valueOf(info.getPlatformVersionCode()));
            params.put("plateformVersionName", info.getPlatformVersionName());

            params.put("deviceType", String.valueOf(DeviceInfo.getDeviceKind()));
            params.put("adrVerName", Build.VERSION.RELEASE);
            params.put(
                    "screensize",
                    DeviceInfo.getScreenWidth(context) + "_" + DeviceInfo.getScreenHeight(context));

        }
    }

    /**
     * The map must be non-null; imei is added here even above Android 9.
     */
    public static void appendImei(Context context, Map<String, String> params) {
        params.put("imei", DeviceInfo.getImei(context));
    }
}
