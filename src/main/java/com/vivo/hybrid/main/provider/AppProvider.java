/*
 * Serves one notification table of the app database as a content provider, mapping a single URI
 * pattern to code 1. Query, insert, delete and update match the URI first and touch the database
 * only on a match. Writes that add or change rows notify observers of NOTIFICATION_URI. Those four
 * methods catch exceptions, log them and return null or the count reached so far instead of
 * throwing.
 */
package com.vivo.hybrid.main.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.storage.AppDatabaseHelper;

public class AppProvider extends ContentProvider {

    /**
     * This is both the URI that observers register on and the value insert returns, and it uses
     * the authority and path that the matcher maps to code 1.
     */
    public static final Uri NOTIFICATION_URI = Uri.parse("content://com.vivo.hybrid.app/notification");

    /**
     * Any URI other than the notification path yields UriMatcher.NO_MATCH (-1), which sends each
     * data method to its error branch.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("com.vivo.hybrid.app", "notification", 1);
    }

    /**
     * Set in onCreate, and each data method asks it for a readable or writable database at call
     * time.
     */
    private AppDatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = AppDatabaseHelper.getInstance(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            if (uriMatcher == null) {
                Logger.error("AppProvider", "matcher can not be null");
                return null;
            }

            // reject overly long selections
            if (selection != null && selection.length() > 100) {
                // A 101-character selection is logged and yields null without reaching SQLite,
                // while exactly 100 characters still passes.
                Logger.info("AppProvider", "query failed, selection length = " + selection.length() + " greater than default.");
                return null;
            }

            int match = uriMatcher.match(uri);
            if (match == 1) {
                String tableName = "notification";

                // Group-by and having are passed as null, so callers control only the columns,
                // filter, arguments and order.
                return  dbHelper.getReadableDatabase()
                        .query(tableName, projection, selection, selectionArgs, null, null, sortOrder);

            } else {
                Logger.error("AppProvider", "invalid uri, can not find this table");
                return null;
            }
        } catch (Exception e) {
            Logger.warn("AppProvider", "query failed.", e);
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        try {

            int match = uriMatcher.match(uri);
            if (match == 1) {
                String tableName = "notification";

                // SQLiteDatabase.insert returns the new row id or -1 on failure, so only a
                // positive id counts as success and triggers the notification.
                long id = dbHelper.getWritableDatabase().insert(tableName, null, values);

                if (id > 0) {
                    this.getContext().getContentResolver().notifyChange(
                            NOTIFICATION_URI, null);
                } else {
                    Logger.info("AppProvider",
                            "no data at table and insert fail, pkg: " + values.get("appId") + "id = " + id);
                    return null;
                }
            } else {
                Logger.error("AppProvider", "invalid uri, can not find this table");
            }

        } catch (Exception e) {
            Logger.warn("AppProvider", "insert failed", e);
            return null;
        }
        return NOTIFICATION_URI;
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        try {

            int match = uriMatcher.match(uri);
            if (match == 1) {
                String tableName = "notification";

                // A null selection deletes every row, and observers hear of it only when the count
                // is positive.
                count = dbHelper.getWritableDatabase().delete(tableName, selection, selectionArgs);

                if (count > 0) {
                    this.getContext().getContentResolver().notifyChange(
                            NOTIFICATION_URI, null);
                }
            } else {
                Logger.error("AppProvider", "invalid uri, can not find this table. count = " + 0);
            }

        } catch (Exception e) {
            Logger.warn("AppProvider", "delete failed.", e);
        }

        // If notifyChange throws after the delete, the count already stored is still returned.
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int count = 0;
        try {

            int match = uriMatcher.match(uri);
            if (match == 1) {
                String tableName = "notification";

                // As with delete, a null selection writes the values to every row.
                count = dbHelper.getWritableDatabase().update(tableName, values, selection, selectionArgs);
                if (count > 0) {
                    this.getContext().getContentResolver().notifyChange(
                            NOTIFICATION_URI, null);
                }
            } else {
                Logger.error("AppProvider", "invalid uri, can not find this table. count = " + 0);
            }

        } catch (Exception e) {
            Logger.warn("AppProvider", "update failed.", e);
        }

        return count;
    }

}
