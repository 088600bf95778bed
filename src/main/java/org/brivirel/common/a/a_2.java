package org.brivirel.common.a;

public class a_2 {
}
