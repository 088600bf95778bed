package org.brivirel.features.a.d;

public class c_2 {
}
