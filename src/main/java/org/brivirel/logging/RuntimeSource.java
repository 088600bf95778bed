package org.brivirel.logging;

public class RuntimeSource {
}
