package org.brivirel.features.a.d;

public class a_2 {
}
