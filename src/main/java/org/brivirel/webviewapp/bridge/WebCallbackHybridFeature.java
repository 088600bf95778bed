package org.brivirel.webviewapp.bridge;

public class WebCallbackHybridFeature {
}
