package org.brivirel.bridge;

public class HybridSettings {
}
