package org.brivirel.c;

public class b {
    public static class a {
    }
}
