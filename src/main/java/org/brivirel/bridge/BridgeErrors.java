package org.brivirel.bridge;

public class BridgeErrors {
}
