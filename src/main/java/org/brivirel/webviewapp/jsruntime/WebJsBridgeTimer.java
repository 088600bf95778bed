package org.brivirel.webviewapp.jsruntime;

public class WebJsBridgeTimer {
}
