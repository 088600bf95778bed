package org.brivirel.launch;

public class LauncherUtils {
}
