package org.brivirel.system;

/** org.brivirel.sysop.SysopProvider under the name some callers import. */
public interface SysopProvider extends org.brivirel.sysop.SysopProvider {
}
