package org.brivirel.bridge;

public interface y {
}
