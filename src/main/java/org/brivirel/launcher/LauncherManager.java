package org.brivirel.launcher;

public class LauncherManager {
}
