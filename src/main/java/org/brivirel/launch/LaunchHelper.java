package org.brivirel.launch;

public class LaunchHelper {
}
