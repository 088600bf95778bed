/*
 * Adds nothing to BaseDbManager beyond its constructor, and uses the shared TemplateDbHelper.
 */
package com.vivo.videoeditorsdk.b;

import android.content.Context;

/**
 * 模板操作数据库
 */

public class TemplateManager extends BaseDbManager<Object> {
    public TemplateManager(Context context) {
        super(context);
    }

}
