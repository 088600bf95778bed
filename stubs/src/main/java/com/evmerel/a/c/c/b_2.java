// Stand-in for com.evmerel.a.c.c.b_2 of the vendor app store download SDK (obfuscated older build):
// the package listener, a(pkg, count) count change, a(pkg, status, msg) status, a(flag, progress).
package com.evmerel.a.c.c;

import com.evmerel.a.b.a_2;

public interface b_2 {
    void a(String packageName, int count);

    void a(String packageName, int status, String msg);

    void a(int flag, a_2 progress);
}
