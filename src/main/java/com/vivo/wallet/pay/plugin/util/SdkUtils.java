/*
 * Static helpers for a payment plugin that decide whether to hand a payment to an installed native
 * wallet or pay app or to stay in an H5 cashier page. They read each app's version code and its
 * manifest meta-data bit masks. The pay app is considered only when the wallet app is absent and a
 * system property, read once and cached in a static field, allows it. The same private
 * SharedPreferences file holds the cashier URL, the config data and the next request time. Other
 * helpers read the system font scale and night-mode support by reflection, and style the window's
 * system bars.
 */
package com.vivo.wallet.pay.plugin.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.lang.reflect.Method;

public class SdkUtils {

    private static final String TAG = "SdkUtils";

    /**
     * Name of the one SharedPreferences file that every save and get method in this class shares;
     * the three keys below live inside it.
     */
    private static final String H5_CASHIER_INFO = "h5_cashier_info";
    private static final String H5_CASHIER_URL = "h5_cashier_url";
    /**
     * Returned by getCashierUrl both when no URL has been saved and when the context is null.
     */
    private static final String DEFAULT_CASHIER_URL = "https://pay.example/finance-cashier/index.html#/cashier";
    private static final String H5_CASHIER_CONFIG_DATA = "h5_cashier_config_data";
    private static final String INTERVAL_TIME = "interval_time";

    // Bit flags read from the "is_support_jump_wallet" meta-data of the wallet / pay app
    private static final int FLAG_SUPPORT_COUPON = 0x01;
    private static final int FLAG_SUPPORT_OPENPAY = 0x02;
    private static final int FLAG_SUPPORT_SIGN = 0x04;
    private static final int FLAG_SUPPORT_PRE_PAY = 0x08;
    private static final int FLAG_SUPPORT_SIGN_ONLY = 0x10;
    private static final int FLAG_SUPPORT_SIGN_BEFORE_PAY = 0x20;

    /**
     * A boxed Boolean so that null means "not read yet"; isSupportUninstall fills it on first use
     * and keeps it for the rest of the process.
     */
    private static Boolean mIsSupportUninstall;

    /**
     * Holds the value passed to setPluginNightMode for getPluginNightMode to return; it is 0 until
     * set, and no other method here reads it.
     */
    private static int mPluginNightMode;

    /**
     * True only for a non-null activity that is neither finishing nor destroyed, so it can safely
     * be used for UI work.
     */
    public static boolean checkActivityValid(Activity activity) {
        if (activity == null) {
            return false;
        }
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * The only gate on the pay-app fallback, so its result is fixed once isSupportUninstall has
     * cached the property.
     */
    private static boolean checkPayApkCondition() {
        return isSupportUninstall();
    }

    /**
     * Returns the saved URL, or the default when nothing is saved or the context is null.
     */
    public static String getCashierUrl(Context context) {
        if (context != null) {
            SharedPreferences info = context.getSharedPreferences(H5_CASHIER_INFO, Activity.MODE_PRIVATE);
            return info.getString(H5_CASHIER_URL, DEFAULT_CASHIER_URL);
        }
        return DEFAULT_CASHIER_URL;
    }

    /**
     * An empty string stands for "no config"; it is also returned for a null context.
     */
    public static String getConfigData(Context context) {
        if (context != null) {
            SharedPreferences info = context.getSharedPreferences(H5_CASHIER_INFO, Activity.MODE_PRIVATE);
            return info.getString(H5_CASHIER_CONFIG_DATA, "");
        }
        return "";
    }

    /**
     * Returns -1 for a package that is not installed. Only NameNotFoundException is caught, so a
     * null context or package name throws to the caller.
     */
    public static int getInstalledAppVersion(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getInstalledAppVersion:", e);
            return -1;
        }
    }

    /**
     * When no time has been saved, or the context is null, this returns the current time, so a
     * missing value reads as "now".
     */
    public static long getNextRequestTime(Context context) {
        if (context != null) {
            SharedPreferences info = context.getSharedPreferences(H5_CASHIER_INFO, Activity.MODE_PRIVATE);
            return info.getLong(INTERVAL_TIME, System.currentTimeMillis());
        }
        return System.currentTimeMillis();
    }

    /**
     * Unlike getInstalledAppVersion, this returns 0 rather than -1 when the pay package is
     * missing. The whole body is in the try, so a null context also yields 0; callers treat a
     * value above 0 as "installed".
     */
    public static int getPayApkVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo("com.vivo.pay", 0);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
                Log.i(TAG, "PayApkVersionCode:" + versionCode);
            }
        } catch (Exception e) {
            Log.e(TAG, "PayApkVersionCode:", e);
        }
        return versionCode;
    }

    public static int getPluginNightMode() {
        return mPluginNightMode;
    }

    /**
     * 获取系统字体大小的百分比
     */
    public static float getSystemFontSizeMultiple() {
        // Stays 0 when any reflection step fails, so callers must treat 0 as "unknown" rather than
        // as a real scale.
        float systemFontSizeMultiple = 0;
        try {
            Configuration configuration = new Configuration();
            // The hidden activity manager is reached by reflection so that the system-wide
            // configuration is read, not the configuration of a particular context.
            final Class<?> activityManagerNativeClass = Class.forName("android.app.ActivityManagerNative");
            Object objIActivityManager = activityManagerNativeClass.getMethod("getDefault")
                    .invoke(activityManagerNativeClass);
            configuration.updateFrom((Configuration) objIActivityManager.getClass().getMethod("getConfiguration")
                    .invoke(objIActivityManager));
            systemFontSizeMultiple = configuration.fontScale;

            // Rounds the scale to two decimals: 1.149 becomes 114.9, Math.round gives 115, and
            // dividing by 100 gives 1.15.
            systemFontSizeMultiple = 100 * systemFontSizeMultiple;

            int c = Math.round(systemFontSizeMultiple);
            systemFontSizeMultiple = (float) c / 100;
            return systemFontSizeMultiple;

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return systemFontSizeMultiple;
    }

    /**
     * 反射 获取系统方法
     */
    private static String getSystemProperties(String key,
                                                           String defaultValue) {
        // The default is returned when reflection fails. SystemProperties.get also returns it when
        // the key is unset.
        String value = defaultValue;
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getDeclaredMethod("get", String.class,
                    String.class);
            value = (String) method.invoke(null, key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getSystemProperties error" + e);
        }
        return value;
    }

    /**
     * Returns the major number of the system WebView's versionName; "87.0.4280.101" gives 87. The
     * result is -1 when the package is missing, the name is empty, or the first part is not an
     * integer, since the NumberFormatException is caught.
     */
    public static int getSystemWebViewVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo("com.google.android.webview", 0);
            if (packageInfo == null) {
                return -1;
            }
            String versionName = packageInfo.versionName;
            if (TextUtils.isEmpty(versionName)) {
                return -1;
            }
            // A name with no dot yields one element, which is parsed whole. A name made only of
            // dots yields an empty array, because trailing empty strings are dropped, and the
            // length check catches that.
            String[] split = versionName.split("\\.");
            if (split == null || split.length == 0) {
                return -1;
            } else {
                return Integer.parseInt(split[0]);
            }
        } catch (Exception e) {
            Log.e(TAG, "get webView package info error: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Same contract as getPayApkVersionCode but for the wallet package: 0 when it is absent or on
     * any error. The routing methods below prefer the wallet whenever this is above 0.
     */
    public static int getWalletVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo("com.vivo.wallet", 0);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
                Log.i(TAG, "WalletVersionCode:" + versionCode);
            }
        } catch (Exception e) {
            Log.e(TAG, "WalletVersionCode:", e);
        }
        return versionCode;
    }

    /**
     * Reports whether the host app is debuggable; a null ApplicationInfo or any exception gives
     * false.
     */
    public static boolean isApkDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            if (info == null) {
                return false;
            }
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Only state 2, the platform's COMPONENT_ENABLED_STATE_DISABLED, counts as disabled; the
     * default and enabled states pass. An unknown package makes the call throw, which is caught
     * and gives false.
     */
    public static boolean isAppEnable(Context context, String pkg) {
        boolean isAppEnable = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            int state = packageManager.getApplicationEnabledSetting(pkg);
            if (state != 2) {
                isAppEnable = true;
            }
            Log.e(TAG, "isAppEnable:" + isAppEnable);
        } catch (Exception e) {
            Log.e(TAG, "isAppEnable: parse  exception:" + e.getMessage());
        }
        return isAppEnable;
    }

    /**
     * Each of the six isAppSupport wrappers tests a single flag bit. A true boolean selects the
     * wallet package and false selects the pay package.
     */
    public static boolean isAppSupportCoupon(Context context, boolean isVivoWallet) {
        return isNativeAppSupport(context, isVivoWallet, FLAG_SUPPORT_COUPON);
    }

    public static boolean isAppSupportOpenPay(Context context, boolean isVivoWallet) {
        return isNativeAppSupport(context, isVivoWallet, FLAG_SUPPORT_OPENPAY);
    }

    public static boolean isAppSupportPrePay(Context context, boolean isVivoWallet) {
        return isNativeAppSupport(context, isVivoWallet, FLAG_SUPPORT_PRE_PAY);
    }

    public static boolean isAppSupportSign(Context context, boolean isVivoWallet) {
        return isNativeAppSupport(context, isVivoWallet, FLAG_SUPPORT_SIGN);
    }

    public static boolean isAppSupportSignBeforePay(Context context, boolean isVivoWallet) {
        return isNativeAppSupport(context, isVivoWallet, FLAG_SUPPORT_SIGN_BEFORE_PAY);
    }

    public static boolean isAppSupportSignOnly(Context context, boolean isVivoWallet) {
        return isNativeAppSupport(context, isVivoWallet, FLAG_SUPPORT_SIGN_ONLY);
    }

    /**
     * Evaluates "typeof name" in the page and answers through the callback asynchronously. The
     * result arrives JSON-encoded, so a function shows up as the quoted string "function". Nothing
     * happens, and the callback is never called, when the view or the callback is null.
     */
    public static void isDefinedMethod(WebView v, String methodName, final JavascriptCallback callback) {
        if (v != null && callback != null) {
            v.evaluateJavascript("typeof " + methodName, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String result) {
                    callback.isDefined("\"function\"".equals(result));
                }
            });
        }
    }

    /**
     * 判断手机该属性是否支持
     */
    public static boolean isFeatureSupport() {
        // On API 28 the answer comes from a custom feature class found by reflection; API 29 and
        // above always answer true. Below 28, or when reflection fails, the answer is false.
        boolean isFeatureSupport= false;
        try {
            /*定制android9及以下使用*/
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P){
                Class<?> FtFeatureCls = Class.forName("android.util.FtFeature");
                Method isFeatureSupported = FtFeatureCls.getDeclaredMethod("isFeatureSupport", new Class[]{String.class});
                isFeatureSupported.setAccessible(true);

                isFeatureSupport = (boolean)isFeatureSupported.invoke(null, new Object[]{"vivo.software.nightmode"});
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                /*外部应用对于公版Android Q及以上均支持*/
                isFeatureSupport = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "check isFeatureSupport FAILED! Exception!", e);
        }
        return isFeatureSupport;
    }

    /**
     * Reads the int meta-data "is_support_jump_wallet" of the chosen package and succeeds only
     * when every bit of type is set in it. A missing package or missing meta-data gives false.
     */
    public static boolean isNativeAppSupport(Context context, boolean isVivoWallet, int type) {
        boolean isSupport = false;
        String appPkg = isVivoWallet ? "com.vivo.wallet" : "com.vivo.pay";
        try {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(appPkg, PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            if (bundle == null) {
                return false;
            }
            // Bundle.getInt returns 0 for a missing key, so an app without this entry supports no
            // flag.
            int version = bundle.getInt("is_support_jump_wallet");
            Log.d(TAG, "isWalletAppSupportCoupon  " + version + "  " + type);
            // Example: meta-data 0x0B with FLAG_SUPPORT_PRE_PAY 0x08 gives 0x08, which equals
            // type, so the result is true. With FLAG_SUPPORT_SIGN 0x04 it gives 0, so the result
            // is false.
            int value = version & type;
            Log.d(TAG, "value & version  " + value);
            isSupport = value == type;
        } catch (Exception exception) {
            Log.e(TAG, "novaWallet not find", exception);
        }
        return isSupport;
    }

    /**
     * The pay app is used only when the wallet is not installed, the uninstall property allows it,
     * and the pay app is installed. The cheap version check runs first and short-circuits the
     * rest.
     */
    public static boolean isNeedUsePayApk(Context context) {
        return getWalletVersionCode(context) <= 0 && checkPayApkCondition() && getPayApkVersionCode(context) > 0;
    }

    /**
     * Compares only the night bits of the context's current uiMode; a null context counts as not
     * night.
     */
    public static boolean isNightMode(Context context) {
        if (context == null) {
            return false;
        }
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * A type of 0 or less is rejected early, because a zero mask would always match (0 & x == 0).
     * When the wallet is installed its answer is final, and the pay app is never tried even if the
     * wallet check fails.
     */
    public static boolean isSupportCashierFix(Context context, int appId, int type) {
        if (type <= 0) {
            return false;
        }
        if (getWalletVersionCode(context) > 0) {
            return isSupportCashierFix(context, "com.vivo.wallet", type) && LoadWebInfoHelper.getInstance().checkCanJumpNative(context, appId, true);
        }
        return checkPayApkCondition() && isSupportCashierFix(context, "com.vivo.pay", type) && LoadWebInfoHelper.getInstance().checkCanJumpNative(context, appId, false);
    }

    /**
     * The same all-bits mask test as isNativeAppSupport, applied to the
     * "sdk_cashier_bug_fix_version" meta-data of the given package.
     */
    public static boolean isSupportCashierFix(Context context, String pkg, int type) {
        boolean isSupport = false;
        try {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            if (bundle == null) {
                return false;
            }
            int version = bundle.getInt("sdk_cashier_bug_fix_version");
            Log.d(TAG, "isSupportCashierFix  " + version + "  " + type);
            int value = version & type;
            Log.d(TAG, "value & version  " + value);
            isSupport = value == type;
        } catch (Exception exception) {
            Log.e(TAG, "isSupportCashierFix not find", exception);
        }
        return isSupport;
    }

    /**
     * Requires the key to be present before reading it as a boolean. A missing bundle, missing key
     * or missing package all give false.
     */
    public static boolean isSupportNativeVcoin(Context context, boolean isVivoWallet) {
        boolean isSupport = false;
        String appPkg = isVivoWallet ? "com.vivo.wallet" : "com.vivo.pay";
        try {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(appPkg, PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            if (bundle == null || !bundle.containsKey("is_support_native_vcoin")) {
                Log.d(TAG, "bundle is null or has no support native meta");
                return false;
            }
            isSupport = bundle.getBoolean("is_support_native_vcoin", false);
            Log.d(TAG, "isSupportNativeVcoin  " + isSupport);
        } catch (Exception exception) {
            Log.e(TAG, "walletInfo not find", exception);
        }
        return isSupport;
    }

    /**
     *
     * 判断钱包应用是否系统不可卸载应用
     */
    public static boolean isSupportUninstall() {
        // Reads the system property only on the first call. Only "yes", in any letter case, gives
        // true. An unset property or a failed reflection call gives the empty default, and that
        // false result is cached as well.
        if (mIsSupportUninstall == null) {
            String uninstallTag = SdkUtils.getSystemProperties("ro.vivo.uninstallable.in.launcher.support", "");
            Log.d(TAG, "uninstallTag: "+uninstallTag);
            mIsSupportUninstall = "yes".equalsIgnoreCase(uninstallTag);
        }
        return mIsSupportUninstall;
    }

    /**
     * Both thresholds must be positive. If the wallet is installed, only walletCode is compared
     * and there is no pay fallback. For example, walletCode 5000 with installed wallet 4800 gives
     * false even if the pay app meets payCode.
     */
    public static boolean isSupportWithVersionCode(Context context, int appId, int walletCode, int payCode) {
        if (walletCode <= 0 || payCode <= 0) {
            return false;
        }
        int version = getWalletVersionCode(context);
        if (version > 0) {
            return version >= walletCode && LoadWebInfoHelper.getInstance().checkCanJumpNative(context, appId, true);
        }
        if (!checkPayApkCondition()) {
            return false;
        }
        // This step is reached only when the wallet is absent and the uninstall property allows
        // the pay app. The pay version must then reach payCode before the native-jump check runs
        // with the pay-app flag.
        version = getPayApkVersionCode(context);
        if (version > 0 && version >= payCode) {
            return LoadWebInfoHelper.getInstance().checkCanJumpNative(context, appId, false);
        }
        return false;
    }

    /**
     * Requires a wallet versionCode of at least 13000 and an enabled package. A missing package
     * throws NameNotFoundException, which is caught and gives false.
     */
    public static boolean isWalletAppUsedForSdk(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.vivo.wallet", 0);
            Log.i(TAG, "find nova wallet app,SDKConstants.APP_VERSION_CODE==13000");
            if (packageInfo.versionCode >= 13000 && isAppEnable(context, "com.vivo.wallet")) {
                Log.i(TAG, "nova wallet app versionCode==" + packageInfo.versionCode + " can be used");
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "novaWallet not find", e);
        }
        return false;
    }

    /**
     * apply updates the in-memory preferences at once and writes them to disk in the background,
     * so getCashierUrl sees the new value right away. A null context does nothing.
     */
    public static void saveCashierUrl(Context context, String cashierUrl) {
        if (context != null) {
            SharedPreferences info = context.getSharedPreferences(H5_CASHIER_INFO, Activity.MODE_PRIVATE);
            SharedPreferences.Editor edit = info.edit();
            edit.putString(H5_CASHIER_URL, cashierUrl);
            edit.apply();
        }
    }

    public static void saveConfigInfo(Context context, String cashierConfig) {
        if (context != null) {
            SharedPreferences info = context.getSharedPreferences(H5_CASHIER_INFO, Activity.MODE_PRIVATE);
            SharedPreferences.Editor edit = info.edit();
            edit.putString(H5_CASHIER_CONFIG_DATA, cashierConfig);
            edit.apply();
        }
    }

    /**
     * Stored under the same key that getNextRequestTime reads; a null context saves nothing.
     */
    public static void saveNextRequestTime(Context context, long nextRequestTime) {
        if (context != null) {
            SharedPreferences info = context.getSharedPreferences(H5_CASHIER_INFO, Activity.MODE_PRIVATE);
            SharedPreferences.Editor edit = info.edit();
            edit.putLong(INTERVAL_TIME, nextRequestTime);
            edit.apply();
        }
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the navigation bar color to take effect. A
     * null activity throws inside the try and is only logged.
     */
    public static void setNavigationBarColor(Activity activity, int navigationBarColor) {
        try {
            if (activity.getWindow() != null) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().setNavigationBarColor(navigationBarColor);
            }
        } catch (Exception e) {
            Log.e(TAG, "setNavigationBarColor error", e);
        }
    }

    /**
     * Does nothing below API 28 or when isFeatureSupport is false. On API 29 and above the hidden
     * setNightMode is looked up on View itself; on 28 it is looked up on the custom base view
     * class. Any failure is logged and ignored.
     */
    public static void setNightMode(View view, int isNight) {
        try {
            /*定制android9及以下使用*/
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                return;
            }
            if (!isFeatureSupport()){
                return;
            }
            Class VivoBaseViewCls;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                VivoBaseViewCls = Class.forName("android.view.View");
            } else {
                VivoBaseViewCls = Class.forName("android.view.VivoBaseView");
            }
            Method setNightMode = VivoBaseViewCls.getDeclaredMethod("setNightMode", new Class[]{int.class});
            setNightMode.setAccessible(true);
            setNightMode.invoke(view, isNight);
        } catch (Exception e) {
            Log.e(TAG, "setNightmode FAILED! Exception!", e);
        }
    }

    public static void setPluginNightMode(int nightMode) {
        mPluginNightMode = nightMode;
    }

    /**
     * Works only on API 23 and above. The context must be an Activity: the last step casts it
     * outside the try, so any other context type throws. The translucent-status flag is cleared
     * because, while set, it stops the status bar color from applying.
     */
    public static void setStatusBarColor(Context context, int statusColor, boolean isDarkText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                ((Activity) context).getWindow().setStatusBarColor(statusColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
            setStatusBarTextColor(((Activity) context).getWindow(), isDarkText);
        }
    }

    /**
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR makes the status bar icons dark. It is set or cleared while
     * the other visibility bits are kept, so other system UI flags are not lost.
     */
    public static void setStatusBarTextColor(Window window, boolean isDarkText) {
        if (window != null) {
            View decor = window.getDecorView();
            int ui = decor.getSystemUiVisibility();
            if (isDarkText) {
                ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(ui);
        }
    }

    /**
     * Gets true only when the page reported the name as a function; any other type, including
     * "undefined", gives false.
     */
    public interface JavascriptCallback {
        void isDefined(Boolean b);
    }
}
