package com.vivo.vmcssdk.reflect;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** callStaticMethod finds the static method that takes the arguments given. */
public class ReflectUtilsTest {
    private static String join(String first, String second) {
        return first + second;
    }

    @Test
    public void callsStaticMethodWithArguments() throws Exception {
        assertEquals("ab", ReflectUtils.callStaticMethod(ReflectUtilsTest.class, "join", "a", "b"));
    }
}
