// Stand-in for com.evmerel.a.b.a_2 of the vendor app store download SDK (obfuscated older build):
// the progress of a package: a package name, f status, k total size, l current size.
package com.evmerel.a.b;

public class a_2 {
    public String a;
    public int f;
    public long k;
    public long l;
}
