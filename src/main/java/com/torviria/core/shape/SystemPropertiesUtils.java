/*
 * Reads Android system properties through reflection on android.os.SystemProperties, a class
 * outside the public SDK. Each lookup Method is found on first use and kept in a static field for
 * later calls. Any failure is logged at debug level and the caller's default value is returned.
 */
package com.torviria.core.shape;

import java.lang.reflect.Method;

public class SystemPropertiesUtils {

    private static Class<?> systemPropertiesClass;
    private static Method getIntMethod;
    private static Method getMethod;

    /**
     * get  systemProperties
     * @param key
     * @param defaultValue
     * @return
     */
    public static String getString(String key, String defaultValue) {
        String ret = defaultValue;
        try {
            if (getMethod == null) {
                systemPropertiesClass = Class.forName("android.os.SystemProperties");
                getMethod = systemPropertiesClass.getDeclaredMethod("get", new Class[]{String.class, String.class});
            }
            // get is static, so the receiver passed to invoke is ignored; the property's value, or
            // defaultValue when it is unset, comes back as a String.
            ret = (String) getMethod.invoke(systemPropertiesClass, new Object[]{key, defaultValue});
        } catch (Exception e) {
            DebugLog.d("SystemProperties", "get(<String>), e = " + e);
        }
        return ret;
    }

    public static int getInt(String key, int defaultValue) {
        int ret = defaultValue;
        try {
            if (getIntMethod == null) {
                systemPropertiesClass = Class.forName("android.os.SystemProperties");
                getIntMethod = systemPropertiesClass.getDeclaredMethod("getInt", new Class[]{String.class, int.class});
            }
            // The boxed Integer result is unboxed; an unset or unparsable property yields
            // defaultValue from SystemProperties.getInt.
            ret = (Integer) getIntMethod.invoke(systemPropertiesClass, new Object[]{key, defaultValue});
        } catch (Exception e) {
            DebugLog.d("SystemProperties", "get(<int>), e = " + e);
        }
        return ret;
    }
}
