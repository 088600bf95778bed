package org.brivirel.j;

public class e_2 {
}
