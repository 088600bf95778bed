package org.brivirel.cache;

public class a {
    public static class b_2 {
    }
}
