package org.brivirel.common;

public interface b_2 {
}
