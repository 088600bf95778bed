/*
 * Reads per-entry traffic figures from a hidden NetworkStats object through reflection, since the
 * held object is typed only as Object. size() gives the entry count. getEntry(i) fetches the i-th
 * entry through a getValues call chosen by SDK level and wraps it in EntryWrapper. EntryWrapper
 * reads fields such as uid, set, and the byte and packet counts by name from NetworkStats$Entry,
 * and getPackInfo picks the class and field path that holds the process name.
 */
package com.vivo.hybrid.main.traffic;

import android.os.Build;

import com.vivo.hybrid.common.util.ReflectUtils;
import com.vivo.hybrid.log.Logger;

public class NetworkStatsWrapper {
    private final Object stats;

    public NetworkStatsWrapper(Object networkStats) {
        this.stats = networkStats;
    }

    public int size() {
        Object result = ReflectUtils.invokeMethod("android.net.NetworkStats",
                stats, "size", null, null);
        // A null reflective result counts as zero entries, so a caller looping up to size() does
        // nothing.
        return result == null ? 0 : (Integer) result;
    }

    public EntryWrapper getEntry(int index){
        Object entry = null;
        // On P the stats object is read as PackInfoNetworkStats with its own entry type; on Q and
        // later it is read as NetworkStats. Below P no call is made and the wrapper holds a null
        // entry.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            entry = ReflectUtils.invokeDeclaredMethod("android.net.PackInfoNetworkStats", stats, "getValues",
                    new Class[]{int.class, ReflectUtils.loadClass("android.net.PackInfoNetworkStats$PackInfoEntry")},
                    new Object[]{index, null});
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            entry = ReflectUtils.invokeDeclaredMethod("android.net.NetworkStats", stats, "getValues",
                    new Class[]{int.class, ReflectUtils.loadClass("android.net.NetworkStats$Entry")},
                    new Object[]{index, null});
        }
        return new EntryWrapper(entry);
    }

    public static class EntryWrapper {
        private final Object entry;

        public EntryWrapper(Object entry) {
            this.entry = entry;
        }

        /**
         * Each getter reads the named field through NetworkStats$Entry, passes 0 or 0L as the last
         * argument, and casts the result to Integer or Long to match the field type.
         */
        public int getSet() {
            return (Integer) ReflectUtils.getFieldValueByName("android.net.NetworkStats$Entry",
                    entry, "set", 0);
        }

        public int getUid() {
            return (Integer) ReflectUtils.getFieldValueByName("android.net.NetworkStats$Entry",
                    entry, "uid", 0);
        }

        public long getRxBytes() {
            return (Long) ReflectUtils.getFieldValueByName("android.net.NetworkStats$Entry",
                    entry, "rxBytes", 0L);
        }

        public long getTxBytes() {
            return (Long) ReflectUtils.getFieldValueByName("android.net.NetworkStats$Entry",
                    entry, "txBytes", 0L);
        }

        public int getMetered() {
            return (Integer) ReflectUtils.getFieldValueByName("android.net.NetworkStats$Entry",
                    entry, "metered", 0);
        }

        public int getRoaming() {
            return (Integer) ReflectUtils.getFieldValueByName("android.net.NetworkStats$Entry",
                    entry, "roaming", 0);
        }

        public long getRxPackets() {
            return (Long) ReflectUtils.getFieldValueByName("android.net.NetworkStats$Entry",
                    entry, "rxPackets", 0L);
        }

        public long getTxPackets() {
            return (Long) ReflectUtils.getFieldValueByName("android.net.NetworkStats$Entry",
                    entry, "txPackets", 0L);
        }

        /**
         * Returns the process or package string for the entry, or null when reflection throws or
         * no branch applies. When ResultCallback.isVivoStatsImpl() is false, the field sits
         * directly on NetworkStats$Entry. Otherwise, on P it is on PackInfoEntry, and on Q and
         * later it is two hops away: first the entry's mVivoEntry object, then that object's
         * packInfo field.
         */
        public String getPackInfo() {
            try {
                if (!ResultCallback.isVivoStatsImpl()) {
                    return (String) ReflectUtils.getFieldValueByName("android.net.NetworkStats$Entry",
                            entry, "packInfo", null);
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                    return (String) ReflectUtils.getFieldValueByName("android.net.PackInfoNetworkStats$PackInfoEntry",
                            entry, "packInfo", null);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Object vivoPackInfo = ReflectUtils.getFieldValueByName("android.net.NetworkStats$Entry",
                            entry, "mVivoEntry", null);
                    return (String) ReflectUtils.getFieldValueByName("android.net.VivoNetworkStatsImpl$VivoEntryImpl",
                            vivoPackInfo, "packInfo", null);
                }
            } catch (Exception e) {
                Logger.warn("Traffic.NetworkStats", "getPackageName error", e);
            }
            return null;
        }
    }
}
