package org.brivirel.runtime;

public interface w {
    int a();

    int b();
}
