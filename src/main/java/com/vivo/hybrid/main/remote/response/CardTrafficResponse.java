/*
 * Handles a remote call that delivers card traffic statistics and HTTP error summaries as JSON
 * strings. cardTraffic parses the traffic JSON as a map and parses each value into
 * CardTrafficInfo. Inside one database transaction it either updates the row matching package,
 * path and network type or inserts a new row. It then passes the exception JSON to
 * reportHttpException, which sends one trace report per entry. Errors in both steps are logged,
 * not thrown.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.report.ReportHelper2;
import com.vivo.hybrid.main.storage.CardTrafficRecord;
import com.vivo.hybrid.main.traffic.TrafficDbHelper;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.common.net.CardTrafficInfo;
import org.brivirel.vcard.common.net.HttpExceptionModel;

public class CardTrafficResponse extends Response {
    private static final String TAG = "CardTrafficResponse";
    private Context mContext;

    public CardTrafficResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
        mContext = context;
    }

    @RemoteMethod
    public void cardTraffic(@RemoteParam(name = "traffic", type = 1) String traffic, @RemoteParam(name = "httpException", type = 1) String exception) {
        // This runs before the try block, so an exception here escapes the method and the
        // exception report is skipped.
        SQLiteDatabase db = TrafficDbHelper.getInstance(mContext).getWritableDatabase();
        try {
            // Only the map's values are used; the keys are ignored. Each value is turned back into
            // a string with toString and parsed again as CardTrafficInfo.
            Map<String, Object> map = JSON.parseObject(traffic, Map.class);
            if (map != null) {
                db.beginTransaction();
                for (Object value : map.values()) {
                    CardTrafficInfo trafficInfo = JSON.parseObject(value.toString(), CardTrafficInfo.class);
                    if (trafficInfo != null) {
                        Cursor cursor = null;
                        // This try covers a single entry. A failed query or write is logged, the
                        // loop continues, and the transaction is still marked successful.
                        try {
                            cursor = db.query("cardTraffic", null, "cardPackage=? and cardPath=? and networkType=?",
                                    new String[]{trafficInfo.getPkgName(),
                                    trafficInfo.getPath(), trafficInfo.getNetworkType()}, null, null, null);
                            // If a row exists, recordTraffic updates it through the open cursor;
                            // only the first matching row is used. Otherwise a new row is
                            // inserted.
                            if (cursor != null && cursor.moveToNext()) {
                                CardTrafficRecord.recordTraffic(cursor, trafficInfo, db);

                            } else {
                                CardTrafficRecord.insertTraffic(trafficInfo, db);
                            }
                        } catch (Exception ex) {
                            CardLogger.error(TAG, "cardTraffic: fail to process data", ex);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    } else {
                        CardLogger.error(TAG, "cardTraffic: trafficInfo is null");
                    }
                }
                // Reached only when the loop finishes. An exception outside the per-entry try,
                // such as a failed value parse or a null value, skips this line, and
                // endTransaction then rolls back every write.
                db.setTransactionSuccessful();
            } else {
                CardLogger.error(TAG, "cardTraffic: map is null");
            }
        } catch (Exception ex) {
            CardLogger.error(TAG, "cardTraffic：save trafficInfo failed!", ex);
        } finally {
            // Ends the transaction only if one was begun. A null map or a failure while parsing
            // the outer JSON never begins one.
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }

        // Runs whatever the outcome of the save.
        reportHttpException(exception);
    }

    private void reportHttpException(String exceptionStr) {

        // The literal NoHttpException means there is nothing to report.
        if ("NoHttpException".equals(exceptionStr)) {
            return;
        }
        try {
            Map<String, Object> map = JSON.parseObject(exceptionStr, Map.class);
            if (map != null) {
                for (Object value : map.values()) {
                    HttpExceptionModel httpExceptionModel = JSON.parseObject(value.toString(), HttpExceptionModel.class);
                    if (httpExceptionModel != null) {
                        Map<String, String> extras = new HashMap<>();
                        extras.put("err_type", "10");
                        extras.put("exceptionInfo", httpExceptionModel.getExceptionInfo());
                        extras.put("exceptionCount", String.valueOf(httpExceptionModel.getCount()));
                        extras.put("cardName", httpExceptionModel.getTitle());
                        extras.put("cardPackage", httpExceptionModel.getPkgName());
                        extras.put("cardPath", httpExceptionModel.getPath());
                        extras.put("cardVersion", String.valueOf(httpExceptionModel.getVersionCode()));
                        extras.put("cardHost", httpExceptionModel.getHostPackage());
                        extras.put("hostVersion", String.valueOf(httpExceptionModel.getHostVersionCode()));
                        // One report is sent per map value. Counts and version codes are turned
                        // into strings with String.valueOf.
                        ReportHelper2.reportTraceImmediate("012|000|26|022", 1, extras);
                        CardLogger.info(TAG, "reportHttpException: " + JSON.toJSONString(extras, true));
                    } else {
                        CardLogger.error(TAG, "reportHttpException: exception model is null");
                    }
                }
            } else {
                CardLogger.error(TAG, "reportHttpException：exception map is null");
            }
        } catch (Exception ex) {
            CardLogger.error(TAG, "reportHttpException: fail to report", ex);
        }
    }
}
