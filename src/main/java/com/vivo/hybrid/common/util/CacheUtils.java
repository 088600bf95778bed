/*
 * Decides whether background pre-caching may start by checking Wi-Fi, screen-off state, free
 * storage and power. canRunCacheTask stops at the first failed check and logs it.
 * canRunCacheTaskInIdle adds a time window and a user preference that can demand charging.
 */
package com.vivo.hybrid.common.util;

import android.content.Context;

import com.vivo.hybrid.log.Logger;

import java.util.Calendar;

public class CacheUtils {

    private static final String TAG = "CacheUtils";
    private static final int BATTERY_THRESHOLD = 30;
    private static final long STORAGE_THRESHOLD = 2000;      // 2000M

    /**
     * 允许预缓存时间段
     */
    private final static int BEGIN_PRECACHE_HOUR = 7;
    private final static int END_PRECACHE_HOUR   = 0;

    /**
     * 判断是否满足预缓存启动条件
     */
    public static boolean canRunCacheTask(Context context) {
        if (!NetworkUtils.isWifiConnected(context)) {
            Logger.warn(TAG, "Wifi is not available");
            return false;
        }

        if (!ScreenUtils.isScreenOff(context)) {
            Logger.warn(TAG, "Screen is in SCREEN_ON state.");
            return false;
        }

        int batteryCapacity = BatteryUtils.getBatteryLevel(context);
        if (batteryCapacity < BATTERY_THRESHOLD) {
            Logger.warn(TAG, "Battery property capacity < 30%. " + batteryCapacity);
            return false;
        }
        float storageDataSize = StorageUtils.getAvailableDataSize()/(1024 * 1024);
        if (storageDataSize < STORAGE_THRESHOLD) {
            Logger.warn(TAG, "Storage space < 2000M.");
            return false;
        }
        return true;
    }

    /**
     * 判断否满足预缓存启动条件
     */
    public static boolean canRunCacheTaskInIdle(Context context) {
        //判断是否连上Wifi
        if (!NetworkUtils.isWifiConnected(context)) {
            return false;
        }

        //判断是否是息屏状态
        if (!ScreenUtils.isScreenOff(context)) {
            return false;
        }

        //判断是否有空间够
        float storageDataSize = StorageUtils.getAvailableDataSize() / (1024 * 1024);
        if (storageDataSize < STORAGE_THRESHOLD) {
            return false;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // With END 0 and BEGIN 7, this window covers hours 0 through 6. For example, at 3 o'clock
        // the task runs only while charging, whatever the battery level.
        if (hour >= END_PRECACHE_HOUR && hour < BEGIN_PRECACHE_HOUR) {
            //检查当前电量，如手机未充电，不执行预缓存
            return BatteryUtils.isCharging(context) ? true : false;
        }

        // Outside that window, the stored preference can still require charging. When the
        // preference is off, the result falls to the level check against 30: for example, 45
        // passes and 20 fails.
        if (AppPrefs.isPreCacheCharge(context)) {
            //仅当手机充电时执行预缓存
            return BatteryUtils.isCharging(context) ? true : false;
        }

        return BatteryUtils.getBatteryLevel(context) >= BATTERY_THRESHOLD;
    }

}
