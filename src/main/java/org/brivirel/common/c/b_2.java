package org.brivirel.common.c;

public class b_2 {
}
