package org.brivirel.webviewapp.app;

public class WebUriUtils {
}
