// Stand-in for com.a.a.h.a_2, the EmptySignature of the obfuscated Glide copy: a() gives the one
// empty signature, which writes nothing into the digest.
package com.a.a.h;

import com.a.a.c.h;

import java.security.MessageDigest;

public final class a_2 implements h {

    private static final a_2 EMPTY_KEY = new a_2();

    private a_2() {
    }

    public static a_2 a() {
        return EMPTY_KEY;
    }

    @Override
    public void a(MessageDigest messageDigest) {
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }
}
