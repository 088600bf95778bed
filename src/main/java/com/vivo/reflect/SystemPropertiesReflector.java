/*
 * Reads Android system properties through reflection on android.os.SystemProperties, with one
 * cached Method for each value type. Each getter looks up its Method on first use and then invokes
 * it statically with the key and the default. On any exception, such as a missing class or method,
 * denied access or a result of the wrong type, it logs the error and returns the caller's default.
 */
package com.vivo.reflect;

import java.lang.reflect.Method;

import vivo.util.LogUtil;

public class SystemPropertiesReflector {
    private static Method getBooleanMethod;
    private static Method getIntMethod;
    private static Method getMethodCache;
    private static Method getStringMethod;

    public static boolean getBoolean(String key, boolean def) {
        try {
            if (getBooleanMethod == null) {
                Class clazz = Class.forName("android.os.SystemProperties");
                getBooleanMethod = clazz.getMethod("getBoolean", new Class[]{String.class, Boolean.TYPE});
            }
            // Off Android the class lookup throws, so getBoolean(key, false) returns false there.
            return ((Boolean) getBooleanMethod.invoke(null, new Object[]{key, Boolean.valueOf(def)})).booleanValue();
        } catch (Exception e) {
            LogUtil.e("LGS_SystemProperties", "Platform error: " + e.toString());
            return def;
        }
    }

    public static String getString(String key, String def) {
        try {
            if (getStringMethod == null) {
                Class clazz = Class.forName("android.os.SystemProperties");
                getStringMethod = clazz.getMethod("get", new Class[]{String.class, String.class});
            }
            // Uses SystemProperties.get(String, String), so def is the fallback both for an unset
            // key on the platform side and for a reflection failure here.
            return (String) getStringMethod.invoke(null, new Object[]{key, def});
        } catch (Exception e) {
            LogUtil.e("LGS_SystemProperties", "Platform error: " + e.toString());
            return def;
        }
    }

    public static int getInt(String key, int def) {
        try {
            if (getIntMethod == null) {
                Class clazz = Class.forName("android.os.SystemProperties");
                getIntMethod = clazz.getMethod("getInt", new Class[]{String.class, Integer.TYPE});
            }
            // The Integer result is unboxed; a reflection or cast failure falls back to def, the
            // same value a caller passes for an unset key.
            return ((Integer) getIntMethod.invoke(null, new Object[]{key, Integer.valueOf(def)})).intValue();
        } catch (Exception e) {
            LogUtil.e("LGS_SystemProperties", "Platform error: " + e.toString());
            return def;
        }
    }
}
