package com.vivo.hybrid.game.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Reflection on the generic classes the game's configs are declared with. */
public class ViewPositionUtils {

    /**
     * The first type argument the class (or its nearest generic superclass) gives its superclass,
     * e.g. the T of a config declared as Config extends AbstractBusinessConfig&lt;T&gt;; Object when
     * there is none.
     */
    public static Type getGenericTypeArgument(Class<?> clazz) {
        Class<?> current = clazz;
        while (current != null && current != Object.class) {
            Type superType = current.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                return ((ParameterizedType) superType).getActualTypeArguments()[0];
            }
            current = current.getSuperclass();
        }
        return Object.class;
    }
}
