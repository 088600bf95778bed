// Stand-in for org.cocos2dx.lib.Cocos2dxReflectionHelper of the Cocos game engine: reads constants
// and calls methods by reflection, null when they are not there.
package org.cocos2dx.lib;

import java.lang.reflect.Method;

public class Cocos2dxReflectionHelper {

    @SuppressWarnings("unchecked")
    public static <T> T getConstantValue(Class<?> aClass, String constantName) {
        try {
            return (T) aClass.getDeclaredField(constantName).get(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T invokeInstanceMethod(Object instance, String methodName, Class<?>[] parameterTypes,
            Object[] parameters) {
        try {
            Method method = instance.getClass().getMethod(methodName, parameterTypes);
            return (T) method.invoke(instance, parameters);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
