package org.brivirel.system;

public class SystemPropertyReader {
}
