package org.brivirel.bridge;

public class HybridContext {
}
