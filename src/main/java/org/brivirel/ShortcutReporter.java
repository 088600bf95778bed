package org.brivirel;

public class ShortcutReporter {
}
