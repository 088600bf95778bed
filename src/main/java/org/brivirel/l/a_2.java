package org.brivirel.l;

public class a_2 {
}
