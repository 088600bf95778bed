package org.brivirel.card.sdk.utils.reflect;

import java.lang.reflect.Method;

/**
 * Calls a method by name on an object whose class the caller only knows at run time (a listener
 * loaded by another class loader). The method is looked up on the class and its superclasses.
 */
public class ReflectUtils {

    public static Object invoke(Class<?> clazz, Object target, String methodName) throws Exception {
        return invoke(clazz, target, methodName, new Class[0]);
    }

    public static Object invoke(Class<?> clazz, Object target, String methodName,
            Class<?>[] parameterTypes, Object... args) throws Exception {
        Method method = findMethod(clazz, methodName, parameterTypes);
        method.setAccessible(true);
        return method.invoke(target, args);
    }

    public static Object invokeMethod(Class<?> clazz, Object target, String methodName)
            throws Exception {
        return invoke(clazz, target, methodName);
    }

    private static Method findMethod(Class<?> clazz, String methodName, Class<?>[] parameterTypes)
            throws NoSuchMethodException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(methodName, parameterTypes);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return clazz.getMethod(methodName, parameterTypes);
    }
}
