/*
 * Wraps Java reflection for calling methods and reading fields by class name. Most helpers turn
 * each failure into a log entry plus null or a caller-supplied default instead of an exception;
 * getDeclaredFieldObject is the exception and lets its errors propagate. The static invoke helpers
 * pass a null receiver to the instance versions, and the ByName field readers resolve the class
 * and then delegate to the Class-based readers. invokeTelephonyApi uses the same approach to reach
 * a telephony call by reflection: it fetches an internal object from TelephonyManager, builds a
 * parameters object by class name, calls a method on it with those parameters and unpacks the
 * result map.
 */
package com.vivo.hybrid.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;

public class ReflectUtils {
    /**
     * Returns the Field object itself, made accessible, not the field's value; a missing class or
     * field throws to the caller.
     */
    public static Object getDeclaredFieldObject(String clsName, String fieldName) throws  Exception{
        Class classType = Class.forName(clsName);
        Field declaredField=classType.getDeclaredField(fieldName);
        declaredField.setAccessible(true);
        return declaredField;
    }

    /**
     * Returns null instead of throwing when the class is absent, so callers must null-check the
     * result.
     */
    public static Class loadClass(String clsName) {
        try {
            return Class.forName(clsName);
        } catch (ClassNotFoundException e1) {
            Logger.w("ReflectUtils", clsName+"is not found!", e1);
            Logger.e("ReflectUtils", "getClass is null.");
            return null;
        }
    }

    public static Object invokeStaticMethod(String clsName, String methodName,
                                            Class[] parameterTypes, Object[] parameterValues) {
        // A null receiver is what Method.invoke expects for a static method.
        return invokeMethod(clsName, null, methodName, parameterTypes, parameterValues);
    }

    public static Object invokeStaticDeclaredMethod(String clsName, String methodName,
                                                    Class[] parameterTypes, Object[] parameterValues) {
        // Same as invokeStaticMethod, but it can reach non-public methods declared directly on the
        // class.
        return invokeDeclaredMethod(clsName, null, methodName, parameterTypes, parameterValues);
    }

    /**
     * 反射telephony的api
     */
    public static HashMap<String, Object> invokeTelephonyApi(Context context, String apiName, HashMap<String, Object> paramsMap) {
        if (TextUtils.isEmpty(apiName)) {
            Logger.i("ReflectUtils", "invokeTelephonyApi apiName is empty");
            return null;
        }
        if (context == null) {
            Logger.i("ReflectUtils", "invokeTelephonyApi context is null");
            return null;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            Logger.i("ReflectUtils", "get telephony manager error");
            return null;
        }
        HashMap<String, Object> resParams = null;
        try {
            // getDeclaredMethod with setAccessible lets this reach getITelephony even when it is
            // not public. Its result is the object whose method is looked up by name further down.
            Method telephonyMethod = tm.getClass().getDeclaredMethod("getITelephony");
            telephonyMethod.setAccessible(true);
            Object telephonyObj = telephonyMethod.invoke(tm);
            if (telephonyObj != null) {
                // The parameter class is loaded by name and built with the api name as its only
                // constructor argument.
                Class<?> vivoRrapiParamsClass = Class.forName("com.android.internal.telephony.VivoTelephonyApiParams");
                Constructor<?> constructor = vivoRrapiParamsClass.getConstructor(String.class);
                Object params = constructor.newInstance(apiName);
                if (paramsMap != null) {
                    Method putMethod = vivoRrapiParamsClass.getMethod("put", String.class, Object.class);
                    Iterator<String> itr = paramsMap.keySet().iterator();
                    while (itr.hasNext()) {
                        String key = itr.next();
                        // slot and phoneId are forwarded only when non-negative, so slot -1 is
                        // left out while slot 0 is sent. Their values must be Integer; any other
                        // type or null throws, the exception is caught below, and the whole call
                        // returns null.
                        if ("slot".equals(key) || "phoneId".equals(key)) {
                            if ((Integer) paramsMap.get(key) >= 0) {
                                putMethod.invoke(params, key, paramsMap.get(key));
                            }
                        } else {
                            putMethod.invoke(params, key, paramsMap.get(key));
                        }
                    }
                }
                Method telApiMethod = telephonyObj.getClass().getMethod("vivoTelephonyApi", vivoRrapiParamsClass);
                Object apiResObj = telApiMethod.invoke(telephonyObj, params);
                // A null result object leaves resParams null, the same as any failure, so callers
                // cannot tell a missing result from an error.
                if (apiResObj != null) {
                    Method getParamValMethod = apiResObj.getClass().getMethod("getParamValues");
                    resParams = (HashMap<String, Object>) getParamValMethod.invoke(apiResObj);
                }
            } else {
                Logger.e("ReflectUtils", "invoke method: " + apiName + " error!");
            }
        } catch (Exception ex) {
            Logger.w("ReflectUtils", "invokeTelephonyApi error", ex);
        }
        return resParams;
    }

    public static Object invokeMethod(String clsName, Object obj, String methodName,
                                      Class[] parameterTypes, Object[] parameterValues) {
        try {
            if (TextUtils.isEmpty(clsName)) {
                Logger.e("ReflectUtils", "null of clsName");
            } else {
                Class cls = Class.forName(clsName);
                if (cls == null || TextUtils.isEmpty(methodName)) {
                    Logger.e("ReflectUtils", "null of cls or methodName");
                } else {
                    // getMethod finds only public methods, inherited ones included. parameterTypes
                    // must match the declared types exactly, for example int.class rather than
                    // Integer.class.
                    Method method = cls.getMethod(methodName, parameterTypes);
                    if (method != null) {
                        method.setAccessible(true);
                        // Pass null for obj when the method is static. null is also the failure
                        // result, so callers cannot tell a failure from a void or null-returning
                        // method.
                        return method.invoke(obj, parameterValues);
                    }
                    Logger.e("ReflectUtils", "null of method");
                }
            }
        } catch (ClassNotFoundException e1) {
            Logger.w("ReflectUtils", "ClassNotFoundException", e1);
        } catch (NoSuchMethodException e2) {
            Logger.w("ReflectUtils", "NoSuchMethodException", e2);
        } catch (IllegalAccessException e3) {
            Logger.w("ReflectUtils", "IllegalAccessException", e3);
        } catch (IllegalArgumentException e4) {
            Logger.w("ReflectUtils", "IllegalArgumentException", e4);
        } catch (InvocationTargetException e5) {
            Logger.w("ReflectUtils", "InvocationTargetException", e5);
        } catch (Throwable e6) {
            // Catches anything not handled above, such as an error from a failing static
            // initializer during Class.forName.
            Logger.w("ReflectUtils", "Throwable", e6);
        }
        return null;
    }

    public static Object invokeDeclaredMethod(String clsName, Object obj, String methodName,
                                              Class[] parameterTypes, Object[] parameterValues) {
        try {
            if (TextUtils.isEmpty(clsName)) {
                Logger.e("ReflectUtils", "null of clsName");
            } else {
                Class cls = Class.forName(clsName);
                if (cls == null || TextUtils.isEmpty(methodName)) {
                    Logger.e("ReflectUtils", "null of cls or methodName");
                } else {
                    // Unlike invokeMethod, getDeclaredMethod finds methods of any access level,
                    // but only those declared on cls itself, not inherited ones; setAccessible
                    // then allows calling private methods.
                    Method method = cls.getDeclaredMethod(methodName, parameterTypes);
                    if (method != null) {
                        method.setAccessible(true);
                        return method.invoke(obj, parameterValues);
                    }
                    Logger.e("ReflectUtils", "null of method");
                }
            }
        } catch (ClassNotFoundException e1) {
            Logger.w("ReflectUtils", "ClassNotFoundException", e1);
        } catch (NoSuchMethodException e2) {
            Logger.w("ReflectUtils", "NoSuchMethodException", e2);
        } catch (IllegalAccessException e3) {
            Logger.w("ReflectUtils", "IllegalAccessException", e3);
        } catch (IllegalArgumentException e4) {
            Logger.w("ReflectUtils", "IllegalArgumentException", e4);
        } catch (InvocationTargetException e5) {
            Logger.w("ReflectUtils", "InvocationTargetException", e5);
        } catch (Throwable e6) {
            Logger.w("ReflectUtils", "Throwable", e6);
        }
        return null;
    }

    /**
     * The cls parameter is the instance to read from, or null for a static field; a missing class
     * returns defaultV.
     */
    public static Object getFieldValueByName(String clsName, Object cls, String fieldName, Object defaultV) {
        try {
            return getPublicFieldValue(Class.forName(clsName), cls, fieldName, defaultV);
        } catch (ClassNotFoundException e1) {
            Logger.w("ReflectUtils", "ClassNotFoundException", e1);
            return defaultV;
        } catch (IllegalArgumentException e2) {
            Logger.w("ReflectUtils", "IllegalArgumentException", e2);
            return defaultV;
        }
    }

    public static Object getPublicFieldValue(Class cls, Object obj, String fieldName, Object defaultV) {
        try {
            // getField finds public fields only, inherited ones included; primitive values come
            // back boxed.
            Field field = cls.getField(fieldName);
            field.setAccessible(true);
            return field.get(obj);
        } catch (NoSuchFieldException e1) {
            Logger.w("ReflectUtils", "NoSuchFieldException", e1);
            return defaultV;
        } catch (IllegalAccessException e2) {
            Logger.w("ReflectUtils", "IllegalAccessException", e2);
            return defaultV;
        } catch (IllegalArgumentException e3) {
            Logger.w("ReflectUtils", "IllegalArgumentException", e3);
            return defaultV;
        }
    }

    /**
     * Declared-field counterpart of getFieldValueByName, with the same receiver and default rules.
     */
    public static Object getDeclaredFieldValueByName(String clsName, Object cls, String fieldName, Object defaultV) {
        try {
            return getDeclaredFieldValue(Class.forName(clsName), cls, fieldName, defaultV);
        } catch (ClassNotFoundException e1) {
            Logger.w("ReflectUtils", "ClassNotFoundException", e1);
            return defaultV;
        } catch (IllegalArgumentException e2) {
            Logger.w("ReflectUtils", "IllegalArgumentException", e2);
            return defaultV;
        }
    }

    public static Object getDeclaredFieldValue(Class cls, Object obj, String fieldName, Object defaultV) {
        try {
            // getDeclaredField sees fields of any access declared on cls alone, so a field
            // inherited from a superclass is not found and defaultV is returned.
            Field field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(obj);
        } catch (NoSuchFieldException e1) {
            Logger.w("ReflectUtils", "NoSuchFieldException", e1);
            return defaultV;
        } catch (IllegalAccessException e2) {
            Logger.w("ReflectUtils", "IllegalAccessException", e2);
            return defaultV;
        } catch (IllegalArgumentException e3) {
            Logger.w("ReflectUtils", "IllegalArgumentException", e3);
            return defaultV;
        }
    }
}
