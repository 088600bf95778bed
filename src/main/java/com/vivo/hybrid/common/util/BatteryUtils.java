/*
 * Reads battery level and plug state from the sticky ACTION_BATTERY_CHANGED broadcast. Calling
 * registerReceiver with a null receiver returns the last sticky intent without registering
 * anything, so nothing needs unregistering. The threshold checks combine the two values.
 */
package com.vivo.hybrid.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.vivo.hybrid.log.Logger;

public class BatteryUtils {

    private static String TAG = "BatteryUtils";

    //电量阈值
    public static int BATTERY_THRESHOLD = 30;

    /**
     * 获取当前电量值
     */
    public static int getBatteryLevel(Context context) {
        // -1 is returned when the sticky intent is null or registering throws.
        int level = -1;
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        try {
            Intent batteryStatus = context.registerReceiver(null, ifilter);
            if (batteryStatus != null) {
                level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
            }
        } catch (RuntimeException e) {
            Logger.warn(TAG, "getBatteryPropertyCapacity RuntimeException: ", e);
        }
        return level;
    }

    /**
     * 判断手机是否正在充电
     */
    public static boolean isCharging(Context context) {
        Intent intent = context.registerReceiver(null, new IntentFilter((Intent.ACTION_BATTERY_CHANGED)));
        int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // EXTRA_PLUGGED is 0 when running on battery and a nonzero plug type otherwise, so any
        // nonzero value counts as charging.
        boolean isCharging = chargePlug != 0;
        Logger.debug(TAG, "isCharging = " + isCharging);
        return isCharging;
    }

    /**
     * 是否充电中或者电量高于默认阈值
     */
    public static boolean isChargingOrAboveThreshold(Context context) {
        // Reads the public, non-final BATTERY_THRESHOLD at call time, so reassigning it changes
        // this default for every caller.
        return isChargingOrAboveThreshold(context, BATTERY_THRESHOLD);
    }

    /**
     * 是否充电中或者电量高于指定阈值
     *
     * @param batteryThreshold 自定义阈值
     */
    public static boolean isChargingOrAboveThreshold(Context context, int batteryThreshold) {
        boolean isCharging = false;
        int usableBatteryCapacity = -1;

        try {
            Intent intent = context.registerReceiver(null, new IntentFilter((Intent.ACTION_BATTERY_CHANGED)));
            if (intent != null) {
                usableBatteryCapacity = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                isCharging = chargePlug != 0;
            }

            // Example with threshold 30: unplugged at level 25 gives false, unplugged at 30 gives
            // true, and plugged at any level gives true. A missing intent leaves level -1 and
            // charging false, so the result is false.
            if (isCharging || usableBatteryCapacity >= batteryThreshold) {
                return true;
            }
        } catch (RuntimeException e) {
            Logger.warn(TAG, "isChargingOrBatteryAboveThreshhold RuntimeException: ", e);
        }

        return false;
    }
}
