package org.brivirel.j;

public interface f_2 {
}
