package com.evmerel.a.b;

/** A package's download progress: a package name, f status, k total and l current size. */
public class a_2 {
    public String a;
    public int f;
    public long k;
    public long l;
}
