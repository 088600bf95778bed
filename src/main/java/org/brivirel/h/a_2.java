package org.brivirel.h;

public class a_2 {
}
