package org.brivirel.distribution;

public class b {
    public static class a {
    }
}
