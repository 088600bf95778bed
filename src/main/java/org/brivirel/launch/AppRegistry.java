package org.brivirel.launch;

public class AppRegistry {
}
