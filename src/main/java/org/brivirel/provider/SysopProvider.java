package org.brivirel.provider;

/** org.brivirel.sysop.SysopProvider under the name some callers import. */
public interface SysopProvider extends org.brivirel.sysop.SysopProvider {
}
