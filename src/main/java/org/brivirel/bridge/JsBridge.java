package org.brivirel.bridge;

public class JsBridge {
}
