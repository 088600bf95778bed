package org.brivirel.bridge;

public class NativeInterface {
}
