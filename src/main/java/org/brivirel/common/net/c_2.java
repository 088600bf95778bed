package org.brivirel.common.net;

public interface c_2 {
    void a(String event, String key, String value);
}
