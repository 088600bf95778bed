package org.brivirel.bridge;

public interface s {
}
