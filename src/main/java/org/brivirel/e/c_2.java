package org.brivirel.e;

public interface c_2 {
}
