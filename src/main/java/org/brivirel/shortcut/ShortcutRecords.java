package org.brivirel.shortcut;

public class ShortcutRecords {
}
