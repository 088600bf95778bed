package com.evmerel.a.b;

import java.util.HashMap;
import java.util.Map;

/**
 * An app to download: a id, b title, f package name, g/h version code and name, i download url,
 * j size, k icon url, p module id of the caller, s extra parameters.
 */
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
    public Map<String, String> s = new HashMap<>();

    @Override
    public String toString() {
        return "f_2{id=" + a + ", title=" + b + ", package=" + f + ", versionCode=" + g
                + ", versionName=" + h + ", url=" + i + ", size=" + j + ", module=" + p + "}";
    }
}
