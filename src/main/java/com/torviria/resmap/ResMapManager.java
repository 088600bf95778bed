package com.torviria.resmap;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.torviria.resmap.bridge.ContextBridge;

/**
 * Hands the widgets a context for the phone's ROM version ({@link ContextBridge}), through which
 * they read their styled attributes and resources.
 */
public class ResMapManager {

    public static Context byRomVer(Context context) {
        if (context == null || context instanceof ContextBridge) {
            return context;
        }
        return new ContextBridge(context);
    }

    public static TypedArray obtainTypedArray(Context context, AttributeSet attrs, int[] styleable,
            int defStyleAttr, int defStyleRes) {
        return context.obtainStyledAttributes(attrs, styleable, defStyleAttr, defStyleRes);
    }
}
