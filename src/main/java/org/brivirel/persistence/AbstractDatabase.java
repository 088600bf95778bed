package org.brivirel.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A database whose tables (AbstractTable) are registered with addTable(table), before the database is first opened
 * (the subclass constructor does it); each gets onCreate and onUpgrade in the order it was added.
 */
public abstract class AbstractDatabase extends SQLiteOpenHelper {
    private Context mContext;
    private List<AbstractTable> mTables = new ArrayList<>();

    public AbstractDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (AbstractTable table : mTables) {
            table.onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (AbstractTable table : mTables) {
            table.onUpgrade(db, oldVersion, newVersion);
        }
    }

    public void addTable(AbstractTable table) {
        if (table != null) {
            mTables.add(table);
        }
    }

    public List<AbstractTable> getTables() {
        return mTables;
    }
}
