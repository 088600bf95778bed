// Stand-in for com.quickjs.JavaCallback of the QuickJS Android binding: a Java function a script calls.
package com.quickjs;

public interface JavaCallback {
    Object invoke(JSObject receiver, JSArray args);
}
