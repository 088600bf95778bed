package org.brivirel.bridge.c;

public class b_2 {
}
