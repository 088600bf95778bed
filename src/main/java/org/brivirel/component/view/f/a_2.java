package org.brivirel.component.view.f;

public class a_2 {
    public static class a_3 {
    }
}
