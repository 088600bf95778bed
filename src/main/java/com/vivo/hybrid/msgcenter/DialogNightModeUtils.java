/*
 * Turns off per-view night styling on dialog views by reflection. applyNightModeNever walks a view
 * tree depth-first, treating each child before its parent. applyIconNightMode sets a different
 * mode value on a single image view.
 */
package com.vivo.hybrid.msgcenter;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vivo.hybrid.log.Logger;

public class DialogNightModeUtils {
    public static void applyNightModeNever(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) v;
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = viewGroup.getChildAt(i);
                applyNightModeNever(child);
            }
        }

        try {
            // setNightMode is looked up by reflection. Where the lookup or the call throws, the
            // error is only logged and setForceDarkAllowed is skipped for that view.
            View.class.getMethod("setNightMode", int.class).invoke(v, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                v.setForceDarkAllowed(false);
            }
        } catch (Throwable t) {
            Logger.warn("DialogNightModeUtils", "setNightModeNever error.");
        }
    }

    public static void applyIconNightMode(ImageView iv) {
        try {
            View.class.getMethod("setNightMode", int.class).invoke(iv, 11);
        } catch (Throwable t) {
            Logger.warn("DialogNightModeUtils", "initView setIconViewNightMode error.");
        }
    }
}
