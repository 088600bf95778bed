/*
 * Reads and writes per-app network traffic records held in a "traffic" table. The query methods
 * open the readable database from TrafficDbHelper and run raw SQL that sums received and
 * transmitted bytes and packets per group. Each result row becomes a TrafficBucket through
 * readBucket, which reads columns by position, and the sums then overwrite its counters. Writes go
 * through the ContentResolver at TrafficRecordProvider's URI: saveBucket subtracts traffic already
 * stored for other apps in the same window and launcher, then updates the matching row or inserts
 * one. deleteExpiredBuckets trims old rows, and failures are logged and returned as null, 0 or -1
 * instead of thrown.
 */
package com.vivo.hybrid.main.traffic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.stetho.common.LogUtil;
import com.vivo.hybrid.common.util.FileUtils2;
import com.vivo.hybrid.log.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库操作
 */
public class TrafficDbUtils {
    private static final String TAG = "Traffic.DbUtils";

    /**
     * Every member is static, so the class is never instantiated.
     */
    private TrafficDbUtils() {
    }

    /**
     * 查询某个应用一段时间内的流量信息
     *
     * @param beginTimeStamp 查询起始时间
     * @param endTimeStamp   查询结束时间
     * @return 流量信息列表
     */
    public static List<TrafficBucket> queryAppBuckets(Context context, String imsi, String appId, long beginTimeStamp,
                                                      long endTimeStamp) {
        // Without an appId the query would match nothing useful, so callers get null, the same
        // value they get on failure.
        if (TextUtils.isEmpty(appId)) {
            return null;
        }

        // An empty IMSI is stored and queried as "0", so rows saved with no SIM identity are
        // matched by this literal.
        if (TextUtils.isEmpty(imsi)) {
            imsi = "0";
        }

        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            TrafficDbHelper dbHelper = TrafficDbHelper.getInstance(context);
            sqLiteDatabase = dbHelper.getReadableDatabase();
            // "SELECT *" lists the table columns first and the four sums after them. readBucket
            // reads positions 0 to 16, so the sums must stay after the table columns. Grouping by
            // appId, app_state and start_time_stamp yields one row per stored period and state, in
            // time order. Only rows lying wholly inside [beginTimeStamp, endTimeStamp] are
            // counted.
            cursor = sqLiteDatabase.rawQuery("SELECT *, SUM(received_bytes) AS" +
                            " srb, SUM(received_packets) AS srp, SUM(" +
                            "transmitted_bytes) AS stb, SUM(" +
                            "transmitted_packets) AS stp " +
                            " FROM traffic WHERE appId"
                            + " = ? AND start_time_stamp >= ? AND " +
                            "end_time_stamp <= ? AND imsi = ? " +
                            " GROUP BY appId, app_state"
                            + ", start_time_stamp " +
                            " ORDER BY start_time_stamp ASC ",
                    new String[]{appId, String.valueOf(beginTimeStamp), String.valueOf(endTimeStamp), imsi});
            if (cursor != null) {
                List<TrafficBucket> trafficBuckets = new ArrayList<TrafficBucket>();
                while (cursor.moveToNext()) {
                    // With GROUP BY, SQLite fills the non-summed columns from one row of the
                    // group, so the id, timestamps and other fields describe that row, while the
                    // counters below are replaced by the group totals.
                    TrafficBucket trafficBucket = readBucket(cursor);
                    trafficBucket.rxBytes = cursor.getLong(cursor.getColumnIndex("srb"));
                    trafficBucket.rxPackets = cursor.getLong(cursor.getColumnIndex("srp"));
                    trafficBucket.txBytes = cursor.getLong(cursor.getColumnIndex("stb"));
                    trafficBucket.txPackets = cursor.getLong(cursor.getColumnIndex("stp"));
                    // bytesSum counts both directions. For example, srb 3000 and stb 500 give
                    // 3500.
                    trafficBucket.bytesSum = trafficBucket.rxBytes + trafficBucket.txBytes;

                    trafficBuckets.add(trafficBucket);
                }
                // When no row matches, the result is an empty list rather than null.
                return trafficBuckets;
            } else {
                Logger.e(TAG, "null of bucket.");
            }
        } catch (Exception e) {
            Logger.d(TAG, "Failed to query.", e);
        } finally {
            // The cursor and the database are both closed on every path, including the early
            // return and the exception path.
            FileUtils2.closeQuietly(cursor);
            FileUtils2.closeQuietly(sqLiteDatabase);
        }
        return null;
    }

    /**
     * 查询某个应用一段时间内的流量信息，按天分组返回
     *
     * @param beginTimeStamp 查询起始时间
     * @param endTimeStamp   查询结束时间
     * @return 流量信息列表
     */
    public static List<TrafficBucket> queryAppDailyBuckets(Context context,
                                                           String imsi,
                                                           String appId,
                                                           long beginTimeStamp,
                                                           long endTimeStamp) {
        if (TextUtils.isEmpty(appId)) {
            return null;
        }

        if (TextUtils.isEmpty(imsi)) {
            imsi = "0";
        }

        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            TrafficDbHelper dbHelper = TrafficDbHelper.getInstance(context);
            sqLiteDatabase = dbHelper.getReadableDatabase();
            // start_time_stamp is in milliseconds, so it is divided by 1000 for SQLite's
            // 'unixepoch' modifier. 'localtime' makes the day boundary follow the device's time
            // zone. Rows that start at different hours of the same local day therefore share one
            // group per appId and app_state. No ORDER BY is given, so the order of days in the
            // result is up to SQLite.
            cursor = sqLiteDatabase.rawQuery("SELECT *, SUM(received_bytes) AS" +
                            " srb, SUM(received_packets) AS srp, SUM(" +
                            "transmitted_bytes) AS stb, SUM(" +
                            "transmitted_packets) AS stp, " +
                            " date(start_time_stamp/1000, 'unixepoch', 'localtime') AS" +
                            " date " +
                            " FROM traffic WHERE appId"
                            + " = ? AND start_time_stamp >= ? AND " +
                            "end_time_stamp <= ? AND imsi = ? " +
                            " GROUP BY appId, app_state"
                            + ", date",
                    new String[] {appId, String.valueOf(beginTimeStamp), String.valueOf(endTimeStamp), imsi});
            if (cursor != null) {
                List<TrafficBucket> trafficBuckets = new ArrayList<TrafficBucket>();
                while (cursor.moveToNext()) {
                    // The non-summed fields, including beginTimeStamp, come from one row of that
                    // day's group, while the counters hold the day's totals.
                    TrafficBucket trafficBucket = readBucket(cursor);
                    trafficBucket.rxBytes = cursor.getLong(cursor.getColumnIndex("srb"));
                    trafficBucket.rxPackets = cursor.getLong(cursor.getColumnIndex("srp"));
                    trafficBucket.txBytes = cursor.getLong(cursor.getColumnIndex("stb"));
                    trafficBucket.txPackets = cursor.getLong(cursor.getColumnIndex("stp"));
                    trafficBucket.bytesSum = trafficBucket.rxBytes + trafficBucket.txBytes;

                    trafficBuckets.add(trafficBucket);
                }
                return trafficBuckets;
            } else {
                Logger.e(TAG, "null of bucket.");
            }
        } catch (Exception e) {
            Logger.d(TAG, "Failed to query.", e);
        } finally {
            FileUtils2.closeQuietly(cursor);
            FileUtils2.closeQuietly(sqLiteDatabase);
        }
        return null;
    }

    /**
     * 查询指定时间起计费网络产生的流量数据，按应用分组
     *
     * @return 流量信息列表
     */
    public static Map<String, List<TrafficBucket>> queryMeteredBucketMap(Context context, long timeStamp) {
        // Both bounds are moved to the start of their day. The end is the start of today, so only
        // buckets ending by today's midnight are included and today's partial data is left out.
        long beginTimeStamp = TrafficUtils.startOfDay(timeStamp);
        long endTimeStamp = TrafficUtils.startOfDay(System.currentTimeMillis());
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            TrafficDbHelper dbHelper = TrafficDbHelper.getInstance(context);
            sqLiteDatabase = dbHelper.getReadableDatabase();
            // Only rows with metered = 1 are counted, across all IMSIs. Groups are per appId,
            // period and app_state, so one app can contribute several buckets in time order.
            cursor = sqLiteDatabase.rawQuery("SELECT *, SUM(received_bytes) AS" +
                            " srb, SUM(received_packets) AS srp, SUM(" +
                            "transmitted_bytes) AS stb, SUM(" +
                            "transmitted_packets) AS stp " +
                            " FROM traffic" +
                            " WHERE start_time_stamp >= ? AND " +
                            "end_time_stamp <= ? AND metered" +
                            " = 1 " +
                            " GROUP BY appId, start_time_stamp, " +
                            "app_state " +
                            " ORDER BY start_time_stamp ASC",
                    new String[]{String.valueOf(beginTimeStamp), String.valueOf(endTimeStamp)});
            // Unlike queryAppBuckets, a null cursor returns straight away. The finally block still
            // runs and closes the database.
            if (cursor == null) {
                Logger.e(TAG, "null of bucket.");
                return null;
            }
            Map<String, List<TrafficBucket>> trafficBucketMap = new HashMap<String, List<TrafficBucket>>();
            while (cursor.moveToNext()) {
                TrafficBucket bucket = readBucket(cursor);
                bucket.rxBytes = cursor.getLong(cursor.getColumnIndex("srb"));
                bucket.rxPackets = cursor.getLong(cursor.getColumnIndex("srp"));
                bucket.txBytes = cursor.getLong(cursor.getColumnIndex("stb"));
                bucket.txPackets = cursor.getLong(cursor.getColumnIndex("stp"));
                bucket.bytesSum = bucket.rxBytes + bucket.txBytes;

                List<TrafficBucket> trafficBuckets = null;
                // Buckets are bucketed by appId. Since rows come in start_time_stamp order, each
                // app's list stays in time order.
                if (trafficBucketMap.containsKey(bucket.appId)) {
                    trafficBuckets = trafficBucketMap.get(bucket.appId);
                } else {
                    trafficBuckets = new ArrayList<>();
                    trafficBucketMap.put(bucket.appId, trafficBuckets);
                }
                trafficBuckets.add(bucket);
            }
            // An app with no metered rows in the range is absent from the map rather than mapped
            // to an empty list.
            return trafficBucketMap;
        } catch (Exception e) {
            Logger.d(TAG, "Failed to query.", e);
        } finally {
            FileUtils2.closeQuietly(cursor);
            FileUtils2.closeQuietly(sqLiteDatabase);
        }
        return null;
    }

    /**
     * 查询一段时间总览信息，包括后台和非后台
     */
    public static List<TrafficBucket> queryBucketSummary(Context context, String imsi, long startTime, long endTime) {
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            TrafficDbHelper dbHelper = TrafficDbHelper.getInstance(context);
            sqLiteDatabase = dbHelper.getReadableDatabase();

            // As in the other queries, an empty IMSI is treated as "0" before it is bound.
            if (TextUtils.isEmpty(imsi)) {
                imsi = "0";
            }

            // Grouping by appId alone merges every state, network and period within the range into
            // one total per app. For example, 100 foreground bytes and 50 background bytes for one
            // app become one bucket of 150.
            cursor = sqLiteDatabase.rawQuery("SELECT *, SUM(received_bytes) AS" +
                            " srb, SUM(received_packets) AS srp, SUM(" +
                            "transmitted_bytes) AS stb, SUM(" +
                            "transmitted_packets) AS stp " +
                            " FROM traffic WHERE start_time_stamp"
                            + " >= ? AND end_time_stamp <= ? AND imsi"
                            + " = ? " +
                            " GROUP BY appId ",
                    new String[]{String.valueOf(startTime), String.valueOf(endTime), imsi});
            // The list is created before the cursor check, so a null cursor still returns an empty
            // list. null is returned only when an exception is caught.
            List<TrafficBucket> trafficBuckets = new ArrayList<>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    TrafficBucket trafficBucket = readBucket(cursor);
                    trafficBucket.rxBytes = cursor.getLong(cursor.getColumnIndex("srb"));
                    trafficBucket.rxPackets = cursor.getLong(cursor.getColumnIndex("srp"));
                    trafficBucket.txBytes = cursor.getLong(cursor.getColumnIndex("stb"));
                    trafficBucket.txPackets = cursor.getLong(cursor.getColumnIndex("stp"));
                    trafficBucket.bytesSum = trafficBucket.rxBytes + trafficBucket.txBytes;

                    trafficBuckets.add(trafficBucket);
                }
            } else {
                Logger.e(TAG, "null of bucket.");
            }
            return trafficBuckets;
        } catch (Exception e) {
            Logger.d(TAG, "Failed to query by uri.", e);
        } finally {
            FileUtils2.closeQuietly(cursor);
            FileUtils2.closeQuietly(sqLiteDatabase);
        }
        return null;
    }

    /**
     * 插入、更新流量信息
     * 先减去同一时间段、同一启动器下其他应用已统计的流量，剩余流量有效时更新记录，更新不到则插入。
     */
    public static int saveBucket(Context context, TrafficBucket trafficBucket) {
        try {
            if (trafficBucket != null) {
                ContentResolver contentResolver = context.getContentResolver();
                Uri trafficRecordUri = TrafficRecordProvider.getContentUri(context);

                // This fetches rows from the same window, launcher, state, metering and IMSI that
                // belong to any other appId. Their traffic is taken to share the launcher's
                // measured total and is removed from this bucket below.
                Cursor cursor = contentResolver.query(trafficRecordUri,
                        null,
                        "start_time_stamp >= ? AND end_time_stamp"
                                + " <= ? AND launcher_id = ? AND " +
                                "app_state = ? " +
                                "AND metered = ? " +
                                "AND imsi = ? " +
                                "AND appId != ? ",
                        new String[] {
                                String.valueOf(trafficBucket.beginTimeStamp),
                                String.valueOf(trafficBucket.endTimeStamp),
                                String.valueOf(trafficBucket.launcherId),
                                String.valueOf(trafficBucket.appState),
                                String.valueOf(trafficBucket.metered),
                                trafficBucket.imsi,
                                trafficBucket.appId
                        },
                        "start_time_stamp ASC");
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            TrafficBucket existedBucket = readBucket(cursor);
                            // Only the four counters change here, and the subtraction can drive
                            // them below zero. For example, rx 1000 and tx 200 minus another app's
                            // rx 700 and tx 300 leaves rx 300 and tx -100.
                            trafficBucket.rxBytes -= existedBucket.rxBytes;
                            trafficBucket.rxPackets -= existedBucket.rxPackets;
                            trafficBucket.txBytes -= existedBucket.txBytes;
                            trafficBucket.txPackets -= existedBucket.txPackets;
                        }
                    } finally {
                        FileUtils2.closeQuietly(cursor);
                    }
                }
                // The bucket is kept if either direction still has positive bytes, and a negative
                // direction is clamped to 0. In the example above, rx 300 and tx 0 are saved. If
                // both directions come out at or below zero, nothing is written and 0 is returned.
                // Packet counts are not clamped.
                if (trafficBucket.rxBytes > 0 || trafficBucket.txBytes > 0) {
                    if (trafficBucket.rxBytes < 0) {
                        trafficBucket.rxBytes = 0;
                    }
                    if (trafficBucket.txBytes < 0) {
                        trafficBucket.txBytes = 0;
                    }
                    ContentValues values = toContentValues(trafficBucket);
                    // This matches the row for exactly this app, state, metering, IMSI, launcher
                    // and window, so saving the same period again overwrites its counters instead
                    // of adding a second row.
                    int updated = contentResolver.update(trafficRecordUri, values, "appId" +
                                    " =? AND app_state =? AND " +
                                    "metered =? AND imsi =? " +
                                    "AND launcher_id =? AND start_time_stamp =? " +
                                    "AND end_time_stamp =? ",
                            new String[] {
                                    trafficBucket.appId,
                                    String.valueOf(trafficBucket.appState),
                                    String.valueOf(trafficBucket.metered),
                                    String.valueOf(trafficBucket.imsi),
                                    String.valueOf(trafficBucket.launcherId),
                                    String.valueOf(trafficBucket.beginTimeStamp),
                                    String.valueOf(trafficBucket.endTimeStamp)
                            });

                    // When no row matched, the bucket is inserted. The returned value becomes the
                    // numeric last path segment of the new row's URI. If that URI is null or not
                    // numeric, the exception is caught and 0 is returned.
                    if (updated <= 0) {
                        Uri uri = contentResolver.insert(trafficRecordUri, values);
                        int segmentId = Integer.parseInt(uri.getLastPathSegment());
                        updated = segmentId;
                    }
                    return updated;
                } else {
                    Logger.d(TAG, "bucket invalid");
                }
            } else {
                LogUtil.w(TAG, "null of bucket.");
            }
        } catch (Exception e) {
            Logger.d(TAG, "Failed to insert.", e);
        }
        return 0;
    }

    /**
     * 插入、更新流量信息
     */
    public static int saveBuckets(Context context, List<TrafficBucket> trafficBuckets) {
        // The total adds each bucket's saveBucket result, which is 0, an update count or an
        // inserted row's id. It therefore says whether anything was written, not how many rows
        // were written.
        int updated = 0;
        try {
            // A null or empty list returns 0 without touching the resolver.
            if (trafficBuckets != null && trafficBuckets.size() > 0) {
                for (TrafficBucket bucket : trafficBuckets) {
                    updated += saveBucket(context, bucket);
                }
            }
        } catch (Exception e) {
            Logger.d(TAG, "Failed to insert.", e);
        }
        return updated;
    }

    /**
     * 删除过期的数据
     */
    public static int deleteExpiredBuckets(Context context) {
        try {
            int row = 0;
            ContentResolver contentResolver = context.getContentResolver();
            Uri trafficRecordUri = TrafficRecordProvider.getContentUri(context);
            // The cut-off is taken from the start of the current month rather than from the
            // current instant.
            long startOfMonth = TrafficUtils.startOfMonth(System.currentTimeMillis()); // 获取当前月份的起始时间

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startOfMonth);
            // Going back three whole months, for example from the start of month 5 to the start of
            // month 2, keeps the current month and the three before it. Calendar handles the year
            // rollover when the current month is one of the first three.
            calendar.add(Calendar.MONTH, -3); // 获取上三个月月份的起始时间
            long expiredTime = calendar.getTimeInMillis();

            // The test is on end_time_stamp, so a row is removed only once its whole window ends
            // at or before the cut-off. The number of deleted rows is returned, and -1 is returned
            // on failure.
            row = contentResolver.delete(trafficRecordUri, "end_time_stamp"
                    + " <=?", new String[] {String.valueOf(expiredTime)});
            return row;
        } catch (Exception e) {
            Logger.d(TAG, "Failed to insert.", e);
        }
        return -1;
    }

    /**
     * Columns are read by index, so the cursor's first 17 columns must follow the table's column
     * order. Both the raw "SELECT *" queries and the provider query with a null projection rely on
     * that order.
     */
    private static TrafficBucket readBucket(Cursor cursor) {
        TrafficBucket bucket = new TrafficBucket();
        bucket.id = cursor.getInt(0);
        bucket.appId = cursor.getString(1);
        bucket.appType = cursor.getInt(2);
        bucket.uid = cursor.getInt(3);
        bucket.appState = cursor.getInt(4);
        bucket.launcherId = cursor.getInt(5);
        bucket.beginTimeStamp = cursor.getLong(6);
        bucket.endTimeStamp = cursor.getLong(7);
        bucket.networkType = cursor.getInt(8);
        bucket.metered = cursor.getInt(9);
        bucket.roaming = cursor.getInt(10);
        bucket.rxBytes = cursor.getLong(11);
        bucket.rxPackets = cursor.getLong(12);
        bucket.txBytes = cursor.getLong(13);
        bucket.txPackets = cursor.getLong(14);
        bucket.createTimeStamp = cursor.getLong(15);
        bucket.imsi = cursor.getString(16);
        return bucket;
    }

    /**
     * The row id is not put here, so the same values serve both update and insert.
     * create_time_stamp is set to the current time on every save, so an updated row records when
     * it was last written.
     */
    private static ContentValues toContentValues(TrafficBucket trafficBucket) {
        ContentValues values = new ContentValues();
        values.put("appId", trafficBucket.appId);
        values.put("appType", trafficBucket.appType);
        values.put("uid", trafficBucket.uid);
        values.put("app_state", trafficBucket.appState);
        values.put("launcher_id", trafficBucket.launcherId);
        values.put("start_time_stamp", trafficBucket.beginTimeStamp);
        values.put("end_time_stamp", trafficBucket.endTimeStamp);
        values.put("networkType", trafficBucket.networkType);
        values.put("metered", trafficBucket.metered);
        values.put("roaming", trafficBucket.roaming);
        values.put("received_bytes", trafficBucket.rxBytes);
        values.put("received_packets", trafficBucket.rxPackets);
        values.put("transmitted_bytes", trafficBucket.txBytes);
        values.put("transmitted_packets", trafficBucket.txPackets);
        values.put("create_time_stamp", System.currentTimeMillis());
        values.put("imsi", trafficBucket.imsi);
        return values;
    }
}
