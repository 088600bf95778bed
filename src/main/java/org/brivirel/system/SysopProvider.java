package org.brivirel.system;

public class SysopProvider {
}
