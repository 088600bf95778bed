package org.brivirel.common.c;

public class c_2 {
}
