package org.brivirel.runtime;

public class c {
    public static class e_2 {
    }
}
