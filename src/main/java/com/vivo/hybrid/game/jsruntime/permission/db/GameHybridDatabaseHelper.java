/*
 * Opens game_manager.db at schema version 5, with the permission table as its only registered
 * table.
 */
package com.vivo.hybrid.game.jsruntime.permission.db;

import android.content.Context;

public class GameHybridDatabaseHelper extends GameAbstractDatabase {
    private static final String DB_NAME = "game_manager.db";
    private static final int DB_VERSION = 5;
    /**
     * Kept so that tables holding this helper can reach a Context through getContext.
     */
    private Context mContext;

    public GameHybridDatabaseHelper(Context ctx) {
        super(ctx, DB_NAME, null, 5);
        this.mContext = ctx;
        // Registered here, before any database open, so that onCreate and onUpgrade reach this
        // table.
        addTable(new GamePermissionTable(this));
    }

    public Context getContext() {
        return this.mContext;
    }
}
