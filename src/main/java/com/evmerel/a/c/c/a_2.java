package com.evmerel.a.c.c;

/** Connection callback of the app store download service: a() connected, b() disconnected. */
public interface a_2 {
    void a();

    void b();
}
