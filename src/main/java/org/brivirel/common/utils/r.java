package org.brivirel.common.utils;

public class r {
    public static class a {
    }
}
