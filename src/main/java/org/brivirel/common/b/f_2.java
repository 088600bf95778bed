package org.brivirel.common.b;

public class f_2 {
}
