package org.brivirel.source;

public class AppSource {
}
