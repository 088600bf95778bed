package org.brivirel.injection;

public class PackageInfoHelper {
}
