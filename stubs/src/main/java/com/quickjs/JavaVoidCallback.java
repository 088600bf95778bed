// Stand-in for com.quickjs.JavaVoidCallback of the QuickJS Android binding.
package com.quickjs;

public interface JavaVoidCallback {
    void invoke(JSObject receiver, JSArray args);
}
