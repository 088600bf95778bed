/*
 * Tracks an applied flag and a background resource id, and isNeedDefault combines the two to
 * decide whether defaults still apply.
 */
package com.torviria.widget.edittext;

import android.content.Context;

public class BaseAttrInfo {
    // 是否已经应用属性
    public boolean applied;
    public Context context;

    // 背景资源id
    public int backgroundResId = -1;
    public int defaultColorResId = -1;

    public BaseAttrInfo(Context ctx) {
        this.context = ctx;
    }

    public boolean isApplied() {
        return applied;
    }

    public boolean isNeedDefault() {
        return !isApplied() && backgroundResId != -1;
    }

    /**
     * Null or empty arguments do nothing; otherwise each given object gets applied set to false.
     */
    public static void clearApplied(BaseAttrInfo... attrs) {
        if (attrs == null || attrs.length == 0) {
            return;
        }
        for (BaseAttrInfo attr : attrs) {
            attr.applied = false;
        }
    }
}
