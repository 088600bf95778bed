package org.brivirel.bridge;

public interface ah {
}
