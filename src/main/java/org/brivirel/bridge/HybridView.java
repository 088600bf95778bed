package org.brivirel.bridge;

public interface HybridView {
}
