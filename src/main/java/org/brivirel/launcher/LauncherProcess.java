package org.brivirel.launcher;

public class LauncherProcess {
}
