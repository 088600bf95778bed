package org.brivirel.bridge.c;

public class d_2 {
}
