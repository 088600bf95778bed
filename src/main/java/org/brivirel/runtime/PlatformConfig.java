package org.brivirel.runtime;

public class PlatformConfig {
}
