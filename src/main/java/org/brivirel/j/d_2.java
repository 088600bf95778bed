package org.brivirel.j;

public class d_2 {
}
