package com.vivo.hybrid.game.runtime.hapjs.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;

/** Figures of this device and process: traffic, storage and battery. */
public class SystemInfoUtils {

    /** Bytes this process's uid has received and sent since boot; 0 where the device does not count them. */
    public static long getCurrentPidFlow() {
        int uid = Process.myUid();
        long rx = TrafficStats.getUidRxBytes(uid);
        long tx = TrafficStats.getUidTxBytes(uid);
        if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
            return 0;
        }
        return rx + tx;
    }

    /** Free bytes on the internal data partition. */
    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /** The battery level in percent, or -1 when it is not known. */
    public static long getBatteryLevel(Context context) {
        Intent battery = getBatteryStatus(context);
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return -1;
        }
        return level * 100L / scale;
    }

    public static boolean isBatteryCharging(Context context) {
        Intent battery = getBatteryStatus(context);
        if (battery == null) {
            return false;
        }
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    private static Intent getBatteryStatus(Context context) {
        if (context == null) {
            return null;
        }
        return context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
}
