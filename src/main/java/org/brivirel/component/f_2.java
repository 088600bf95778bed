package org.brivirel.component;

public interface f_2 {
}
