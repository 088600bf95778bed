package com.vivo.vmcssdk.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectUtils {
    public static Object callStaticMethod(Class<?> clazz, String name, Object... args)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Only methods declared directly on clazz whose parameter types are the arguments' own
        // classes match, and setAccessible opens private ones too.
        Class<?>[] parameterTypes = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            parameterTypes[i] = args[i].getClass();
        }
        Method declaredMethod = clazz.getDeclaredMethod(name, parameterTypes);
        declaredMethod.setAccessible(true);
        return declaredMethod.invoke(null, args);
    }
}
