package org.brivirel.runtime;

public class ConfigurationInfo {
}
