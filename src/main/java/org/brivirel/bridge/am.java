package org.brivirel.bridge;

public interface am {
}
