package com.vivo.hybrid.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the device identifiers the platform gives: the IMEI from the telephony service, the
 * hardware serial (ro.serialno) and the eMMC card id from sysfs. An id the platform withholds is
 * returned as "", never made up.
 */
public class DeviceIdProvider {
    private static final String TAG = "DeviceIdProvider";
    private static final String EMMC_CID_PATH = "/sys/block/mmcblk0/device/cid";

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return "";
            }
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? telephonyManager.getImei() : telephonyManager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            Logger.d(TAG, "getImei fail", e);
            return "";
        }
    }

    /**
     * The storage serial of the device: the hardware serial the system publishes.
     */
    public static String getUfsId() {
        return DeviceInfo.getSystemProperty("ro.serialno", "");
    }

    /**
     * The device id on Android P and later; DeviceInfo falls back to the eMMC id when it is empty.
     */
    public static String getDeviceId() {
        return getUfsId();
    }

    /**
     * The device id before Android P: the eMMC card id, else the hardware serial.
     */
    public static String getLegacyDeviceId() {
        String cid = readLine(EMMC_CID_PATH);
        return TextUtils.isEmpty(cid) ? getUfsId() : cid;
    }

    /**
     * The id this provider gives for the device, as DeviceInfo caches it.
     */
    public static String getId() {
        return DeviceInfo.getDeviceId();
    }

    private static String readLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (IOException | SecurityException e) {
            Logger.d(TAG, "read " + path + " fail", e);
            return "";
        }
    }
}
