package org.brivirel.system;

public class SysOpProvider {
}
