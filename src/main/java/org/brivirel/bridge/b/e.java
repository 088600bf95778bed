package org.brivirel.bridge.b;

public class e {
}
