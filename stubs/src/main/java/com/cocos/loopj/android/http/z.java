// Stand-in for com.cocos.loopj.android.http.z, the Utils class of the obfuscated async-http
// (loopj) copy the Cocos runtime carries: a(String) tells whether a string is null or empty.
package com.cocos.loopj.android.http;

public class z {

    public static boolean a(String value) {
        return value == null || value.length() == 0;
    }
}
