package org.brivirel.common.b;

public class e_2 {
}
