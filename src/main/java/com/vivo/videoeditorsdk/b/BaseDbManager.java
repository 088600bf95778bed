/*
 * Base for database managers. Each instance holds the process-wide TemplateDbHelper singleton, so
 * all managers share one database.
 */
package com.vivo.videoeditorsdk.b;

import android.content.Context;

/**
 * 数据库操作基类
 */

public class BaseDbManager<T> {
    private static final String TAG = BaseDbManager.class.getSimpleName();

    protected TemplateDbHelper dbHelper;
    public BaseDbManager(Context context) {
        dbHelper = TemplateDbHelper.getInstance(context);
    }
}
