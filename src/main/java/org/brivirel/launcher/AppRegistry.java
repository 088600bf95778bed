package org.brivirel.launcher;

public class AppRegistry {
}
