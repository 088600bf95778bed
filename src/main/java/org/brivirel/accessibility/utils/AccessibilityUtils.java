package org.brivirel.accessibility.utils;

public class AccessibilityUtils {
}
