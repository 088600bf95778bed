package org.brivirel.l;

public interface b_2 {
    public interface a_2 {
    }
}
