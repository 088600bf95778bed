// Stand-in for com.evmerel.a.c.c.a_2 of the vendor app store download SDK (obfuscated older build):
// the connection listener, a() connected, b() disconnected.
package com.evmerel.a.c.c;

public interface a_2 {
    void a();

    void b();
}
