package org.brivirel.j;

public class c_2 {
}
