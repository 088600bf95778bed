package org.brivirel.bridge;

public class HybridChromeClient {
}
