package org.brivirel.common.b;

public class d_2 {
}
