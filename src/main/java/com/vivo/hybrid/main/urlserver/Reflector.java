/*
 * Wraps an object so that its private fields can be read and its methods called by reflection.
 * Each step returns a new Reflector around the result, so calls can be chained, for example
 * getField then callMethod. A null target makes every access method throw NullPointerException.
 */
package com.vivo.hybrid.main.urlserver;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Reflector {
    private final Object mTarget;

    public Reflector(Object target) {
        mTarget = target;
    }

    public Object getTarget() {
        return mTarget;
    }

    /**
     * Searches the target's class and then each superclass in turn, so inherited private fields
     * are found too. NoSuchFieldException is thrown only when no class in the chain declares the
     * field.
     */
    public Reflector getField(String fieldName) throws NoSuchFieldException, IllegalAccessException {
        if (mTarget == null) throw new NullPointerException("mTarget is null in get field " + fieldName);
        Class klass = mTarget.getClass();
        while (klass != null) {
            try {
                Field field = klass.getDeclaredField(fieldName);
                field.setAccessible(true);
                return new Reflector(field.get(mTarget));
            } catch (NoSuchFieldException e) {
                klass = klass.getSuperclass();
            }
        }
        throw new NoSuchFieldException(fieldName + " not found in " + mTarget.getClass());
    }

    public Reflector callMethod(String methodName) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        if (mTarget == null) throw new NullPointerException("mTarget is null in calling " + methodName);
        // getDeclaredMethod looks only at the target's own class, unlike getField, so an inherited
        // method throws NoSuchMethodException.
        Method method = mTarget.getClass().getDeclaredMethod(methodName);
        method.setAccessible(true);
        return new Reflector(method.invoke(mTarget));
    }

    public Reflector callMethodWithArgs(String methodName, Object[] args, Class<?>[] types) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        if (mTarget == null) throw new NullPointerException("mTarget is null in calling " + methodName);
        // types must match the declared parameter types exactly, and args are passed to invoke in
        // the same order.
        Method method = mTarget.getClass().getDeclaredMethod(methodName, types);
        method.setAccessible(true);
        return new Reflector(method.invoke(mTarget, args));
    }

    @Override
    public String toString() {
        // A null target prints as the text "null".
        return String.valueOf(mTarget);
    }
}
