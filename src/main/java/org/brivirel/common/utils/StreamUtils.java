package org.brivirel.common.utils;

public class StreamUtils {
}
