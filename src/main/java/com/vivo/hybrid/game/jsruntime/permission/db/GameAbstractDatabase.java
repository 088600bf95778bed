/*
 * Keeps a list of table objects and passes SQLite's create and upgrade callbacks to each of them,
 * in the order they were added. Subclasses register their tables before the helper first opens the
 * database, as GameHybridDatabaseHelper does in its constructor, because that first open is what
 * triggers onCreate or onUpgrade.
 */
package com.vivo.hybrid.game.jsruntime.permission.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class GameAbstractDatabase extends SQLiteOpenHelper {
    /**
     * The order of this list is the order in which tables are created and upgraded.
     */
    private List<GameTable> mTables = new ArrayList();

    public GameAbstractDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database file does not exist yet. Each table
        // builds its own schema here.
        for (GameTable table : this.mTables) {
            table.onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table receives the same version pair, for example 4 to 5, and decides for itself
        // which steps apply.
        for (GameTable table : this.mTables) {
            table.onUpgrade(db, oldVersion, newVersion);
        }
    }

    public void addTable(GameTable table) {
        // Null entries are dropped so the callbacks never dereference one.
        if (table != null) {
            this.mTables.add(table);
        }
    }

    public void addTables(List<GameTable> tableList) {
        if (tableList != null) {
            this.mTables.addAll(tableList);
        }
    }

    /**
     * Returns the live list, so a caller's changes affect which tables receive the callbacks.
     */
    public List<GameTable> getTables() {
        return this.mTables;
    }
}
