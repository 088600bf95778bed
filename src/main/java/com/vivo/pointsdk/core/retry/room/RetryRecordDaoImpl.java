/*
 * Stores and loads RetryRecord rows in the Room table retryRecords. The constructor prepares three
 * entity adapters (insert, delete, update) and one shared delete-all statement, and every write
 * method reuses them inside a database transaction that commits only if the whole batch succeeds.
 * The two read methods run a pooled query with bound arguments, look up column positions by name
 * and copy each cursor row into a RetryRecord. One returns the first row for an actionId and the
 * other returns every row, ordered by id from highest to lowest.
 */
package com.vivo.pointsdk.core.retry.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class RetryRecordDaoImpl implements RetryRecordDao {
    /**
     * Room database that every adapter and statement is bound to; each method opens its
     * transaction or query on it.
     */
    private final RoomDatabase database;

    private final EntityInsertionAdapter<RetryRecord> insertionAdapter;

    private final EntityDeletionOrUpdateAdapter<RetryRecord> deletionAdapter;

    private final EntityDeletionOrUpdateAdapter<RetryRecord> updateAdapter;

    private final SharedSQLiteStatement clearStatement;

    public RetryRecordDaoImpl(RoomDatabase __db) {
        this.database = __db;
        // Insert adapter: builds the INSERT statement once and binds one RetryRecord per
        // execution, in the column order of the SQL.
        this.insertionAdapter = new EntityInsertionAdapter<RetryRecord>(__db) {
            @Override
            public String createQuery() {
                // An existing row with the same key is replaced rather than raising a conflict,
                // and nullif turns an id of 0 into NULL, which lets SQLite assign a new key when
                // id is the table's integer primary key.
                return "INSERT OR REPLACE INTO `retryRecords` (`id`,`actionId`,`count`,`token`,"
                        + "`retryCount`,`currentTimestamp`,`nextTimestamp`,`retryType`,"
                        + "`maxRetryCount`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement paramSupportSQLiteStatement,
                             RetryRecord value) {
                paramSupportSQLiteStatement.bindLong(1, value.id);
                // bindString on Android statements rejects null, so a null actionId is bound as
                // SQL NULL instead; token at position 4 is handled the same way.
                if (value.actionId == null) {
                    paramSupportSQLiteStatement.bindNull(2);
                } else {
                    paramSupportSQLiteStatement.bindString(2, value.actionId);
                }
                paramSupportSQLiteStatement.bindLong(3, value.count);
                if (value.token == null) {
                    paramSupportSQLiteStatement.bindNull(4);
                } else {
                    paramSupportSQLiteStatement.bindString(4, value.token);
                }
                paramSupportSQLiteStatement.bindLong(5, value.retryCount);
                paramSupportSQLiteStatement.bindLong(6, value.currentTimestamp);
                paramSupportSQLiteStatement.bindLong(7, value.nextTimestamp);
                paramSupportSQLiteStatement.bindLong(8, value.retryType);
                paramSupportSQLiteStatement.bindLong(9, value.maxRetryCount);
            }
        };
        // Delete adapter matches rows by id alone; every other field of the passed record is
        // ignored.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<RetryRecord>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `retryRecords` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, RetryRecord entity) {
                statement.bindLong(1, entity.id);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<RetryRecord>(__db) {
            @Override
            public String createQuery() {
                // Rewrites all nine columns of the row whose id matches; OR ABORT makes a
                // constraint violation abort the statement with an exception.
                return "UPDATE OR ABORT `retryRecords` SET `id` = ?,`actionId` = ?,`count`"
                        + " = ?,`token` = ?,`retryCount` = ?,`currentTimestamp` = ?,"
                        + "`nextTimestamp` = ?,`retryType` = ?,`maxRetryCount` = ? WHERE `id`"
                        + " = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, RetryRecord entity) {
                statement.bindLong(1, entity.id);
                if (entity.actionId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.actionId);
                }
                statement.bindLong(3, entity.count);
                if (entity.token == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.token);
                }
                statement.bindLong(5, entity.retryCount);
                statement.bindLong(6, entity.currentTimestamp);
                statement.bindLong(7, entity.nextTimestamp);
                statement.bindLong(8, entity.retryType);
                statement.bindLong(9, entity.maxRetryCount);
                // Position 10 is the WHERE key and equals position 1, so the id itself never
                // changes, and a record with no matching row updates nothing.
                statement.bindLong(10, entity.id);
            }
        };
        // Shared delete-all statement; acquire and release let the compiled statement be reused
        // across calls instead of rebuilt.
        this.clearStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "delete from retryRecords";
                return _query;
            }
        };
    }

    @Override
    public void insertRecords(final RetryRecord... paramVarArgs) {
        // Room's guard against running this blocking call inside a suspending transaction; it
        // throws if that is the case.
        database.assertNotSuspendingTransaction();
        // The whole batch is one transaction: setTransactionSuccessful marks it for commit, and
        // endTransaction in finally commits, or rolls back if insert threw first. Example:
        // inserting three records where the second fails leaves none of them stored.
        database.beginTransaction();
        try {
            // An empty argument list inserts nothing and commits an empty transaction.
            insertionAdapter.insert(paramVarArgs);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteAllRecords() {
        database.assertNotSuspendingTransaction();
        // The statement is taken before the transaction and returned in finally after
        // endTransaction, so it goes back to the shared slot even when the delete throws.
        final SupportSQLiteStatement _stmt = clearStatement.acquire();
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            clearStatement.release(_stmt);
        }
    }

    @Override
    public void updateRecords(final RetryRecord... paramVarArgs) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // handleMultiple runs the update once per record; this method returns nothing, so
            // records whose id has no row are skipped without any signal to the caller.
            updateAdapter.handleMultiple(paramVarArgs);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteRecords(final RetryRecord... paramVarArgs) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Same transaction shape as insertRecords; deleting a record whose id has no row
            // affects nothing.
            deletionAdapter.handleMultiple(paramVarArgs);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public RetryRecord getRecordByActionId(final String actionId) {
        final String _sql = "SELECT * FROM retryRecords WHERE actionId = ?";
        // Pooled query with one bind argument; the release in finally returns it to Room's pool
        // after the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null actionId binds NULL, and since actionId = NULL is never true in SQL, no row
        // matches and the method returns null.
        if (actionId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, actionId);
        }
        database.assertNotSuspendingTransaction();
        RetryRecord _result = null;
        // Runs the query without copying the cursor and with no cancellation signal.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Column positions are looked up by name, so the column order of SELECT * doesn't
            // matter; a missing column throws instead of reading the wrong field.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfActionId = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "actionId");
            final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
            final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
            final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "retryCount");
            final int _cursorIndexOfCurrentTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "currentTimestamp");
            final int _cursorIndexOfNextTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "nextTimestamp");
            final int _cursorIndexOfRetryType = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "retryType");
            final int _cursorIndexOfMaxRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "maxRetryCount");
            // Only the first row is read, and the query has no ORDER BY, so when several rows
            // share the actionId SQLite decides which comes first; with no rows the result stays
            // null.
            if (_cursor.moveToFirst()) {
                final String _tmpActionId;
                _tmpActionId = _cursor.getString(_cursorIndexOfActionId);
                final int _tmpCount;
                _tmpCount = _cursor.getInt(_cursorIndexOfCount);
                final int _tmpRetryType;
                _tmpRetryType = _cursor.getInt(_cursorIndexOfRetryType);
                final int _tmpMaxRetryCount;
                _tmpMaxRetryCount = _cursor.getInt(_cursorIndexOfMaxRetryCount);
                // The constructor takes actionId, count, retryType and maxRetryCount; the
                // remaining five columns are assigned to fields afterwards.
                _result = new RetryRecord(_tmpActionId, _tmpCount, _tmpRetryType, _tmpMaxRetryCount);
                _result.id = _cursor.getInt(_cursorIndexOfId);
                _result.token = _cursor.getString(_cursorIndexOfToken);
                _result.retryCount = _cursor.getInt(_cursorIndexOfRetryCount);
                _result.currentTimestamp = _cursor.getLong(_cursorIndexOfCurrentTimestamp);
                _result.nextTimestamp = _cursor.getLong(_cursorIndexOfNextTimestamp);
            }
        } finally {
            // The cursor is closed before the query is released back to the pool, whether or not a
            // row was found.
            _cursor.close();
            _statement.release();
        }
        return _result;
    }

    @Override
    public List<RetryRecord> getAllRecords() {
        // Highest id comes first, so ids 1, 2 and 3 come back as 3, 2, 1; SQLite column names are
        // case-insensitive, so ID matches id.
        final String _sql = "SELECT * FROM retryRecords ORDER BY ID DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfActionId = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "actionId");
            final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
            final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
            final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "retryCount");
            final int _cursorIndexOfCurrentTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "currentTimestamp");
            final int _cursorIndexOfNextTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "nextTimestamp");
            final int _cursorIndexOfRetryType = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "retryType");
            final int _cursorIndexOfMaxRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor,
                    "maxRetryCount");
            // Capacity is set to the row count up front; an empty table yields an empty list,
            // never null.
            final List<RetryRecord> _result = new ArrayList<RetryRecord>(_cursor.getCount());
            // moveToNext starts before the first row, so every row is visited once, and each item
            // is built the same way as in getRecordByActionId.
            while (_cursor.moveToNext()) {
                final RetryRecord _item;
                final String _tmpActionId;
                _tmpActionId = _cursor.getString(_cursorIndexOfActionId);
                final int _tmpCount;
                _tmpCount = _cursor.getInt(_cursorIndexOfCount);
                final int _tmpRetryType;
                _tmpRetryType = _cursor.getInt(_cursorIndexOfRetryType);
                final int _tmpMaxRetryCount;
                _tmpMaxRetryCount = _cursor.getInt(_cursorIndexOfMaxRetryCount);
                _item = new RetryRecord(_tmpActionId, _tmpCount, _tmpRetryType, _tmpMaxRetryCount);
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.token = _cursor.getString(_cursorIndexOfToken);
                _item.retryCount = _cursor.getInt(_cursorIndexOfRetryCount);
                _item.currentTimestamp = _cursor.getLong(_cursorIndexOfCurrentTimestamp);
                _item.nextTimestamp = _cursor.getLong(_cursorIndexOfNextTimestamp);
                _result.add(_item);
            }
            // Returning inside try still runs finally, so the cursor is closed and the query
            // released after the list is complete.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
