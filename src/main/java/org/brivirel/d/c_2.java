package org.brivirel.d;

public interface c_2 {
    public interface a_2 {
    }
}
