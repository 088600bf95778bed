// Stand-in for com.eclipsesource.v8.JavaCallback of J2V8: a Java function a script calls.
package com.eclipsesource.v8;

public interface JavaCallback {
    Object invoke(V8Object receiver, V8Array parameters);
}
