package org.brivirel.c;

public class c {
}
