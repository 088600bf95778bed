// Stand-in for com.eclipsesource.v8.JavaVoidCallback of J2V8: a Java function a script calls.
package com.eclipsesource.v8;

public interface JavaVoidCallback {
    void invoke(V8Object receiver, V8Array parameters);
}
