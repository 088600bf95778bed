package org.brivirel.bridge;

public class a_2 {
    public static class a_3 {
    }
}
