package org.brivirel.webviewapp.info;

public class AppInfo2 {
}
