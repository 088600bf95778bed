package org.brivirel.webviewapp.bridge;

public class JsBridgeHandler {
}
