/*
 * Opens the single Room database that holds retry rows and hands out its DAO.
 */
package com.vivo.pointsdk.core.retry.room;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.vivo.pointsdk.PointSdk;

@Database(entities = {RetryRecord.class}, version = 1, exportSchema = false)
public abstract class RetryDatabase extends RoomDatabase {
    public static volatile RetryDatabase instance;

    // Double-checked locking on the volatile field builds the database only once. Main-thread
    // queries are allowed, and no migrations are registered for this version 1 schema.
    public static RetryDatabase getInstance() {
        if (instance == null) {
            synchronized (RetryDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(PointSdk.getInstance().getContext().getApplicationContext(),
                                    RetryDatabase.class, "retry_records_database.db")
                            .addMigrations()
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract RetryRecordDao recordDao();
}
