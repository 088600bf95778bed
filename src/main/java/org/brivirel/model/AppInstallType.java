package org.brivirel.model;

public class AppInstallType {
}
