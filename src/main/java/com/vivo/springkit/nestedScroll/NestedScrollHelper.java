package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.view.View;
import android.widget.OverScroller;

import com.vivo.springkit.util.LogUtil2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Switches the spring ("silky") fling of a scrolling view's OverScroller on or off, through the
 * system's OverScroller#setFlingEffect(Context, boolean) where the system has it. RecyclerView and
 * NestedScrollView go through FlingEffectHelper; other views (ScrollView ...) through their own
 * mScroller field. Every call returns false where the view or the system does not support it.
 */
public class NestedScrollHelper {
    private static final String TAG = "NestedScrollHelper";

    public static boolean applyScrollHelper(Context context, View view, boolean enable) {
        return apply(context, view, enable);
    }

    public static boolean applySilkySlide(Context context, View view, boolean enable) {
        return apply(context, view, enable);
    }

    public static boolean bindScrollView(Context context, View view, boolean enable) {
        return apply(context, view, enable);
    }

    private static boolean apply(Context context, View view, boolean enable) {
        if (context == null || view == null) {
            return false;
        }
        if (FlingEffectHelper.applySpringEffect(context, view, enable)) {
            return true;
        }
        try {
            Object scroller = null;
            for (Class<?> c = view.getClass(); c != null && scroller == null; c = c.getSuperclass()) {
                try {
                    Field field = c.getDeclaredField("mScroller");
                    field.setAccessible(true);
                    scroller = field.get(view);
                } catch (NoSuchFieldException ignored) {
                    // look in the superclass
                }
            }
            if (!(scroller instanceof OverScroller)) {
                return false;
            }
            Method setFlingEffect = OverScroller.class.getMethod("setFlingEffect", Context.class, Boolean.TYPE);
            setFlingEffect.invoke(scroller, context, enable);
            return true;
        } catch (Exception | LinkageError e) {
            LogUtil2.logError(TAG, "fling effect not supported: " + e);
            return false;
        }
    }
}
