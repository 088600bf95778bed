package org.brivirel.f;

public class a_2<T> {
}
