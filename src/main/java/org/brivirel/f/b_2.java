package org.brivirel.f;

public interface b_2<T> {
    public class a_2<T> {
    }
}
