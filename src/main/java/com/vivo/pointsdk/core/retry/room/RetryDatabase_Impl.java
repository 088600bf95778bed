/*
 * Implements RetryDatabase on the Room runtime. createOpenHelper sets up a delegate that creates
 * and drops the retryRecords table with its unique actionId index, checks the on-disk schema
 * against the expected columns and indices, and passes lifecycle events on to registered
 * callbacks. The InvalidationTracker watches the same table, clearAllTables empties it, and
 * recordDao lazily creates the one DAO instance that all callers share.
 */
package com.vivo.pointsdk.core.retry.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class RetryDatabase_Impl extends RetryDatabase {
  private volatile RetryRecordDao _retryRecordDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The first hash string must stay identical to the one createAllTables writes into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Drops the table first and then tells each callback that its data was lost to a
        // destructive migration.
        db.execSQL("DROP TABLE IF EXISTS `retryRecords`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // The unique index allows at most one row per actionId. The column list must match the one
        // checked in onValidateSchema.
        db.execSQL("CREATE TABLE IF NOT EXISTS `retryRecords` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `actionId` TEXT, `count` INTEGER NOT NULL, `token` TEXT, `retryCount` INTEGER NOT NULL, `currentTimestamp` INTEGER NOT NULL, `nextTimestamp` INTEGER NOT NULL, `retryType` INTEGER NOT NULL, `maxRetryCount` INTEGER NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_retryRecords_actionId` ON `retryRecords` (`actionId`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the schema identity hash that Room compares on later opens.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0c2f95c9bd8392df47a6921663dad855')");
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is set before the invalidation tracker is initialised on the same connection,
        // and the callbacks run after that.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        // This only notifies callbacks; the tables are created in createAllTables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Removes full-text sync triggers; onPostMigrate does nothing.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Expected schema: primitive fields map to NOT NULL columns, String fields to nullable
        // TEXT, and id is the primary key at position 1.
        final HashMap<String, TableInfo.Column> _columnsRetryRecords = new HashMap<String, TableInfo.Column>(9);
        _columnsRetryRecords.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRetryRecords.put("actionId", new TableInfo.Column("actionId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRetryRecords.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRetryRecords.put("token", new TableInfo.Column("token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRetryRecords.put("retryCount", new TableInfo.Column("retryCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRetryRecords.put("currentTimestamp", new TableInfo.Column("currentTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRetryRecords.put("nextTimestamp", new TableInfo.Column("nextTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRetryRecords.put("retryType", new TableInfo.Column("retryType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRetryRecords.put("maxRetryCount", new TableInfo.Column("maxRetryCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRetryRecords = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRetryRecords = new HashSet<TableInfo.Index>(1);
        // Unique index over actionId, so SQLite rejects a second row with the same actionId.
        _indicesRetryRecords.add(new TableInfo.Index("index_retryRecords_actionId", true, Arrays.asList("actionId")));
        final TableInfo _infoRetryRecords = new TableInfo("retryRecords", _columnsRetryRecords, _foreignKeysRetryRecords, _indicesRetryRecords);
        final TableInfo _existingRetryRecords = TableInfo.read(db, "retryRecords");
        // TableInfo equality compares columns, foreign keys and indices. Any difference returns an
        // invalid result whose message lists the expected and found schemas, and Room then does
        // not open the database.
        if (! _infoRetryRecords.equals(_existingRetryRecords)) {
          return new RoomOpenHelper.ValidationResult(false, "retryRecords(com.vivo.pointsdk.core.retry.room.RetryRecord).\n"
                  + " Expected:\n" + _infoRetryRecords + "\n"
                  + " Found:\n" + _existingRetryRecords);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "0c2f95c9bd8392df47a6921663dad855", "2e2b7822fd6703190b2dac8238853be6");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    // The factory from the configuration creates the concrete SQLite helper, which by default is
    // the framework SQLite implementation.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only retryRecords is tracked; there are no shadow or view tables to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "retryRecords");
  }

  @Override
  public void clearAllTables() {
    // assertNotMainThread throws only when main-thread queries are disallowed. RetryDatabase
    // allows them, so this can run on any thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete commits only if it completes; otherwise endTransaction in the finally block
      // rolls it back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `retryRecords`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint moves committed pages into the main file and VACUUM then shrinks it.
      // VACUUM is skipped inside an enclosing transaction because SQLite cannot vacuum there.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public RetryRecordDao recordDao() {
    // Lazy, double-checked creation on the volatile field gives every caller the same
    // RetryRecordDaoImpl bound to this database.
    if (_retryRecordDao != null) {
      return _retryRecordDao;
    } else {
      synchronized(this) {
        if(_retryRecordDao == null) {
          _retryRecordDao = new RetryRecordDaoImpl(this);
        }
        return _retryRecordDao;
      }
    }
  }
}
