package org.brivirel.d;

public class b_2 {
    public static class a_2 {
    }
}
