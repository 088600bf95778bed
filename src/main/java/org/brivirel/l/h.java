package org.brivirel.l;

public class h {
}
