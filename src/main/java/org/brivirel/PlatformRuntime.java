package org.brivirel;

public class PlatformRuntime {
}
