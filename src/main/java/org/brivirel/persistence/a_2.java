package org.brivirel.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A database whose tables (b_2) are registered with a(table), before the database is first opened
 * (the subclass constructor does it); each gets onCreate and onUpgrade in the order it was added.
 */
public abstract class a_2 extends SQLiteOpenHelper {
    private Context mContext;
    private List<b_2> mTables = new ArrayList<>();

    public a_2(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (b_2 table : mTables) {
            table.a(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (b_2 table : mTables) {
            table.a(db, oldVersion, newVersion);
        }
    }

    public void a(b_2 table) {
        if (table != null) {
            mTables.add(table);
        }
    }

    public List<b_2> a() {
        return mTables;
    }
}
