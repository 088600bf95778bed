package com.vivo.vmcssdk.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectUtils {
    public static Object callStaticMethod(Class<?> clazz, String name, Object... args)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Only methods declared directly on clazz match, and setAccessible opens private ones too.
        Method declaredMethod = clazz.getDeclaredMethod(name);
        declaredMethod.setAccessible(true);
        return declaredMethod.invoke(null, args);
    }
}
