package org.brivirel.shortcut;

public class ShortcutChecker {
}
