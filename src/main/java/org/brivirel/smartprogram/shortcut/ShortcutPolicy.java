package org.brivirel.smartprogram.shortcut;

public class ShortcutPolicy {
}
