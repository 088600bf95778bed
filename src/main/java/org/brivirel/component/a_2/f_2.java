package org.brivirel.component.a_2;

public interface f_2 {
}
