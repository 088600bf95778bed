package org.brivirel.runtime;

public class ModuleSpec {
}
