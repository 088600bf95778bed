// Stand-in for com.evmerel.a.c.c.e_2 of the vendor app store download SDK (obfuscated older build):
// the answer of a query, a(status, JSON data).
package com.evmerel.a.c.c;

public interface e_2 {
    void a(int status, String data);
}
