/*
 * Keeps a running total of traffic bytes and request count for each card in the cardTraffic table,
 * with one row per package, path and network type. For a card with no row yet, the caller uses
 * insertTraffic. When a row exists, recordTraffic needs a cursor already positioned on that row.
 * It adds the new sample to the stored totals and then either updates the row, or deletes it and
 * then inserts a fresh row or reports the totals. reportTraffic sends the model's fields with a
 * type code through ReportHelper2.
 */
package com.vivo.hybrid.main.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vivo.hybrid.main.report.ReportHelper2;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.common.net.CardTrafficInfo;
import org.brivirel.vcard.common.net.TrafficTimeParser;

/**
 * Traffic table operation
 */
public class CardTrafficRecord {
    private static final String TAG = "CardTrafficRecord";

    // 24 hours
    private static final long SCHEDULER_THRESHOLD = 24 * 60 * 60 * 1000L;
    // 3 MB
    private static final long MAX_CAPACITY = 3 * 1024 * 1024L;
    /**
     * Limits are compared with a strict '>', so a window may reach exactly 100 requests, 3 MB or
     * 24 hours and still be updated in place.
     */
    private static final int MAX_REQUEST_COUNT = 100;

    /**
     * traffic record,if the current data and the previous data date of more than 24 hours，to
     * insert new data. if the date does not exceed 24 hours, to update last date data.
     */
    public static void recordTraffic(Cursor cursor, CardTrafficInfo model, SQLiteDatabase db) {
        // today's the total traffic
        long cardTraffic = cursor.getLong(cursor.getColumnIndex(CardTrafficTable.CARD_TRAFFIC));
        // today's request count
        int requestCount = cursor.getInt(cursor.getColumnIndex(CardTrafficTable.REQUEST_COUNT));
        // start date
        String startDate = cursor.getString(cursor.getColumnIndex(CardTrafficTable.START_DATE));
        // cacumulation value
        cardTraffic += model.getTrafficSize();
        // The stored totals and the sample are summed before any check. For example, a stored 2 MB
        // plus a 1.5 MB sample gives 3.5 MB, which is over MAX_CAPACITY.
        requestCount += model.getRequestCount();

        // This stays 0 when either date fails to parse or comes back null. A bad date therefore
        // counts as inside the window and cannot trigger the time branch.
        long intervalMillisecond = 0;
        String nowTime = model.getCurDate();
        try {
            Date startTime = TrafficTimeParser.getInstance().parse(startDate);
            Date endTime = TrafficTimeParser.getInstance().parse(nowTime);
            if (startTime != null && endTime != null) {
                intervalMillisecond = endTime.getTime() - startTime.getTime();
            }
        } catch (ParseException e) {
            CardLogger.error(TAG, "generateData: fail to parse date", e);
        }
        // Any one of the three limits ends the current window. Only when more than 24 hours have
        // passed is a new row started.
        if (intervalMillisecond > SCHEDULER_THRESHOLD || cardTraffic > MAX_CAPACITY
                || requestCount > MAX_REQUEST_COUNT) {
            // overtime or size large or count too many, so to delete old data
            deleteTraffic(model, db);
            // repalce date
            if (intervalMillisecond <= SCHEDULER_THRESHOLD) {
                // not overtime, so replace
                model.setTrafficSize(cardTraffic);
                // Within 24 hours but over a limit, the row is deleted and not reinserted.
                // Instead, the model takes the summed totals and the row's start date, so the
                // report covers the whole window.
                model.setRequestCount(requestCount);
                model.setCurDate(startDate);
                // Size is checked first, so a window over both limits is reported with "8".
                if (cardTraffic > MAX_CAPACITY) {
                    reportTraffic("8", model);
                } else {
                    reportTraffic("9", model);
                }
            } else {
                // The model still holds only the new sample and its own date. The old totals are
                // dropped unreported and a new window starts. insertTraffic may report instead of
                // inserting if the sample alone is over a limit.
                insertTraffic(model, db);
            }
        } else {
            // update data
            model.setTrafficSize(cardTraffic);
            model.setRequestCount(requestCount);
            // The update writes only traffic and request count, so the row keeps its original
            // startDate and the 24-hour window keeps running.
            updateTraffic(model, db);
        }
    }

    /**
     * delete the data.
     */
    private static void deleteTraffic(CardTrafficInfo model, SQLiteDatabase db) {
        // cardVersion is not part of the key, so every version of the same package and path on one
        // network type shares one row.
        String whereClause = CardTrafficTable.CARD_PACKAGE + "=? and " + CardTrafficTable.CARD_PATH + "=? and "
                + CardTrafficTable.NETWORK_TYPE + "=?";
        String[] whereArgs = new String[]{model.getPkgName(), model.getPath(), model.getNetworkType()};
        db.delete(CardTrafficTable.TABLE_NAME, whereClause, whereArgs);
    }

    private static void reportTraffic(String errType, CardTrafficInfo model) {
        Map<String, String> params = new HashMap<>();
        params.put("err_type", errType);
        params.put("cardName", model.getTitle());
        params.put("cardPackage", model.getPkgName());
        params.put("cardPath", model.getPath());
        params.put("cardVersion", String.valueOf(model.getVersionCode()));
        params.put("cardHost", model.getHostPackage());
        params.put("hostVersion", String.valueOf(model.getHostVersionCode()));
        params.put("networkType", model.getNetworkType());
        // Bytes are shown as KB with two decimals. For example, 3670016 bytes becomes "3584.00KB".
        params.put("cardTraffic", new DecimalFormat("0.00").format(model.getTrafficSize() / 1024F) + "KB");
        params.put("requestCount", String.valueOf(model.getRequestCount()));
        params.put("startDate", model.getCurDate());
        ReportHelper2.reportTraceImmediate("012|000|26|022", 1, params);
        CardLogger.info(TAG, "reportTraffic: params = " + params.toString());
    }

    /**
     * to update traffic value of card in db.
     */
    private static void updateTraffic(CardTrafficInfo model, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        fillTrafficValues(values, model);
        String where = CardTrafficTable.CARD_PACKAGE + "=? and " + CardTrafficTable.CARD_PATH + "=? and "
                + CardTrafficTable.NETWORK_TYPE + "=?";
        String[] whereArgs = new String[]{model.getPkgName(), model.getPath(), model.getNetworkType()};
        db.update(CardTrafficTable.TABLE_NAME, values, where, whereArgs);
    }

    /**
     * to insert traffic value of card in db.
     */
    public static void insertTraffic(CardTrafficInfo model, SQLiteDatabase db) {
        // for exception report
        if (model.getTrafficSize() > MAX_CAPACITY) {
            // A single sample over either limit is only reported and never stored. Size is checked
            // before count.
            reportTraffic("8", model);

        } else if (model.getRequestCount() > MAX_REQUEST_COUNT) {
            reportTraffic("9", model);
        } else {
            ContentValues values = new ContentValues();
            values.put(CardTrafficTable.CARD_PACKAGE, model.getPkgName());
            values.put(CardTrafficTable.CARD_PATH, model.getPath());
            values.put(CardTrafficTable.CARD_VERSION, model.getVersionCode());
            values.put(CardTrafficTable.START_DATE, model.getCurDate());
            values.put(CardTrafficTable.NETWORK_TYPE, model.getNetworkType());
            fillTrafficValues(values, model);
            // The model's current date becomes startDate, which opens a new 24-hour window for
            // later recordTraffic calls.
            db.insert(CardTrafficTable.TABLE_NAME, null, values);
        }
    }

    /**
     * to fill traffic data.
     */
    private static void fillTrafficValues(ContentValues values, CardTrafficInfo model) {
        values.put(CardTrafficTable.CARD_TRAFFIC, model.getTrafficSize());
        values.put(CardTrafficTable.REQUEST_COUNT, model.getRequestCount());
    }
}
