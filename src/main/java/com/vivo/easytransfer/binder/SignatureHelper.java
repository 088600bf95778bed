/*
 * Decides whether a calling package may use the backup service by hashing its signing certificates
 * with SHA-256 and comparing the hex digest and the package name against fixed values.
 * EasyTransferBinder.initModule calls getPackageSignature and then passes the result to
 * isTrustedCaller.
 */
package com.vivo.easytransfer.binder;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.UserHandle;

import java.lang.reflect.Method;
import java.security.MessageDigest;

import vivo.util.VivoLog;

/**
 * 传送门服务权限校验类，对调用方进行校验
 */
class SignatureHelper {

    private static final String signatureHashA = "";

    private static final String signatureHashB = "";

    static String getPackageSignature(String packageName, Context context) {
        byte[] signature = computeSignatureDigest(packageName, context);
        return toHexString(signature);
    }

    /**
     * Emits two uppercase hex digits per byte, padding single digits with 0; e.g. {0x0A, 0xFF}
     * gives "0AFF". A null digest returns a marker text rather than null, so isTrustedCaller's
     * equals calls always have a receiver.
     */
    private static String toHexString(byte[] data) {
        if (data == null) {
            return "input is null";
        }
        String result = "";

        for (int i = 0; i < data.length; i++) {
            String hexStr = Integer.toHexString(data[i] & 0xFF);
            result = (hexStr.length() == 1 ? (result + "0") : result) + hexStr;
        }
        return result.toUpperCase();
    }

    /**
     * Requires both a listed package prefix and a digest equal to one of the two stored hashes; a
     * null name returns false. Because the name check uses startsWith, any longer name beginning
     * with a listed prefix passes that half.
     */
    public static boolean isTrustedCaller(String packageName, String signatureHash) {
        return packageName != null &&
                (packageName.startsWith("com.vivo.easyshare") || packageName.startsWith("com.vivo.xspace") ||
                        packageName.startsWith("com.vivo.backuprestore")) &&

                (signatureHash.equals(signatureHashA) || signatureHash.equals(signatureHashB));
    }

    /**
     * Returns SHA-256 over every signing certificate in the order the package manager lists them,
     * or null if no package info is found or any step throws.
     */
    private static byte[] computeSignatureDigest(String packageName, Context context) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");

            Method userIdMethod = ReflectUtils.findMethod(UserHandle.class, "getCallingUserId");
            Object userIdValue = ReflectUtils.invokeMethod(null, userIdMethod);

            int userId = 0;
            // A null reflective result leaves the id at 0.
            if (userIdValue != null) {
                userId = (int) userIdValue;
            }

            Method userIdMethodMy = ReflectUtils.findMethod(UserHandle.class, "");
            Object userIdValueMy = ReflectUtils.invokeMethod(null, userIdMethodMy);

            int myUserId = 0;
            if (userIdValueMy != null) {
                myUserId = (int) userIdValueMy;
            }

            VivoLog.verbose("EasyTransferBinder", "userId method: " + userIdMethod + ", myUserId method: " + userIdMethodMy);

            PackageInfo packageInfo;
            // When the ids differ, the package is looked up for the calling user through the
            // hidden getPackageInfoAsUser, reached by reflection; otherwise the ordinary
            // getPackageInfo is used.
            if (userId != myUserId) {
                Method getPackageInfoAsUserMethod = ReflectUtils.findMethod(PackageManager.class,
                        "getPackageInfoAsUser", String.class, int.class, int.class);
                VivoLog.verbose("EasyTransferBinder", "getPackageInfoAsUser: " + getPackageInfoAsUserMethod);
                packageInfo = (PackageInfo) ReflectUtils.invokeMethod(context.getPackageManager(),
                        getPackageInfoAsUserMethod, packageName, PackageManager.GET_SIGNATURES, userId);
            } else {
                packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            }

            if (packageInfo == null) {
                return null;
            }

            for (Signature signature : packageInfo.signatures) {
                digest.update(signature.toByteArray());
            }
            byte[] signature_data = digest.digest();
            return signature_data;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
