package org.brivirel.bridge;

public interface b_2 {
}
