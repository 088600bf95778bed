/*
 * Defines the traffic SQLite table and serves it through the shared content provider, which routes
 * calls here by match code. At class load it reserves a base code and registers two paths: the
 * collection at baseCode and traffic/# at baseCode+1. respond claims both codes, but delete,
 * insert, update and query act only on the collection code and return 0 or null for the item path.
 * All SQL runs on databases from the TrafficDbHelper given to the constructor.
 */
package com.vivo.hybrid.main.traffic;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.brivirel.persistence.HybridProvider;
import org.brivirel.persistence.AbstractTable;

public class TrafficRecordProvider extends AbstractTable {
    private static final String TRAFFIC_RECORDS = "traffic";
    /**
     * Assigned once in the static block, so every instance shares the same two codes.
     */
    private static final int baseCode;
    private static Uri contentUri;
    private TrafficDbHelper helper;

    static {
        baseCode = HybridProvider.nextBaseCode();
        HybridProvider.registerPath(TRAFFIC_RECORDS, baseCode + 0);
        HybridProvider.registerPath(TRAFFIC_RECORDS + "/#", baseCode + 1);
    }

    /**
     * Built lazily from the authority of the first context passed in, then cached and reused for
     * every later context.
     */
    public static synchronized Uri getContentUri(Context context) {
        if (contentUri == null) {
            contentUri = Uri.parse("content://" + HybridProvider.getAuthority(context) + "/" + TRAFFIC_RECORDS);
        }
        return contentUri;
    }

    public TrafficRecordProvider(TrafficDbHelper helper) {
        this.helper = helper;
    }

    @Override
    public String getName() {
        return TRAFFIC_RECORDS;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuffer trafficDdl = new StringBuffer();
        trafficDdl.append("CREATE TABLE ");
        trafficDdl.append(TRAFFIC_RECORDS);
        trafficDdl.append("(_id");
        trafficDdl.append(" INTEGER PRIMARY KEY");
        trafficDdl.append(",appId");
        trafficDdl.append(" TEXT");
        trafficDdl.append(" NOT NULL");
        trafficDdl.append(",appType");
        trafficDdl.append(" INTEGER");
        trafficDdl.append(" NOT NULL DEFAULT 0");

        trafficDdl.append(",uid");
        trafficDdl.append(" INTEGER");
        trafficDdl.append(",app_state");
        trafficDdl.append(" INTEGER");
        trafficDdl.append(" NOT NULL DEFAULT -1");
        trafficDdl.append(",launcher_id");
        trafficDdl.append(" INTEGER");
        trafficDdl.append(" NOT NULL DEFAULT -1");

        trafficDdl.append(",start_time_stamp");
        trafficDdl.append(" INTEGER");
        trafficDdl.append(" NOT NULL DEFAULT 0");
        trafficDdl.append(",end_time_stamp");
        trafficDdl.append(" INTEGER");
        trafficDdl.append(" NOT NULL DEFAULT 0");
        trafficDdl.append(",networkType");
        trafficDdl.append(" INTEGER");
        trafficDdl.append(" NOT NULL DEFAULT -1");
        trafficDdl.append(",metered");
        trafficDdl.append(" INTEGER");
        trafficDdl.append(" NOT NULL DEFAULT -1");
        trafficDdl.append(",roaming");
        trafficDdl.append(" INTEGER");
        trafficDdl.append(" NOT NULL DEFAULT -1");

        // 流量占用信息
        trafficDdl.append(",received_bytes");
        trafficDdl.append(" INTEGER");
        trafficDdl.append(" NOT NULL DEFAULT 0");
        trafficDdl.append(",received_packets");
        trafficDdl.append(" INTEGER");
        trafficDdl.append(" NOT NULL DEFAULT 0");
        trafficDdl.append(",transmitted_bytes");
        trafficDdl.append(" INTEGER");
        trafficDdl.append(" NOT NULL DEFAULT 0");
        trafficDdl.append(",transmitted_packets");
        trafficDdl.append(" INTEGER");
        trafficDdl.append(" NOT NULL DEFAULT 0");

        // 创建时间
        trafficDdl.append(",create_time_stamp");
        trafficDdl.append(" INTEGER");
        trafficDdl.append(" NOT NULL DEFAULT 0");

        trafficDdl.append(",imsi");
        trafficDdl.append(" TEXT");
        trafficDdl.append(" NOT NULL DEFAULT 0");

        trafficDdl.append(")");
        db.execSQL(trafficDdl.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public boolean respond(int code) {
        // Example: with baseCode 10 it accepts 10 and 11 and rejects 12.
        return code >= baseCode && code < baseCode + 2;
    }

    @Override
    public int delete(int code, Uri uri, String selection, String[] selectionArgs) {
        if (code - baseCode != 0) {
            return 0;
        }

        int result = helper.getWritableDatabase().delete(TRAFFIC_RECORDS, selection, selectionArgs);
        return result;
    }

    @Override
    public Uri insert(int code, Uri uri, ContentValues values) {
        if (code - baseCode != 0) {
            return null;
        }

        SQLiteDatabase db = helper.getWritableDatabase();
        // _id is the only key, so CONFLICT_REPLACE matters only when values carry an existing _id;
        // that old row is then replaced.
        long rowId = db.insertWithOnConflict(TRAFFIC_RECORDS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        Uri returnUri = ContentUris.withAppendedId(getContentUri(helper.getContext()), rowId);
        // The change is announced on the item URI. A cursor from query on the collection URI is
        // registered for descendants, so it sees this change.
        helper.getContext().getContentResolver().notifyChange(returnUri, null);
        return returnUri;
    }

    @Override
    public int update(int code, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (code - baseCode != 0) {
            return 0;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // With CONFLICT_REPLACE, if an updated row's _id collides with another row, SQLite deletes
        // that other row.
        return db.updateWithOnConflict(TRAFFIC_RECORDS, values, selection, selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public Cursor query(int code, Uri uri, String[] projection, String selection,
                    String[] selectionArgs, String sortOrder) {
        if (code - baseCode != 0) {
            return null;
        }

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(TRAFFIC_RECORDS, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(helper.getContext().getContentResolver(), uri);
        return cursor;
    }
}
