package org.brivirel;

public interface a_2 {
    public interface a_3 {
    }
}
