package org.brivirel.common.net;

public interface j {
    void a(String pkg, String url, String data);
}
