package org.brivirel.a;

public class a_2 {
}
