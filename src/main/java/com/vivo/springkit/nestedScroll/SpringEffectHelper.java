package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.view.View;

import com.vivo.springkit.util.LogUtil2;

import java.lang.reflect.Method;

/**
 * Switches the system's spring (bounce) overscroll of a scrolling view on or off through the
 * view's setSpringEffect(boolean), which the vendor's framework adds. It returns false where the
 * framework has no such method, or when the call fails.
 */
public class SpringEffectHelper {

    public static boolean setSpringEffect(Context context, View view, boolean enable) {
        if (view == null) {
            return false;
        }
        try {
            Method method = view.getClass().getMethod("setSpringEffect", boolean.class);
            method.invoke(view, enable);
            return true;
        } catch (Exception e) {
            LogUtil2.logError("SpringEffectHelper", "setSpringEffect e: " + e);
            return false;
        }
    }
}
