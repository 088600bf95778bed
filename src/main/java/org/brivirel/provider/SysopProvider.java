package org.brivirel.provider;

public class SysopProvider {
}
