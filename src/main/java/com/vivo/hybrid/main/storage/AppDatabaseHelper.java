/*
 * Owns the app's single SQLite database file. It creates the apps table and twelve other tables on
 * first open, and migrates older files forward or backward when the stored version differs from
 * DB_VERSION. getInstance hands every caller the same helper, and the framework runs onCreate,
 * onUpgrade or onDowngrade on the first getReadableDatabase or getWritableDatabase call. onUpgrade
 * applies one guarded step per version range, each in its own transaction, and records the version
 * it reached in newVersion. If that does not match DB_VERSION, it falls back to dropAllTables plus
 * onCreate, the same fallback most downgrades use.
 */
package com.vivo.hybrid.main.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vivo.hybrid.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses SQLiteOpenHelper, so the framework compares the file's stored version with DB_VERSION
 * and picks which callback to run.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "app.db";
    /**
     * Raising this number needs two changes: a matching oldVersion step in onUpgrade that ends by
     * setting newVersion to the new value, and the schema change in onCreate. Without the step,
     * onUpgrade wipes every table and rebuilds.
     */
    private static final int DB_VERSION = 23;

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static AppDatabaseHelper sInstance;

    private AppDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so two threads racing on first use still get one helper. Only the application
     * context is stored, so the long-lived helper holds no short-lived caller context.
     */
    public static synchronized AppDatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppDatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only fresh databases run onCreate; existing files get these columns through the ALTER
        // steps in onUpgrade, so a new column has to be added in both places.
        String createQuery = "CREATE TABLE apps("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "appId TEXT NOT NULL,"
                + "appInfo TEXT NOT NULL,"
                + "hasUpdate INTEGER NOT NULL DEFAULT 0,"
                + "lastUseTime INTEGER,"
                + "lastCheckUpdateTime INTEGER,"
                + "checkUpdateType INTEGER,"
                + "installTime INTEGER,"
                + "vivoId TEXT,"
                + "vivoKey TEXT,"
                + "newPackageName TEXT,"
                + "floatButtonStyle INTEGER NOT NULL DEFAULT 0,"
                + "screenAdapter INTEGER DEFAULT 0,"
                + "supportStreamDownload INTEGER,"
                + "updateAppType INTEGER DEFAULT -1"
                + ")";
        db.execSQL(createQuery);

        // create js stack table
        JsStackTable.createTable(db);
        // Each remaining table is created by its own class, and each of them also has a creation
        // step in onUpgrade for files that predate it.
        CardsTable.createTable(db);
        CacheTaskTable.createTable(db);
        RpkPreCacheSchema.createTable(db);
        NotificationTable.createTable(db);
        ShortcutHistoryTable.createTable(db);
        // Built here in one call, while upgraded databases get this table through two calls
        // instead: createTableWithoutNetworkType at version 14 and addNetworkTypeColumn at 16.
        CardTrafficTable.createTable(db);
        NotificationMsgTable.createTable(db);
        OpIconInfoTable.createTable(db);
        AtomicWidgetTable.createTable(db);
        PageHistoryTable.createTable(db);
        PermissionUsageSchema.createTable(db);
    }

    /**
     * Steps are ordered and cumulative: every block whose bound exceeds oldVersion runs, oldest
     * first. A file at version 14 runs steps 15 through 23 and ends with newVersion = 23. Each
     * step has its own begin, setTransactionSuccessful and endTransaction, so its statements are
     * committed or rolled back together.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE apps ADD COLUMN vivoId TEXT;");
                db.execSQL("ALTER TABLE apps ADD COLUMN vivoKey TEXT;");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // newVersion is overwritten with the version each step reaches; the final check
            // compares it with DB_VERSION.
            newVersion = 2;
        }
        if (oldVersion < 3) {
            db.beginTransaction();
            try {
                JsStackTable.createTable(db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            newVersion = 3;
        }
        if (oldVersion < 4) {
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE apps ADD COLUMN newPackageName TEXT;");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            newVersion = 4;
        }
        if (oldVersion < 5) {
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE apps ADD COLUMN floatButtonStyle INTEGER NOT NULL DEFAULT 0;");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            newVersion = 5;
        }
        if (oldVersion < 6) {
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE apps ADD COLUMN screenAdapter INTEGER DEFAULT 0;");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            newVersion = 6;
        }
        if (oldVersion < 7) {
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE apps ADD COLUMN supportStreamDownload INTEGER;");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            newVersion = 7;
        }
        if (oldVersion < 8) {
            db.beginTransaction();
            try {
                CardsTable.createTable(db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            newVersion = 8;
        }
        // No block has bound 9, so a file at version 8 or at version 9 both enter here.
        if (oldVersion < 10) {
            db.beginTransaction();
            try {
                CacheTaskTable.createTable(db);
                NotificationTable.createTable(db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            newVersion = 10;
        }
        if (oldVersion < 11) {
            db.beginTransaction();
            try {
                RpkPreCacheSchema.createTable(db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            newVersion = 11;
        }
        if (oldVersion < 13) {
            db.beginTransaction();
            try {
                ShortcutHistoryTable.createTable(db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            newVersion = 13;
        }
        if (oldVersion < 14) {
            db.beginTransaction();
            try {
                // Creates the card traffic table without its network type column; step 16 adds
                // that column, so these two steps must keep this order.
                CardTrafficTable.createTableWithoutNetworkType(db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            newVersion = 14;
        }
        if (oldVersion < 15) {
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE apps ADD COLUMN updateAppType INTEGER NOT NULL DEFAULT -1;");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            newVersion = 15;
        }
        if (oldVersion < 16) {
            db.beginTransaction();
            try {
                CardTrafficTable.addNetworkTypeColumn(db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            newVersion = 16;
        }
        if (oldVersion < 17) {
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE apps ADD COLUMN lastCheckUpdateTime INTEGER;");
                db.execSQL("ALTER TABLE apps ADD COLUMN checkUpdateType INTEGER;");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            newVersion = 17;
        }
        if (oldVersion < 18) {
            db.beginTransaction();
            try {
                NotificationMsgTable.createTable(db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            newVersion = 18;
        }
        if (oldVersion < 19) {
            db.beginTransaction();
            try {
                OpIconInfoTable.createTable(db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            newVersion = 19;
        }

        if (oldVersion < 20) {
            db.beginTransaction();
            try {
                AtomicWidgetTable.createTable(db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            newVersion = 20;
        }

        if (oldVersion < 21) {
            db.beginTransaction();
            try {
                // ALTER TABLE ADD COLUMN fails if the column already exists, so each column is
                // checked first and this step works whether or not atomicWidgetInfos already has
                // them.
                boolean usedExists = columnExists(db, "atomicWidgetInfos", "used");
                if (!usedExists) {
                    db.execSQL("ALTER TABLE atomicWidgetInfos ADD COLUMN used INTEGER NOT NULL DEFAULT 0;");
                }
                boolean usedTimeExists = columnExists(db, "atomicWidgetInfos", "used_time");
                if (!usedTimeExists) {
                    db.execSQL("ALTER TABLE atomicWidgetInfos ADD COLUMN used_time INTEGER NOT NULL DEFAULT 0;");
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            newVersion = 21;
        }
        if (oldVersion < 22) {
            db.beginTransaction();
            try {
                PageHistoryTable.createTable(db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            newVersion = 22;
        }

        if (oldVersion < 23) {
            db.beginTransaction();
            try {
                PermissionUsageSchema.createTable(db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            newVersion = 23;
        }

        // Every block up to 23 runs for any oldVersion below 23, so with DB_VERSION at 23 this
        // only triggers if DB_VERSION is raised without a new step. The database is then emptied
        // and rebuilt by onCreate, and all stored data is lost.
        if (newVersion != DB_VERSION) {
            dropAllTables(db);
            onCreate(db);
        }
    }

    /**
     * SQLiteOpenHelper's own onDowngrade throws, so this override decides what survives a move to
     * an older DB_VERSION.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // From 9 to 8 only the gamecards table is dropped; every other table is left as it is.
        if (oldVersion == 9 && newVersion == 8) {
            Logger.info("AppSqliteHelper", "downgrade database from 9 to 8");
            List<String> targetTables = new ArrayList<>();
            targetTables.add("gamecards");
            dropTables(db, targetTables);
        } else if (oldVersion == 15 && newVersion == 14) {
            // From 15 to 14 the apps table loses updateAppType, the column step 15 adds, and keeps
            // its rows.
            rebuildAppsTable(db);
        } else {
            // Any other downgrade discards all stored data and recreates the tables through
            // onCreate.
            dropAllTables(db);
            onCreate(db);
        }
    }

    /**
     * Reads an empty result set just for its column names: LIMIT 0 returns no rows, and
     * getColumnIndex gives -1 for a name the table lacks. If the query fails, for example because
     * the table does not exist, the exception is logged and false is returned.
     */
    private boolean columnExists(SQLiteDatabase db, String table, String column) {
        Cursor cursor = null;
        boolean exist = false;
        try {
            String SQL = "SELECT * FROM " + table + " LIMIT 0";
            cursor = db.rawQuery(SQL, null);
            if (cursor != null) {
                if (cursor.getColumnIndex(column) != -1) {
                    exist = true;
                }
            }
        } catch (Exception e) {
            Logger.warn("AppSqliteHelper", "checkColumnExist" + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return exist;
    }

    /**
     * Looks up every table in sqlite_master and drops them one by one. An exception ends the loop
     * and is logged but not rethrown, so the caller carries on normally.
     */
    public static void dropAllTables(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
            while (cursor != null && cursor.moveToNext()) {
                String tableName = cursor.getString(0);
                // android_metadata holds the locale record that Android's SQLite layer maintains,
                // so it is kept.
                if ("android_metadata".equals(tableName)) {
                    continue;
                }
                // sqlite_sequence is SQLite's internal AUTOINCREMENT counter table and may not be
                // dropped, so it is skipped.
                if ("sqlite_sequence".equals(tableName)) {
                    continue;
                }
                Logger.debug("AppSqliteHelper", "DROP TABLE " + tableName);
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
            }
        } catch (Exception e) {
            Logger.error("AppSqliteHelper", "deleteAllTables e :", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Drops only tables that both appear in targetTables and exist in sqlite_master. Names not
     * found are ignored, an empty list drops nothing, and errors are logged rather than rethrown.
     */
    public static void dropTables(SQLiteDatabase db, List<String> targetTables) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
            while (cursor != null && cursor.moveToNext()) {
                String tableName = cursor.getString(0);
                if (!targetTables.contains(tableName)) {
                    continue;
                }
                Logger.debug("AppSqliteHelper", "DROP TABLE " + tableName);
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
            }
        } catch (Exception e) {
            Logger.error("AppSqliteHelper", "delete target Tables failed :", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Removes updateAppType by copying the kept columns into temp_apps, dropping apps and renaming
     * the copy. All three statements share one transaction, so a failure leaves the original apps
     * table in place.
     */
    private static void rebuildAppsTable(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // The column list is the version-15 apps schema minus updateAppType; any column left
            // out of this list is lost from every row.
            db.execSQL("CREATE TABLE temp_apps AS SELECT _id,appId,appInfo,hasUpdate,lastUseTime,installTime,vivoId,vivoKey,newPackageName,floatButtonStyle,screenAdapter,supportStreamDownload FROM apps");
            db.execSQL("DROP TABLE IF EXISTS apps");
            db.execSQL("ALTER TABLE temp_apps RENAME TO apps");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

}
