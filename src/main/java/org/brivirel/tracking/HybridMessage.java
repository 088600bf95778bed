package org.brivirel.tracking;

public class HybridMessage {
}
