package com.evmerel.a.c.c;

/** Answer of an app store download service query: a status and the json data. */
public interface e_2 {
    void a(int status, String data);
}
