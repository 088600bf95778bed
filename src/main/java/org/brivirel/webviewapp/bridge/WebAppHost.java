package org.brivirel.webviewapp.bridge;

public class WebAppHost {
}
