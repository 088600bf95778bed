package org.brivirel.runtime;

public class ConfigurationState {
}
