package org.brivirel.webviewapp.component.web;

public class WebViewNativeImpl {
}
