/*
 * Static reflection helpers that load classes, read fields, and find and invoke methods. Each
 * failure is logged and returned as null instead of being thrown. findMethod pairs with
 * invokeMethod: a failed lookup yields null, and invokeMethod then returns null without calling
 * anything.
 */
package com.vivo.easytransfer.binder;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import vivo.util.Logger;

public class ReflectUtils {

    private static final String TAG = ReflectUtils.class.getSimpleName() + " ";

    /**
     * Returns null, after logging, when no class of that name can be loaded, so callers must check
     * the result before using it.
     */
    public static Class loadClass(String name) {
        Class cls = null;
        try {
            cls = Class.forName(name);
        } catch (ClassNotFoundException e) {
            Logger.e(TAG, name+ "is not found!");
        }
        return cls;
    }

    /**
     * Uses getDeclaredField, so it finds only fields declared on cls itself, not inherited ones;
     * setAccessible also opens private fields. A null result means either a logged failure or a
     * field that really holds null. For a static field, instance may be null.
     */
    public static Object getFieldValue(Class cls, Object instance, String fieldName) {
        Object val = null;
        try {
            Field field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);
            val = field.get(instance);
        } catch (NoSuchFieldException e) {
            Logger.e(TAG, e.toString());
        }  catch (IllegalAccessException e) {
            Logger.e(TAG, e.toString());
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, e.toString());
        }
        return val;
    }

    /**
     * Exceptions thrown by the called method arrive wrapped in InvocationTargetException and are
     * logged. The result is then null, which is also what a void method or a null method gives.
     */
    public static Object invokeMethod(Object instance, Method method,  Object... args) {
        Object result;
        try {
            if (method == null) {
                return null;
            }
            method.setAccessible(true);
            result = method.invoke(instance, args);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Logger.e(TAG, e.toString());
            result = null;
        }
        return result;
    }

    /**
     * getMethod only sees public methods, inherited ones included, whose parameter types match
     * exactly. On failure it logs the class, the name, the types and the stack trace.
     */
    public static Method findMethod(Class cls, String method,  Class<?>... parameterTypes) {
        Method m = null;
        try {
            m = cls.getMethod(method, parameterTypes);
        } catch (NoSuchMethodException e) {
            Logger.e(TAG, "getMethod: " +cls);
            Logger.e(TAG, "getMethod: " +method);
            Logger.e(TAG, "getMethod: " + Arrays.toString(parameterTypes));
            Logger.e(TAG,"getMethod: ", e);
        }
        return  m;
    }

    public static Object getDeclaredFieldValue(Class cls, Object instance, String fieldName) {
        Object val = null;
        try {
            Field field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);
            val = field.get(instance);
        } catch (NoSuchFieldException e) {
            Logger.e(TAG, e.toString());
        }  catch (IllegalAccessException e) {
            Logger.e(TAG, e.toString());
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, e.toString());
        }
        return val;
    }

}
