/*
 * Reads an Android system property by reflection and falls back to a caller-supplied default.
 */
package com.vivo.proxy.system;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class ProxySystemUtils {
    private static final String TAG = "ProxySystemUtils";
    private static Method getSystemPropertyMethod = null;
    private static final byte[] lock = new byte[0];
    private static String errorMessage = "";
    private static String cachedValue;

    public static String getSystemProperty(String key, String defaultValue) {
        String propertyValue = null;
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            // The class and method are looked up again on every call, and the static field is
            // overwritten each time.
            getSystemPropertyMethod =
                    systemPropertiesClass.getMethod("get", String.class);
            propertyValue = (String) getSystemPropertyMethod.invoke(null, key);
        } catch (ClassNotFoundException e) {
            MessageTask.debug(TAG, "ClassNotFoundException, e is " + e);
        } catch (Exception e) {
            MessageTask.debug(TAG, "Exception, e is " + e);
        }
        // A failed lookup leaves the value null, and a property that is not set reads as empty.
        // Both cases return defaultValue, which may itself be null.
        if (TextUtils.isEmpty(propertyValue)) {
            propertyValue = defaultValue;
        }
        return propertyValue;
    }
}
