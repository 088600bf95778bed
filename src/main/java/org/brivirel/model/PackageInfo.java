package org.brivirel.model;

public class PackageInfo {
}
