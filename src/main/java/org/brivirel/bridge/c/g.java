package org.brivirel.bridge.c;

public class g {
}
