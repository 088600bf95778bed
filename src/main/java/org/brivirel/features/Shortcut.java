package org.brivirel.features;

public class Shortcut {
}
