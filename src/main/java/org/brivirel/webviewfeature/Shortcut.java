package org.brivirel.webviewfeature;

public class Shortcut {
}
