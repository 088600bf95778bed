package org.brivirel.bridge.c;

public interface f_2 {
}
