package org.brivirel.bridge.provider.webview;

public class SecureEntry {
}
