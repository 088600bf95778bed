package org.brivirel.injection;

public class PackageInfoParseException {
}
