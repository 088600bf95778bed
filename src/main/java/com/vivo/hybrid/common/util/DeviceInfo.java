/*
 * Gathers device identifiers, network state, screen size, build strings, encryption state and
 * screen-corner radii through static getters. Most getters resolve a value once and keep it in a
 * static field, treating an empty string, zero or -1 as not yet resolved, so a lookup that leaves
 * that marker runs again on the next call. Values come from DeviceIdProvider, IdentifierManager,
 * Android framework services, system properties read by reflection, and a platform device-info
 * class also reached by reflection; most failures are logged and mapped to a fallback rather than
 * thrown. getRoundRadius builds on the two per-edge radius getters, and getDeviceKind builds on
 * getDeviceType.
 */
package com.vivo.hybrid.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.os.UserManagerCompat;

import com.vivo.hybrid.log.Logger;
import com.vivo.identifier.IdentifierManager;

import java.lang.reflect.Method;

public class DeviceInfo {
    /**
     * Holds the IMEI from DeviceIdProvider or the placeholder; once set it is never looked up
     * again.
     */
    private static String imei;

    private static String cachedAlias = "";
    /**
     * Empty means unresolved, so getDeviceId repeats its lookup until it gets a non-empty id.
     */
    private static String deviceId = "";
    /**
     * Public and writable; getDeviceType treats an empty value as unresolved and overwrites it.
     */
    public static String deviceType = "";

    /**
     * Zero means not yet read; getScreenWidth and getScreenHeight fill these on first use.
     */
    private static int screenWidth;
    private static int screenHeight;
    private static float density;

    private static String buildNumber;
    private static String cryptoType;

    /**
     * -1 means not computed yet; the radius getters store 0 after a failure so the lookup is not
     * repeated.
     */
    private static int upRoundRadius = -1;
    private static int downRoundRadius = -1;
    private static int roundRadius = -1;
    
    /**
     * Returns the IMEI, or a placeholder when the phone state permissions are missing.
     * Above SDK 28 the placeholder is returned as an empty string.
     */
    public static String getImei(Context context) {
        // A missing permission returns the placeholder without caching it, so the lookup still
        // runs once the permission is granted.
        if (!hasPermission(context, "android.permission.READ_PHONE_STATE")) {
            return android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P ? "" : "123456789012345";
        }

        // On API 29 and above the privileged phone-state permission is also required, checked
        // before the cache, so even a cached IMEI is withheld as "" while it is missing.
        if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P) {
            if (!hasPermission(context, "android.permission.READ_PRIVILEGED_PHONE_STATE")) {
                return "";
            }
        }

        // The lookup runs only while the cache is empty; after one run the field holds a real IMEI
        // or the placeholder and is reused.
        if (TextUtils.isEmpty(imei)) {
            imei = DeviceIdProvider.getImei(context.getApplicationContext());
            // Empty, blank or "0" results become the placeholder, so the cache is never left empty
            // after a lookup.
            if (TextUtils.isEmpty(imei) || imei.trim().length() == 0 || "0".equals(imei)) {
                imei = "123456789012345";
            }
        }

        // The placeholder stays cached but is reported as "" on API 29+; for example, a provider
        // answer of "0" gives "" there and the placeholder on API 28.
        if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P && "123456789012345".equals(imei)) {
            return "";
        }

        return imei;
    }

    /**
     * Returns the OAID, or an empty string if it is unavailable.
     */
    public static String getOaid(Context context) {
        // IdentifierManager failures are only logged; a null or empty identifier and an exception
        // all give "". The VAID and AAID getters follow the same steps.
        try{
            String oaid = IdentifierManager.getOAID(context.getApplicationContext());
            if (!TextUtils.isEmpty(oaid) ) {
                return oaid;
            }
        }catch(Exception e) {
            Logger.d("Device", "this device get oaid exception", e);
        }
        return "";
    }

    /**
     * Returns the VAID, or an empty string if it is unavailable.
     */
    public static String getVaid(Context context) {
        try{
            String vaid = IdentifierManager.getVAID(context.getApplicationContext());
            if (!TextUtils.isEmpty(vaid) ) {
                return vaid;
            }
        }catch(Exception e) {
            Logger.d("Device", "this device get vaid exception", e);
        }
        return "";
    }

    /**
     * Returns the AAID, or an empty string if it is unavailable.
     */
    public static String getAaid(Context context) {
        try{
            String aaid = IdentifierManager.getAAID(context.getApplicationContext());
            if (!TextUtils.isEmpty(aaid) ) {
                return aaid;
            }
        }catch(Exception e) {
            Logger.d("Device", "this device get aaid exception", e);
        }
        return "";
    }
    
    /**
     * The context is not used; every call returns getDeviceId().
     */
    public static String getDeviceIdentity(Context context){
        return getDeviceId();
    }

    /**
     * The device identifier: the same cached id as getDeviceId().
     */
    public static String getIdentifier() {
        return getDeviceId();
    }

    public static boolean hasPermission(Context context, String permission) {
        // Before API 23 permissions are granted at install time, so every check passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // Starts as -1, which is not PERMISSION_GRANTED, so a RuntimeException from the check
        // counts as denied.
        int result = -1;
        try {
            result = ActivityCompat.checkSelfPermission(context, permission);
        } catch (RuntimeException e) {
            Logger.d("Device", "checkSelfPermission failed.", e);
        }

        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 0：网路状态无效；
     * 1：连接移动网路；
     * 2：连接无线或者默认网路有效；
     */
    public static int getNetworkType(Context context) {
        // Unlike getNetworkName, an exception from the connectivity lookup is not caught here and
        // reaches the caller.
        NetworkInfo networkInfo = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        if (networkInfo == null) {
            return 0;
        }

        if (networkInfo.getState() != NetworkInfo.State.CONNECTED) {
            return 0;
        }

        int networkType = networkInfo.getType();
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            return 2;
        } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
            return 1;
        } else {
            // Any other connected type, for example ethernet, is reported as 2, the same as Wi-Fi.
            return 2;
        }
    }
    
    public static String getNetworkName(Context context) {
    	NetworkInfo networkInfo = null;
    	try {
    		networkInfo = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    	}catch(RuntimeException e ) {
    		Logger.d("Device", "getActiveNetworkInfo fail.", e);
    		return null;
    	}

    	if (networkInfo == null) {
    		return null;
    	}

        if (networkInfo.getState() != NetworkInfo.State.CONNECTED) {
            return null;
        }

        // A mobile network gives the extra info and subtype name joined by "_", e.g. "net" and
        // "LTE" give "net_LTE"; Wi-Fi gives the type name and any other type gives null.
        int networkType = networkInfo.getType();
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            return networkInfo.getTypeName();
        } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
            return networkInfo.getExtraInfo() + "_" + networkInfo.getSubtypeName();
        } else {
            return null;
        }

   }

    public static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            // Calls the hidden SystemProperties.get(String) by reflection; any reflection failure
            // keeps defaultValue.
            value = (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", new Class[] { String.class }).invoke(null, new Object[] { key });
        } catch (Exception e) {
            Logger.e("Device" ,"getSystemProperties fail : " + e.getMessage());
        }

        // An unset property reads as empty, so both null and "" fall back to defaultValue, and an
        // empty property cannot be told apart from a missing one.
        if (value == null || value.length() == 0) {
            value = defaultValue;
        }
        return value;
    }

    public static double getScreenArea(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics covers the full display including system bars, unlike the resource
        // metrics used by getScreenWidth and getScreenHeight.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels * metrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        // The first positive value is kept for the life of the process, so later rotation or
        // resizing is not seen.
        if (screenWidth > 0) {
            return screenWidth;
        }
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        return screenWidth;
    }

    public static int getScreenHeight(Context context) {
        if (screenHeight > 0) {
            return screenHeight;
        }
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        return screenHeight;
    }

    public static String getBuildNumber() {
        if (!TextUtils.isEmpty(buildNumber)) {
            return buildNumber;
        }
        try {
            // Precedence: a network-access entry property, then an operator entry, then the base
            // build version with a customization suffix; Build.DISPLAY is the fallback for each
            // version property.
            String entry = getSystemProperty("ro.vivo.net.entry", "no");
            if ("yes".equals(entry)) {
                buildNumber = getSystemProperty("ro.build.netaccess.version", Build.DISPLAY);
            } else {
                String opEntry = getSystemProperty("ro.vivo.op.entry", "no");
                if ((!TextUtils.isEmpty(opEntry) && opEntry.contains("CMCC_RW"))
                        || "CMCC".equals(opEntry)) {
                    buildNumber = getSystemProperty("ro.vivo.op.entry.version", Build.DISPLAY);
                } else {
                    String system = getSystemProperty("ro.build.version.bbk", Build.DISPLAY);
                    String customize = getSystemProperty("ro.product.customize.bbk", "N");
                    // Only versions with an underscore get a suffix, inserted at the first "_";
                    // e.g. "ABC_1.0" with customization "CN-DX" becomes "ABC-DX_1.0", and an
                    // unknown customization leaves it as is.
                    if (system.indexOf("_") >= 0) {
                        if ("CN-YD".equals(customize)) {
                            String model=getSystemProperty("ro.vivo.product.model","unknown");
                            // For this one model no suffix is inserted; only the product code
                            // inside the version is rewritten.
                            if ("PD1421".equals(model)) {
                                system=system.replaceFirst("PD1421D","PD1421L");
                            } else {
                                system=system.replaceFirst("_", "-YD_");
                            }
                        } else if ("CN-DX".equals(customize)) {
                            system = system.replaceFirst("_", "-DX_");
                        } else if ("CN-YD-A".equals(customize)) {
                            system = system.replaceFirst("_", "-YD-A_");
                        } else if ("CN-YD-B".equals(customize)) {
                            system = system.replaceFirst("_", "-YD-B_");
                        }
                    }
                    buildNumber = system;
                }
            }
        }catch (Exception e) {
            // If anything throws before assignment, buildNumber stays null or empty and the next
            // call computes it again.
            Logger.d("Device" ,"getBuildNumber exception: ", e);
        }
        return buildNumber;
    }

    public static boolean isHighDensity() {
        return (SystemPropertiesUtils.getOsVersion() >= 2);
    }

    public static boolean isStorageLocked(Context context) {
        // Locked means file-based encryption with the user not yet unlocked since boot; without
        // file-based encryption the result is always false.
        return isFileBasedEncryption() && !UserManagerCompat.isUserUnlocked(context);
    }

    public static boolean isFileBasedEncryption() {
        boolean isFbe = false;
        // Above API 26 file-based encryption is assumed without reading any property; API 24 to 26
        // check the crypto-type property, and below API 24 the answer is false.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            isFbe = true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (TextUtils.isEmpty(cryptoType)) {
                // The default "no" is cached like a real value, so a missing property is read only
                // once and never equals "file".
                cryptoType = getSystemProperty("ro.crypto.type", "no");
            }
            if (TextUtils.equals(cryptoType, "file")) {
                isFbe = true;
            }
        }
        return isFbe;
    }

    public static String getDeviceId() {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        // API 28+ uses the provider id and falls back to the EMMC id from reflection; older
        // releases use the legacy id. An empty result is not treated as resolved, so the next call
        // repeats the lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            deviceId = DeviceIdProvider.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = getEmmcId();
            }
        } else {
            deviceId = DeviceIdProvider.getLegacyDeviceId();
        }

        return deviceId;
    }

    private static String getEmmcId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                Class targetClass = Class.forName("android.util.FtDeviceInfo");
                Method m = targetClass.getMethod("getEmmcId");

                // Builds an instance with the no-argument constructor before calling the getter; a
                // missing class or method, or any invoke error, is logged and gives "".
                Object targetObject = targetClass.newInstance();

                Object res = m.invoke(targetObject);
                return (String)res;
            } catch (Exception e) {
                Logger.d("Device", "getEmmcIdForAndroidP fail", e);
            }
        }

        return "";
    }

    public static String getDeviceType() {
        if (!TextUtils.isEmpty(deviceType)) {
            return deviceType;
        }
        // Below API 30 nothing is looked up and "" is returned on every call; a reflection failure
        // stores and caches "phone".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Class targetClass = Class.forName("android.util.FtDeviceInfo");
                Method m = targetClass.getMethod("getDeviceType");
                Object targetObject = targetClass.newInstance();
                Object res = m.invoke(targetObject);
                deviceType = (String) res;
            } catch (Exception e) {
                Logger.d("Device", "getDeviceType fail", e);
                deviceType = "phone";
            }
        }
        return deviceType;
    }

    public static int getDeviceKind() {
        String type = getDeviceType();
        // "tablet" maps to 1, "foldable" to 2, and anything else, including "", to 0.
        if ("tablet".equals(type)) {
            return 1;
        }

        if ("foldable".equals(type)) {
            return 2;
        }

        // Others
        return 0;
    }

    public static int getUpRoundRadius(Context context) {
        // Both radius getters resolve once, and a failed lookup stores 0; a null result fails the
        // Integer unboxing inside the try and also ends in 0.
        if (upRoundRadius == -1) {
            try {
                Class smartRoundCornerClass = Class.forName("android.util.FtDeviceInfo");
                Method m = smartRoundCornerClass.getMethod("getUpRoundRaidus", Context.class);
                Object smartRoundCornerObject = smartRoundCornerClass.newInstance();
                Object res = m.invoke(smartRoundCornerObject, context);
                upRoundRadius = (Integer) res;
            } catch (Exception e) {
                Logger.d("Device", "getUpRoundRaidus fail", e);
                upRoundRadius = 0;
            }
        }
        return upRoundRadius;
    }

    public static int getDnRoundRadius(Context context) {
        if (downRoundRadius == -1) {
            try {
                Class smartRoundCornerClass = Class.forName("android.util.FtDeviceInfo");
                Method m = smartRoundCornerClass.getMethod("getDnRoundRaidus", Context.class);
                Object smartRoundCornerObject = smartRoundCornerClass.newInstance();
                Object res = m.invoke(smartRoundCornerObject, context);
                downRoundRadius = (Integer) res;
            } catch (Exception e) {
                Logger.d("Device", "getDnRoundRaidus fail", e);
                downRoundRadius = 0;
            }
        }
        return downRoundRadius;
    }

    public static int getRoundRadius(Context context) {
        if (roundRadius == -1) {
            // Takes the smaller edge radius, clamped at 0; e.g. up 40 and down 32 give 32, and -5
            // from either edge gives 0.
            roundRadius = Math.max(Math.min(getUpRoundRadius(context), getDnRoundRadius(context)), 0);
        }
        return roundRadius;
    }

    /**
     * A ROM of version 2 or later: the same test as isHighDensity().
     */
    public static boolean isRom2OrLater() {
        return isHighDensity();
    }

    /**
     * The product version the settings checks compare with product prefixes, e.g. "PD1415D_A_1.0":
     * the build number.
     */
    public static String getProductVersion() {
        return getBuildNumber();
    }
}
