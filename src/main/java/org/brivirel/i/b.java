package org.brivirel.i;

public class b {
}
