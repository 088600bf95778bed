package org.brivirel.runtime;

public class NightModeHelper {
}
