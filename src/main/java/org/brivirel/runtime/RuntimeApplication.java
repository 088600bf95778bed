package org.brivirel.runtime;

public class RuntimeApplication {
}
