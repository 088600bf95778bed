// Stand-in for com.sina.weibo.sdk.a_2 of the obfuscated Weibo SDK build: its registration state
// (a: registered) and a() the registered AuthInfo, handed on to the served SDK's com.sina.weibo.sdk.a.
package com.sina.weibo.sdk;

import com.sina.weibo.sdk.auth.AuthInfo;

public final class a_2 {

    private static boolean a;

    public static AuthInfo a() {
        return com.sina.weibo.sdk.a.b();
    }
}
