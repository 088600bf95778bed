package org.brivirel.bridge.utils.uri;

public class UriUtils {
}
