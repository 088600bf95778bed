package org.brivirel.common;

public interface b_2 {
    void a(String tag, Object... msg);
}
