package org.brivirel.component.c;

public class b {
}
