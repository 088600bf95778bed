package org.brivirel.features.ad.b;

public class b_2 {
    public static class a_2 {
    }
}
