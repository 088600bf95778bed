package org.brivirel.webviewapp.bridge.hybrid;

public class OnVisibilityChangedListener {
}
