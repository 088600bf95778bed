package org.brivirel.common.utils;

public class ShortcutUtils2 {
}
