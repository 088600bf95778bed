package org.brivirel.registry;

/** The launcher slots' apps (org.brivirel.launch.AppRegistry) under the name the pay features import. */
public class AppRegistry extends org.brivirel.launch.AppRegistry {
}
