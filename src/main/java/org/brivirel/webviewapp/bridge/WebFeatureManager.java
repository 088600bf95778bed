package org.brivirel.webviewapp.bridge;

public class WebFeatureManager {
}
