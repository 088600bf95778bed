package org.brivirel.bridge.provider.webview;

public interface WebviewConfigProvider extends org.brivirel.bridge.provider.a.c_2 {
}
