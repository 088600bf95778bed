/*
 * Collects per-process traffic for this app's uid from the hidden network stats service and stores
 * it as TrafficBucket rows. supportsSubProcessTraffic must run first, because it fills the static
 * service and session that queryBuckets needs. init must run before saveTraffic to set the context
 * and uid. saveTraffic aligns the time window to two-hour slots, and queryBuckets asks the
 * session, for each slot, for a Wi-Fi summary and one mobile summary per IMSI. parseBuckets keeps
 * only entries of this uid and maps each process name to a launcher id and package before
 * TrafficDbUtils saves the list.
 */
package com.vivo.hybrid.main.traffic;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.FileUtils2;
import com.vivo.hybrid.common.util.ProcessUtils3;
import com.vivo.hybrid.common.util.ReflectUtils;
import com.vivo.hybrid.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrafficCollector {
    /**
     * Static and set only by supportsSubProcessTraffic; every call to queryBuckets reads it.
     */
    private static Object networkStatsService;
    private static Object networkStatsSession;
    private Context context;
    /**
     * This process's uid, captured in init; parseBuckets keeps only entries with this uid.
     */
    private int uid;

    private static final class InstanceHolder {
        static final TrafficCollector INSTANCE = new TrafficCollector();
    }

    public static TrafficCollector getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns true only when a session opens and its getSeparateUids list contains this process's
     * uid; without a session it returns false at once. It also stores the service and session
     * statics that queryBuckets reads, even when it returns false after opening the session.
     */
    static boolean supportsSubProcessTraffic() {
        networkStatsService = ReflectUtils.invokeStaticDeclaredMethod("android.net.TrafficStats", "getStatsService", (Class[]) null, (Object[]) null);
        if (networkStatsService != null) {
            networkStatsSession = ReflectUtils.invokeDeclaredMethod("android.net.INetworkStatsService",
                    networkStatsService, "openSession", null, null);
        }
        if (networkStatsSession == null) {
            Logger.error("Traffic.NetworkStats", "Faile to get INetworkStatsSession");
            return false;
        }

        int[] uids = (int[]) ReflectUtils.invokeMethod("android.net.INetworkStatsSession",
                networkStatsSession, "getSeparateUids", null, null);
        if (uids != null && uids.length > 0) {
            for (int i = 0; i < uids.length; i++) {
                if (uids[i] == Process.myUid()) {
                    Logger.info("Traffic.NetworkStats", "Support query hybrid sub process traffic.");
                    return true;
                }
            }
        }
        Logger.warn("Traffic.NetworkStats", "Do not support query hybrid sub process traffic.");
        return false;
    }

    private TrafficCollector() {

    }

    /**
     * Must be called before saveTraffic or getSubscriberIds, since both read context.
     */
    void init(Context context) {
        this.context = context;
        this.uid = Process.myUid();
    }

    void saveTraffic(Map<Integer, org.brivirel.d.LauncherSlotTable.LauncherSlot> appMap, long beginTime, long endTime,
                     boolean needForceUpdate, List<String> imsiList) throws Exception {
        // The window is widened to whole two-hour slots at both ends before the slots are counted.
        long beginTimeStamp = TrafficUtils.floorToTwoHours(beginTime);
        long footSlot = TrafficUtils.ceilToTwoHours(endTime);
        int slotCount = TrafficUtils.countTwoHourSlots(beginTimeStamp, footSlot);
        // At most 372 slots are queried per call; a longer window keeps only the first 372 slots
        // counted from beginTimeStamp.
        if (slotCount > 372) {
            slotCount = 372;
        }
        // queryBuckets returns null when the service or session is missing, and that case reaches
        // the same error log as an empty list.
        List<TrafficBucket> list = queryBuckets(appMap, beginTimeStamp, slotCount, needForceUpdate, imsiList);
        if (list != null && !list.isEmpty()) {
            Logger.info("Traffic.NetworkStats", "insert list: " + TrafficDbUtils.saveBuckets(context, list));
        } else {
            Logger.error("Traffic.NetworkStats", "null of traffic maps.");
        }
    }

    private List<TrafficBucket> queryBuckets(Map<Integer, org.brivirel.d.LauncherSlotTable.LauncherSlot> appMap, long beginTime, int slotSize, boolean needForceUpdate, List<String> imsiList) {
        if (networkStatsService == null) {
            Logger.error("Traffic.NetworkStats", "null of INetworkStatsService");
            return null;
        }
        if (networkStatsSession == null) {
            Logger.error("Traffic.NetworkStats", "null of INetworkStatsSession");
            return null;
        }
        // forceUpdate runs only when asked for, and the time it ran is recorded in AppPrefs.
        if (needForceUpdate) {
            ReflectUtils.invokeDeclaredMethod("android.net.INetworkStatsService", networkStatsService, "forceUpdate", null, null);
            AppPrefs.setPreForceUpdateStamp(context, System.currentTimeMillis());
        } else {
            Logger.info("Traffic.NetworkStats", "Do not execute forceUpdate.");
        }
        List<TrafficBucket> trafficBuckets = new ArrayList<>();
        // Slot length in milliseconds, 2 × 3600 × 1000. Slot i spans [beginTime + i·slot,
        // beginTime + (i+1)·slot), so with slotSize 3 the slots start 0, 2 and 4 hours after
        // beginTime.
        final long slot = 7200000L;
        for (long i = 0L; i < slotSize; i++) {
            long begin = beginTime + i * slot;
            long end = begin + slot;

            //for wlan
            Object[] templateWifi = buildQueryParams(1, null, begin, end);
            // Wi-Fi rows are tagged with the string "0" in place of an IMSI. Each slot costs one
            // Wi-Fi call plus one call per IMSI, so 3 slots and 2 IMSIs make 9 calls.
            Object networkStatsWifi = ReflectUtils.invokeDeclaredMethod("android.net.INetworkStatsSession",
                    networkStatsSession, "getSummaryForAllPack", new Class[]{ReflectUtils.loadClass("android.net.NetworkTemplate"),
                            long.class, long.class, boolean.class}, templateWifi);
            if (networkStatsWifi != null) {
                List<TrafficBucket> buckets = parseBuckets(appMap, networkStatsWifi, begin, end, "0");
                trafficBuckets.addAll(buckets);
            } else {
                Log.d("Traffic.NetworkStats", "null of networkStatsWifi");
            }

            //for mobile
            if (imsiList != null && imsiList.size() > 0) {
                // Each IMSI gets its own mobile template, and its rows carry that IMSI; a null or
                // empty list skips mobile data altogether.
                for (String imsi : imsiList) {
                    String mImsi = imsi;
                    Object[] templateMobile = buildQueryParams(0, mImsi, begin, end);
                    Object networkStatsMobile = ReflectUtils.invokeDeclaredMethod("android.net.INetworkStatsSession",
                            networkStatsSession, "getSummaryForAllPack", new Class[]{ReflectUtils.loadClass("android.net.NetworkTemplate"),
                                    long.class, long.class, boolean.class}, templateMobile);
                    if (networkStatsMobile != null) {
                        List<TrafficBucket> mobileBuckets = parseBuckets(appMap, networkStatsMobile, begin, end, mImsi);
                        trafficBuckets.addAll(mobileBuckets);
                    } else {
                        Log.d("Traffic.NetworkStats", "null of networkStatsMobile");
                    }
                }
            } else {
                Log.d("Traffic.NetworkStats", "null of imsiList");
            }
        }
        // The collection time is recorded even when every query returned null.
        AppPrefs.setPreTimeStamp(context, System.currentTimeMillis());
        return trafficBuckets;
    }

    /**
     * Turns one stats result into buckets for this uid, each tagged with the slot's begin and end
     * and the given IMSI string.
     */
    private List<TrafficBucket> parseBuckets(Map<Integer, org.brivirel.d.LauncherSlotTable.LauncherSlot> appMap, Object result, long begin, long end, String imsiStr) {
        NetworkStatsWrapper statsWrapper = new NetworkStatsWrapper(result);
        List<TrafficBucket> trafficBuckets = new ArrayList<>();
        for (int i = 0; i < statsWrapper.size(); i++) {
            NetworkStatsWrapper.EntryWrapper entry = statsWrapper.getEntry(i);
            // Entries belonging to other uids are skipped.
            if (entry != null && uid == entry.getUid()) {
                String packageName;
                String pkgInfo = entry.getPackInfo();
                int launchertId;
                // An entry without a process name is skipped entirely.
                if (TextUtils.isEmpty(pkgInfo)) {
                    Logger.warn("Traffic.NetworkStats", "null of process name.");
                    continue;
                } else {
                    // Launcher and game processes take their id from the text after the last
                    // colon: a name ending in ":xyz3" gives the suffix "xyz3" and id 3. A known
                    // hybrid package gets -1.
                    if (ProcessUtils3.isLauncherProcess(pkgInfo) || ProcessUtils3.isGameProcess(pkgInfo)) {
                        String[] pa = pkgInfo.split(":");
                        String processSuffix = (pa == null || pa.length <= 0) ? pkgInfo : pa[pa.length - 1];
                        // the launcher id is the last digit of the process name
                        launchertId = Integer.parseInt(processSuffix.substring(processSuffix.length() - 1));
                    } else if (ProcessUtils3.isHybridPackage(pkgInfo)) {
                        launchertId = -1;
                    } else {
                        launchertId = -2;//-2 means we do not known if it is hybrid proc
                    }
                }
                // appType stays 0 unless the launcher id is found in appMap.
                int appType = 0;
                if (launchertId >= 0) {//launcher proc
                    // A launcher id that is not in appMap is charged to this app's own package.
                    if (appMap.containsKey(launchertId)) {
                        org.brivirel.d.LauncherSlotTable.LauncherSlot appEntry = appMap.get(launchertId);
                        packageName = appEntry.appId;
                        appType = convertNetworkType(appMap.get(launchertId).appType);
                    } else {
                        packageName = context.getPackageName();
                    }
                } else if (-1 == launchertId) {//main proc
                    packageName = context.getPackageName();
                } else {
                    // For -2, the raw process name itself is stored as the app id.
                    packageName = pkgInfo;
                }
                if (!TextUtils.isEmpty(packageName)) {
                    TrafficBucket bucket = TrafficBucket.fromEntry(packageName, appType, uid, launchertId, entry, begin, end, imsiStr);
                    trafficBuckets.add(bucket);
                } else {
                    Logger.warn("Traffic.NetworkStats", "null of package name.");
                }
            }
        }
        return trafficBuckets;
    }

    /**
     * Returns the four arguments for getSummaryForAllPack in its parameter order: the template
     * from NetworkStatsManager.createTemplate(matchRule, imsi), then begin, end and true.
     */
    private Object[] buildQueryParams(int matchRule, String imsi, long begin, long end) {
        //MATCH_WIFI	1	无线
        //MATCH_MOBILE 0
        Object template = ReflectUtils.invokeStaticDeclaredMethod("android.app.usage.NetworkStatsManager",
                "createTemplate", new Class[]{int.class, String.class}, new Object[]{matchRule, imsi});
        return new Object[]{template, begin, end, true};
    }

    /**
     * With useWhiteList, the imsi column of every row in the telephony siminfo provider is
     * collected. Otherwise SIM slots 0 and 1 are asked for their first subscription id, and then
     * for that id's subscriber id. Failures are logged and the ids gathered so far are returned,
     * so the list may be empty but is never null.
     */
    public List<String> getSubscriberIds(boolean useWhiteList) {
        List<String> imsiList = new ArrayList<>();
        if (useWhiteList) {
            Cursor cursor = null;
            try {
                Uri uri = Uri.parse("content://telephony/siminfo");
                cursor = context.getContentResolver().query(uri,
                        new String[]{"_id", "icc_id", "sim_id", "number", "imsi"}, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String mImsi = cursor.getString(cursor.getColumnIndex("imsi"));
                        imsiList.add(mImsi);
                    }
                }
            } catch (Exception e) {
                Logger.warn("Traffic.NetworkStats", "Failed to get Subscriber Id", e);
            } finally {
                // The cursor is closed even if the query or a read throws.
                FileUtils2.closeQuietly(cursor);
            }
            return imsiList;
        }
        try {
            TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            for (int i = 0; i < 2; i++) {
                Object subIds = ReflectUtils.invokeStaticDeclaredMethod("android.telephony.SubscriptionManager", "getSubId",
                        new Class[]{int.class}, new Object[]{i});
                // A slot with no subscription yields null or an empty array and is skipped, as is
                // a null subscriber id.
                if (subIds != null) {
                    subIds = (int[]) subIds;
                    if (subIds != null && ((int[]) subIds).length > 0) {
                        Object imsi = ReflectUtils.invokeDeclaredMethod("android.telephony.TelephonyManager", mTelephonyManager, "getSubscriberId",
                                new Class[]{int.class}, new Object[]{((int[]) subIds)[0]});
                        if (imsi != null) {
                            imsiList.add((String) imsi);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.warn("Traffic.NetworkStats", "Failed to get Subscriber Id", e);
        }
        return imsiList;
    }

    /**
     * Maps a launcher slot's appType of 0, 1 or 2 to 1, 2 or 3, and any other value to 0. 0 is
     * also the appType a bucket keeps when no slot is found.
     */
    private int convertNetworkType(int type) {
        switch (type) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            default:
                return 0;
        }
    }
}
