package org.brivirel.bridge;

public class HybridViewClient {
}
