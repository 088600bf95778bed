package org.brivirel.sysop;

public class SysopProvider {
}
