package org.brivirel.bridge.uri.internal;

public class InternalUriUtils {
}
