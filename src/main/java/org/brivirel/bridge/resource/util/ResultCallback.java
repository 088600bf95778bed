package org.brivirel.bridge.resource.util;

public class ResultCallback {
}
