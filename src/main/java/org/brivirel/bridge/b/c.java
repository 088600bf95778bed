package org.brivirel.bridge.b;

public class c {
}
