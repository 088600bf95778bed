package org.brivirel.m.a.a;

public class a_2 {
}
