package org.brivirel.runtime;

public interface d_2 {
    public interface a_2 {
    }
}
