package org.brivirel.features;

public class Clipboard {
}
