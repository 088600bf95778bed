package org.brivirel.model;

public class AppInfo2 {
}
