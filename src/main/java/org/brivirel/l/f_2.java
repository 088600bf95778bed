package org.brivirel.l;

public class f_2 {
}
