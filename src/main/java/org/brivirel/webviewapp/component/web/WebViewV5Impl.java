package org.brivirel.webviewapp.component.web;

public class WebViewV5Impl {
}
