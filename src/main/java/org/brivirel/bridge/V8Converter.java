package org.brivirel.bridge;

public class V8Converter {
}
