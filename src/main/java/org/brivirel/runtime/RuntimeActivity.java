package org.brivirel.runtime;

public class RuntimeActivity {
}
