// Stand-in for com.evmerel.a.b.f_2 of the vendor app store download SDK (obfuscated older build):
// a download item: a id, b title, f package name, g version code, h version name, i download
// url, j size, k icon url, p module id, s extra params.
package com.evmerel.a.b;

import java.util.HashMap;

public class f_2 {
    public int a;
    public String b;
    public String f;
    public int g;
    public String h;
    public String i;
    public long j;
    public String k;
    public String p;
    public final HashMap<String, String> s = new HashMap<>();

    @Override
    public String toString() {
        return "f_2{id=" + a + ", package=" + f + ", version=" + g + "}";
    }
}
