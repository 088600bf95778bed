package com.torviria.core.shape;

import android.os.Build;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflective calls of the widgets: fields and methods of drawables and views, and the system's
 * night-mode switch of a view or canvas (setNightMode(int), which only the vendor's framework
 * has; elsewhere those calls do nothing).
 */
public class ReflectUtils {

    private static final String TAG = "ReflectUtils";

    public static Object getFieldValue(Object target, String fieldName) {
        if (target == null) {
            return null;
        }
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                DebugLog.d(TAG, "getFieldValue " + fieldName + " error: " + e);
                return null;
            }
        }
        return null;
    }

    public static Method getMethod(Object target, String methodName, Class<?>... parameterTypes) {
        if (target == null) {
            return null;
        }
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(methodName, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (Exception e) {
                DebugLog.d(TAG, "getMethod " + methodName + " error: " + e);
                return null;
            }
        }
        return null;
    }

    /** Calls the method where the target has it; returns its result, or null. */
    public static Object invokeMethod(Object target, String methodName, Class<?>[] parameterTypes, Object[] args) {
        Method method = getMethod(target, methodName, parameterTypes);
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(target, args);
        } catch (Exception e) {
            DebugLog.d(TAG, "invokeMethod " + methodName + " error: " + e);
            return null;
        }
    }

    /** The system's night-mode switch of a view or canvas (0: keep the colours as drawn). */
    public static void setNightMode(Object target, int mode) {
        invokeMethod(target, "setNightMode", new Class[]{int.class}, new Object[]{mode});
    }

    public static void setCanvasMode(Object canvas, int mode) {
        setNightMode(canvas, mode);
    }

    public static void setCanvasNightMode(Object canvas, int mode) {
        setNightMode(canvas, mode);
    }

    public static void setFlags(Object target, int mode) {
        setNightMode(target, mode);
    }

    public static void setViewFlag(Object target, int mode) {
        setNightMode(target, mode);
    }

    public static void setViewMode(Object target, int mode) {
        setNightMode(target, mode);
    }

    /** 0 keeps the platform's force-dark from recolouring the view, as the night-mode switch does. */
    public static void setForceDarkType(View view, int mode) {
        setNightMode(view, mode);
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.setForceDarkAllowed(mode != 0);
        }
    }

    public static void setImportantForAccessibility(View view, int mode) {
        if (view != null) {
            view.setImportantForAccessibility(mode);
        }
    }

    public static float getRomVersion() {
        return RomVersionUtils.getRomVersion();
    }

    /** The "vos" system, whose versions count from 5 rather than from 13. */
    public static boolean isSpecialOs() {
        return "vos".equalsIgnoreCase(RomVersionUtils.getRomName());
    }

    public static boolean isLegacyDevice() {
        return isSpecialOs();
    }
}
