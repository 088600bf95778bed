package org.brivirel.features;

public class ShortMessage {
}
