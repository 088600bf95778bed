package org.brivirel.bridge.c;

public class e_2 {
}
