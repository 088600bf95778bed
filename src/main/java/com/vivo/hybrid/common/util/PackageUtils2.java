/*
 * Answers questions about installed packages through PackageManager: whether one is present, its
 * version code and name, whether it is a system, platform-signed or third-party app, and the
 * SHA-256 of its first signing certificate. The version checks all go through getVersionCode,
 * whose -1 for "not found" the update and too-low checks treat as needing an install. Two checks
 * compare against the integer "singularityApkVersion", and the third-party check against
 * "internalSourceList", both read from ConfigManager2. Signature hashing passes the result of
 * getSignatures to getSignatureHash.
 */
package com.vivo.hybrid.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.log.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;

public class PackageUtils2 {
    /**
     * 判断应用是否安装
     */
    public static boolean isPackageInstalled(Context mContext, String mPackageName) {
        return getVersionCode(mContext, mPackageName) != -1;
    }

    /**
     * 判断应用是否需要安装或者更新Singularity
     *
     * @return 是否需要安装或者更新
     */
    public static boolean needsSingularityUpdate(Context mContext, String mPackageName) {
        // Tablets never need this one package updated, whatever its installed version; other
        // packages fall through to the version checks.
        if (SystemPropertiesUtils.isTablet() && "com.vivo.singularity".equals(mPackageName)) {
            return false;
        }
        int versionCode = getVersionCode(mContext, mPackageName);
        ConfigManager2 config = ConfigManager2.getInstance(mContext);
        // A missing config key yields -1, so the comparison below can then only be true through
        // the not-installed or low-version branches.
        int apkVersion = config.getInt("singularityApkVersion", -1);
        // Example: configured 20000 and installed 15000 gives true; installed 12000 with nothing
        // configured gives false; not installed (-1) always gives true.
        return apkVersion > versionCode || versionCode == -1 || versionCode < 10000;
    }

    /**
     * 判断应用版本是否太低
     */
    public static boolean isVersionTooLow(Context mContext, String mPackageName) {
        int versionCode = getVersionCode(mContext, mPackageName);
        // A version code of 9999 counts as too low, 10000 does not.
        return versionCode == -1 || versionCode < 10000;
    }

    /**
     * 判断应用版本是否低于配置的Singularity版本
     */
    public static boolean isSingularityApkOutdated(Context mContext, String mPackageName) {
        int versionCode = getVersionCode(mContext, mPackageName);
        ConfigManager2 config = ConfigManager2.getInstance(mContext);
        int apkVersion = config.getInt("singularityApkVersion", -1);
        // With no configured value (-1) this is false for every package, installed or not.
        return apkVersion > versionCode;
    }

    /**
     * 获取当前版本code
     */
    public static int getAppVersionCode(Context mContext) {

        return getVersionCode(mContext, mContext.getPackageName());
    }

    /**
     * 获取@mPackage的版本号
     */
    public static int getVersionCode(Context mContext, String mPackage) {
        if (mContext != null) {
            PackageManager packageManager = mContext.getPackageManager();
            if (packageManager != null) {
                PackageInfo packageInfo;
                try {
                    // Flags 0 asks only for the basic package fields; an unknown name throws
                    // NameNotFoundException, caught below and turned into -1.
                    packageInfo = packageManager.getPackageInfo(mPackage, 0);
                    if (packageInfo != null) {
                        return packageInfo.versionCode;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.warn("PackageUtils", "find no package " + mPackage);
                }
            }
        }
        return -1;
    }

    public static String getAppVersionName(Context mContext) {
        return getVersionName(mContext, mContext.getPackageName());
    }

    public static String getVersionName(Context mContext, String mPackage) {
        if (mContext != null) {
            PackageManager packageManager = mContext.getPackageManager();
            if (packageManager != null) {
                PackageInfo packageInfo;
                try {
                    packageInfo = packageManager.getPackageInfo(mPackage, 0);
                    if (packageInfo != null) {
                        return packageInfo.versionName;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.warn("PackageUtils", "get package version name fail : " + e.getMessage());
                }
            }
        }
        // Null here means the context, PackageManager or package was missing; callers cannot tell
        // that apart from a package that declares no version name.
        return null;
    }

    // 判断包名@packagename是否是系统包
    public static boolean isSystemApp(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return false;
        }
        ApplicationInfo app = null;
        try {
            app = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // 忽略
        }
        // Either flag counts: FLAG_UPDATED_SYSTEM_APP marks a system app whose update is installed
        // outside the system image.
        if (app != null
                && (app.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0) {
            return true;
        }
        return false;
    }

    // 判断包名@packagename的签名是否与android系统一致
    public static boolean isSignedByAndroid(Context mContext, String packageName) {
        boolean isSigned = false;
        try {
            // Compares against the "android" platform package's signatures; the non-negative test
            // counts SIGNATURE_MATCH, while negative codes such as no match or unknown package
            // give false. Any exception, including one from a null context, also gives false.
            int signed = mContext.getPackageManager().checkSignatures("android", packageName);
            isSigned = (signed >= 0);
        } catch (Exception e) {
        }
        return isSigned;
    }

    public static boolean isPreinstalledApp(Context context, String packageName) {
        return isSystemApp(context, packageName) || isSignedByAndroid(context, packageName);
    }

    public static boolean isVivoPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        String[] sPrefixList = {"com.vivo.", "com.iqoo.", "com.evmerel."};
        for (String sPrefix : sPrefixList) {
            if (packageName.startsWith(sPrefix)) {
                return true;
            }
        }
        return false;
    }

    // 判断是否是第三方应用，配置中声明的内部来源包除外
    public static boolean isThirdPartyApp(Context context, String packageName) {
        // System apps and names with a listed prefix are never third party, regardless of
        // configuration.
        if (isSystemApp(context, packageName) || isVivoPackage(packageName)) {
            return false;
        }
        ConfigManager2 mConfigManager = ConfigManager2.getInstance(context);
        JSONArray configListInJson = mConfigManager.getJSONArray("internalSourceList");
        if (configListInJson != null && configListInJson.length() > 0) {
            for (int i = 0; i < configListInJson.length(); i++) {
                // Entries are compared exactly, case and surrounding whitespace included.
                if (TextUtils.equals(packageName, configListInJson.optString(i, ""))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 获取签名的SHA256信息
     */
    public static String getSignatureSha256(Context mContext, String mPackageName) {
        String mSignatureInfo = null;
        Signature[] signatures = getSignatures(mContext, mPackageName);
        if (signatures != null && signatures.length > 0) {
            // Only the first signer is hashed; with no signatures or a failed lookup the result
            // stays null, whereas an unsupported algorithm yields the error string from
            // getSignatureHash.
            mSignatureInfo = getSignatureHash(signatures[0], "SHA-256");
        }
        return mSignatureInfo;
    }

    /**
     * 获取应用签名
     *
     * @param mPackageName 包名
     * @return 如果没有返回null
     */
    @SuppressLint("PackageManagerGetSignatures")
    public static Signature[] getSignatures(Context mContext, String mPackageName) {
        try {
            // GET_SIGNATURES fills PackageInfo.signatures; an unknown package is logged and turns
            // into null.
            PackageInfo mPackageInfo = mContext.getPackageManager().getPackageInfo(
                    mPackageName, PackageManager.GET_SIGNATURES);
            return mPackageInfo.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("PackageUtils", "get signatures fail", e);
        }
        return null;
    }

    /**
     * 获取签名的哈希信息
     */
    public static String getSignatureHash(Signature signature, String mType) {
        byte[] mHexBytes = signature.toByteArray();
        // Returned unchanged when MessageDigest has no provider for the requested algorithm name.
        String mHash = "error!";
        String mAlgorithm = mType;
        try {
            MessageDigest mDigest = MessageDigest.getInstance(mAlgorithm);
            if (mDigest != null) {
                byte[] mRawCert = mDigest.digest(mHexBytes);
                StringBuilder mBuilder = new StringBuilder();
                for (byte mB : mRawCert) {
                    // OR-ing 0x100 forces a three-digit hex string whose first digit is dropped,
                    // which keeps leading zeros: byte 0x0A becomes 0x10A, "10a", then "0a". For
                    // SHA-256 this gives 64 lowercase hex characters.
                    mBuilder.append(Integer.toHexString(
                            (mB & 0xFF) | 0x100).substring(1, 3));
                }
                mHash = mBuilder.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            Logger.error("PackageUtils", "get getSignatureString fail", e);
        }
        return mHash;

    }
}
