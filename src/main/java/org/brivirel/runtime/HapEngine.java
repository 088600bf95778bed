package org.brivirel.runtime;

public class HapEngine {
}
