package org.brivirel.runtime;

public class ProviderManager {
}
