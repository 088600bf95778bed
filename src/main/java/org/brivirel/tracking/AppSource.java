package org.brivirel.tracking;

public class AppSource {
}
