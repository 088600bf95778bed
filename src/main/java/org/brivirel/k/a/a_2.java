package org.brivirel.k.a;

public class a_2 {
}
