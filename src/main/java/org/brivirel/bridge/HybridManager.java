package org.brivirel.bridge;

public class HybridManager {
}
