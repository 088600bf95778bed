package org.brivirel.runtime;

public class Runtime {
}
