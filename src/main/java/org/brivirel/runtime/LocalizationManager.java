package org.brivirel.runtime;

public class LocalizationManager {
}
