/*
 * Switches a platform fling effect on or off for the OverScroller inside a RecyclerView or
 * NestedScrollView. It reaches private fields and OverScroller's setFlingEffect method through
 * reflection. applySpringEffect dispatches on the view type. Each path first resolves the method
 * with initOverScrollerMethod, then reads the scroller field and invokes the method on it.
 * Reflection exceptions are caught and logged instead of thrown.
 */
package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.OverScroller;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.springkit.util.LogUtil2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FlingEffectHelper {
    // OverScroller#setFlingEffect(Context, boolean), looked up by reflection
    private static Method setFlingEffectMethod;

    /**
     * Any other view type returns false without touching anything.
     */
    public static boolean applySpringEffect(Context context, View view, boolean enable) {
        if (view instanceof RecyclerView) {
            return applyToRecyclerView(context, (RecyclerView) view, enable);
        }
        if (view instanceof NestedScrollView) {
            return applyToNestedScrollView(context, (NestedScrollView) view, enable);
        }
        return false;
    }

    private static boolean applyToRecyclerView(Context context, RecyclerView recyclerView, boolean enable) {
        Field field;
        boolean isSuccess = false;
        if (recyclerView == null) {
            return false;
        }
        // Must run before applyToOverScroller, which does nothing while the cached Method is null.
        boolean isMethodReady = initOverScrollerMethod();
        Log.d("FlingEffectHelper", "initOverScrollerMethod: success=" + isMethodReady);
        try {
            // Reaches the RecyclerView's private flinger object, then its scroller field. The
            // field is looked up as mScroller first, and as mOverScroller only if that throws
            // NoSuchFieldException. A null flinger makes getClass throw; the catch below turns
            // that into false.
            Field viewFlingerField = RecyclerView.class.getDeclaredField("mViewFlinger");
            viewFlingerField.setAccessible(true);
            Object viewFlingerObj = viewFlingerField.get(recyclerView);
            Class<?> viewFlingerClass = viewFlingerObj.getClass();
            try {
                field = viewFlingerClass.getDeclaredField("mScroller");
            } catch (NoSuchFieldException e) {
                field = viewFlingerClass.getDeclaredField("mOverScroller");
            }
            field.setAccessible(true);
            Object scroller = field.get(viewFlingerObj);
            if (scroller instanceof OverScroller) {
                isSuccess = applyToOverScroller(context, (OverScroller) scroller, enable);
            } else {
                isSuccess = isMethodReady;
            }
        } catch (Exception e2) {
            Log.e("FlingEffectHelper", "flinger exception : " + e2);
        }
        Log.d("FlingEffectHelper", "hookOverScroller: success=" + isSuccess);
        return isSuccess;
    }

    private static boolean applyToNestedScrollView(Context context, NestedScrollView scrollView, boolean enable) {
        Field field;
        boolean isSuccess = false;
        if (scrollView == null) {
            return false;
        }
        boolean isMethodReady = initOverScrollerMethod();
        try {
            // Same two-name field lookup, on NestedScrollView itself.
            try {
                field = NestedScrollView.class.getDeclaredField("mScroller");
            } catch (NoSuchFieldException e) {
                field = NestedScrollView.class.getDeclaredField("mOverScroller");
            }
            field.setAccessible(true);
            Object scroller = field.get(scrollView);
            if (scroller instanceof OverScroller) {
                isSuccess = applyToOverScroller(context, (OverScroller) scroller, enable);
            } else {
                isSuccess = isMethodReady;
            }
        } catch (Exception e2) {
            LogUtil2.logError("FlingEffectHelper", "nestedScrollView exception : " + e2.getMessage());
        }
        return isSuccess;
    }

    /**
     * Invokes the cached method with the context and the boxed flag. Any invocation failure is
     * logged and gives false.
     */
    private static boolean applyToOverScroller(Context context, OverScroller overScroller, boolean enable) {
        if (overScroller == null) {
            return false;
        }
        boolean isSuccess = false;
        if (setFlingEffectMethod != null) {
            try {
                setFlingEffectMethod.invoke(overScroller, context, Boolean.valueOf(enable));
                isSuccess = true;
            } catch (Exception e) {
                Log.e("FlingEffectHelper", "setSpringEffect e: " + e);
            }
        }
        return isSuccess;
    }

    /**
     * Resolves the public method again on each call and caches it in the static field. Where the
     * platform lacks it, the lookup throws, the field keeps its previous value, and false is
     * returned.
     */
    private static boolean initOverScrollerMethod() {
        boolean isSuccess = false;
        try {
            Class clazz = Class.forName("android.widget.OverScroller");
            setFlingEffectMethod = clazz.getMethod("setFlingEffect", Context.class, Boolean.TYPE);
            isSuccess = true;
        } catch (Exception e) {
            Log.e("FlingEffectHelper", "initMethod fail e: " + e.getMessage());
        }
        return isSuccess;
    }
}
