package org.brivirel.util;

public class PackageUtils {
}
