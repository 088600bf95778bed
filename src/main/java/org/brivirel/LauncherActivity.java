package org.brivirel;

public class LauncherActivity {
}
