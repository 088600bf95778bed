package org.brivirel.persistence;

public class HybridProvider {
}
