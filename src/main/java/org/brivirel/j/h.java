package org.brivirel.j;

public class h {
}
