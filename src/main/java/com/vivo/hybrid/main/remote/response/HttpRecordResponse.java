/*
 * Stores per-card traffic counters in the local database and reports HTTP timing and HTTP error
 * statistics, all taken from one remote call that carries three JSON strings. httpRecord first
 * merges traffic entries into the cardTraffic table inside a single transaction: it updates the
 * row matching package, path and network type, or inserts a new row. It then passes the timing
 * string and the error string to two reporting helpers. Each helper turns each entry into a flat
 * string map and sends it as its own event. Each stage catches and logs its own exceptions, so a
 * failure in one stage does not stop the later stages before the caller gets code 0.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.main.report.ReportHelper2;
import com.vivo.hybrid.main.storage.AppDatabaseHelper;
import com.vivo.hybrid.main.storage.CardTrafficRecord;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.common.net.CardTrafficInfo;
import org.brivirel.vcard.common.net.HttpExceptionModel;
import org.brivirel.vcard.common.net.HttpTimeInfo;

public class HttpRecordResponse extends Response {
    private static final String TAG = "HttpRecordResponse";

    //事件类型
    private static final String EVENT_TYPE = "event_type";
    /**
     * Value of event_type for timing reports; TYPE_HTTP_EXCEPTION marks error reports, so both
     * kinds can share one event id and still be told apart.
     */
    private static final String TYPE_HTTP_WASTE_TIME = "1";
    private static final String AVG_REQUEST_TIME = "avg_request_time";
    private static final String API_NAME = "api_name";
    private static final String STATUS_CODE = "status_code";
    private static final String TYPE_HTTP_EXCEPTION = "2";
    private static final String EXCEPTION_URL = "exception_url";
    private static final String ERR_MSG = "err_msg";

    /**
     * Kept to reach the database helper in httpRecord.
     */
    private Context mContext;

    public HttpRecordResponse(Context context, RemoteRequest request,
                              ResponseCallback callback) {
        super(context, request, callback);
        this.mContext = context;
    }

    /**
     * Each parameter is a JSON object whose values are themselves JSON objects, one per entry; the
     * keys are ignored. Work runs in a fixed order: traffic is saved, then timing is reported,
     * then errors are reported, then the caller is answered.
     */
    @RemoteMethod
    public void httpRecord(@RemoteParam(key = "traffic", paramType = 1) String traffic,
                           @RemoteParam(key = "wasteTime", paramType = 1) String wasteTime,
                           @RemoteParam(key = "httpException", paramType = 1) String httpException) {
        //记录流量
        AppDatabaseHelper helper = AppDatabaseHelper.getInstance(mContext);
        // Obtained before the try so the finally block can check whether a transaction is open and
        // end it.
        SQLiteDatabase database = helper.getWritableDatabase();
        try {
            // A null map is logged and nothing is written; no transaction is started in that case.
            Map<String,Object> trafficMap = JSON.parseObject(traffic, Map.class);

            if (null != trafficMap) {
                CardTrafficInfo trafficInfo;
                // One transaction covers every entry, so the entries are committed together when
                // the loop finishes.
                database.beginTransaction();
                for (Object trafficObj : trafficMap.values()) {
                    // Each value is turned back into text and parsed as CardTrafficInfo. This
                    // parse sits outside the inner try, so an entry that fails here escapes to the
                    // outer catch. The transaction is then ended without being marked successful,
                    // which rolls back the entries already written.
                    trafficInfo = JSON.parseObject(trafficObj.toString(), CardTrafficInfo.class);
                    if (null != trafficInfo) {
                        Cursor cursor = null;
                        try {
                            // Looks up the existing row by package, path and network type; when a
                            // row is found, recordTraffic gets the cursor positioned on the first
                            // match, and otherwise a new row is inserted.
                            cursor = database.query("cardTraffic", null,
                                    "cardPackage=? and cardPath=? and networkType=?",
                                    new String[]{trafficInfo.getPkgName(), trafficInfo.getPath(), trafficInfo.getNetworkType()},
                                    null, null, null);
                            if (cursor != null && cursor.moveToNext()) {
                                CardTrafficRecord.recordTraffic(cursor, trafficInfo, database);
                            } else {
                                CardTrafficRecord.insertTraffic(trafficInfo, database);
                            }
                        } catch (Exception ignored) {
                            CardLogger.logDebug(TAG, "cardTraffic: fail to process data", ignored);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    } else {
                        CardLogger.logDebug(TAG, "cardTraffic: trafficInfo is null");
                    }

                }
                // Reached only when the whole loop ran without an escaping exception; without this
                // call, endTransaction in the finally block discards every write.
                database.setTransactionSuccessful();
            } else {
                CardLogger.logDebug(TAG, "cardTraffic: map is null");
            }
        } catch (Exception e) {
            CardLogger.logDebug(TAG, "cardTraffic：save trafficInfo failed!", e);
        } finally {
            // No transaction is open when parsing failed or gave no map
            if (database.inTransaction()) {
                database.endTransaction();
            }
        }
        //上报http耗时
        reportHttpTimeInfo(wasteTime);
        //上报http异常
        reportHttpException(httpException);
        // Answers 0 with no data even when saving or reporting failed, because those failures are
        // only logged.
        callback(0, null);
    }


    /**
     * The sentinel "NoHttpTimeInfo" skips reporting entirely. Otherwise each entry is parsed as
     * HttpTimeInfo and reported with its average request time, computed by integer division. For
     * example, wasteTime 1000 over count 3 gives 333. A count of zero or less leaves the average
     * at 0, which avoids a divide by zero.
     */
    private void reportHttpTimeInfo(String httpTimeInfo) {
        Map<String, String> maps;
        if (!"NoHttpTimeInfo".equals(httpTimeInfo)) {
            try {
                Map<String,Object> subMap = JSON.parseObject(httpTimeInfo, Map.class);
                if (null != subMap) {
                    for (Object infoObj : subMap.values()) {
                        HttpTimeInfo httpInfo = JSON.parseObject(infoObj.toString(), HttpTimeInfo.class);
                        if (null != httpInfo) {
                            // A fresh map per entry, since each entry is sent as a separate event.
                            maps = new HashMap<>();
                            long avgRequestTime = 0;
                            long wasteTime = httpInfo.getWasteTime();
                            int count = httpInfo.getCount();
                            if (count > 0) {
                                avgRequestTime = wasteTime / count;
                            }
                            maps.put(AVG_REQUEST_TIME, String.valueOf(avgRequestTime));
                            maps.put(API_NAME, httpInfo.getApiName());
                            maps.put(STATUS_CODE, httpInfo.getStatusCode());
                            maps.put("card_name", httpInfo.getTitle());
                            maps.put("app_package", httpInfo.getPkgName());
                            maps.put("card_path", httpInfo.getPath());
                            maps.put("card_version", String.valueOf(httpInfo.getVersionCode()));
                            maps.put("card_host", httpInfo.getHostPackage());
                            maps.put("host_version", String.valueOf(httpInfo.getHostVersionCode()));
                            maps.put(EVENT_TYPE, TYPE_HTTP_WASTE_TIME);
                            // Sent immediately, one event per entry; an exception on any entry
                            // jumps to the catch and skips the entries after it.
                            ReportHelper2.reportSingleImmediate("00159|022", maps);
                            CardLogger.logInfo(TAG, "reportHttpTimeInfo: " + maps.toString());
                        } else {
                            CardLogger.logDebug(TAG, "reportHttpTimeInfo: info is null");
                        }

                    }
                } else {
                    CardLogger.logDebug(TAG, "reportHttpTimeInfo：map is null");
                }
            } catch (Exception e) {
                CardLogger.logDebug(TAG, "reportHttpTimeInfo: fail to report", e);
            }
        }
    }

    /**
     * Mirrors reportHttpTimeInfo for error entries: the sentinel "NoHttpException" skips
     * reporting, each value is parsed as HttpExceptionModel, and its URL, status, message and card
     * fields are copied without any computation.
     */
    private void reportHttpException(String httpException) {
        Map<String, String> maps;
        if (!"NoHttpException".equals(httpException)) {
            try {
                Map<String,Object> subMap;
                subMap = JSON.parseObject(httpException, Map.class);
                if (null != subMap) {
                    for (Object subObj : subMap.values()) {
                        HttpExceptionModel exceptionModel = JSON.parseObject(subObj.toString(), HttpExceptionModel.class);
                        if (null != exceptionModel) {
                            maps = new HashMap<>();
                            maps.put(EXCEPTION_URL, exceptionModel.getUrl());
                            maps.put(STATUS_CODE, exceptionModel.getStatusCode());
                            maps.put(ERR_MSG, exceptionModel.getErrMessage());
                            maps.put(API_NAME, exceptionModel.getApiName());
                            maps.put("card_name", exceptionModel.getTitle());
                            maps.put("app_package", exceptionModel.getPkgName());
                            maps.put("card_path", exceptionModel.getPath());
                            maps.put("card_version", String.valueOf(exceptionModel.getVersionCode()));
                            maps.put("card_host", exceptionModel.getHostPackage());
                            maps.put("host_version", String.valueOf(exceptionModel.getHostVersionCode()));
                            maps.put(EVENT_TYPE, TYPE_HTTP_EXCEPTION);
                            // Uses the same event id as the timing reports; event_type "2" is what
                            // distinguishes these events.
                            ReportHelper2.reportSingleImmediate("00159|022", maps);
                            CardLogger.logInfo(TAG, "reportHttpException: " + maps.toString());
                        } else {
                            CardLogger.logDebug(TAG, "reportHttpException: exception model is null");
                        }

                    }
                } else {
                    CardLogger.logDebug(TAG, "reportHttpException：exception map is null");
                }
            } catch (Exception e) {
                CardLogger.logDebug(TAG, "reportHttpException: fail to report", e);
            }
        }
    }
}
