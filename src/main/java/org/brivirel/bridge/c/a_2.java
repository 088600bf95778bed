package org.brivirel.bridge.c;

public class a_2 {
}
