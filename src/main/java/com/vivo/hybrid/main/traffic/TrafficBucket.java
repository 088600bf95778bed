/*
 * Holds one row of per-app traffic for a time slot. A row has identity fields (uid, app id, type,
 * launcher id), network flags, the slot's begin and end, byte and packet counts, and the IMSI the
 * row was queried for. fromEntry fills a bucket from a NetworkStatsWrapper entry, and toJson turns
 * a bucket into a JSONObject keyed by field name.
 */
package com.vivo.hybrid.main.traffic;

import org.json.JSONException;
import org.json.JSONObject;

public class TrafficBucket {
    /**
     * Row id; fromEntry never sets it, so it stays 0 unless assigned elsewhere.
     */
    public int id;
    public int uid;
    public String appId;
    public int appType;
    /**
     * Filled from the entry's set field.
     */
    public int appState;
    public int launcherId;
    public int networkType;
    public int metered;
    public int roaming;
    public long beginTimeStamp;
    public long endTimeStamp;
    public long rxBytes;
    public long rxPackets;
    public long txBytes;
    public long txPackets;
    public long createTimeStamp;
    /**
     * Not set anywhere in this class; toJson writes it, but toString leaves it out.
     */
    public long bytesSum;
    public String imsi;

    public TrafficBucket() {
    }

    @Override
    public String toString() {
        return "TrafficBucket{"
                + "_id=" + id +
                ", mUid=" + uid +
                ", mAppId=" + appId +
                ", mAppType=" + appType +
                ", mAppState=" + appState +
                ", mLauncherId=" + launcherId +
                ", mNetworkType=" + networkType +
                ", mMetered=" + metered +
                ", mRoaming=" + roaming +
                ", mBeginTimeStamp=" + beginTimeStamp +
                ", mEndTimeStamp=" + endTimeStamp +
                ", mRxBytes=" + rxBytes +
                ", mRxPackets=" + rxPackets +
                ", mTxBytes=" + txBytes +
                ", mTxPackets=" + txPackets +
                ", mCreateTimeStamp=" + createTimeStamp +
                ", mImsi=" + imsi +
                '}';
    }

    /**
     * networkType, id, createTimeStamp and bytesSum are left at 0. Every traffic count is read
     * from the entry at the moment of the call.
     */
    public static TrafficBucket fromEntry(String packageName, int appType, int uid, int launcherId,
                                          NetworkStatsWrapper.EntryWrapper entry, long begin, long end, String imsi) {
        TrafficBucket bucket = new TrafficBucket();
        bucket.appId = packageName;
        bucket.appType = appType;
        bucket.uid = uid;
        bucket.appState = entry.getSet();
        bucket.launcherId = launcherId;
        bucket.metered = entry.getMetered();
        bucket.roaming = entry.getRoaming();
        bucket.beginTimeStamp = begin;
        bucket.endTimeStamp = end;
        bucket.rxBytes = entry.getRxBytes();
        bucket.rxPackets = entry.getRxPackets();
        bucket.txBytes = entry.getTxBytes();
        bucket.txPackets = entry.getTxPackets();
        bucket.imsi = imsi;
        return bucket;
    }

    public static JSONObject toJson(TrafficBucket bucket) throws JSONException {
        JSONObject json = new JSONObject();
        // Keys match the field names, except the row id, which is written as _id. JSONObject.put
        // removes the mapping for a null value, so a null appId or imsi leaves its key absent.
        json.put("_id", bucket.id);
        json.put("appId", bucket.appId);
        json.put("appType", bucket.appType);
        json.put("uid", bucket.uid);
        json.put("appState", bucket.appState);
        json.put("launcherId", bucket.launcherId);
        json.put("networkType", bucket.networkType);
        json.put("metered", bucket.metered);
        json.put("roaming", bucket.roaming);
        json.put("beginTimeStamp", bucket.beginTimeStamp);
        json.put("endTimeStamp", bucket.endTimeStamp);
        json.put("rxBytes", bucket.rxBytes);
        json.put("rxPackets", bucket.rxPackets);
        json.put("txBytes", bucket.txBytes);
        json.put("txPackets", bucket.txPackets);
        json.put("createTimeStamp", bucket.createTimeStamp);
        json.put("bytesSum", bucket.bytesSum);
        json.put("imsi", bucket.imsi);
        return json;
    }
}
