package org.brivirel.distribution;

public class InstallInfo {
}
