package org.brivirel.registry;

public class AppRegistry {
}
