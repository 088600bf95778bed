package org.brivirel.bridge.provider.webview;

public interface c {
}
