/*
 * Static helpers that lazily collect and cache device and app values: battery level, locale,
 * screen sides and density, a pixels-per-inch ratio, brightness, installed package version codes
 * and OS name strings. Getters that need the application Context take it from AppContextHolder and
 * leave their cache untouched when it is absent. Each cached field starts at a sentinel (-1, "" or
 * "-2"), and a getter recomputes only while the field still holds that sentinel, so a failed
 * lookup is retried on the next call. initScreenSize fills the screen fields shared by the side,
 * resolution and ratio getters.
 */
package com.vivo.mobilead.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.vivo.ic.SystemUtils;
import com.vivo.mobilead.util.AppContextHolder;
import com.vivo.mobilead.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public class CommonParamsManager {

    /**
     * Caches the host app's versionName from AppVersionInfo; an empty result leaves the cache
     * empty, so the lookup repeats on the next call.
     */
    public static String getCachedTag() {
        if (TextUtils.isEmpty(cachedTag)) {
            cachedTag = AppVersionInfo.getVersionName();
        }
        return cachedTag;
    }

    // 电池电量
    public static String getBatteryLevel() {
        // Returns the charge percentage as a string. It is fetched only while the cache is empty
        // or still the initial "-2". Below Lollipop the query is skipped, so "-2" is returned and
        // retried on every call. A missing BatteryManager caches "-1", which is never refetched.
        Context context = AppContextHolder.getAppContext();
        if (null == context) {
            return batteryLevel;
        }
        if (TextUtils.isEmpty(batteryLevel) || TextUtils.equals("-2", batteryLevel)) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
                    // 获取当前电量
                    int battery = batteryManager != null ? batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) : -1;
                    batteryLevel = String.valueOf(battery);
                }
            } catch (Exception e) {
                Logger.error("CommonParamsManager", "getBattery error : ", e);
            }
        }
        return batteryLevel;
    }

    /**
     * Records the wall-clock time of the first call and returns that same value on every later
     * call.
     */
    public static long getStartTime() {
        if (startTimeMillis == -1) {
            startTimeMillis = System.currentTimeMillis();
        }
        return startTimeMillis;
    }

    /**
     * Both side getters re-run initScreenSize on every call until it has once seen positive sides
     * and density. The 1080x1920 fallback set on error does not mark the info ready, so those
     * values are returned but queried again next time.
     */
    public static int getScreenLongSide() {
        if (screenLongSide <= 0 || !screenInfoReady) {
            initScreenSize();
        }
        return screenLongSide;
    }

    public static int getScreenShortSide() {
        if (screenShortSide <= 0 || !screenInfoReady) {
            initScreenSize();
        }
        return screenShortSide;
    }

    /**
     * Milliseconds since boot, including deep sleep, read fresh on each call unlike the cached
     * values here.
     */
    public static long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Version code of the installed package "com.vivo.game", cached after the first success. When
     * the package is missing the lookup throws and is logged, and the value stays -1 so later
     * calls try again.
     */
    public static int getGameCenterVersion() {
        if (gameCenterVersion == -1) {
            if (AppContextHolder.getAppContext() != null) {
                PackageManager manager = AppContextHolder.getAppContext().getPackageManager();
                if (manager != null) {
                    try {
                        PackageInfo info = manager.getPackageInfo("com.vivo.game", 0);
                        if (info != null) {
                            gameCenterVersion = info.versionCode;
                        }
                    } catch (Exception e) {
                        Logger.error("PackageUtil", "init gamecenter version failed: " + e.getMessage());
                    }
                }
            }
        }
        return gameCenterVersion;
    }

    /**
     * Joins language and country with a hyphen: language "zh" with country "CN" gives "zh-CN", and
     * the result is just "en" when the country is empty. It is cached after the first build, so
     * later locale changes are not picked up.
     */
    public static String getLocale() {
        Context context = AppContextHolder.getAppContext();
        if (null == context) {
            return locale;
        }
        if (TextUtils.isEmpty(locale)) {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            Locale locale_app = configuration.locale;
            String language = locale_app.getLanguage();
            String country = locale_app.getCountry();
            if (!TextUtils.isEmpty(country)) {
                language = language + "-" + country;
            }
            locale = language;
        }
        return locale;
    }

    /**
     * Divides the diagonal in pixels by the diagonal in inches and rounds, giving pixels per inch.
     * For example, sides 1080 and 1920 give sqrt(1166400 + 3686400) ≈ 2202.9 pixels, and with the
     * 5.0 inch fallback that is 440.6, stored as 441. If either side is not positive the ratio
     * stays -1 and the whole calculation is retried.
     */
    public static long getScreenSizeRatio() {
        if (screenSizeRatio == -1) {
            initScreenSize();
            if (screenShortSide > 0 && screenLongSide > 0) {
                screenInches = calculateScreenInches();
                // 根据毕达哥拉斯定理
                screenSizeRatio = Math.round(Math.sqrt(Math.pow(screenShortSide, 2) + Math.pow(screenLongSide, 2))
                        / screenInches);
            }
        }
        return screenSizeRatio;
    }

    /**
     * Reads the system brightness setting once and caches it. If the setting cannot be read, the
     * value stays -1 and is read again on the next call.
     */
    public static int getScreenBrightness() {
        Context context = AppContextHolder.getAppContext();
        if (null == context) {
            return screenBrightness;
        }
        if (screenBrightness == -1) {
            try {
                screenBrightness = Settings.System.getInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS);
            } catch (Exception e) {
                Logger.error("CommonParamsManager", "getScreenBrightness error : ", e);
            }
        }
        return screenBrightness;
    }

    public static String getScreenResolution() {
        // Formatted as "short*long", e.g. "1080*1920", and cached once both sides are known.
        if (TextUtils.isEmpty(screenResolution) || screenShortSide <= 0 || screenLongSide <= 0) {
            screenResolution = String.valueOf(getScreenShortSide()) + "*" + String.valueOf(getScreenLongSide());
        }
        return screenResolution;
    }

    /**
     * Physical diagonal in inches: the real display size, with no system bars subtracted, divided
     * by the dpi of each axis. For example, 1080x1920 at 480 dpi on both axes gives sqrt(2.25² +
     * 4²) = sqrt(21.0625) ≈ 4.59. Returns 5.0 when there is no Context or any step throws.
     */
    private static double calculateScreenInches() {
        Context context = AppContextHolder.getAppContext();
        double result = 5.0d;
        if (context != null) {
            try {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

                Point realSize = new Point();

                if (wm != null) {
                    wm.getDefaultDisplay().getRealSize(realSize);
                }

                // If WindowManager was null the point is still 0,0 and the computed diagonal is 0.
                int width = realSize.x;
                int height = realSize.y;

                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                double x = Math.pow(width / dm.xdpi, 2);
                double y = Math.pow(height / dm.ydpi, 2);
                result = Math.sqrt(x + y);

            } catch (Exception e) {
                Logger.error("CommonParamsManager", e.getMessage());
                result = 5.0d;
            }
        }
        return result;
    }

    /**
     * versionCode of "com.evmerel.appstore". It stays -1 when the package is absent and is retried on
     * later calls.
     */
    public static int getAppStoreVersionCode() {
        Context context = AppContextHolder.getAppContext();
        if (null == context) {
            return appStoreVersionCode;
        }
        if (appStoreVersionCode == -1) {
            appStoreVersionCode = getPackageVersionCode(context, "com.evmerel.appstore");
        }
        return appStoreVersionCode;
    }

    public static String getVivoOsInfo() {
        // The property reads run only when SystemUtils.isVivoPhone() is true; other devices cache
        // "". If both reads return empty strings, the cache stays empty and the properties are
        // read again on the next call.
        if (TextUtils.isEmpty(vivoOsInfo)) {
            if (SystemUtils.isVivoPhone()) {
                vivoOsInfo = readVivoOsName() + readVivoOsVersion();
            } else {
                vivoOsInfo = "";
            }
        }
        return vivoOsInfo;
    }

    /**
     * Runs getprop in a child process and returns the first line of its output; an IOException
     * yields "". The reader is closed in finally, and close failures are only logged.
     */
    private static String readVivoOsVersion() {
        BufferedReader input = null;
        String vivoOsVersion;
        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop ro.vivo.os.version");
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            vivoOsVersion = input.readLine();
        } catch (IOException ex) {
            return "";
        } finally {
            try {
                if (null != input) {
                    input.close();
                }
            } catch (Exception e) {
                Logger.error("CommonParamsManager", "get vivo os code input close error : ", e);
            }
        }
        return vivoOsVersion;
    }

    /**
     * Same getprop pattern as readVivoOsVersion, but any Exception yields "".
     */
    private static String readVivoOsName() {
        BufferedReader input = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop ro.vivo.os.name");
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            return input.readLine();
        } catch (Exception ex) {
            return "";
        } finally {
            try {
                if (null != input) {
                    input.close();
                }
            } catch (Exception e) {
                Logger.error("CommonParamsManager", "get vivo os name close input error : ", e);
            }
        }
    }

    /**
     * Stores the larger pixel dimension as the long side and the smaller as the short side, so the
     * values do not swap with orientation: a landscape 1920x1080 still gives long 1920, short
     * 1080. Does nothing without a Context.
     */
    private static void initScreenSize() {
        Context context = AppContextHolder.getAppContext();
        if (context == null)
            return;
        try {
            int width = context.getResources().getDisplayMetrics().widthPixels;
            int height = context.getResources().getDisplayMetrics().heightPixels;
            if (height < width) {
                screenLongSide = width;
                screenShortSide = height;
            } else {
                screenLongSide = height;
                screenShortSide = width;
            }
            screenDensity = context.getResources().getDisplayMetrics().density;
            // screenInfoReady is set only here and never cleared, so once it is true the side
            // getters stop re-reading the metrics.
            if (screenShortSide > 0 && screenLongSide > 0 && screenDensity > 0) {
                screenInfoReady = true;
            }
        } catch (Exception e) {
            Logger.error("CommonParamsManager", "initScreenSize error : " + e.toString());
            // Fallback sizes for when the metrics cannot be read. screenInfoReady is left
            // unchanged, so a later call retries.
            screenShortSide = 1080;
            screenLongSide = 1920;
            screenDensity = 3;
        }
        Logger.debug("CommonParamsManager", "initScreenSize sScreenWidth = " + screenShortSide +
                " ,sScreenHeight = " + screenLongSide + " , sScreenDensity = " + screenDensity);
    }

    /**
     * Returns the view's top-left corner as {x, y} in screen coordinates; the view must be
     * non-null.
     */
    public static int[] getLocationOnScreen(View view) {
        int[] point = new int[2];
        view.getLocationOnScreen(point);
        return point;
    }

    /**
     * Returns the package's versionCode, or -1 when the package is not installed or the lookup
     * throws. Callers keep -1 as their retry sentinel.
     */
    private static int getPackageVersionCode(Context context, String packageName) {
        int code = -1;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            if (info != null) {
                code = info.versionCode;
            }
        } catch (Exception e) {
            Logger.error("CommonParamsManager", "getPackageVersionCode failed: " + e.getMessage());
            code = -1;
        }
        return code;
    }

    /**
     * Returns {right, bottom} of the rectangle that getGlobalVisibleRect reports for the view.
     */
    public static int[] getVisibleRightBottom(View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        int right = rect.right;
        int bottom = rect.bottom;
        return new int[]{right, bottom};
    }

    /**
     * Getters compare against these exact initial values to decide whether to recompute, so
     * changing an initial value changes when recomputation happens.
     */
    private static String cachedTag = "";
    private static int appStoreVersionCode = -1;
    private static String screenResolution = "";
    private static long startTimeMillis = -1;
    private static String locale = "";
    private static int screenBrightness = -1;
    private static String vivoOsInfo = "";
    private static String batteryLevel = "-2";
    /**
     * Pixel sizes from DisplayMetrics; after initScreenSize, short is less than or equal to long.
     */
    private static int screenShortSide = -1;

    private static int screenLongSide = -1;
    private static boolean screenInfoReady = false;

    private static float screenDensity = -1;
    private static long screenSizeRatio = -1;
    private static double screenInches = -1;
    private static int gameCenterVersion = -1;

    /**
     * Caches the host app's own versionName and versionCode from its PackageInfo. initPackageInfo
     * fills both fields together.
     */
    public static class AppVersionInfo {

        private static String versionName = "";
        private static int versionCode = -1;

        /**
         * Needs a non-null Context. A null one throws on getPackageManager, and the public getters
         * catch and log that, leaving the sentinels in place.
         */
        protected static void initPackageInfo(Context context) {
            PackageManager manager = context.getPackageManager();
            if (manager != null) {
                try {
                    PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                    if (info != null) {
                        versionCode = info.versionCode;
                        versionName = info.versionName;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.error("PackageUtil", "initPackageInfo failed: " + e.getMessage());
                }
            }
        }

        /**
         * Reloads package info while versionName is still "".
         */
        public static String getVersionName() {
            try {
                if ("".equals(versionName)) {
                    initPackageInfo(AppContextHolder.getAppContext());
                }
            } catch (Exception e) {
                Logger.error("CommonParamsManager", "getVerName failed: " + e.getMessage());
            }
            return versionName;
        }

        /**
         * Reloads package info while versionCode is -1; one successful load also fills
         * versionName.
         */
        public static int getVersionCode() {
            try {
                if (versionCode == -1) {
                    initPackageInfo(AppContextHolder.getAppContext());
                }
            } catch (Exception e) {
                Logger.error("CommonParamsManager", "getVerCode failed: " + e.getMessage());
            }
            return versionCode;
        }
    }
}
