package org.brivirel.features.a.d;

public class b_2 {
}
