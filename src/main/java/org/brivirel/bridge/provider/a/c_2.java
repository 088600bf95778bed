package org.brivirel.bridge.provider.a;

public class c_2 {
}
