/*
 * Reflection helpers. The invokeMethod overloads call a method declared directly on the given
 * class, private ones included, and getSystemProperty reads an Android system property through the
 * hidden SystemProperties class.
 */
package org.dornetor.sdk.util;

import java.lang.reflect.Method;

public class ReflectUtils {
    public static Object invokeMethod(Class clazz, Object receiver, String methodName) throws Exception {
        // getDeclaredMethod ignores inherited methods; lookup errors and
        // InvocationTargetException, which wraps the callee's own exception, propagate to the
        // caller.
        Method method = clazz.getDeclaredMethod(methodName);
        method.setAccessible(true);
        return method.invoke(receiver);
    }

    public static Object invokeMethod(Class clazz, Object receiver, String methodName, Class[] argTypes, Object... params) throws Exception {
        Method method = clazz.getDeclaredMethod(methodName, argTypes);
        method.setAccessible(true);
        return method.invoke(receiver, params);
    }

    public static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            value = (String) (get.invoke(null, key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null read, an empty read and a failed read all give defaultValue.
        if (value == null || value.length() == 0) {
            value = defaultValue;
        }
        return value;
    }
}
