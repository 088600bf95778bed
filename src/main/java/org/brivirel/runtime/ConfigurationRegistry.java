package org.brivirel.runtime;

public interface ConfigurationRegistry {
}
