package com.vivo.seckeysdk.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection calls of the security key SDK. Each returns null when the class, member or call
 * fails, and logs why.
 */
public final class ReflectUtils {
    private static final String TAG = "ReflectUtils";

    private ReflectUtils() {
    }

    public static Object invokeStaticMethod(String className, String methodName, Class[] parameterTypes,
                                            Object[] args) {
        return invokeMethod(className, methodName, null, parameterTypes, args);
    }

    public static Object invokeMethod(String className, String methodName, Object target,
                                      Class[] parameterTypes, Object[] args) {
        try {
            return invokeMethodOfClass(Class.forName(className), methodName, target, parameterTypes, args);
        } catch (ClassNotFoundException e) {
            LogUtils.error(TAG, "no class " + className);
            return null;
        }
    }

    public static Object invokeMethodOfClass(Class<?> clazz, String methodName, Object target,
                                             Class[] parameterTypes, Object[] args) {
        try {
            Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (Throwable e) {
            LogUtils.error(TAG, "invoke " + clazz.getName() + "." + methodName + " failed: " + e);
            return null;
        }
    }

    public static Object getFieldValue(String className, Object target, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(target);
        } catch (Throwable e) {
            LogUtils.error(TAG, "read " + className + "." + fieldName + " failed: " + e);
            return null;
        }
    }

    public static Object createInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Throwable e) {
            LogUtils.error(TAG, "create " + className + " failed: " + e);
            return null;
        }
    }
}
