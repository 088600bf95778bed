package org.brivirel.widgets.video;

public class d_2 {
    public static class a_2 {
    }
}
