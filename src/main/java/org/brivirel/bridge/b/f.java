package org.brivirel.bridge.b;

public class f {
}
